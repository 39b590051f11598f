package com.jalmerio;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.jalmerio.serviio.Server;
import com.jalmerio.ui.LauncherActivity;
import com.jalmerio.ui.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import mediaserver.MediaServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the tests: the media server replacement on loopback, stored servers, waiting. */
public class TestSupport {

	/** Starts the media server replacement on free loopback ports from the shipped state. */
	public static MediaServer startServer(String version) throws IOException {
		MediaServer server = new MediaServer("127.0.0.1", 0, 0, version, new File("stubs/server/state.json"));
		server.start();
		return server;
	}

	/** Stores a server row for the replacement, as the edit screen does. */
	public static Server storeServer(MediaServer mediaServer) {
		Server server = new Server();
		server.address = "127.0.0.1";
		server.port = mediaServer.getPort();
		server.requiresWifi = false;
		App.getInstance().getJalmeRioDb().update(server);
		return server;
	}

	/** Runs the main looper until the condition holds; background tasks post their results there. */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The next activity that the given one started, or null when none was. */
	public static Intent nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Opens the activity that an intent names, as the system would. */
	public static <T extends Activity> T open(Class<T> type, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller.get();
	}

	/** Taps the only stored server on the launcher and opens the main screen it starts. */
	public static MainActivity connect(MediaServer mediaServer) {
		storeServer(mediaServer);
		LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		ListView list = launcher.findViewById(android.R.id.list);
		shadowOf(list).populateItems();
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = nextStarted(launcher)) != null);
		assertEquals(MainActivity.class.getName(), started[0].getComponent().getClassName());
		return open(MainActivity.class, started[0]);
	}
}

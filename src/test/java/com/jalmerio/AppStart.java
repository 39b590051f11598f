package com.jalmerio;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import mediaserver.MediaServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric (see README): runs the media server replacement on this
 * machine, opens the activity that the manifest names as launcher the way the system does, and
 * writes a picture of its screen to target/start.png; with -Dstart.connect=true it then connects
 * to the replacement from the launcher and writes the main screen to target/start-main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		MediaServer server = new MediaServer("127.0.0.1", Integer.getInteger("mediaserver.port", 23423),
				Integer.getInteger("mediaserver.ssdpPort", 1900), System.getProperty("mediaserver.version", "2.1"),
				new File(System.getProperty("mediaserver.data", "stubs/server/state.json")));
		server.start();
		System.setProperty("ssdp.address", "127.0.0.1");
		System.setProperty("ssdp.port", Integer.toString(server.getSsdpPort()));
		try {
			Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setPackage(RuntimeEnvironment.getApplication().getPackageName());
			List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
			Class<? extends Activity> launcher = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(launcher, launch.setClassName(found.get(0).activityInfo.packageName,
					found.get(0).activityInfo.name)).setup().get();
			shadowOf(android.os.Looper.getMainLooper()).idle();
			File png = new File("target/start.png");
			writeScreenshot(activity, png);
			System.out.println("Started " + launcher.getName() + "; screen written to " + png.getAbsolutePath());
			if (Boolean.getBoolean("start.connect")) {
				// As a user would: the replacement stored as a server, then its row tapped.
				File mainPng = new File("target/start-main.png");
				writeScreenshot(TestSupport.connect(server), mainPng);
				System.out.println("Connected; main screen written to " + mainPng.getAbsolutePath());
			}
		} finally {
			server.stop();
		}
	}

	static void writeScreenshot(Activity activity, File png) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}

/*
 * Covers connecting from the launcher, and the main screen's status tab, menu and dialogs, against
 * a local media server. Most tests use TestSupport.startServer. The local startServer instead
 * loads the shipped state file, lets the test edit it as JSON, and starts the server on a temp
 * copy. Screens are linked by started intents: tapServer or switchServer starts the next screen,
 * and mainFrom waits for the launcher's intent before opening the main screen. waitPolling is used
 * wherever the shown status depends on the periodic refresh.
 */
package com.jalmerio;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalmerio.serviio.Server;
import com.jalmerio.serviio.configuration.ConfigClient;
import com.jalmerio.serviio.configuration.model.Action;
import com.jalmerio.serviio.configuration.model.ActionTypes;
import com.jalmerio.serviio.configuration.model.ConsoleSettingsResource;
import com.jalmerio.ui.BaseArrayAdapter;
import com.jalmerio.ui.LauncherActivity;
import com.jalmerio.ui.MainActivity;
import com.jalmerio.view.AppCompatListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import mediaserver.MediaServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	private MediaServer mServer;

	@After
	public void stopServer() {
		// A static field keeps its value across tests in the same JVM, so it is reset before the
		// next test connects.
		MainActivity.sStatusAutoUpdateTaskRunning = false;
		if (mServer != null)
			mServer.stop();
	}

	/** Starts the replacement from the shipped state with a change made to it. */
	private void startServer(String version, Consumer<JsonObject> change) throws Exception {
		// The relative path resolves against the working directory the tests run from.
		JsonObject state = JsonParser.parseString(Files.readString(new File("stubs/server/state.json").toPath())).getAsJsonObject();
		// The change is applied to the parsed tree before writing, so each test gets its own temp
		// file and the shipped file stays untouched.
		change.accept(state);
		File file = File.createTempFile("state", ".json");
		file.deleteOnExit();
		Files.writeString(file.toPath(), state.toString());
		mServer = new MediaServer("127.0.0.1", 0, 0, version, file);
		mServer.start();
	}

	/** Like waitFor, but lets the main looper's clock run so the status polling fires. */
	private static void waitPolling(BooleanSupplier condition) {
		TestSupport.waitFor(() -> {
			// Each check first moves the main looper's clock on by 200 ms, which runs delayed
			// tasks that have come due, such as the status polling.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			return condition.getAsBoolean();
		});
	}

	/** Taps a stored server on a launcher. */
	private static LauncherActivity tapServer(LauncherActivity launcher, int position) {
		ListView list = launcher.findViewById(android.R.id.list);
		shadowOf(list).populateItems();
		// The row is populated first, so getChildAt returns a view to click.
		list.performItemClick(list.getChildAt(position), position, 0);
		return launcher;
	}

	/** Taps the first stored server on a launcher and opens the main screen it starts. */
	private static MainActivity connectFrom(LauncherActivity launcher) {
		return mainFrom(tapServer(launcher, 0));
	}

	private static MainActivity mainFrom(LauncherActivity launcher) {
		// A one-element array lets the lambda store the intent it found, since a lambda can only
		// capture effectively final locals.
		Intent[] started = new Intent[1];
		// Polls until the launcher has started an intent, and fails if the target is not the main
		// screen.
		TestSupport.waitFor(() -> (started[0] = TestSupport.nextStarted(launcher)) != null);
		assertEquals(MainActivity.class.getName(), started[0].getComponent().getClassName());
		return TestSupport.open(MainActivity.class, started[0]);
	}

	/** Chooses "switch server" and opens the launcher it starts. */
	private static LauncherActivity switchServer(MainActivity main) {
		choose(main, R.id.menu_item_switch_servers);
		Intent next = TestSupport.nextStarted(main);
		assertEquals(LauncherActivity.class.getName(), next.getComponent().getClassName());
		return TestSupport.open(LauncherActivity.class, next);
	}

	/** Chooses an item of the main screen's options menu. */
	private static void choose(MainActivity main, int id) {
		Toolbar bar = main.findViewById(androidx.appcompat.R.id.action_bar);
		// Uses the toolbar's real menu, and fails unless an item with that id was run.
		assertTrue(bar.getMenu().performIdentifierAction(id, 0));
	}

	private static String text(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	@Test
	public void connectOpensTheMainScreenWithTheServerVersion() throws Exception {
		mServer = TestSupport.startServer("2.1");
		TestSupport.storeServer(mServer);
		LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		ListView list = launcher.findViewById(android.R.id.list);
		shadowOf(list).populateItems();
		longPress(list, 0);
		assertTrue(ShadowDialog.getShownDialogs().isEmpty()); // the long press did not connect
		ArrayList<View> found = new ArrayList<>();
		// The long press offers a view with the connect text, and the first such view is clicked.
		launcher.getWindow().getDecorView().findViewsWithText(found, launcher.getString(R.string.connect), View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
		MainActivity main = mainFrom(launcher);
		assertEquals("2.1", text(main, R.id.textViewServerVersion));
		assertEquals(main.getString(R.string.started), text(main, R.id.textViewServerStatus));
		TabLayout tabs = main.findViewById(R.id.indicator);
		assertEquals(5, tabs.getTabCount()); // Advanced, Status, Devices, Shared folders, Online sources
		// After connecting, the selected tab is the status tab.
		assertEquals(main.getString(R.string.view_status_title), tabs.getTabAt(tabs.getSelectedTabPosition()).getText());
		// A successful connect writes the reported version back to the stored server.
		assertEquals("2.1", App.getInstance().getJalmeRioDb().getServers().get(0).version);
	}

	/** Long-presses a list row by touch. */
	private static void longPress(ListView list, int position) {
		View row = list.getChildAt(position);
		// The row's centre in list coordinates: half its width across, and its top plus half its
		// height down.
		float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		// Two seconds on the looper clock between down and up go well past the platform's
		// long-press timeout.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void aTooNewServerIsRefusedOnceThenAccepted() throws Exception {
		mServer = TestSupport.startServer("2.2");
		TestSupport.storeServer(mServer);
		LauncherActivity launcher = tapServer(Robolectric.buildActivity(LauncherActivity.class).setup().get(), 0);
		TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(launcher.getString(R.string.warning_server_version_too_new_full).replace("CURRENT_VERSION", "2.2"),
				ShadowToast.getTextOfLatestToast());
		// The first tap on the 2.2 server stops at the too-new warning: nothing is started and the
		// app stays disconnected.
		assertNull(TestSupport.nextStarted(launcher));
		assertFalse(App.getInstance().isConnected());
		// A second tap on the same row connects despite the newer version.
		MainActivity main = connectFrom(launcher);
		assertEquals("2.2", text(main, R.id.textViewServerVersion));
	}

	@Test
	public void stopThenStartChangesTheStatusShown() throws Exception {
		mServer = TestSupport.startServer("2.1");
		MainActivity main = TestSupport.connect(mServer);
		main.findViewById(R.id.buttonServerStop).performClick();
		// The status shown changes as the polling refreshes it, so waitPolling moves the clock on.
		waitPolling(() -> text(main, R.id.textViewServerStatus).equals(main.getString(R.string.stopped)));
		assertTrue(main.findViewById(R.id.buttonServerStart).isEnabled());
		main.findViewById(R.id.buttonServerStart).performClick();
		// Start passes through the starting state before started, and both are awaited in that
		// order.
		waitPolling(() -> text(main, R.id.textViewServerStatus).equals(main.getString(R.string.starting)));
		waitPolling(() -> text(main, R.id.textViewServerStatus).equals(main.getString(R.string.started)));
	}

	@Test
	public void refreshLibraryUpdatesTheTotals() throws Exception {
		File folder = Files.createTempDirectory("media").toFile();
		folder.deleteOnExit();
		// Two audio, one image, one video and one text file. After the update this gives totals of
		// 2, 1 and 1, and 4 new files.
		for (String name : new String[] {"a.mp3", "b.flac", "c.jpg", "d.mkv", "e.txt"}) {
			new File(folder, name).createNewFile();
			new File(folder, name).deleteOnExit();
		}
		// The first shared folder of the shipped state is pointed at the temp folder.
		startServer("2.1", state -> state.getAsJsonObject("repository").getAsJsonArray("sharedFolders").get(0)
				.getAsJsonObject().addProperty("folderPath", folder.getPath()));
		MainActivity main = TestSupport.connect(mServer);
		// The totals stay 0 until the library update is run.
		assertEquals("0", text(main, R.id.textViewTotalAudioFiles));
		main.findViewById(R.id.buttonUpdateLibrary).performClick();
		waitPolling(() -> text(main, R.id.textViewTotalAudioFiles).equals("2"));
		assertEquals("1", text(main, R.id.textViewTotalImageFiles));
		assertEquals("1", text(main, R.id.textViewTotalVideoFiles));
		assertEquals("4", text(main, R.id.textViewNewFiles));
		assertEquals(View.VISIBLE, main.findViewById(R.id.layoutLastFiledAdded).getVisibility());
	}

	@Test
	public void refreshAllDataShowsChangesMadeElsewhere() throws Exception {
		mServer = TestSupport.startServer("2.1");
		MainActivity main = TestSupport.connect(mServer);
		ConfigClient other = new ConfigClient(App.getInstance(), App.getInstance().getConfigClient().getServer());
		other.connect();
		// A second client stops the server without going through the main screen, and the refresh
		// item then has to bring the new status.
		other.performAction(new Action(ActionTypes.SERVER_STOP, null));
		choose(main, R.id.menu_item_refresh);
		TestSupport.waitFor(() -> text(main, R.id.textViewServerStatus).equals(main.getString(R.string.stopped)));
	}

	@Test
	public void switchServerReturnsToTheLauncherWithoutAutoConnecting() throws Exception {
		mServer = TestSupport.startServer("2.1");
		MainActivity main = TestSupport.connect(mServer);
		// Counting the dialogs shown so far exposes any new one, such as a connect progress
		// dialog.
		int dialogs = ShadowDialog.getShownDialogs().size();
		LauncherActivity launcher = switchServer(main);
		assertFalse(App.getInstance().isConnected());
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		assertNull(TestSupport.nextStarted(launcher));
	}

	@Test
	public void autoConnectsAtAFreshStartOnly() throws Exception {
		mServer = TestSupport.startServer("2.1");
		Server server = TestSupport.storeServer(mServer);
		// A last-connected date on the stored server makes a fresh launcher connect on its own, as
		// the last line checks.
		server.lastConnectedDate = new Date();
		App.getInstance().getJalmeRioDb().update(server);
		// Opened with the logout action, the launcher must not auto-connect, even to that server.
		TestSupport.open(LauncherActivity.class, new Intent("com.jalmerio.ACTION_LOGOUT"));
		assertTrue(ShadowDialog.getShownDialogs().isEmpty()); // no connect began
		mainFrom(Robolectric.buildActivity(LauncherActivity.class).setup().get());
	}

	@Test
	public void aWrongPinIsRefusedAndTheRightOneUnlocks() throws Exception {
		mServer = TestSupport.startServer("2.1");
		Server server = TestSupport.storeServer(mServer);
		ConfigClient client = new ConfigClient(App.getInstance(), server);
		client.connect();
		// The PIN is set on the server through a separate client before the app connects.
		ConsoleSettingsResource settings = client.fetchResource(ConsoleSettingsResource.class);
		settings.securityPin = "1234";
		assertTrue(client.updateResource(settings).isSuccessful());
		MainActivity main = connectFrom(Robolectric.buildActivity(LauncherActivity.class).setup().get());
		// a PIN of the wrong length uses no attempt; the third wrong one disconnects
		for (String entered : new String[] {"12", "4321", "4321", "4321"})
			enterPin(entered);
		// The third wrong PIN ends with the max-attempts toast and a logout intent.
		assertEquals(main.getString(R.string.settings_security_pin_incorrect_max_attempts), ShadowToast.getTextOfLatestToast());
		Intent logout = TestSupport.nextStarted(main);
		assertEquals("com.jalmerio.ACTION_LOGOUT", logout.getAction());
		assertFalse(App.getInstance().isConnected());
		// The launcher opened from the logout intent still connects on a tap.
		connectFrom(TestSupport.open(LauncherActivity.class, logout));
		enterPin("4321");
		// A new connect starts a new count, so a single wrong PIN only shows the incorrect
		// message.
		assertEquals(main.getString(R.string.settings_security_pin_incorrect), ShadowToast.getTextOfLatestToast());
		AlertDialog dialog = enterPin("1234");
		assertFalse(dialog.isShowing());
		// The accepted PIN is stored with the server in the app database.
		assertEquals("1234", App.getInstance().getJalmeRioDb().getServer(server.id).securityPin);
	}

	private static AlertDialog enterPin(String pin) {
		// Takes the latest dialog each time, which must be the PIN prompt and still showing.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		((EditText) dialog.findViewById(R.id.editText)).setText(pin);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		return dialog;
	}

	@Test
	public void anIgnoredUpdateIsNotShownAgain() throws Exception {
		// The edited state reports a newer version 2.3, so connecting shows an update dialog
		// mentioning it.
		startServer("2.1", state -> state.getAsJsonObject("application").addProperty("updateVersionAvailable", "2.3"));
		MainActivity main = TestSupport.connect(mServer);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().contains("2.3"));
		assertEquals(View.VISIBLE, main.findViewById(R.id.layoutLatestServerVersion).getVisibility());
		// The negative button ignores that version.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		TestSupport.waitFor(() -> true);
		int dialogs = ShadowDialog.getShownDialogs().size();
		connectFrom(switchServer(main));
		assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size()); // the progress dialog only
	}

	@Test
	public void connectErrorsShowTheirMessagesAndCancellingStopsTheConnect() throws Exception {
		// The first stored server reports its service as not started, which gives the not-ready
		// error.
		startServer("2.1", state -> state.getAsJsonObject("service-status").addProperty("serviceStarted", false));
		MediaServer old = TestSupport.startServer("0.5");
		// Bound to loopback on a free port with a backlog of 1. It accepts the connection but
		// never answers.
		ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		try {
			TestSupport.storeServer(mServer);
			TestSupport.storeServer(old);
			// A third entry copies the first server but points at the silent socket's port.
			Server slow = TestSupport.storeServer(mServer);
			slow.port = silent.getLocalPort();
			App.getInstance().getJalmeRioDb().update(slow);
			LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
			tapServer(launcher, 0);
			TestSupport.waitFor(() -> ShadowToast.shownToastCount() == 1);
			assertEquals(launcher.getString(R.string.error_server_not_ready), ShadowToast.getTextOfLatestToast());
			// The progress dialog is closed once the error is shown.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			tapServer(launcher, 1);
			TestSupport.waitFor(() -> ShadowToast.shownToastCount() == 2);
			assertEquals(launcher.getString(R.string.error_server_version_too_old_full).replace("FEATURE", launcher.getString(R.string.app_name))
					.replace("REQUIRED_VERSION", "0.6.0").replace("CURRENT_VERSION", "0.5"), ShadowToast.getTextOfLatestToast());
			// a server that has not answered yet: cancelling the dialog drops the connect's result
			tapServer(launcher, 2);
			// The dialog is cancelled before the socket accepts. The sockets are closed
			// afterwards, so the connect ends without ever getting a reply.
			ShadowDialog.getLatestDialog().cancel();
			Socket request = silent.accept();
			silent.close();
			request.close();
			// Waits 1.5 s of wall time for any late toast. The count must stay at 2, so the
			// cancelled connect shows nothing.
			long end = System.currentTimeMillis() + 1500;
			TestSupport.waitFor(() -> System.currentTimeMillis() > end);
			assertEquals(2, ShadowToast.shownToastCount());
		} finally {
			old.stop();
			// Closing a ServerSocket that is already closed has no effect, so this repeated close
			// is fine.
			silent.close();
		}
	}

	@Test
	@Config(qualifiers = "sw600dp")
	public void aLargeScreenShowsStatusAndDevicesSideBySide() throws Exception {
		mServer = TestSupport.startServer("2.1");
		MainActivity main = TestSupport.connect(mServer);
		View status = main.findViewById(R.id.fragmentStatus), devices = main.findViewById(R.id.fragmentDevices);
		assertEquals("2.1", ((TextView) status.findViewById(R.id.textViewServerVersion)).getText().toString());
		AppCompatListView list = devices.findViewById(android.R.id.list);
		assertEquals(3, list.getAdapter().getCount());
		shadowOf(list).populateItems();
		// In this layout the action mode belongs to the activity. The long press checks row 0, a
		// click adds row 2 for 2 checked, and unchecking both ends the mode.
		longPress(list, 0);
		assertNotNull(main.mActionMode);
		list.performItemClick(list.getChildAt(2), 2, 0);
		BaseArrayAdapter<?> adapter = (BaseArrayAdapter<?>) list.getAdapter();
		assertEquals(2, adapter.getCheckedCount());
		list.performItemClick(list.getChildAt(0), 0, 0);
		list.performItemClick(list.getChildAt(2), 2, 0);
		assertNull(main.mActionMode);
		// None of these clicks opened an editor.
		assertNull(TestSupport.nextStarted(main));
	}
}

/*
 * Drives the saved server list on LauncherActivity: adding a server by hand through
 * FindServersActivity and EditServiioServerActivity, the editor's input checks, discovery over
 * SSDP against a local MediaServer, and editing or deleting a row through the contextual action
 * bar. Results are checked in the app database and in the launcher's list, which is read again
 * after pausing and resuming the launcher. openLauncher sets ssdp.timeoutMs for every test, and
 * stop clears all three SSDP properties so none carries into the next test.
 */
package com.jalmerio;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.view.menu.ActionMenuItemView;

import com.jalmerio.db.JalmeRioDb;
import com.jalmerio.serviio.Server;
import com.jalmerio.ui.LauncherActivity;
import com.jalmerio.ui.setup.EditServiioServerActivity;
import com.jalmerio.ui.setup.FindServersActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.function.Predicate;

import mediaserver.MediaServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Saved servers on the launcher: added by hand, found on the network, edited, deleted. */
@RunWith(RobolectricTestRunner.class)
public class SavedServersTest {
	private ActivityController<LauncherActivity> launcher;
	private MediaServer mediaServer;

	@Before
	public void openLauncher() {
		// Set before the launcher is built so searches end after 300 ms; the discovery test raises
		// it before it opens the search screen.
		System.setProperty("ssdp.timeoutMs", "300");
		launcher = Robolectric.buildActivity(LauncherActivity.class).setup();
	}

	@After
	public void stop() {
		System.clearProperty("ssdp.address");
		System.clearProperty("ssdp.port");
		System.clearProperty("ssdp.timeoutMs");
		// Only the discovery test starts a server, so the null check lets the other tests'
		// teardown pass.
		if (mediaServer != null)
			mediaServer.stop();
	}

	private JalmeRioDb db() {
		return App.getInstance().getJalmeRioDb();
	}

	/** Opens the activity that the given one started, checking its class. */
	private static <T extends Activity> T openNext(Activity from, Class<T> type) {
		Intent intent = TestSupport.nextStarted(from);
		// The started intent's class is checked before it is opened, so a wrong navigation fails
		// here and not as a cast or lookup error later.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return TestSupport.open(type, intent);
	}

	/** The launcher's list after it comes back to the front, as the user sees it. */
	private ListView resumedList() {
		// Pausing and resuming makes the launcher go through the same steps as when it comes back
		// to the front; populateItems then builds the row views for getChildAt.
		launcher.pause().resume();
		ListView list = launcher.get().findViewById(android.R.id.list);
		shadowOf(list).populateItems();
		return list;
	}

	private static String title(ListView list, int position) {
		return ((TextView) list.getChildAt(position).findViewById(R.id.textViewTitle)).getText().toString();
	}

	private static void fill(Activity edit, String name, String address, String port) {
		((EditText) edit.findViewById(R.id.editTextName)).setText(name);
		((EditText) edit.findViewById(R.id.editTextAddress)).setText(address);
		((EditText) edit.findViewById(R.id.editTextPort)).setText(port);
		edit.findViewById(R.id.buttonSave).performClick();
	}

	/** Long-presses the first row and taps the contextual action bar item with the given title. */
	private void contextAction(String title) {
		ListView list = resumedList();
		// Calls the long-click listener directly instead of sending touch events.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		View screen = launcher.get().getWindow().getDecorView();
		// The action bar items exist only after the action mode has been laid out, so the item is
		// polled for before it is clicked.
		TestSupport.waitFor(() -> find(screen, view -> isAction(view, title)) != null);
		find(screen, view -> isAction(view, title)).performClick();
	}

	private static boolean isAction(View view, String title) {
		return view instanceof ActionMenuItemView && title.equals(((ActionMenuItemView) view).getItemData().getTitle().toString());
	}

	/** The first shown view that matches, depth first. */
	private static View find(View view, Predicate<View> matches) {
		// Hidden views never match, and neither do children of hidden groups, because isShown also
		// checks the ancestors.
		if (view.isShown() && matches.test(view))
			return view;
		// The instanceof check in the loop condition stops at leaf views, which have no children
		// to visit.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), matches);
			if (found != null)
				return found;
		}
		return null;
	}

	/** Whether the screen shows a progress bar once the next frame is drawn. */
	private static boolean showsProgress(View screen) {
		// Advances the main looper by 20 ms so pending UI changes, such as hiding a progress bar,
		// are applied before the screen is searched.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		return find(screen, view -> view instanceof ProgressBar) != null;
	}

	@Test
	public void aServerAddedByHandIsStoredAndListed() {
		launcher.get().findViewById(R.id.buttonAddServer).performClick();
		FindServersActivity find = openNext(launcher.get(), FindServersActivity.class);
		// Saving on the search screen without picking a server finishes it and opens the editor
		// for manual entry.
		find.findViewById(R.id.buttonSave).performClick();
		assertTrue(find.isFinishing());
		EditServiioServerActivity edit = openNext(find, EditServiioServerActivity.class);

		// 70000 is above 65535, so the editor refuses it, stays open and stores nothing.
		fill(edit, "", "http://127.0.0.1:8080", "70000");
		assertEquals("70000 is not a valid port. Use a number from 1 to 65535.", ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());
		assertTrue(db().getServers().isEmpty());

		// An address given as a URL is stored as its host alone, 127.0.0.1.
		fill(edit, "", "http://127.0.0.1:8080", "8080");
		assertTrue(edit.isFinishing());
		Server stored = db().getServers().get(0);
		assertEquals("127.0.0.1", stored.address);
		assertEquals(8080, stored.port);
		ListView list = resumedList();
		assertEquals(1, list.getAdapter().getCount());
		// With no name entered, the list title falls back to address:port.
		assertEquals("127.0.0.1:8080", title(list, 0));
	}

	@Test
	public void theChecksRefuseWhatCannotBeAServer() {
		EditServiioServerActivity edit = TestSupport.open(EditServiioServerActivity.class, EditServiioServerActivity.newIntent(launcher.get()));
		// Each fill submits again, so each toast belongs to the one bad field in that call: a
		// blank address, an address with a space, an empty port, and port 0, which is below the
		// range.
		fill(edit, "Den", " ", "23423");
		assertEquals("Please enter an address.", ShadowToast.getTextOfLatestToast());
		fill(edit, "Den", "den/a b", "23423");
		assertEquals("den/a b is not a valid address: illegal character   at index 12.", ShadowToast.getTextOfLatestToast());
		fill(edit, "Den", "den.local", "");
		assertEquals("Please enter a port.", ShadowToast.getTextOfLatestToast());
		fill(edit, "Den", "den.local", "0");
		assertEquals("0 is not a valid port. Use a number from 1 to 65535.", ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());
		assertTrue(db().getServers().isEmpty());
	}

	@Test
	public void aServerFoundOnTheNetworkIsStoredWithItsVersion() throws Exception {
		mediaServer = TestSupport.startServer("2.0");
		System.setProperty("ssdp.timeoutMs", "1000"); // a search lasts this long: long enough to see it
		System.setProperty("ssdp.address", "127.0.0.1");
		// Points the search at loopback and at the server's own SSDP port.
		System.setProperty("ssdp.port", Integer.toString(mediaServer.getSsdpPort()));
		launcher.get().findViewById(R.id.buttonAddServer).performClick();
		FindServersActivity find = openNext(launcher.get(), FindServersActivity.class);
		View screen = find.getWindow().getDecorView();
		ListView list = find.findViewById(android.R.id.list);
		// Waits for the found server and for the end of the first search.
		TestSupport.waitFor(() -> list.getAdapter().getCount() == 1 && !showsProgress(screen));

		// Refresh starts a second search; the progress bar shows while it runs and is gone once it
		// ends.
		find(screen, view -> isAction(view, "Refresh")).performClick();
		assertTrue(showsProgress(screen));
		TestSupport.waitFor(() -> !showsProgress(screen));

		shadowOf(list).populateItems();
		assertEquals("Media server stand-in (127.0.0.1)", title(list, 0));
		// Picking the found server finishes the search screen and stores the server with the
		// version it reported, the 2.0 passed to startServer.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertTrue(find.isFinishing());
		List<Server> servers = db().getServers();
		assertEquals(1, servers.size());
		assertEquals("127.0.0.1", servers.get(0).address);
		assertEquals("2.0", servers.get(0).version);
		assertEquals(1, resumedList().getAdapter().getCount());
	}

	@Test
	public void anEditChangesTheStoredRow() {
		// Saved with only an address; update gives it the ID used later to read it back.
		Server server = new Server();
		server.address = "10.0.0.1";
		db().update(server);
		contextAction("Edit");
		EditServiioServerActivity edit = openNext(launcher.get(), EditServiioServerActivity.class);
		assertEquals("10.0.0.1", ((EditText) edit.findViewById(R.id.editTextAddress)).getText().toString());

		fill(edit, "Den", "10.0.0.2", "8080");
		assertTrue(edit.isFinishing());
		Server stored = db().getServer(server.id);
		assertEquals("Den", stored.name);
		assertEquals("10.0.0.2", stored.address);
		assertEquals(8080, stored.port);
		// Once a name is set, the list title shows the name in place of the address.
		assertEquals("Den", title(resumedList(), 0));
	}

	@Test
	public void aDeleteRemovesTheRow() {
		Server server = new Server();
		server.address = "10.0.0.1";
		db().update(server);
		contextAction("Delete");
		// The row is removed from the database, the list is empty and the empty view is shown.
		assertNull(db().getServer(server.id));
		assertEquals(0, ((ListView) launcher.get().findViewById(android.R.id.list)).getAdapter().getCount());
		assertEquals(View.VISIBLE, launcher.get().findViewById(android.R.id.empty).getVisibility());
	}
}

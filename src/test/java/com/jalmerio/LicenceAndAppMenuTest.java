/*
 * Exercises the screens reached from the app menus: the licence screen and licence upload, the
 * theme and tab-order preferences, the about screen, and the donate item. Most tests connect to a
 * local media server in version 2.1 through connected(), and stopServer stops it after each test.
 * Each navigation step follows one pattern. A menu item or row is chosen, nextStarted takes the
 * intent the current activity started, the test asserts its target class, and open builds that
 * activity so the test can continue there.
 */
package com.jalmerio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.material.tabs.TabLayout;
import com.jalmerio.ui.AboutActivity;
import com.jalmerio.ui.LauncherActivity;
import com.jalmerio.ui.LicenseUploaderActivity;
import com.jalmerio.ui.MainActivity;
import com.jalmerio.ui.Preferences;
import com.jalmerio.ui.advanced.AdvancedFragment;
import com.jalmerio.ui.advanced.LicenseInfoActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mediaserver.MediaServer;

import static com.jalmerio.TestSupport.connect;
import static com.jalmerio.TestSupport.nextStarted;
import static com.jalmerio.TestSupport.open;
import static com.jalmerio.TestSupport.startServer;
import static com.jalmerio.TestSupport.storeServer;
import static com.jalmerio.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Licence screens, preferences, about and the app-level menu items. */
@RunWith(RobolectricTestRunner.class)
public class LicenceAndAppMenuTest {

	/**
	 * Set by connected() or directly by a test. It stays null in tests that never start a server.
	 */
	private MediaServer mServer;

	@After
	public void stopServer() {
		if (mServer != null) {
			mServer.stop();
		}
	}

	private MainActivity connected() throws IOException {
		mServer = startServer("2.1");
		return connect(mServer);
	}

	/** Chooses a menu item of the activity's own options menu. */
	private static void chooseMenuItem(Activity activity, int itemId) {
		Menu menu = new MenuBuilder(activity);
		// Only onCreateOptionsMenu runs, with no prepare step, so the item must already be visible
		// after creation.
		activity.onCreateOptionsMenu(menu);
		MenuItem item = menu.findItem(itemId);
		// Fails on a hidden item, so a test never chooses an item that a user could not see.
		assertTrue(item.isVisible());
		activity.onOptionsItemSelected(item);
	}

	private static <T extends Activity> T openFromMenu(Activity activity, int itemId, Class<T> type) {
		chooseMenuItem(activity, itemId);
		Intent intent = nextStarted(activity);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return open(type, intent);
	}

	private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
		// Returns the first attached fragment of the class. Otherwise it fails with the class's
		// simple name.
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(fragment)) {
				return type.cast(fragment);
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	/** Taps the licence row of the advanced tab and opens the licence screen. */
	private static LicenseInfoActivity openLicenceScreen(MainActivity main) {
		ListView list = fragment(main, AdvancedFragment.class).getView().findViewById(android.R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is an AdvancedItem whose name field holds a string resource id, matched
			// here against the licence title.
			if (((AdvancedFragment.AdvancedItem) list.getAdapter().getItem(i)).name == R.string.serviio_license_title) {
				// A null view is passed, and the id argument repeats the position.
				list.performItemClick(null, i, i);
			}
		}
		// The tap must have started an activity, which is then opened as the licence screen.
		return open(LicenseInfoActivity.class, nextStarted(main));
	}

	/** Picks an entry of a list preference in its dialog, as a user does. */
	private static void choosePreference(Preferences preferences, String key, String value) {
		Preferences.PreferencesFragment fragment = fragment(preferences, Preferences.PreferencesFragment.class);
		PreferenceScreen screen = fragment.getPreferenceScreen();
		ListView list = fragment.getListView();
		for (int i = 0; i < screen.getRootAdapter().getCount(); i++) {
			// Rows are matched by preference key in the root adapter, and the same index is
			// clicked in the list view. The click opens the preference's selection dialog, which
			// is read next as the latest dialog.
			if (key.equals(((Preference) screen.getRootAdapter().getItem(i)).getKey())) {
				list.performItemClick(null, i, i);
			}
		}
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		ListPreference preference = (ListPreference) fragment.findPreference(key);
		// The position of the value among the preference's entry values, such as the index of
		// "DARK" for the theme key.
		int index = preference.findIndexOfValue(value);
		// the dialog is drawn, the user taps the entry and the list preference dismisses it
		shadowOf(Looper.getMainLooper()).idle();
		dialog.getListView().performItemClick(null, index, index);
		shadowOf(Looper.getMainLooper()).idle();
		// A closed dialog shows that the entry was taken.
		assertFalse(dialog.isShowing());
	}

	private static String themeOf(Activity activity) {
		TypedValue value = new TypedValue();
		activity.getTheme().resolveAttribute(android.R.attr.isLightTheme, value, true);
		// A non-zero result for isLightTheme means light. Anything else, including an unresolved
		// attribute, reports dark.
		return value.data != 0 ? "LIGHT" : "DARK";
	}

	private static File licenceFile(int lines) throws IOException {
		File file = File.createTempFile("licence", ".lic");
		file.deleteOnExit();
		// Writes the given count of identical lines to a temp file that is removed when the JVM
		// exits. The tests use 3 and 60 lines, either side of the 50-line limit noted below.
		Files.write(file.toPath(), Collections.nCopies(lines, "licence line"));
		return file;
	}

	private static void waitForToast(String text) {
		// The toast can come from background work, so the latest toast is polled until it matches.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void licenceScreenShowsTheFreeEditionAndThePurchaseInformation() throws IOException {
		LicenseInfoActivity licence = openLicenceScreen(connected());
		// Edition and server version are joined into the title.
		assertEquals("Serviio FREE 2.1", licence.mTextViewTitle.getText().toString());
		assertEquals(View.GONE, licence.mLayoutLicenseInfo.getVisibility());
		// The free edition hides the licence details and shows the purchase block, which opens the
		// purchase page when clicked.
		assertTrue(licence.mLayoutProInfo.isShown());
		licence.mLayoutProInfo.performClick();
		assertEquals(Uri.parse("http://serviio.org/buy-pro"), nextStarted(licence).getData());
	}

	@Test
	public void uploadedLicenceFileIsRefusedAsInvalid() throws IOException {
		LicenseInfoActivity licence = openLicenceScreen(connected());
		licence.mButtonUploadLicense.performClick();
		LicenseUploaderActivity uploader = open(LicenseUploaderActivity.class, nextStarted(licence));
		// the uploader opens the document picker; the user picks a licence file
		Intent picker = nextStarted(uploader);
		assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
		File file = licenceFile(3);
		// The picker's result is delivered by hand, carrying the temp file's URI as a picker would
		// return it.
		shadowOf(uploader).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		assertEquals(file.getPath(), uploader.mTextViewLicenseFile.getText().toString());
		// The 3-line file gets past reading and is still refused, with the invalid-licence toast.
		waitForToast(uploader.getString(R.string.error_invalid_license_file));
	}

	/** A file handed over by another app: no server id, so the user picks a saved server. */
	@Test
	public void licenceFileFromAnotherAppIsCheckedBeforeUpload() throws IOException {
		Application app = App.getInstance();
		mServer = startServer("2.1");
		storeServer(mServer);
		Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(licenceFile(60)), "application/octet-stream");
		// The package manager must route a VIEW intent for a file of that type to the uploader, as
		// it would for an intent sent by another app.
		ComponentName target = view.resolveActivity(app.getPackageManager());
		assertEquals(LicenseUploaderActivity.class.getName(), target.getClassName());
		LicenseUploaderActivity uploader = open(LicenseUploaderActivity.class, view.setComponent(target));
		shadowOf(uploader.mList).populateItems();
		// Row 0 is the server stored just above.
		uploader.mList.performItemClick(uploader.mList.getChildAt(0), 0, 0);
		// more than 50 lines: refused while reading, before any request (the server would answer 555)
		waitForToast(app.getString(R.string.error_reading_license_file));

		// a server older than 1.0 takes no licence; the message names its version
		MediaServer old = startServer("0.9");
		try {
			storeServer(old);
			// The old server was stored second, so it is row 1. The copied intent keeps the action
			// and target activity but points at a new 3-line file.
			uploader = open(LicenseUploaderActivity.class, new Intent(view).setData(Uri.fromFile(licenceFile(3))));
			shadowOf(uploader.mList).populateItems();
			uploader.mList.performItemClick(uploader.mList.getChildAt(1), 1, 1);
			// FEATURE becomes the upload label, REQUIRED_VERSION becomes 0.6.0, and
			// CURRENT_VERSION becomes the server's 0.9.
			waitForToast(app.getString(R.string.error_server_version_too_old_full)
					.replace("FEATURE", app.getString(R.string.upload_license_file))
					.replace("REQUIRED_VERSION", "0.6.0").replace("CURRENT_VERSION", "0.9"));
		} finally {
			// stopServer only knows mServer, so this second server is stopped here even when an
			// assertion fails.
			old.stop();
		}
	}

	@Test
	public void darkThemePreferenceAppliesToTheNextActivity() throws IOException {
		MainActivity main = connected();
		// The theme before any change is light.
		assertEquals("LIGHT", themeOf(main));
		Preferences preferences = openFromMenu(main, R.id.menu_item_preferences, Preferences.class);
		choosePreference(preferences, "theme", "DARK");
		// the top activity is restarted with the new theme
		Intent restart = nextStarted(preferences);
		assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
		assertEquals("DARK", themeOf(open(MainActivity.class, restart)));
		// The old main screen is still used to open About, and that activity also resolves the
		// dark theme.
		assertEquals("DARK", themeOf(openFromMenu(main, R.id.menu_item_about, AboutActivity.class)));
	}

	@Test
	public void changedTabOrderChangesTheMainTabs() throws IOException {
		MainActivity main = connected();
		Preferences preferences = openFromMenu(main, R.id.menu_item_preferences, Preferences.class);
		// Tab ids in display order, separated by colons. With 4:0:3:2:1:5 the five titles below
		// come out in that order; id 5 is the users tab, which a FREE server does not show, as
		// DevicesTest checks.
		choosePreference(preferences, "displayMainTabOrder2", "4:0:3:2:1:5");
		// back on the main screen: it restarts through the launcher, which reopens it
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
		// Pausing and resuming the old main screen is what makes it act on the changed order.
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
		Intent launcher = nextStarted(main);
		assertEquals(LauncherActivity.class.getName(), launcher.getComponent().getClassName());
		// still connected, the launcher finishes in onCreate and reopens the main screen
		LauncherActivity relaunched = Robolectric.buildActivity(LauncherActivity.class, launcher).create().get();
		assertTrue(relaunched.isFinishing());
		main = open(MainActivity.class, nextStarted(relaunched));
		TabLayout tabs = main.findViewById(R.id.indicator);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < tabs.getTabCount(); i++) {
			titles.add(tabs.getTabAt(i).getText().toString());
		}
		assertEquals(List.of("Advanced", "Status", "Online sources", "Shared folders", "Devices"), titles);
	}

	@Test
	public void aboutShowsTheVersionAndAnswersAnUnknownDevModeCode() throws IOException {
		AboutActivity about = openFromMenu(connected(), R.id.menu_item_about, AboutActivity.class);
		// The app's own version string as shown on the About screen.
		assertEquals("3.7.1", ((TextView) about.findViewById(R.id.textViewAppVersion)).getText().toString());
		assertEquals("Serviio 0.6.0-2.1", fragment(about, AboutActivity.DetailsFragment.class).mTextViewSupportedServerVersions.getText().toString());
		// Five ACTION_DOWN events on the icon, each stamped with the current uptime. The dialog
		// fragment is then awaited under its tag.
		for (int i = 0; i < 5; i++) {
			long now = SystemClock.uptimeMillis();
			about.findViewById(R.id.imageViewIcon).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		}
		waitFor(() -> about.getSupportFragmentManager().findFragmentByTag("DevModeConfigDialogFragment") != null);
		DialogFragment dialog = (DialogFragment) about.getSupportFragmentManager().findFragmentByTag("DevModeConfigDialogFragment");
		EditText code = dialog.getDialog().findViewById(R.id.editText);
		code.setText("open sesame");
		// The code is submitted through the Done editor action rather than a button.
		code.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("Invalid code.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void donateItemOpensTheStorePage() throws IOException {
		MainActivity main = connected();
		chooseMenuItem(main, R.id.menu_item_donate);
		// The store URI is read from the application's shadow, not from the activity's.
		assertEquals(Uri.parse("market://details?id=com.jalmerio.donatekey"), shadowOf(App.getInstance()).getNextStartedActivity().getData());
	}

	@Test
	public void donateShowsItsErrorWithoutAStoreOrFallsBackToTheWebPage() {
		Application app = App.getInstance();
		LauncherActivity launcher = open(LauncherActivity.class, new Intent(app, LauncherActivity.class));
		// With checkActivities(true), Robolectric throws when no activity matches a started
		// intent, as on a device without a store. The donate item shows its error toast and starts
		// nothing.
		shadowOf(app).checkActivities(true);
		chooseMenuItem(launcher, R.id.menu_item_donate);
		assertEquals(app.getString(R.string.error_opening_google_play), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());

		// a browser but no store: the web page opens
		ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("http");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
		// The registered activity handles only http VIEW intents. The market URI still finds no
		// match, and the http store page is started instead.
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, filter);
		chooseMenuItem(launcher, R.id.menu_item_donate);
		assertEquals(Uri.parse("http://play.google.com/store/apps/details?id=com.jalmerio.donatekey"), shadowOf(app).getNextStartedActivity().getData());
	}
}

/*
 * Drives the devices tab of the main screen against a local media server, using the same taps,
 * long presses and menu choices a user makes. openDevices starts the server in the requested
 * version, connects, and selects the tab. It fills the three fields that the tests and count()
 * share, and stopServer stops the server after each test. The static helpers take the activity or
 * tab as arguments. An edit always runs through editor and then save, which hands the editor's
 * result back to the main screen before the test waits on the list.
 */
package com.jalmerio;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.jalmerio.ui.BaseListFragment;
import com.jalmerio.ui.EditItemActivity;
import com.jalmerio.ui.MainActivity;
import com.jalmerio.ui.devices.DevicesFragment;
import com.jalmerio.ui.devices.EditDevicesActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import mediaserver.MediaServer;

import static com.jalmerio.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DevicesTest {
	/**
	 * Set by openDevices. It stays null if startServer throws first.
	 */
	private MediaServer mServer;
	private MainActivity mMain;
	private DevicesFragment mTab;

	@After
	public void stopServer() {
		// If the start failed, the field was never set and there is nothing to stop.
		if (mServer != null)
			mServer.stop();
	}

	/**
	 * Tab id 1 is turned into a title by showTab through Utility.getTabTitle. The version string
	 * is what the tests vary to reach behaviour that depends on the server version, such as the
	 * add item.
	 */
	private void openDevices(String version) throws IOException {
		mServer = startServer(version);
		mMain = connect(mServer);
		mTab = showTab(mMain, 1, DevicesFragment.class);
	}

	/** Selects the tab with the given view id, as a tap on it does, and returns its fragment. */
	static <T extends Fragment> T showTab(MainActivity main, int tabId, Class<T> type) {
		TabLayout tabs = main.findViewById(R.id.indicator);
		// Compares each tab's text with the title for tabId. The loop does not stop at a match, so
		// every tab with that title gets selected.
		for (int i = 0; i < tabs.getTabCount(); i++)
			if (Utility.getTabTitle(main, tabId).contentEquals(tabs.getTabAt(i).getText()))
				tabs.getTabAt(i).select();
		// Idling the main looper runs the work posted by the selection, so the fragment is
		// attached before the manager is searched.
		shadowOf(Looper.getMainLooper()).idle();
		// Returns the first attached fragment of the wanted class. If there is none, the
		// AssertionError names the id.
		for (Fragment fragment : main.getSupportFragmentManager().getFragments())
			if (type.isInstance(fragment))
				return type.cast(fragment);
		throw new AssertionError("no tab " + tabId);
	}

	/** The options menu as the activity and its shown tab build it. */
	static Menu optionsMenu(MainActivity main) {
		Menu menu = new MenuBuilder(main);
		main.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		// Prepare runs after create, so the activity and its shown tab can change item visibility.
		// The tests read that visibility from the returned menu.
		main.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		return menu;
	}

	static View row(BaseListFragment<?> tab, int position) {
		// populateItems builds the ListView's child views from its adapter, so that getChildAt
		// returns a row in the test environment.
		shadowOf(tab.mList).populateItems();
		return tab.mList.getChildAt(position);
	}

	static String text(BaseListFragment<?> tab, int position, int id) {
		// Throws if the row has no view with that id.
		return ((TextView) row(tab, position).findViewById(id)).getText().toString();
	}

	/** Long-presses the rows (the first starts the action mode) and taps the action bar item. */
	static void action(BaseListFragment<?> tab, int itemId, int... positions) {
		ListView list = tab.mList;
		// The first position goes straight to the long-click listener, which starts the action
		// mode. Later positions are plain clicks that toggle their rows while the mode is shown,
		// so a repeated position unchecks its row again. An empty positions array throws here.
		list.getOnItemLongClickListener().onItemLongClick(list, row(tab, positions[0]), positions[0], 0);
		for (int i = 1; i < positions.length; i++)
			list.performItemClick(row(tab, positions[i]), positions[i], 0);
		// mActionMode is only non-null if the long press started it. The item id is the action bar
		// item to run.
		tab.mActionMode.getMenu().performIdentifierAction(itemId, 0);
		// Runs what the action posted, such as the toast that the tests read right after.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the editor that the main screen started. */
	static <T extends EditItemActivity> T editor(MainActivity main, Class<T> type, int index) {
		// Takes the intent the main screen last started. It must name the expected editor class
		// and carry the row index as the int extra "index": 0 for the first row, or -1 for a new
		// device.
		Intent intent = nextStarted(main);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		assertEquals(index, intent.getExtras().getInt("index"));
		// The editor is built from that same intent, so it sees the extras the main screen sent.
		return open(type, intent);
	}

	/** Taps Save, waits for the editor to close and hands its result back to the main screen. */
	static void save(MainActivity main, EditItemActivity edit) {
		// Save must be enabled here. The editor disables it for input it refuses, such as a blank
		// name.
		assertTrue(edit.mButtonSave.isEnabled());
		edit.mButtonSave.performClick();
		// Polls until the editor reports that it is finishing, instead of checking right after the
		// click.
		waitFor(edit::isFinishing);
		assertEquals(123, shadowOf(edit).getResultCode());
		// The same code 123 is replayed to the main screen, with the editor's own intent as the
		// request and no result data. The tests then wait for the list to reload.
		shadowOf(main).receiveResult(edit.getIntent(), 123, null);
	}

	private int count() {
		// Reads the adapter rather than the drawn rows, so it reflects filtering and reloads
		// without populating any rows.
		return mTab.mList.getAdapter().getCount();
	}

	@Test
	public void listsTheDevicesWithTheirProfileNames() throws IOException {
		openDevices("2.1");
		// Three devices in version 2.1. The later tests show that the third is the unrecognized
		// one.
		assertEquals(3, count());
		assertEquals("Living room TV", text(mTab, 0, R.id.textViewTitle));
		assertEquals("DLNA TV", text(mTab, 0, R.id.textViewProfile));
		assertEquals("192.168.1.20", text(mTab, 0, R.id.textViewIp));
		assertEquals("Bedroom", text(mTab, 1, R.id.textViewTitle));
		assertEquals("Network media player", text(mTab, 1, R.id.textViewProfile));
		// the preference hides unrecognized devices at once
		android.preference.PreferenceManager.getDefaultSharedPreferences(mMain).edit().putBoolean("displayHideDeviceGenricPref", true).commit();
		// Lets the tab react to the preference change before the count is read again, which drops
		// it from 3 to 2.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, count());
		// adding devices is offered only before 1.0.1
		assertFalse(optionsMenu(mMain).findItem(R.id.menu_item_new).isVisible());
		// a FREE server has no users tab
		TabLayout tabs = mMain.findViewById(R.id.indicator);
		for (int i = 0; i < tabs.getTabCount(); i++)
			assertNotEquals(Utility.getTabTitle(mMain, 5), tabs.getTabAt(i).getText().toString());
	}

	@Test
	public void anEditedDeviceNameShowsAfterTheReload() throws IOException {
		openDevices("2.1");
		// Outside the action mode, a plain click opens the editor for that row. The index is
		// checked as 0 below.
		mTab.mList.performItemClick(row(mTab, 0), 0, 0);
		EditDevicesActivity edit = editor(mMain, EditDevicesActivity.class, 0);
		assertEquals("Living room TV", edit.editTextName.getText().toString());
		edit.editTextName.setText("Kitchen TV");
		save(mMain, edit);
		// The reload arrives later, so the row text is polled until the new name shows.
		waitFor(() -> "Kitchen TV".equals(text(mTab, 0, R.id.textViewTitle)));
		// Renaming leaves the profile column as the server reports it.
		assertEquals("DLNA TV", text(mTab, 0, R.id.textViewProfile));
	}

	@Test
	public void disablingADeviceGreysIt() throws IOException {
		openDevices("2.1");
		// The expected grey comes from Utility, so the comparison follows whatever colour it
		// returns.
		int disabled = Utility.getDisabledListItemColor(mMain);
		// An enabled row has a state-list background. A disabled row must end up with a plain
		// colour equal to the grey.
		assertTrue(row(mTab, 0).getBackground() instanceof StateListDrawable);
		// Item 4 on row 0 alone. The toast shows at once with the device's name in place of ITEM,
		// while the grey only arrives after the reload.
		action(mTab, 4, 0);
		assertEquals(mMain.getString(R.string.action_disabling_item).replace("ITEM", "Living room TV"), ShadowToast.getTextOfLatestToast());
		waitFor(() -> row(mTab, 0).getBackground() instanceof ColorDrawable && ((ColorDrawable) row(mTab, 0).getBackground()).getColor() == disabled);
	}

	@Test
	public void deletingADeviceRemovesIt() throws IOException {
		openDevices("2.1");
		// row 2 is checked and unchecked again while the action mode is shown
		action(mTab, 0, 1, 2, 2);
		// Only one name fills ITEM, which shows that the second click on row 2 undid the first.
		assertEquals(mMain.getString(R.string.action_deleting_item).replace("ITEM", "Bedroom player"), ShadowToast.getTextOfLatestToast());
		waitFor(() -> count() == 2);
		assertEquals("Living room TV", text(mTab, 0, R.id.textViewTitle));
		// The unrecognized device moved up from row 2 to row 1.
		assertEquals("Unrecognized device", text(mTab, 1, R.id.textViewTitle));
	}

	@Test
	public void deletingUnrecognizedDevicesLeavesTheOthers() throws IOException {
		openDevices("2.1");
		Menu menu = optionsMenu(mMain);
		// The menu is built once, and its item is reused for both choices.
		mMain.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.menu_item_delete_unknown_devices));
		waitFor(() -> count() == 2);
		assertEquals("Living room TV", text(mTab, 0, R.id.textViewTitle));
		assertEquals("Bedroom", text(mTab, 1, R.id.textViewTitle));
		mMain.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.menu_item_delete_unknown_devices));
		// The second choice finds no unrecognized device left and only shows the no-unknown toast.
		assertEquals(mMain.getString(R.string.no_unknown_devices_to_delete), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anEmptyDeviceNameIsRefused() throws IOException {
		openDevices("2.1");
		mTab.mList.performItemClick(row(mTab, 0), 0, 0);
		EditDevicesActivity edit = editor(mMain, EditDevicesActivity.class, 0);
		edit.editTextName.setText("  ");
		// Whitespace alone counts as empty. Save turns off as soon as the text changes, without
		// any click.
		assertFalse(edit.mButtonSave.isEnabled());
	}

	@Test
	public void aDeviceIsAddedOnAServerBefore101() throws IOException {
		openDevices("1.0");
		MenuItem item = optionsMenu(mMain).findItem(R.id.menu_item_new);
		// Against 1.0 the add item is visible, unlike the 2.1 case in
		// listsTheDevicesWithTheirProfileNames.
		assertTrue(item.isVisible());
		mMain.onOptionsItemSelected(item);
		EditDevicesActivity edit = editor(mMain, EditDevicesActivity.class, -1);
		assertFalse(edit.mButtonSave.isEnabled());
		edit.editTextName.setText("Radio");
		// A name alone enables Save, but the click is refused with the missing-IP toast. The same
		// editor is then completed below.
		edit.mButtonSave.performClick();
		assertEquals(mMain.getString(R.string.error_no_ip), ShadowToast.getTextOfLatestToast());
		edit.editTextIP.setText("192.168.1.30");
		save(mMain, edit);
		// The new device is appended after the three existing ones, at position 3.
		waitFor(() -> count() == 4);
		assertEquals("Radio", text(mTab, 3, R.id.textViewTitle));
		assertEquals("192.168.1.30", text(mTab, 3, R.id.textViewIp));
	}
}

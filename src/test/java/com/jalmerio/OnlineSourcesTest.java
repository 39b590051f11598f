/*
 * Drives the online sources tab of MainActivity against a MediaServer on loopback: listing,
 * refreshing, adding, editing, disabling, sharing, reordering, sorting and deleting sources. Each
 * test starts from the server's repository with a single feed and opens the tab with showTab. It
 * acts through the main menu, row clicks or the contextual action bar, then checks both the drawn
 * rows and the repository read back from the server by stored. Asynchronous work is awaited with
 * waitFor, either on the list contents or on the activity's queue of pending POST tasks.
 */
package com.jalmerio;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.jalmerio.serviio.configuration.ConfigClient;
import com.jalmerio.serviio.configuration.model.RepositoryResource;
import com.jalmerio.serviio.configuration.model.RepositoryResource.OnlineRepository;
import com.jalmerio.ui.CustomFragmentPagerAdapter;
import com.jalmerio.ui.MainActivity;
import com.jalmerio.ui.libraryonline.EditLibraryOnlineActivity;
import com.jalmerio.ui.libraryonline.LibraryOnlineFragment;
import com.jalmerio.ui.libraryonline.ReorderLibraryOnlineActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mediaserver.MediaServer;

import static android.os.Looper.getMainLooper;
import static com.jalmerio.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OnlineSourcesTest {
	private MediaServer server;
	private MainActivity main;
	/**
	 * Set by showTab; every row helper reads it, so showTab must run before them in each test.
	 */
	private LibraryOnlineFragment tab;

	@Before
	public void start() throws Exception {
		server = startServer("2.1");
		// connect comes from TestSupport and returns a MainActivity already connected to this
		// server.
		main = connect(server);
	}

	@After
	public void stop() {
		server.stop();
	}

	/** Selects the online sources tab as the user does. */
	private void showTab() {
		ViewPager pager = main.findViewById(R.id.viewpager);
		int page = 0;
		// Looks up the position of the first page whose view ID is 3 instead of assuming a fixed
		// index, and selects that tab.
		while (((CustomFragmentPagerAdapter) pager.getAdapter()).getViewId(page) != 3) {
			page++;
		}
		((TabLayout) main.findViewById(R.id.indicator)).getTabAt(page).select();
		// Idling the main looper lets the pager attach the fragment before the fragment manager is
		// searched for it.
		shadowOf(getMainLooper()).idle();
		for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof LibraryOnlineFragment) {
				tab = (LibraryOnlineFragment) fragment;
			}
		}
		// populateItems builds the list's child views so that getChildAt returns real rows.
		shadowOf(tab.mList).populateItems();
	}

	private View row(int row) {
		// Repopulating on every call picks up adapter changes made since the last call, such as a
		// rename or a deletion.
		shadowOf(tab.mList).populateItems();
		return tab.mList.getChildAt(row);
	}

	private String title(int row) {
		return ((TextView) row(row).findViewById(R.id.textViewTitle)).getText().toString();
	}

	private String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits until the POSTed actions are answered. */
	private void waitForActions() {
		// Reads the private task holder by reflection; its POST task list is empty once every
		// action request has been answered.
		AsyncTasks.AsyncTaskHolder holder = ReflectionHelpers.getField(main, "mTaskHolder");
		waitFor(holder.mPOSTActionTasks::isEmpty);
	}

	/** The server's repository, read with a fresh GET. */
	private RepositoryResource stored() throws Exception {
		// A new ConfigClient on the same server bypasses anything the app's own client holds, so
		// assertions see what the server stored.
		return new ConfigClient(main, App.getInstance().getConfigClient().getServer()).fetchResource(RepositoryResource.class);
	}

	/** Picks the main menu item as the action bar does. */
	private void menu(int id) {
		// A fresh menu is created and prepared the way the action bar does it, so the visibility
		// check reflects the activity's own onPrepareOptionsMenu.
		MenuBuilder menu = new MenuBuilder(main);
		main.onCreateOptionsMenu(menu);
		main.onPrepareOptionsMenu(menu);
		assertTrue(menu.findItem(id).isVisible());
		main.onOptionsItemSelected(menu.findItem(id));
	}

	/** Long-presses a row and releases it over another one. */
	private static void drag(ListView list, int from, int to) {
		View a = list.getChildAt(from), b = list.getChildAt(to);
		// The press is aimed at the horizontal middle of the first row and the release at the
		// vertical centre of the target row, in list coordinates.
		float x = a.getWidth() / 2f, y = a.getTop() + a.getHeight() / 2f, y2 = b.getTop() + b.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Idles past the tap and long-press timeouts with 100 ms to spare, so the press has become
		// a long press before the finger moves.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100));
		// All events share the same down time so they form one gesture; the move to y2 followed by
		// the up releases the row over the target.
		list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y2, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y2, 0));
		shadowOf(getMainLooper()).idle();
	}

	/** Long-presses a row (starting the contextual action bar) and picks a CAB item. */
	private void cab(int row, int item) {
		// Dragging a row onto itself is just a long press, which starts the contextual action bar.
		drag(tab.mList, row, row);
		assertNotNull(tab.mActionMode);
		// The number is the ID of the CAB item to run; each test's toast or stored state shows
		// which action it triggered.
		tab.mActionMode.getMenu().performIdentifierAction(item, 0);
		shadowOf(getMainLooper()).idle();
	}

	@Test
	public void listsTheSources() {
		showTab();
		assertEquals(1, tab.mList.getAdapter().getCount());
		assertEquals("Example video feed", title(0));
		assertEquals("http://example.com/videos/feed.rss", ((TextView) row(0).findViewById(R.id.textViewSubtitle)).getText().toString());
		assertEquals(View.GONE, row(0).findViewById(R.id.imageViewRefreshIcon).getVisibility());
		assertEquals(R.drawable.icon_feed, icon(R.id.imageViewTypeIcon));
		assertEquals(R.drawable.icon_video_enabled, icon(R.id.imageViewMediaTypeIcon));
	}

	private int icon(int id) {
		return shadowOf(((ImageView) row(0).findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	@Config(qualifiers = "sw600dp")
	public void refreshesASourceFromItsRowIconOnATablet() {
		showTab();
		View icon = row(0).findViewById(R.id.imageViewRefreshIcon);
		assertEquals(View.VISIBLE, icon.getVisibility());
		icon.performClick();
		assertEquals("Refreshing Example video feed…", toast());
		waitForActions();
		// Checking the toast again after the POST is answered shows that no error toast replaced
		// it.
		assertEquals("Refreshing Example video feed…", toast());
	}

	@Test
	public void addsASource() throws Exception {
		showTab();
		menu(R.id.menu_item_new_online);
		// The started intent is kept so the edit activity's result can be handed back to
		// MainActivity against it.
		Intent intent = nextStarted(main);
		EditLibraryOnlineActivity edit = open(EditLibraryOnlineActivity.class, intent);
		// Save stays disabled until a URL is entered.
		assertFalse(edit.mButtonSave.isEnabled());
		((EditText) edit.findViewById(R.id.editTextURL)).setText("http://example.org/news.m3u8");
		assertTrue(edit.mButtonSave.isEnabled());
		((EditText) edit.findViewById(R.id.editTextDisplayName)).setText("News");
		assertFalse(edit.findViewById(R.id.editTextThumbnailURL).isEnabled());
		((Spinner) edit.findViewById(R.id.spinnerType)).setSelection(1); // Live stream
		// Idling delivers the spinner's selection callback; the assertions after it show the form
		// changing with the chosen type.
		shadowOf(getMainLooper()).idle();
		assertTrue(edit.findViewById(R.id.editTextThumbnailURL).isEnabled());
		assertFalse(edit.findViewById(R.id.radioImage).isEnabled());
		((EditText) edit.findViewById(R.id.editTextThumbnailURL)).setText("http://example.org/news.png");
		edit.mButtonSave.performClick();
		waitFor(edit::isFinishing);
		// receiveResult passes the edit activity's result code to MainActivity, and the list is
		// expected to reload after that.
		shadowOf(main).receiveResult(intent, shadowOf(edit).getResultCode(), null);
		// The new source is appended, so it is row 1 in the list and index 1 in the stored
		// repository.
		waitFor(() -> tab.mList.getAdapter().getCount() == 2);
		assertEquals("News", title(1));
		OnlineRepository added = stored().onlineRepositories.get(1);
		assertEquals("http://example.org/news.m3u8", added.contentUrl);
		assertEquals("LIVE_STREAM", added.repositoryType);
		assertEquals("http://example.org/news.png", added.thumbnailUrl);
	}

	@Test
	public void showsTheServersMessageForARefusedUrl() throws Exception {
		showTab();
		menu(R.id.menu_item_new_online);
		EditLibraryOnlineActivity edit = open(EditLibraryOnlineActivity.class, nextStarted(main));
		((EditText) edit.findViewById(R.id.editTextURL)).setText("news.rss");
		edit.mButtonSave.performClick();
		// The rejection arrives asynchronously, so the test waits until any toast exists before
		// comparing it.
		waitFor(() -> toast() != null);
		assertEquals(main.getString(R.string.error_online_resource_url_invalid), toast());
		assertFalse(edit.isFinishing());
		assertEquals(1, stored().onlineRepositories.size());
	}

	@Test
	public void editsASourceTappedInTheList() throws Exception {
		showTab();
		tab.mList.performItemClick(row(0), 0, 0);
		Intent intent = nextStarted(main);
		EditLibraryOnlineActivity edit = open(EditLibraryOnlineActivity.class, intent);
		assertEquals("http://example.com/videos/feed.rss", ((EditText) edit.findViewById(R.id.editTextURL)).getText().toString());
		((EditText) edit.findViewById(R.id.editTextDisplayName)).setText("Renamed");
		edit.mButtonSave.performClick();
		waitFor(edit::isFinishing);
		shadowOf(main).receiveResult(intent, shadowOf(edit).getResultCode(), null);
		// The row title is polled because the list reloads asynchronously after the result
		// arrives.
		waitFor(() -> title(0).equals("Renamed"));
		// A count of 1 shows the save changed the existing source rather than adding another.
		assertEquals(1, stored().onlineRepositories.size());
		assertEquals("Renamed", stored().onlineRepositories.get(0).repositoryName);
	}

	@Test
	public void disablesASource() throws Exception {
		showTab();
		cab(0, 4);
		assertEquals("Disabling Example video feed…", toast());
		// The flag flips once the server answers; the row is then drawn with the disabled
		// background colour.
		waitFor(() -> !tab.mAdapter.getItem(0).enabled);
		assertEquals(Utility.getDisabledListItemColor(main), ((ColorDrawable) row(0).getBackground()).getColor());
		assertFalse(stored().onlineRepositories.get(0).enabled);
	}

	@Test
	public void refreshesTheCheckedSource() {
		showTab();
		cab(0, 3);
		assertEquals("Refreshing Example video feed…", toast());
		waitForActions();
		assertEquals("Refreshing Example video feed…", toast());
	}

	@Test
	public void refreshOfASourceTheServerNoLongerHasFails() throws Exception {
		showTab();
		RepositoryResource none = stored();
		// Empties the server's repository behind the app's back, while the tab still lists the old
		// source, so the refresh is requested for a source the server no longer has.
		none.onlineRepositories.clear();
		new ConfigClient(main, App.getInstance().getConfigClient().getServer()).updateResource(none);
		cab(0, 3);
		waitForActions();
		assertEquals(main.getString(R.string.error_online_source_refresh_failed), toast());
	}

	@Test
	public void sharesTheSourcesLink() {
		showTab();
		cab(0, 5);
		Intent chooser = nextStarted(main);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the actual SEND intent as its EXTRA_INTENT.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// The link percent-encodes the feed URL and turns spaces in the name into plus signs, so
		// Example video feed becomes Example+video+feed.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(
				"serviio://video:feed?url=http%3A%2F%2Fexample.com%2Fvideos%2Ffeed.rss&name=Example+video+feed"));
	}

	/** Stores more sources (copies of the first) on the server and loads them into the app. */
	private void addSources(String... names) throws Exception {
		ConfigClient client = App.getInstance().getConfigClient();
		RepositoryResource repository = stored();
		for (String name : names) {
			// Each copy keeps the first source's settings; clearing its ID keeps the copies from
			// being sent with the first source's ID, and only the name differs.
			OnlineRepository source = new OnlineRepository(repository.onlineRepositories.get(0));
			source.id = null;
			source.repositoryName = name;
			repository.onlineRepositories.add(source);
		}
		assertTrue(client.updateResource(repository).isSuccessful());
		// Reloading through the app's own client lets the tab show the added sources when it
		// opens, which is why addSources runs before showTab.
		client.loadResource(RepositoryResource.class);
	}

	private List<String> storedNames() throws Exception {
		List<String> names = new ArrayList<>();
		for (OnlineRepository source : stored().onlineRepositories) {
			names.add(source.repositoryName);
		}
		return names;
	}

	@Test
	public void reordersByDragging() throws Exception {
		addSources("B", "C");
		showTab();
		menu(R.id.menu_item_reorder);
		ReorderLibraryOnlineActivity reorder = open(ReorderLibraryOnlineActivity.class, nextStarted(main));
		ListView list = reorder.findViewById(android.R.id.list);
		shadowOf(list).populateItems();
		// Dropping the first row onto the third should give B, C, Example video feed, the order
		// checked on the server after saving.
		drag(list, 0, 2);
		reorder.findViewById(R.id.buttonSave).performClick();
		waitFor(reorder::isFinishing);
		assertEquals(123, shadowOf(reorder).getResultCode());
		assertEquals(Arrays.asList("B", "C", "Example video feed"), storedNames());
	}

	@Test
	public void sortsByNameIgnoringCaseAndALeadingThe() throws Exception {
		addSources("zoo", "The aviary");
		showTab();
		menu(R.id.menu_item_reorder);
		ReorderLibraryOnlineActivity reorder = open(ReorderLibraryOnlineActivity.class, nextStarted(main));
		MenuBuilder menu = new MenuBuilder(reorder);
		reorder.onCreateOptionsMenu(menu);
		reorder.onOptionsItemSelected(menu.findItem(R.id.menu_item_sort_alph));
		reorder.findViewById(R.id.buttonSave).performClick();
		waitFor(reorder::isFinishing);
		// Sorting ignores case and a leading The, so The aviary sorts as aviary, ahead of Example
		// video feed, with zoo last.
		assertEquals(Arrays.asList("The aviary", "Example video feed", "zoo"), storedNames());
	}

	@Test
	public void deletesASource() throws Exception {
		showTab();
		cab(0, 0);
		// Deleting the only source empties the list, and the empty view is shown in its place.
		waitFor(() -> tab.mList.getAdapter().getCount() == 0);
		assertEquals(View.VISIBLE, tab.mEmpty.getVisibility());
		assertTrue(stored().onlineRepositories.isEmpty());
	}
}

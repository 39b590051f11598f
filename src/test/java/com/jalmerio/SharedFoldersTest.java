/*
 * Drives the shared-folders tab of the main screen against a MediaServer started on loopback.
 * Every test calls openFolders first, which starts the server, connects to it through the launcher
 * and shows tab index 2, and stopServer shuts the server down after every test. The helpers read a
 * row's flag and warning views, open the editor from the options menu, and step through the remote
 * folder chooser by waiting for its current list. The tests then add a folder, browse for one,
 * edit one and delete one, checking what the list shows after each step.
 */
package com.jalmerio;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;

import androidx.fragment.app.ListFragment;

import com.jalmerio.ui.MainActivity;
import com.jalmerio.ui.librarylocal.EditLibraryLocalActivity;
import com.jalmerio.ui.librarylocal.LibraryLocalFragment;
import com.jalmerio.ui.librarylocal.RemoteFolderChooserActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mediaserver.MediaServer;

import static com.jalmerio.DevicesTest.*;
import static com.jalmerio.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SharedFoldersTest {
	private MediaServer mServer;
	private MainActivity mMain;
	private LibraryLocalFragment mTab;

	@After
	public void stopServer() {
		// mServer stays null when startServer threw, so stop is skipped in that case.
		if (mServer != null)
			mServer.stop();
	}

	private void openFolders() throws IOException {
		mServer = startServer("2.1");
		mMain = connect(mServer);
		mTab = showTab(mMain, 2, LibraryLocalFragment.class);
	}

	private boolean flag(int position, int id) {
		// A flag counts as set when its view in that row is enabled, not when it is visible.
		return row(mTab, position).findViewById(id).isEnabled();
	}

	private boolean warned(int position) {
		// The server marks a folder available only when its path is a directory on this machine,
		// so the warning shows for /no/such/folder but not for /tmp.
		return row(mTab, position).findViewById(R.id.library_local_available).getVisibility() == View.VISIBLE;
	}

	private EditLibraryLocalActivity newFolder() {
		MenuItem item = optionsMenu(mMain).findItem(R.id.menu_item_new);
		assertTrue(item.isVisible());
		mMain.onOptionsItemSelected(item);
		return editor(mMain, EditLibraryLocalActivity.class, -1);
	}

	/** The folder list that the chooser shows once its loader has answered. */
	private static ListFragment folders(RemoteFolderChooserActivity chooser, String path) {
		// The one-element array lets the lambda store what it found. The fragment is looked up
		// again on every poll because the chooser replaces it for each folder. A fragment only
		// counts once it is for the wanted path and has an adapter, which it has only after its
		// loader has answered.
		ListFragment[] shown = new ListFragment[1];
		waitFor(() -> (shown[0] = (ListFragment) chooser.getSupportFragmentManager().findFragmentById(android.R.id.list_container)) != null
				&& path.equals(shown[0].getArguments().getString("path")) && shown[0].getListAdapter() != null);
		return shown[0];
	}

	private static List<String> names(ListFragment list) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getListAdapter().getCount(); i++)
			names.add(list.getListAdapter().getItem(i).toString());
		return names;
	}

	private static void tap(ListFragment list, String name) {
		// performItemClick on the ListView reaches the fragment's onListItemClick with this
		// position, just as a real tap would.
		int position = names(list).indexOf(name);
		ListAdapter adapter = list.getListAdapter();
		list.getListView().performItemClick(adapter.getView(position, null, list.getListView()), position, 0);
	}

	@Test
	public void listsTheSharedFolders() throws IOException {
		openFolders();
		// The shipped state starts with one shared folder, /tmp, with video, audio, image and
		// metadata all on and its path present on this machine.
		assertEquals(1, mTab.mList.getAdapter().getCount());
		assertEquals("/tmp", text(mTab, 0, R.id.textViewTitle));
		assertTrue(flag(0, R.id.library_local_video) && flag(0, R.id.library_local_audio) && flag(0, R.id.library_local_image));
		assertTrue(flag(0, R.id.library_local_metadata));
		assertFalse(warned(0));
	}

	@Test
	public void aFolderAddedByPathIsListedAndRefusedTwice() throws IOException {
		openFolders();
		EditLibraryLocalActivity edit = newFolder();
		// Save stays off until a path is given.
		assertFalse(edit.mButtonSave.isEnabled());
		edit.mEditTextPath.setText("/no/such/folder");
		edit.mCheckBoxAudio.setChecked(true);
		save(mMain, edit);
		// Saving reaches the list asynchronously, so the test waits for the second row before
		// reading it.
		waitFor(() -> mTab.mList.getAdapter().getCount() == 2);
		assertEquals("/no/such/folder", text(mTab, 1, R.id.textViewTitle));
		assertTrue(flag(1, R.id.library_local_audio));
		assertFalse(flag(1, R.id.library_local_video));
		assertTrue(warned(1));

		// The server refuses a second folder whose path matches an existing one once trailing
		// slashes are removed, so /no/such/folder/ would be refused too. It answers with error
		// 506, the app shows the duplicate toast, and the editor stays open.
		edit = newFolder();
		edit.mEditTextPath.setText("/no/such/folder");
		edit.mButtonSave.performClick();
		String duplicate = mMain.getString(R.string.error_duplicate_shared_folder);
		waitFor(() -> duplicate.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(edit.isFinishing());
	}

	@Test
	public void browsingReturnsAFolderOfThisMachine() throws IOException {
		openFolders();
		EditLibraryLocalActivity edit = newFolder();
		edit.mButtonBrowse.performClick();
		// Robolectric only records the intent that Browse started, so the chooser is opened from
		// that intent by hand.
		Intent intent = nextStarted(edit);
		RemoteFolderChooserActivity chooser = open(RemoteFolderChooserActivity.class, intent);
		View add = chooser.findViewById(R.id.buttonSave);
		// An empty path asks the server for File.listRoots. A root's name is empty, so the server
		// uses its path instead: on a machine with the single root / that gives the one entry "/".
		ListFragment list = folders(chooser, "");
		assertEquals(List.of("/"), names(list));
		assertFalse(add.isEnabled());

		tap(list, "/");
		list = folders(chooser, "/");
		List<String> real = new ArrayList<>();
		// The server lists only sub-folders sorted by name, so the expected list is rebuilt the
		// same way from java.io.File and sorted by natural String order, which gives the same
		// order.
		for (File folder : new File("/").listFiles(File::isDirectory))
			real.add(folder.getName());
		real.sort(null);
		assertEquals(real, names(list));
		tap(list, "tmp");
		folders(chooser, "/tmp");
		// Going back pops the /tmp entry off the back stack, so the / list shows again and /tmp
		// must open a second time.
		chooser.onBackPressed();
		tap(folders(chooser, "/"), "tmp");
		folders(chooser, "/tmp");
		// Add turns on once a real folder is open, unlike at the top level.
		assertTrue(add.isEnabled());
		add.performClick();
		assertTrue(chooser.isFinishing());

		// Robolectric does not pass a finished activity's result to its caller, so the chooser's
		// result code and intent are handed to the editor by hand. That result fills in the path
		// and turns Save on.
		shadowOf(edit).receiveResult(intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
		assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
		assertEquals("/tmp", edit.mEditTextPath.getText().toString());
		assertTrue(edit.mButtonSave.isEnabled());
	}

	@Test
	public void anEditChangesTheFlagsShown() throws IOException {
		openFolders();
		// Tapping row 0 opens the editor for the existing folder at position 0, with its boxes
		// preset from the stored flags.
		mTab.mList.performItemClick(row(mTab, 0), 0, 0);
		EditLibraryLocalActivity edit = editor(mMain, EditLibraryLocalActivity.class, 0);
		assertTrue(edit.mCheckBoxMetadata.isChecked());
		edit.mCheckBoxAudio.setChecked(false);
		edit.mCheckBoxVideo.setChecked(false);
		// metadata goes with video
		assertFalse(edit.mCheckBoxMetadata.isChecked() || edit.mCheckBoxMetadata.isEnabled());
		save(mMain, edit);
		// The row is re-read until the saved edit arrives, then the remaining flags are checked
		// once.
		waitFor(() -> !flag(0, R.id.library_local_audio));
		assertFalse(flag(0, R.id.library_local_video) || flag(0, R.id.library_local_metadata));
		assertTrue(flag(0, R.id.library_local_image));
	}

	@Test
	public void aDeleteRemovesTheFolder() throws IOException {
		openFolders();
		action(mTab, 0, 0);
		// The toast is the action_deleting_item string with its ITEM placeholder replaced by the
		// folder path, here /tmp.
		assertEquals(mMain.getString(R.string.action_deleting_item).replace("ITEM", "/tmp"), ShadowToast.getTextOfLatestToast());
		waitFor(() -> mTab.mList.getAdapter().getCount() == 0);
		// With no rows left, the empty view shows the library-empty text instead of the list.
		assertEquals(View.VISIBLE, mTab.mEmpty.getVisibility());
		assertEquals(mMain.getString(R.string.view_library_local_empty), mTab.mEmpty.getText().toString());
	}
}

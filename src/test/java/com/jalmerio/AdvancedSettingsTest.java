/*
 * Drives the advanced tab's settings pages through the UI under Robolectric against a local media
 * server replacement that each test starts in setUp and stops in tearDown. Each test opens a page
 * with openPage, which finds the tab's row by its title, taps it, opens the page from the started
 * intent and waits for its data to load. It then reads and changes preferences through pref and
 * saves with saveAndReload. Finally it reads the server's state again through the app's
 * ConfigClient, so every assertion after a save checks what the server stored rather than what the
 * form shows.
 */
package com.jalmerio;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jalmerio.serviio.configuration.ConfigClient;
import com.jalmerio.serviio.configuration.model.ConsoleSettingsResource;
import com.jalmerio.serviio.configuration.model.DeliveryResource;
import com.jalmerio.serviio.configuration.model.MetadataResource;
import com.jalmerio.serviio.configuration.model.PresentationResource;
import com.jalmerio.serviio.configuration.model.RepositoryResource;
import com.jalmerio.serviio.configuration.model.StatusResource;
import com.jalmerio.ui.MainActivity;
import com.jalmerio.ui.advanced.AdvancedFragment;
import com.jalmerio.ui.advanced.ServerSettingsActivity;
import com.jalmerio.ui.advanced.ServerSettingsPreferenceFragment;
import com.rarepebble.colorpicker.ColorPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import mediaserver.MediaServer;

import static com.jalmerio.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The settings pages of the advanced tab, against the media server replacement (2.1, FREE). */
@RunWith(RobolectricTestRunner.class)
public class AdvancedSettingsTest {
	private MediaServer mServer;
	private MainActivity mMain;
	private ConfigClient mClient;
	/**
	 * Intent of the page opened last; saveAndReload needs it to hand the page's result back to the
	 * main screen.
	 */
	private Intent mPageIntent;

	@Before
	public void setUp() throws Exception {
		mServer = startServer("2.1");
		mMain = connect(mServer);
		mClient = App.getInstance().getConfigClient();
	}

	@After
	public void tearDown() {
		mServer.stop();
	}

	/** The advanced tab's list view. */
	private ListView advancedList() {
		for (Fragment fragment : mMain.getSupportFragmentManager().getFragments())
			if (fragment instanceof AdvancedFragment)
				return ((AdvancedFragment) fragment).mList;
		throw new AssertionError("no advanced tab");
	}

	/** The row of the advanced tab whose title is the given string, drawn as the list draws it. */
	private int row(int title) {
		// The advanced tab's rows are told apart by the title text their views show, so each row
		// is drawn afresh with no view to reuse.
		ListView list = advancedList();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (mMain.getString(title).equals(text(list.getAdapter().getView(i, null, list), R.id.textViewTitle)))
				return i;
		throw new AssertionError("no row " + mMain.getString(title));
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Taps a row of the advanced tab and opens the settings page it starts, once its data is loaded. */
	private ServerSettingsActivity openPage(int title) {
		ListView list = advancedList();
		int position = row(title);
		// The position doubles as the row id in the click.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		mPageIntent = nextStarted(mMain);
		ServerSettingsActivity page = open(ServerSettingsActivity.class, mPageIntent);
		// Waiting until the loading view is gone means the preferences have been filled from the
		// server's data before any test reads them.
		waitFor(() -> page.mLoadingView.getVisibility() == View.GONE);
		return page;
	}

	@SuppressWarnings("unchecked")
	private static <T> T pref(ServerSettingsActivity page, String key) {
		// The type the caller assigns to picks T, so a wrong type fails with a ClassCastException
		// at that assignment.
		return (T) ((ServerSettingsPreferenceFragment<?>) fragment(page)).findPreference(key);
	}

	private static Fragment fragment(ServerSettingsActivity page) {
		return page.getSupportFragmentManager().findFragmentById(R.id.fragmentContent);
	}

	/** Taps Save and waits for the answer: the page closes, or Save comes back after an error. */
	private static void save(ServerSettingsActivity page) {
		page.findViewById(R.id.buttonSave).performClick();
		waitFor(() -> page.isFinishing() || page.findViewById(R.id.buttonSave).isEnabled());
	}

	/** Saves, checks the page closed with the reload result and hands that to the main screen. */
	private void saveAndReload(ServerSettingsActivity page) {
		save(page);
		assertTrue(page.isFinishing());
		// Result code 123 is what the page returns after a successful save, and the main screen is
		// given it as if the page had closed normally.
		assertEquals(123, shadowOf(page).getResultCode());
		shadowOf(mMain).receiveResult(mPageIntent, 123, null);
		// The next step waits until the main screen has finished its work, so a page opened next
		// sees the reloaded settings.
		waitFor(() -> !mMain.isDoingCriticalWork());
	}

	@Test
	public void proOnlyRowsAreDisabledAndPluginsAreListed() throws Exception {
		ListView list = advancedList();
		// On this FREE server both rows must show the pro-only description, have a disabled title
		// and start nothing when tapped.
		for (int title : new int[] {R.string.settings_stacking_title, R.string.settings_remote_title}) {
			int position = row(title);
			View view = list.getAdapter().getView(position, null, list);
			assertEquals(mMain.getString(R.string.error_feature_requires_serviio_pro), text(view, R.id.textViewDescription));
			assertFalse(view.findViewById(R.id.textViewTitle).isEnabled());
			list.performItemClick(view, position, position);
			assertNull(nextStarted(mMain));
		}

		ServerSettingsActivity page = openPage(R.string.serviio_online_plugins_title);
		ListView plugins = fragment(page).getView().findViewById(android.R.id.list);
		View plugin = plugins.getAdapter().getView(0, null, plugins);
		assertEquals("Example web resource plugin", text(plugin, R.id.textViewTitle));
		assertEquals("2", text(plugin, R.id.textViewVersion));
		// The plugins page is read-only, so its button bar is hidden.
		assertEquals(View.GONE, page.mButtonBar.getVisibility());
	}

	@Test
	public void devicesAndLibraryPagesSaveChanges() throws Exception {
		ServerSettingsActivity page = openPage(R.string.settings_devices_title);
		CheckBoxPreference enabled = pref(page, "virtualPrefDevicesRendererEnabledByDefault");
		ListPreference nic = pref(page, "virtualPrefDevicesBoundNicName");
		Preference group = pref(page, "virtualPrefDevicesDefaultAccessGroupId");
		assertTrue(enabled.isChecked());
		// An empty value means no network interface is bound.
		assertEquals("", nic.getValue());
		assertEquals("lo (127.0.0.1)", nic.getEntries()[1]);
		// The default access group is a pro feature, so it is disabled and its summary explains
		// why.
		assertFalse(group.isEnabled());
		assertEquals(mMain.getString(R.string.error_feature_requires_serviio_pro), group.getSummary());
		enabled.setChecked(false);
		nic.setValue("eth0");
		saveAndReload(page);
		StatusResource status = mClient.fetchResource(StatusResource.class);
		assertFalse(status.rendererEnabledByDefault);
		assertEquals("eth0", status.boundNICName);

		page = openPage(R.string.settings_library_title);
		EditTextPreference interval = pref(page, "virtualPrefLibraryLocalAutoUpdateInterval");
		ListPreference quality = pref(page, "virtualPrefLibraryOnlineQuality");
		ListPreference items = pref(page, "virtualPrefLibraryOnlineMaxNumItems");
		assertEquals("5", interval.getText());
		assertEquals("HIGH", quality.getValue());
		assertEquals("10", items.getValue());
		interval.setText("30");
		quality.setValue("LOW");
		items.setValue("20");
		((CheckBoxPreference) pref(page, "virtualPrefLibraryLocalSearchHidden")).setChecked(true);
		((EditTextPreference) pref(page, "virtualPrefLibraryOnlineExpiryInterval")).setText("");
		saveAndReload(page);
		RepositoryResource repository = mClient.fetchResource(RepositoryResource.class);
		assertEquals(30, (int) repository.automaticLibraryUpdateInterval);
		assertEquals("LOW", repository.onlineContentPreferredQuality);
		assertEquals(20, (int) repository.maxNumberOfItemsForOnlineFeeds);
		assertTrue(repository.searchHiddenFiles);
		assertEquals(24, (int) repository.onlineFeedExpiryInterval);
		assertEquals(1, repository.sharedFolders.size());
	}

	@Test
	public void transcodingRefusesAMissingFolderAndSavesAnExistingOne() throws Exception {
		ServerSettingsActivity page = openPage(R.string.settings_transcoding_title);
		EditTextPreference folder = pref(page, "virtualPrefTranscodingFolderLocation");
		ListPreference threads = pref(page, "virtualPrefTranscodingThreadsNumber");
		assertEquals("/tmp", folder.getText());
		assertEquals("OPTIMAL", threads.getValue());
		// Five entries are OPTIMAL plus one per core: the server is newer than 1.1 and reports 4
		// cores, so the list is OPTIMAL, 1, 2, 3, 4.
		assertEquals(5, threads.getEntries().length);
		folder.setText("/no/such/folder");
		// A folder that does not exist is refused: the page stays open, a toast explains, and the
		// server keeps /tmp.
		save(page);
		assertFalse(page.isFinishing());
		assertEquals(mMain.getString(R.string.error_transcoding_folder_invalid), ShadowToast.getTextOfLatestToast());
		assertEquals("/tmp", mClient.fetchResource(DeliveryResource.class).transcoding.transcodingFolderLocation);

		// The working directory serves as a folder that surely exists on the machine running the
		// test.
		String existing = System.getProperty("user.dir");
		folder.setText(existing);
		threads.setValue("2");
		((CheckBoxPreference) pref(page, "virtualPrefTranscodingIncludeAllAudioStreams")).setChecked(true);
		saveAndReload(page);
		DeliveryResource delivery = mClient.fetchResource(DeliveryResource.class);
		assertEquals(existing, delivery.transcoding.transcodingFolderLocation);
		assertEquals("2", delivery.transcoding.threadsNumber);
		assertTrue(delivery.transcoding.includeAllAudioStreams);
		// Transcoding settings are nested in the delivery resource on this server, so saving them
		// must leave the languages in that resource unchanged.
		assertEquals("eng", delivery.languages.preferredAudioLanguages);
	}

	@Test
	public void subtitlesAndLanguagesPagesSaveChanges() throws Exception {
		ServerSettingsActivity page = openPage(R.string.settings_subtitles_title);
		ColorPreference colour = pref(page, "virtualPrefSubtitlesHardsubsFontColor");
		EditTextPreference language = pref(page, "virtualPrefSubtitlesPreferredLanguage");
		assertEquals("#FFFFFF", colour.getSummary());
		assertEquals("eng", language.getText());
		// The colour is picked with full alpha, and it is expected to be stored as six hex digits
		// with neither the alpha nor a leading hash.
		colour.setColor(0xff336699);
		// A language of only whitespace is expected to be stored as null.
		language.setText(" ");
		((CheckBoxPreference) pref(page, "virtualPrefSubtitlesHardsubsEnabled")).setChecked(true);
		saveAndReload(page);
		DeliveryResource.SubtitlesResponse subtitles = mClient.fetchResource(DeliveryResource.class).subtitles;
		assertEquals("336699", subtitles.hardSubsFontColor);
		assertNull(subtitles.preferredLanguage);
		assertTrue(subtitles.hardSubsEnabled);

		page = openPage(R.string.settings_languages_title);
		EditTextPreference audio = pref(page, "virtualPrefPreferredAudioLanguages");
		assertEquals("eng", audio.getText());
		audio.setText("ger,eng");
		((CheckBoxPreference) pref(page, "virtualPrefPreferMultiChannelAudio")).setChecked(true);
		saveAndReload(page);
		DeliveryResource delivery = mClient.fetchResource(DeliveryResource.class);
		assertEquals("ger,eng", delivery.languages.preferredAudioLanguages);
		assertTrue(delivery.languages.preferMultiChannelAudio);
		// Saving the languages page must keep the subtitle colour saved by the previous page.
		assertEquals("336699", delivery.subtitles.hardSubsFontColor);
	}

	@Test
	public void aColourTheFormCannotReadOpensAsBlackAndSavesSixDigits() throws Exception {
		DeliveryResource delivery = mClient.fetchResource(DeliveryResource.class);
		// A three-digit colour is written straight to the server, bypassing the form, to see how
		// the page reads a value it cannot parse.
		delivery.subtitles.hardSubsFontColor = "FFF";
		assertTrue(mClient.updateResource(delivery).isSuccessful());
		ServerSettingsActivity page = openPage(R.string.settings_subtitles_title);
		assertEquals("#000000", ((ColorPreference) pref(page, "virtualPrefSubtitlesHardsubsFontColor")).getSummary());
		saveAndReload(page);
		assertEquals("000000", mClient.fetchResource(DeliveryResource.class).subtitles.hardSubsFontColor);
	}

	@Test
	public void metadataPageSavesChangesAndRescans() throws Exception {
		ServerSettingsActivity page = openPage(R.string.settings_metadata_title);
		ListPreference language = pref(page, "virtualPrefMetadataLanguage");
		Preference rating = pref(page, "virtualPrefFilterVideosByRating");
		assertEquals("en", language.getValue());
		assertFalse(rating.isEnabled());

		ServerSettingsPreferenceFragment<?> fragment = (ServerSettingsPreferenceFragment<?>) fragment(page);
		ListView list = fragment.getListView();
		int rescan = 0;
		// Finds the rescan row by comparing the list's items with the preference object itself, as
		// it has no title to match.
		while (list.getAdapter().getItem(rescan) != pref(page, "virtualPrefMetadataRescan"))
			rescan++;
		list.performItemClick(list.getAdapter().getView(rescan, null, list), rescan, rescan);
		assertEquals(mMain.getString(R.string.action_rescanning_video_metadata), ShadowToast.getTextOfLatestToast());
		// The rescan request runs as a task kept in the fragment's private field, read here by
		// reflection so the test can wait for it; a null result is expected on success.
		AsyncTasks.POSTActionTask task = ReflectionHelpers.getField(fragment, "mPOSTActionTask");
		waitFor(task::isFinished);
		assertNull(task.getResult());

		language.setValue("de");
		((CheckBoxPreference) pref(page, "virtualPrefMetadataRetrieveOriginalTitle")).setChecked(true);
		saveAndReload(page);
		MetadataResource metadata = mClient.fetchResource(MetadataResource.class);
		assertEquals("de", metadata.metadataLanguage);
		assertTrue(metadata.retrieveOriginalTitle);
	}

	@Test
	public void categoryVisibilityAndPresentationPagesSaveChanges() throws Exception {
		ServerSettingsActivity page = openPage(R.string.view_advanced_presentation_title);
		ListView list = fragment(page).getView().findViewById(android.R.id.list);
		// Lays out the list's children so that getChildAt can return the drawn row.
		shadowOf(list).populateItems();
		View genres = list.getChildAt(4);
		assertEquals("Genres", text(genres, R.id.textViewTitle));
		assertEquals(mMain.getString(R.string.category_visibility_types_DISABLED), text(genres, R.id.textViewVisibility));
		// Tapping a category row opens a menu of visibility types, whose first item is DISPLAYED.
		list.performItemClick(genres, 4, 4);
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(menu).clickOnItem(0);
		assertEquals(mMain.getString(R.string.category_visibility_types_DISPLAYED), text(list.getAdapter().getView(4, null, list), R.id.textViewVisibility));
		saveAndReload(page);
		PresentationResource presentation = mClient.fetchResource(PresentationResource.class);
		// List row 4 is saved as subcategory index 3 of the first category.
		assertEquals("DISPLAYED", presentation.categories.get(0).subCategories.get(3).visibility);
		assertEquals("Genres", presentation.categories.get(0).subCategories.get(3).title);

		page = openPage(R.string.settings_presentation_title);
		EditTextPreference files = pref(page, "virtualPrefPresentationNumberOfFilesForDynamicCategories");
		ListPreference language = pref(page, "virtualPrefPresentationLanguage");
		assertEquals("10", files.getText());
		assertEquals("en", language.getValue());
		files.setText("25");
		language.setValue("fr");
		saveAndReload(page);
		presentation = mClient.fetchResource(PresentationResource.class);
		assertEquals(25, (int) presentation.numberOfFilesForDynamicCategories);
		assertEquals("fr", presentation.language);
		// Saving the presentation page must keep the category visibility saved from the previous
		// page.
		assertEquals("DISPLAYED", presentation.categories.get(0).subCategories.get(3).visibility);
	}

	@Test
	public void securityPinOfThreeDigitsIsRefusedAndOfFourIsSaved() throws Exception {
		ServerSettingsActivity page = openPage(R.string.settings_security_pin_title);
		CheckBoxPreference enabled = pref(page, "virtualPrefSecurityPinEnabled");
		EditTextPreference pin = pref(page, "virtualPrefSecurityPinPin");
		assertFalse(enabled.isChecked());
		enabled.setChecked(true);
		pin.setText("123");
		// Save is tapped directly, without waiting, because a PIN that is too short is refused
		// with a toast before any request reaches the server.
		page.findViewById(R.id.buttonSave).performClick();
		assertEquals(mMain.getString(R.string.settings_security_pin_too_short), ShadowToast.getTextOfLatestToast());
		assertFalse(page.isFinishing());
		assertNull(mClient.fetchResource(ConsoleSettingsResource.class).securityPin);

		pin.setText("1234");
		saveAndReload(page);
		assertEquals("1234", mClient.fetchResource(ConsoleSettingsResource.class).securityPin);
		// The new PIN is expected both on the server and in the app's stored record of that
		// server.
		assertEquals("1234", mClient.getServer().securityPin);
	}
}

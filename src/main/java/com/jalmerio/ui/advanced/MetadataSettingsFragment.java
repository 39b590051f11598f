/*
 * Fills the metadata settings screen from a MetadataResource, copies the edited preference values
 * back into it, and offers a metadata rescan. The base class is told which resource and which
 * three refdata lists to load. setupPreferences then binds the values into checkbox and list
 * preferences under the audio, image and video categories, taking list choices from the config
 * client's refdata. A click on the rescan preference posts an UPDATE_METADATA action through a
 * POSTActionTask, and the completion callback detaches and drops that task. An absent rating
 * filter is shown as "" and stored back as null.
 */
package com.jalmerio.ui.advanced;

import android.os.Bundle;
import android.preference.Preference;
import android.widget.Toast;

import com.jalmerio.App;
import com.jalmerio.AsyncTasks.POSTActionTask;
import com.jalmerio.AsyncTasks.POSTActionTaskCompleteListener;
import com.jalmerio.R;
import com.jalmerio.Utility;
import com.jalmerio.serviio.ApiException;
import com.jalmerio.serviio.configuration.ConfigClient;
import com.jalmerio.serviio.configuration.model.Action;
import com.jalmerio.serviio.configuration.model.ActionTypes;
import com.jalmerio.serviio.configuration.model.MetadataResource;
import com.jalmerio.serviio.configuration.model.RefdataType;
import com.jalmerio.serviio.configuration.model.ResourceType;

public class MetadataSettingsFragment extends ServerSettingsPreferenceFragment<MetadataResource> implements POSTActionTaskCompleteListener {
    private static final String PREFERENCE_CATEGORY_AUDIO = "virtualPrefMetadataAudioCategory";
    private static final String PREFERENCE_CATEGORY_IMAGE = "virtualPrefMetadataImageCategory";
    private static final String PREFERENCE_CATEGORY_VIDEO = "virtualPrefMetadataVideoCategory";

    /**
     * The running rescan task, or null when none is running; set in doScanVideoMetadata and
     * cleared in onPOSTActionTaskComplete.
     */
    private POSTActionTask mPOSTActionTask;

    private void doScanVideoMetadata() {
        // Without the required network the click does nothing further here.
        if (Utility.isRequiredNetworkActiveWithErrorToast(getActivity())) {
            // The toast shows even when a task is already running and no new one is started.
            Toast.makeText(getActivity(), R.string.action_rescanning_video_metadata, Toast.LENGTH_SHORT).show();
            // Only one rescan task at a time; the field is cleared when the task completes.
            if (mPOSTActionTask == null) {
                mPOSTActionTask = new POSTActionTask(this);
                Action action = new Action(ActionTypes.UPDATE_METADATA, null);
                mPOSTActionTask.execute(action);
            }
        }
    }

    @Override
    public void addPreferencesFromResource(int resourceId) {
        // The rescan handler is attached only after super has added the preferences, because
        // findPreference cannot find the item before then.
        super.addPreferencesFromResource(resourceId);

        Preference preference = findPreference("virtualPrefMetadataRescan");
        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                doScanVideoMetadata();
                // Returning true reports the click as handled.
                return true;
            }
        });
    }

    @Override
    public RefdataType[] getRequiredRefdata() {
        // These lists must be loaded before setupPreferences, which reads all three from the
        // config client.
        return new RefdataType[]{
                RefdataType.DESCRIPTIVE_METADATA_EXTRACTORS,
                RefdataType.METADATA_LANGUAGES,
                RefdataType.RATINGS
        };
    }

    @Override
    public ResourceType getRequiredResource() {
        return ResourceType.METADATA;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Passes the preference XML and a screen title to the base class's onCreate overload.
        super.onCreate(savedInstanceState, R.xml.server_settings_metadata, "Metadata Settings");
    }

    @Override
    public void onDestroy() {
        // Only a task still in flight needs detaching; a finished one was already detached and
        // nulled in onPOSTActionTaskComplete.
        if (mPOSTActionTask != null) {
            mPOSTActionTask.detach();
        }

        super.onDestroy();
    }

    @Override
    public void onPOSTActionTaskComplete(POSTActionTask task, Action action, ApiException ex) {
        task.detach();
        // Clearing the field lets the next rescan click start a new task.
        mPOSTActionTask = null;

        // A null exception means success, which shows no message.
        if (ex != null) {
            Toast.makeText(getActivity(), R.string.error_action_failed, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public MetadataResource retrieveValues(MetadataResource resource) {
        resource.audioLocalArtExtractorEnabled = retrieveBoolean("virtualPrefMetadataAudioLocalArtExtractorEnabled");
        resource.imageGenerateLocalThumbnailEnabled = retrieveBoolean("virtualPrefMetadataImageGenerateLocalThumbnailEnabled");
        resource.videoGenerateLocalThumbnailEnabled = retrieveBoolean("virtualPrefMetadataVideoGenerateLocalThumbnailEnabled");
        resource.videoLocalArtExtractorEnabled = retrieveBoolean("virtualPrefMetadataVideoLocalArtExtractorEnabled");

        resource.videoOnlineArtExtractorEnabled = retrieveBoolean("virtualPrefMetadataVideoOnlineArtExtractorEnabled");
        resource.descriptiveMetadataExtractor = retrieveString("virtualPrefMetadataDescriptiveMetadataExtractor");
        resource.retrieveOriginalTitle = retrieveBoolean("virtualPrefMetadataRetrieveOriginalTitle");
        resource.metadataLanguage = retrieveString("virtualPrefMetadataLanguage");
        resource.filterVideosByRating = retrieveString("virtualPrefFilterVideosByRating");
        // A blank or whitespace-only rating, e.g. "  ", becomes null, which undoes the ""
        // substitution made in setupPreferences.
        if (resource.filterVideosByRating != null && resource.filterVideosByRating.trim().equals("")) {
            resource.filterVideosByRating = null;
        }

        return resource;
    }

    @Override
    public void setupPreferences(MetadataResource resource) {
        // The list preferences below take their entries from refdata that the config client
        // already holds, as requested by getRequiredRefdata.
        ConfigClient configClient = App.getInstance().getConfigClient();

        setupCheckBoxPreference(PREFERENCE_CATEGORY_IMAGE, "virtualPrefMetadataImageGenerateLocalThumbnailEnabled", resource.imageGenerateLocalThumbnailEnabled);

        setupCheckBoxPreference(PREFERENCE_CATEGORY_VIDEO, "virtualPrefMetadataVideoGenerateLocalThumbnailEnabled", resource.videoGenerateLocalThumbnailEnabled);
        setupCheckBoxPreference(PREFERENCE_CATEGORY_VIDEO, "virtualPrefMetadataVideoLocalArtExtractorEnabled", resource.videoLocalArtExtractorEnabled);
        setupListPreference(PREFERENCE_CATEGORY_VIDEO, "virtualPrefMetadataDescriptiveMetadataExtractor", resource.descriptiveMetadataExtractor, configClient.getResource(RefdataType.DESCRIPTIVE_METADATA_EXTRACTORS));
        setupCheckBoxPreference(PREFERENCE_CATEGORY_VIDEO, "virtualPrefMetadataVideoOnlineArtExtractorEnabled", resource.videoOnlineArtExtractorEnabled);
        setupListPreference(PREFERENCE_CATEGORY_VIDEO, "virtualPrefMetadataLanguage", resource.metadataLanguage, configClient.getResource(RefdataType.METADATA_LANGUAGES));
        setupCheckBoxPreference(PREFERENCE_CATEGORY_VIDEO, "virtualPrefMetadataRetrieveOriginalTitle", resource.retrieveOriginalTitle);


        setupCheckBoxPreference(PREFERENCE_CATEGORY_AUDIO, "virtualPrefMetadataAudioLocalArtExtractorEnabled", resource.audioLocalArtExtractorEnabled);

        // A null filter is replaced with "" before binding, so the list preference always gets a
        // non-null value; retrieveValues turns it back into null.
        if (resource.filterVideosByRating == null) {
            resource.filterVideosByRating = "";
        }
        setupListPreference(PREFERENCE_CATEGORY_VIDEO, "virtualPrefFilterVideosByRating", resource.filterVideosByRating, configClient.getResource(RefdataType.RATINGS), "1.5", true);
    }
}

/*
 * Edits the media library settings in the REPOSITORY resource. The online-quality choices come
 * from the ONLINE_CONTENT_QUALITIES reference data. Preferences fall into a local category, for
 * update scanning and the auto-update interval, and an online category, for feed expiry, the item
 * limit and the preferred quality. setupPreferences fills them from the loaded resource, and
 * retrieveValues reads them back into it. Both directions replace a missing or zero feed expiry
 * interval with 24, so that value is never sent or shown as zero.
 */
package com.jalmerio.ui.advanced;

import android.os.Bundle;

import com.jalmerio.App;
import com.jalmerio.R;
import com.jalmerio.serviio.configuration.model.RefdataType;
import com.jalmerio.serviio.configuration.model.RepositoryResource;
import com.jalmerio.serviio.configuration.model.ResourceType;

import org.apache.commons.collections4.bidimap.DualLinkedHashBidiMap;

public class LibrarySettingsFragment extends ServerSettingsPreferenceFragment<RepositoryResource> {

    private static final String PREFERENCE_CATEGORY_LOCAL = "virtualPrefLibraryLocalCategory";
    private static final String PREFERENCE_CATEGORY_ONLINE = "virtualPrefLibraryOnlineCategory";


    @Override
    public RefdataType[] getRequiredRefdata() {
        // This is the only reference data read here. It supplies the entries for the online
        // quality list.
        return new RefdataType[]{RefdataType.ONLINE_CONTENT_QUALITIES};
    }

    @Override
    public ResourceType getRequiredResource() {
        return ResourceType.REPOSITORY;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.xml.server_settings_library, "Library Settings");
    }

    @Override
    public RepositoryResource retrieveValues(RepositoryResource resource) {
        // local ---------------------------------------------------------->>>
        resource.searchForUpdates = retrieveBoolean("virtualPrefLibraryLocalSearchUpdates");
        resource.searchHiddenFiles = retrieveBoolean("virtualPrefLibraryLocalSearchHidden");
        resource.automaticLibraryUpdate = retrieveBoolean("virtualPrefLibraryLocalAutoUpdate");
        // The interval is typed as text in setupPreferences and read back here as an integer
        // through the base helper.
        resource.automaticLibraryUpdateInterval = retrieveInteger("virtualPrefLibraryLocalAutoUpdateInterval");
        // <<<-------------------------------------------------------------

        // online --------------------------------------------------------->>>
        resource.onlineFeedExpiryInterval = retrieveInteger("virtualPrefLibraryOnlineExpiryInterval");
        // The null check comes first, so the zero comparison never unboxes a null. For example, an
        // empty field that reads as null, or an entered 0, is stored as 24, while 12 is kept.
        if (resource.onlineFeedExpiryInterval == null || resource.onlineFeedExpiryInterval == 0) {
            resource.onlineFeedExpiryInterval = 24;
        }
        // The item limit is set up as a list preference whose value is a string. It is converted
        // back to an integer here.
        resource.maxNumberOfItemsForOnlineFeeds = retrieveInteger("virtualPrefLibraryOnlineMaxNumItems");
        resource.onlineContentPreferredQuality = retrieveString("virtualPrefLibraryOnlineQuality");
        // <<<-------------------------------------------------------------

        return resource;
    }

    @Override
    public void setupPreferences(RepositoryResource resource) {
        // local ---------------------------------------------------------->>>
        setupCheckBoxPreference(PREFERENCE_CATEGORY_LOCAL, "virtualPrefLibraryLocalSearchUpdates", resource.searchForUpdates);
        setupCheckBoxPreference(PREFERENCE_CATEGORY_LOCAL, "virtualPrefLibraryLocalSearchHidden", resource.searchHiddenFiles);
        setupCheckBoxPreference(PREFERENCE_CATEGORY_LOCAL, "virtualPrefLibraryLocalAutoUpdate", resource.automaticLibraryUpdate);
        setupEditTextPreference(PREFERENCE_CATEGORY_LOCAL, "virtualPrefLibraryLocalAutoUpdateInterval", resource.automaticLibraryUpdateInterval);
        // <<<-------------------------------------------------------------

        // online --------------------------------------------------------->>>
        if (resource.onlineFeedExpiryInterval == null || resource.onlineFeedExpiryInterval == 0) {
            resource.onlineFeedExpiryInterval = 24;
        }
        setupEditTextPreference(PREFERENCE_CATEGORY_ONLINE, "virtualPrefLibraryOnlineExpiryInterval", resource.onlineFeedExpiryInterval);
        DualLinkedHashBidiMap<String, String> onlineContentQualities = App.getInstance().getConfigClient().getResource(RefdataType.ONLINE_CONTENT_QUALITIES);
        // The stored quality key is matched against the reference map, which supplies the list's
        // entries.
        setupListPreference(PREFERENCE_CATEGORY_ONLINE, "virtualPrefLibraryOnlineQuality", resource.onlineContentPreferredQuality, onlineContentQualities);
        // This call has no map of choices, so the list entries must come from the preference
        // definition itself. The integer is turned into its string form so it can be matched
        // against them.
        setupListPreference(PREFERENCE_CATEGORY_ONLINE, "virtualPrefLibraryOnlineMaxNumItems", Integer.toString(resource.maxNumberOfItemsForOnlineFeeds));
        // <<<-------------------------------------------------------------
    }
}

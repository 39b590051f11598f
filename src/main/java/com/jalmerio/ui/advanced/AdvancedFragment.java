/*
 * Builds the advanced-settings menu and opens the matching screen when an entry is picked.
 * buildAdapterData asks the config client's application resource which server versions and which
 * edition it supports, and adds an AdvancedItem for each screen it allows. Each item holds two
 * string resource ids and either a settings-fragment class, an activity class, or neither.
 * createAdapter wraps that array in an AdvancedArrayAdapter. buildEditItemIntent looks up the
 * tapped item by its adapter position and asks the item for its intent.
 */
package com.jalmerio.ui.advanced;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.jalmerio.R;
import com.jalmerio.serviio.configuration.model.ApplicationResource;
import com.jalmerio.ui.BaseArrayAdapter;
import com.jalmerio.ui.BaseListFragment;

import java.util.ArrayList;

public class AdvancedFragment extends BaseListFragment<AdvancedFragment.AdvancedItem> {

    /**
     * Menu entry. The constructor used decides the target: a fragment, which is opened through
     * ServerSettingsActivity; an activity, which is started directly; or no target, with an
     * explicit enabled flag.
     */
    public static class AdvancedItem {
        public final int name;
        public final int description;
        private final Class<? extends Activity> mActivity;
        private final Class<? extends ServerSettingsFragment> mFragment;
        private final boolean mEnabled;


        /**
         * Entries built this way are always enabled.
         */
        public AdvancedItem(int name, int description, Class<? extends ServerSettingsFragment> fragment) {
            this.name = name;
            this.description = description;
            this.mActivity = null;
            this.mFragment = fragment;
            this.mEnabled = true;
        }

        /**
         * The boolean argument is not stored. This constructor only marks the entry as having an
         * activity target, and the entry is always enabled.
         */
        public AdvancedItem(int name, int description, Class<? extends Activity> activity, boolean external) {
            this.name = name;
            this.description = description;
            this.mActivity = activity;
            this.mEnabled = true;
            this.mFragment = null;
        }

        /**
         * No target is set, so buildIntent returns null for these entries. This constructor is
         * used for the disabled placeholder rows.
         */
        public AdvancedItem(int name, int description, boolean enabled) {
            this.name = name;
            this.description = description;
            this.mActivity = null;
            this.mFragment = null;
            this.mEnabled = enabled;
        }

        /**
         * An activity target is checked before a fragment target. The two constructors never set
         * both, so only one branch can apply. The entry's title id is passed on to
         * ServerSettingsActivity, which uses it for the opened screen.
         */
        public Intent buildIntent(Context context) {
            if (mActivity != null) {
                return new Intent(context, mActivity);
            } else if (mFragment != null) {
                return ServerSettingsActivity.newIntent(context, mFragment, name);
            }
            return null;
        }

        public boolean isEnabled() {
            return mEnabled;
        }
    }

    @Override
    public void updateView(boolean dataLoaded) {

    }

    @Override
    public BaseArrayAdapter<AdvancedItem> createAdapter(Context context) {
        return new AdvancedArrayAdapter(context, buildAdapterData());
    }

    @Override
    public AdvancedItem[] buildAdapterData() {
        // The order of the add calls is the order of the rows, and buildEditItemIntent relies on
        // it through the adapter position. Because entries are skipped by version, a given screen
        // can sit at different positions on different servers.
        final ArrayList<AdvancedItem> data = new ArrayList<>();
        ApplicationResource applicationResource = mApp.getConfigClient().getApplicationResource();
        if (applicationResource.isServerCompatible("1.2")) {
            data.add(new AdvancedItem(R.string.settings_devices_title, R.string.settings_devices_description, DeviceSettingsFragment.class));
        }
        data.add(new AdvancedItem(R.string.settings_library_title, R.string.settings_library_description, LibrarySettingsFragment.class));
        data.add(new AdvancedItem(R.string.settings_transcoding_title, R.string.settings_transcoding_description, TranscodingSettingsFragment.class));
        if (applicationResource.isServerCompatible("1.2")) {
            data.add(new AdvancedItem(R.string.settings_subtitles_title, R.string.settings_subtitles_description, SubtitlesSettingsFragment.class));
        }
        if (applicationResource.isServerCompatible("1.7")) {
            data.add(new AdvancedItem(R.string.settings_languages_title, R.string.settings_languages_description, LanguagesSettingsFragment.class));
        }
        // Stacking is shown only from server version 1.6 on. A non-PRO edition still gets the row,
        // but disabled, with the "requires pro" text instead of a description and no target.
        if (applicationResource.isServerCompatible("1.6")) {
            if (applicationResource.edition == ApplicationResource.Edition.PRO) {
                data.add(new AdvancedItem(R.string.settings_stacking_title, R.string.settings_stacking_description, StackingSettingsFragment.class));
            } else {
                data.add(new AdvancedItem(R.string.settings_stacking_title, R.string.error_feature_requires_serviio_pro, false));
            }
        }
        data.add(new AdvancedItem(R.string.settings_metadata_title, R.string.settings_metadata_description, MetadataSettingsFragment.class));
        data.add(new AdvancedItem(R.string.view_advanced_presentation_title, R.string.view_advanced_presentation_description, PresentationFragment.class));
        data.add(new AdvancedItem(R.string.settings_presentation_title, R.string.settings_presentation_description, PresentationSettingsFragment.class));
        // The remote-access entry follows the same pattern as stacking: a working entry on PRO, a
        // disabled placeholder otherwise.
        if (applicationResource.isServerCompatible("1.0")) {
            if (applicationResource.edition == ApplicationResource.Edition.PRO) {
                data.add(new AdvancedItem(R.string.settings_remote_title, R.string.settings_remote_description, RemoteSettingsFragment.class));
            } else {
                data.add(new AdvancedItem(R.string.settings_remote_title, R.string.error_feature_requires_serviio_pro, false));
            }
        }
        if (applicationResource.isServerCompatible("1.1")) {
            data.add(new AdvancedItem(R.string.serviio_online_plugins_title, R.string.serviio_online_plugins_description, OnlinePluginsFragment.class));
        }
        if (applicationResource.isServerCompatible("1.0")) {
            // The license screen is an activity, not a settings fragment, so it uses the activity
            // constructor.
            data.add(new AdvancedItem(R.string.serviio_license_title, R.string.serviio_license_description, LicenseInfoActivity.class, true));
        }
        if (applicationResource.isServerCompatible("1.0")) {
            data.add(new AdvancedItem(R.string.settings_security_pin_title, R.string.settings_security_pin_description, SecurityPinSettings.class));
        }
        // The list is copied into an array of the exact size, as the array-based adapter needs.
        AdvancedItem[] array = new AdvancedItem[data.size()];
        data.toArray(array);
        return array;
    }

    @Override
    public Intent buildEditItemIntent(Context context, int itemPosition) {
        // For a disabled placeholder entry the returned intent is null.
        AdvancedItem advancedItem = mAdapter.getItem(itemPosition);
        return advancedItem.buildIntent(context);
    }
}

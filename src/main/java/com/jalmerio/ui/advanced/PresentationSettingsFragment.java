/*
 * Shows and edits the server's presentation settings as six preferences backed by one
 * PresentationResource. setupPreferences copies the fetched resource's fields into preference
 * entries, and retrieveValues writes the user's values back onto the same resource object under
 * the same keys. getRequiredResource and getRequiredRefdata tell ServerSettingsActivity what to
 * fetch before the screen has data: the presentation resource plus the browsing-category language
 * list.
 */
package com.jalmerio.ui.advanced;

import android.os.Bundle;

import com.jalmerio.App;
import com.jalmerio.R;
import com.jalmerio.serviio.configuration.model.PresentationResource;
import com.jalmerio.serviio.configuration.model.RefdataType;
import com.jalmerio.serviio.configuration.model.ResourceType;

public class PresentationSettingsFragment extends ServerSettingsPreferenceFragment<PresentationResource> {

    /**
     * Passed as the category argument to every setup call here, so all six preferences share this
     * null category, unlike the named categories used by the other settings fragments.
     */
    private static final String PREFERENCE_CATEGORY = null;

	@Override
	public ResourceType getRequiredResource() {
		return ResourceType.PRESENTATION;
	}
    @Override
    public RefdataType[] getRequiredRefdata() {
    	// Listed so the composite fetch started by ServerSettingsActivity also loads the language
    	// list that setupPreferences hands to the language list preference.
    	return new RefdataType[] { 
    		RefdataType.BROWSING_CATEGORIES_LANGUAGES
    	};
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.xml.server_settings_presentation, "Presentation Settings");
    }
    
    @Override
	public PresentationResource retrieveValues(PresentationResource resource) {
    	// Each key must match the key used for the same field in setupPreferences. Otherwise an
    	// edit would be read from a different preference than the one that showed the value.
    	resource.showParentCategoryTitle = retrieveBoolean("virtualPrefPresentationShowParentCategoryTitle");
    	resource.numberOfFilesForDynamicCategories = retrieveInteger("virtualPrefPresentationNumberOfFilesForDynamicCategories");
    	resource.language = retrieveString("virtualPrefPresentationLanguage");
    	resource.filterOutSeries = retrieveBoolean("virtualPrefPresentationFilterOutSeries");
    	resource.showRatingInVideoTitle = retrieveBoolean("virtualPrefPresentationShowRatingInVideoTitle");
    	resource.includeVirtualCategories = retrieveBoolean("virtualPrefPresentationIncludeVirtualCategories");
		return resource;
	}

	@Override
	public void setupPreferences(PresentationResource resource) {
		setupCheckBoxPreference(PREFERENCE_CATEGORY, "virtualPrefPresentationShowParentCategoryTitle", resource.showParentCategoryTitle);
		setupEditTextPreference(PREFERENCE_CATEGORY, "virtualPrefPresentationNumberOfFilesForDynamicCategories", resource.numberOfFilesForDynamicCategories);
		// The choices come from the config client's refdata for BROWSING_CATEGORIES_LANGUAGES,
		// which is why that type is requested in getRequiredRefdata.
		setupListPreference(PREFERENCE_CATEGORY, "virtualPrefPresentationLanguage", resource.language, App.getInstance().getConfigClient().getResource(RefdataType.BROWSING_CATEGORIES_LANGUAGES));
		setupCheckBoxPreference(PREFERENCE_CATEGORY, "virtualPrefPresentationFilterOutSeries", resource.filterOutSeries);
		setupCheckBoxPreference(PREFERENCE_CATEGORY, "virtualPrefPresentationShowRatingInVideoTitle", resource.showRatingInVideoTitle);
		setupCheckBoxPreference(PREFERENCE_CATEGORY, "virtualPrefPresentationIncludeVirtualCategories", resource.includeVirtualCategories);
	}
}

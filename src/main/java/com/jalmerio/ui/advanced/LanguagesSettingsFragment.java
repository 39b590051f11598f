/*
 * Edits the preferred audio and subtitle languages held in the DELIVERY resource, and needs no
 * reference data. setupPreferences fills two edit-text fields and two check boxes from the
 * resource's languages section. retrieveValues writes them back into that same section. The
 * language strings are stored as null when unset or blank, but are shown as empty strings in the
 * preferences.
 */
package com.jalmerio.ui.advanced;

import android.os.Bundle;

import com.jalmerio.R;
import com.jalmerio.serviio.configuration.model.DeliveryResource;
import com.jalmerio.serviio.configuration.model.RefdataType;
import com.jalmerio.serviio.configuration.model.ResourceType;

public class LanguagesSettingsFragment extends ServerSettingsPreferenceFragment<DeliveryResource> {

    private static final String PREFERENCE_CATEGORY_AUDIO = "virtualPrefCatLanguagesAudio";
    private static final String PREFERENCE_CATEGORY_SUBTITLES = "virtualPrefCatLanguagesSubtitles";

    @Override
    public ResourceType getRequiredResource() {
        return ResourceType.DELIVERY;
    }

    @Override
    public RefdataType[] getRequiredRefdata() {
        // An empty array, not null, because this screen needs no lookup tables.
        return new RefdataType[0];
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.xml.server_settings_languages, "Languages Settings");
    }

    @Override
    public DeliveryResource retrieveValues(DeliveryResource resource) {
        // Both methods work on the nested languages object, which they assume is present. Changes
        // made to it show up in the returned resource.
        DeliveryResource.LanguagesResponse languages = resource.languages;

        languages.preferredAudioLanguages = retrieveString("virtualPrefPreferredAudioLanguages");
        languages.preferMultiChannelAudio = retrieveBoolean("virtualPrefPreferMultiChannelAudio");
        languages.preferredSubtitlesLanguages = retrieveString("virtualPrefPreferredSubtitlesLanguages");
        languages.fallbackToDefaultEmbeddedSubtitle = retrieveBoolean("virtualPrefFallbackToDefaultEmbeddedSubtitle");

        // Blank or whitespace-only input becomes null. For example, "  " becomes null, while "eng"
        // is kept as it is. This is the reverse of the null-to-empty step in setupPreferences.
        if (languages.preferredAudioLanguages != null && languages.preferredAudioLanguages.trim().equals("")) {
            languages.preferredAudioLanguages = null;
        }

        if (languages.preferredSubtitlesLanguages != null && languages.preferredSubtitlesLanguages.trim().equals("")) {
            languages.preferredSubtitlesLanguages = null;
        }


        return resource;
    }

    @Override
    public void setupPreferences(DeliveryResource resource) {
        DeliveryResource.LanguagesResponse languages = resource.languages;

        // A null language list is shown as an empty text field. This changes the resource object
        // itself, not only what is displayed.
        if (languages.preferredAudioLanguages == null) {
            languages.preferredAudioLanguages = "";
        }
        if (languages.preferredSubtitlesLanguages == null) {
            languages.preferredSubtitlesLanguages = "";
        }

        setupEditTextPreference(PREFERENCE_CATEGORY_AUDIO, "virtualPrefPreferredAudioLanguages", languages.preferredAudioLanguages);
        setupCheckBoxPreference(PREFERENCE_CATEGORY_AUDIO, "virtualPrefPreferMultiChannelAudio", languages.preferMultiChannelAudio);

        setupEditTextPreference(PREFERENCE_CATEGORY_SUBTITLES, "virtualPrefPreferredSubtitlesLanguages", languages.preferredSubtitlesLanguages);
        setupCheckBoxPreference(PREFERENCE_CATEGORY_SUBTITLES, "virtualPrefFallbackToDefaultEmbeddedSubtitle", languages.fallbackToDefaultEmbeddedSubtitle);
    }

}

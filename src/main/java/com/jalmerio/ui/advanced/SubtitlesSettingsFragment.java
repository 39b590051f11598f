/*
 * Settings screen for the subtitle part of the delivery resource. setupPreferences copies each
 * subtitles field into a widget grouped by category, first replacing some nulls with blanks or
 * defaults so those widgets stay on screen. It removes widgets whose value is null, and those that
 * need server 1.7 when the server is older. retrieveValues reads the same keys back into the same
 * resource, so a removed widget writes null to its field. Both methods must use matching keys and
 * value formats, such as "true"/"false" for the forced list and RGB hex for the font colour.
 */
package com.jalmerio.ui.advanced;

import android.os.Bundle;

import com.jalmerio.R;
import com.jalmerio.serviio.configuration.model.DeliveryResource;
import com.jalmerio.serviio.configuration.model.RefdataType;
import com.jalmerio.serviio.configuration.model.ResourceType;

public class SubtitlesSettingsFragment extends ServerSettingsPreferenceFragment<DeliveryResource> {
	/**
	 * A null category means the preference sits at the screen root.
	 */
	private static final String PREFERENCE_CATEGORY_DEFAULT = null;
	private static final String PREFERENCE_CATEGORY_HARD_SUBS = "virtualPrefSubtitlesHardSubsCategory";
	private static final String PREFERENCE_CATEGORY_ENCODING = "virtualPrefSubtitlesCharacterEncodingCategory";
	private static final String PREFERENCE_CATEGORY_ONLINE_SUBS = "virtualPrefSubtitlesOnlineSubsCategory";

	@Override
	public ResourceType getRequiredResource() {
		return ResourceType.DELIVERY;
	}

	@Override
	public RefdataType[] getRequiredRefdata() {
		return new RefdataType[] { };
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.xml.server_settings_subtitles, "Subtitles Settings");
	}
	
	@Override
	public DeliveryResource retrieveValues(DeliveryResource resource) {
		DeliveryResource.SubtitlesResponse subtitles = resource.subtitles;

		subtitles.subtitlesEnabled = retrieveBoolean("virtualPrefSubtitlesEnabled");
		subtitles.embeddedSubtitlesExtractionEnabled = retrieveBoolean("virtualPrefSubtitlesEmbeddedSubtitles");
		subtitles.embeddedTextSubtitlesExtractionEnabled = retrieveBoolean("virtualPrefSubtitlesTextSubtitlesExtractionEnabled");

		subtitles.hardSubsEnabled = retrieveBoolean("virtualPrefSubtitlesHardsubsEnabled");
		// The list holds "true" or "false". Boolean.valueOf gives true only for "true" in any
		// case, so a removed list (null) gives false rather than null.
		subtitles.hardSubsForced = Boolean.valueOf(retrieveString("virtualPrefSubtitlesHardsubsForced"));
		subtitles.hardSubsCharacterEncoding = retrieveString("virtualPrefSubtitlesHardsubsCharacterEncoding");
		subtitles.hardSubsFontName = retrieveString("virtualPrefSubtitlesHardsubsFontName");
		// Text such as "16" becomes 16; empty or non-numeric text becomes null.
		subtitles.hardSubsFontSize = retrieveInteger("virtualPrefSubtitlesHardsubsFontSize");
		// Returns the same RGB hex form, without alpha or '#', that setupColorPreference parsed.
		subtitles.hardSubsFontColor = retrieveColor("virtualPrefSubtitlesHardsubsFontColor");

		subtitles.guessSubsCharacterEncoding = retrieveBoolean("virtualPrefSubtitlesGuessSubsCharacterEncoding");
		subtitles.subsCharacterEncoding = retrieveString("virtualPrefSubtitlesSubsCharacterEncoding");

		// Skipped when no online subtitles block exists; setupPreferences creates one when it is
		// missing.
		if(subtitles.openSubtitles != null) {
			subtitles.openSubtitles.enabled = retrieveBoolean("virtualPrefSubtitlesOnlineSubsEnabled");
			subtitles.openSubtitles.userName = retrieveString("virtualPrefSubtitlesOnlineSubsUsername");
			subtitles.openSubtitles.password = retrieveString("virtualPrefSubtitlesOnlineSubsPassword");
		}

		//allow no preferred language setting: a blank value is sent as null
		subtitles.preferredLanguage = retrieveString("virtualPrefSubtitlesPreferredLanguage");
		// Text of only spaces, such as "  ", also counts as blank.
		if(subtitles.preferredLanguage != null && subtitles.preferredLanguage.trim().equals("")) {
			subtitles.preferredLanguage = null;
		}

		return resource;
	}

	@Override
	public void setupPreferences(DeliveryResource resource) {
		// Mutates the resource: the blanks and defaults set here stay in mResource, and
		// retrieveValues later updates that same object.
		DeliveryResource.SubtitlesResponse subtitles = resource.subtitles;

		//subtitles settings
		setupCheckBoxPreference(PREFERENCE_CATEGORY_DEFAULT, "virtualPrefSubtitlesEnabled", subtitles.subtitlesEnabled);
		setupCheckBoxPreference(PREFERENCE_CATEGORY_DEFAULT, "virtualPrefSubtitlesEmbeddedSubtitles", subtitles.embeddedSubtitlesExtractionEnabled);
		setupCheckBoxPreference(PREFERENCE_CATEGORY_DEFAULT, "virtualPrefSubtitlesTextSubtitlesExtractionEnabled", subtitles.embeddedTextSubtitlesExtractionEnabled);

		//hard subtitles settings
		setupCheckBoxPreference(PREFERENCE_CATEGORY_HARD_SUBS, "virtualPrefSubtitlesHardsubsEnabled", subtitles.hardSubsEnabled);
		setupListPreference(PREFERENCE_CATEGORY_HARD_SUBS, "virtualPrefSubtitlesHardsubsForced", subtitles.hardSubsForced);
		setupEditTextPreference(PREFERENCE_CATEGORY_HARD_SUBS, "virtualPrefSubtitlesHardsubsCharacterEncoding", subtitles.hardSubsCharacterEncoding);

		//allow blanks
		if(subtitles.hardSubsFontName == null) {
			// Empty text keeps the field on screen where null would remove it; on servers older
			// than 1.7 it is removed anyway.
			subtitles.hardSubsFontName = "";
		}
		setupEditTextPreference(PREFERENCE_CATEGORY_HARD_SUBS, "virtualPrefSubtitlesHardsubsFontName", subtitles.hardSubsFontName, "1.7");

		//set a default if null
		if(subtitles.hardSubsFontSize == null) {
			// Also written into the resource, so an unset size is sent back as 16 unless the user
			// changes it; the Integer overload removes the field only on servers older than 1.7.
			subtitles.hardSubsFontSize = 16;
		}
		setupEditTextPreference(PREFERENCE_CATEGORY_HARD_SUBS, "virtualPrefSubtitlesHardsubsFontSize", subtitles.hardSubsFontSize, "1.7");

		// A null colour removes the picker.
		setupColorPreference(PREFERENCE_CATEGORY_HARD_SUBS, "virtualPrefSubtitlesHardsubsFontColor", subtitles.hardSubsFontColor);

		//character encoding settings
		setupCheckBoxPreference(PREFERENCE_CATEGORY_ENCODING, "virtualPrefSubtitlesGuessSubsCharacterEncoding", subtitles.guessSubsCharacterEncoding);
		setupEditTextPreference(PREFERENCE_CATEGORY_ENCODING, "virtualPrefSubtitlesSubsCharacterEncoding", subtitles.subsCharacterEncoding);

		//online subtitles service
		if(subtitles.openSubtitles == null) {
			// Created so that retrieveValues, which only writes into an existing block, has one to
			// fill; in the other branch, blanks keep the username and password fields on screen
			// for servers from 1.7 on.
			subtitles.openSubtitles = new DeliveryResource.SubtitlesResponse.OpenSubtitles();
		} else {
			if(subtitles.openSubtitles.userName == null) {
				subtitles.openSubtitles.userName = "";
			}
			if(subtitles.openSubtitles.password == null) {
				subtitles.openSubtitles.password = "";
			}
		}

		setupCheckBoxPreference(PREFERENCE_CATEGORY_ONLINE_SUBS, "virtualPrefSubtitlesOnlineSubsEnabled", subtitles.openSubtitles.enabled);
		setupEditTextPreference(PREFERENCE_CATEGORY_ONLINE_SUBS, "virtualPrefSubtitlesOnlineSubsUsername", subtitles.openSubtitles.userName, "1.7");
		setupEditTextPreference(PREFERENCE_CATEGORY_ONLINE_SUBS, "virtualPrefSubtitlesOnlineSubsPassword", subtitles.openSubtitles.password, "1.7");

		//preferred language
		if(subtitles.preferredLanguage == null && isServerOlderThan("1.7")) {
			subtitles.preferredLanguage = ""; //make sure this is blank for old servers
		}
		// No version gate, so only a null value removes this field.
		setupEditTextPreference(PREFERENCE_CATEGORY_DEFAULT, "virtualPrefSubtitlesPreferredLanguage", subtitles.preferredLanguage);
	}
}

/*
 * Base for settings screens that edit one server configuration resource through Android
 * preferences. Subclasses call the three-argument onCreate to inflate their XML and read the
 * server version and edition from the fragment arguments. When data arrives, onDataLoaded stores
 * the resource in mResource and setupPreferences pushes its fields into the widgets through the
 * setup* helpers, which remove any preference whose value is null. Edited values come back through
 * retrieveValues, which each subclass implements with the retrieve* helpers; these read the
 * default shared preferences by key. mResource is the state these steps share: onDetach refreshes
 * it from the UI and onActivityCreated applies it again.
 */
package com.jalmerio.ui.advanced;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.Log;

import com.github.machinarius.preferencefragment.PreferenceFragment;
import com.rarepebble.colorpicker.ColorPreference;
import com.jalmerio.App;
import com.jalmerio.R;
import com.jalmerio.serviio.configuration.model.ApplicationResource.Edition;
import com.jalmerio.serviio.configuration.model.ApplicationResource.ServerVersion;
import com.jalmerio.serviio.configuration.model.Resource;

import java.util.Map;

@SuppressWarnings("SameParameterValue")
public abstract class ServerSettingsPreferenceFragment<ResourceClass extends Resource> extends PreferenceFragment implements ServerSettingsFragment<ResourceClass> {
	private static final String TAG = "ServerSettingsPreferenceFragment";

	/**
	 * Parsed from the "serverVersion" argument in onCreate; every version check below compares
	 * against it, so none of them may run before onCreate.
	 */
	public ServerVersion mServerVersion;
	public Edition mServerEdition;
	/**
	 * Resource being edited; it stays null until onDataLoaded or setResource, and the lifecycle
	 * methods and retrieveValues() check for that.
	 */
	private ResourceClass mResource;

	/**
	 * Default shared preferences of the application; the retrieve* helpers read current values
	 * from here by preference key, not from the Preference objects.
	 */
	private SharedPreferences mSharedPrefs;

	/**
	 * Returns the inflated screen or throws, so each helper that uses it needs
	 * addPreferencesFromResource to have run in onCreate first.
	 */
	private PreferenceScreen getPrefScreen() {
		PreferenceScreen prefScreen = super.getPreferenceScreen();
		if(prefScreen != null) {
			return prefScreen;
		}

		throw new IllegalStateException("getPreferenceScreen() returned null");
	}

	/**
	 * Disables a preference and shows the given message as its summary.
	 */
	public void disablePreference(String prefKey, int messageId) {
		// A missing key is ignored here, whereas the setup* helpers throw for one.
		Preference pref = getPrefScreen().findPreference(prefKey);
		if(pref != null) {
			pref.setEnabled(false);
			pref.setSummary(messageId);
		}
	}

	public ResourceClass getResource() {
		return mResource;
	}

	/**
	 * Checks if the server version is newer or equal to the given version.
	 * 
	 */
	public boolean isServerCompatible(String minVersion) {
		return(mServerVersion.isNewerThanOrEqualTo(new ServerVersion(minVersion)));
	}

	/**
	 * Checks if the server version is older than the given version.
	 * 
	 */
	public boolean isServerOlderThan(String version) {
		return(mServerVersion.isOlderThan(new ServerVersion(version)));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// When the activity is created again, this retained instance pushes mResource, including
		// edits captured in onDetach, back into the preferences; before any data has loaded there
		// is nothing to show, and onDataLoaded does it later.
		super.onActivityCreated(savedInstanceState);
		
		if(mResource != null) {
			setupPreferences(mResource);
		}
	}

	/**
	 * Not an override: each subclass calls it from its own onCreate with its XML resource and an
	 * analytics page name. The arguments must hold "serverVersion" and "serverEdition", and
	 * Edition.valueOf throws for a name that is not an Edition constant.
	 */
	public void onCreate(Bundle savedInstanceState, int prefsXml, String page) {
		super.onCreate(savedInstanceState);
		// Keeps this instance, and so mResource, across activity recreation.
		setRetainInstance(true);

		mSharedPrefs = PreferenceManager.getDefaultSharedPreferences(App.getInstance());
		mServerVersion = new ServerVersion(getArguments().getString("serverVersion"));
		mServerEdition = Edition.valueOf(getArguments().getString("serverEdition"));
		
		App.getInstance().getAnalyticsClient().sendView(page);
		
		// Inflated last; getPrefScreen throws until this has run.
		addPreferencesFromResource(prefsXml);
	}

	/**
	 * Called once the config client holds the required resource; the result of Resource.copy
	 * becomes what this screen edits, and setupPreferences then fills the widgets from it.
	 */
	@Override
	public void onDataLoaded() {
		//clone resource
		mResource = (ResourceClass) Resource.copy(App.getInstance().getConfigClient().getResource(this.getRequiredResource()));

		setupPreferences(mResource);
	}

	@Override
	public void onDetach() {
		// Captures the widget values into mResource before detaching, so they survive while the
		// instance is retained. It is skipped when nothing has loaded or no screen exists, since
		// the retrieve* helpers would throw without a screen.
		if(mResource != null && super.getPreferenceScreen() != null) {
			mResource = retrieveValues(mResource);
		}
		
		super.onDetach();
	}

	/**
	 * Adapt resource values to UI
	 */
	public abstract void setupPreferences(ResourceClass resource);

	/**
	 * Adapt UI settings to resource
	 */
	public abstract ResourceClass retrieveValues(ResourceClass resource);

	/**
	 * Removes a preference, and its category if that is left empty.
	 */
	public void removePreference(String prefCategoryKey, String prefKey) {
		// An absent key needs no work. With a null category the preference is taken from the
		// screen root; with a named category that cannot be found, this throws
		// IllegalArgumentException.
		if(getPrefScreen().findPreference(prefKey) != null) {
			if(prefCategoryKey != null) {
				PreferenceCategory prefCat = (PreferenceCategory) getPrefScreen().findPreference(prefCategoryKey);
				if(prefCat != null) {
					prefCat.removePreference(findPreference(prefKey));

					//remove the category, if empty
					if(prefCat.getPreferenceCount() == 0) {
						getPrefScreen().removePreference(findPreference(prefCategoryKey));
					}	
				} else
					throw new IllegalArgumentException("Cannot find preference category : " + prefCategoryKey);
			} else
				getPrefScreen().removePreference(findPreference(prefKey));
		}
	}

	/**
	 * Get boolean value for preference.
	 *
	 */
	public Boolean retrieveBoolean(String prefKey) {
		// Returns null when the preference is absent, for example after a setup helper removed it
		// because the server sent null, so that field stays null in the resource; otherwise it
		// returns the stored value, defaulting to false.
		Preference pref = getPrefScreen().findPreference(prefKey);
		if(pref != null) {
			return mSharedPrefs.getBoolean(prefKey, false);
		} else return null;
	}

	/**
	 * Get color value for preference.
	 *
	 */
	public String retrieveColor(String prefKey) {
		Preference pref = getPrefScreen().findPreference(prefKey);
		if(pref != null) {
			// The int is ARGB. Full alpha is set so it always prints eight digits: 0xff336699 gives
			// "ff336699", which becomes "336699", and 0 becomes "000000".
			String oldColour = Integer.toHexString(mSharedPrefs.getInt(prefKey, 0) | 0xff000000);
			return oldColour.length() > 6 ? oldColour.substring(2) : oldColour; //strip alpha
		} else return null;
	}

	/**
	 * Get numeric value for preference.
	 *
	 */
	public Integer retrieveInteger(String prefKey) {
		Preference pref = getPrefScreen().findPreference(prefKey);
		if(pref != null) {
			Integer retVal = null;
			try {
				// A missing value makes parseInt(null) throw NumberFormatException, so both
				// missing and non-numeric text give null after logging; for example "16" gives 16
				// and "16px" gives null.
				retVal = Integer.parseInt(mSharedPrefs.getString(prefKey, null));
			} catch (NumberFormatException e) {
				Log.e(TAG, "[retrieveInteger] Non-integer value for preference : " + prefKey, e);
			}
			return retVal;
		} else return null;
	}

	/**
	 * Get value for preference.
	 *
	 */
	public String retrieveString(String prefKey) {
		Preference pref = getPrefScreen().findPreference(prefKey);
		if(pref != null) {
			return mSharedPrefs.getString(prefKey, null);
		} else return null;
	}

	@Override
	public ResourceClass retrieveValues() {
		// Only valid after onDataLoaded or setResource; the fields are written into mResource
		// itself, which is then returned.
		if(mResource == null) {
			throw new IllegalStateException("Resource has not been loaded yet");
		}
		return retrieveValues(mResource);
	}

	@Override
	public boolean canEdit() {
		return true;
	}

	public void setResource(ResourceClass resource) {
		mResource = resource;
	}

	/**
	 * Populate the preference value.
	 *
	 */
	public void setupCheckBoxPreference(String prefCategoryKey, String prefKey, Boolean value) {
		// Rule shared by the setup* helpers: a null value removes the preference, and its category
		// if that empties. A non-null value needs the key in the XML, or IllegalArgumentException
		// is thrown, and a preference of another type fails the cast.
		if(value != null) {
			CheckBoxPreference pref = (CheckBoxPreference)getPrefScreen().findPreference(prefKey);
			if(pref != null)
				pref.setChecked(value);
			else
				throw new IllegalArgumentException("Cannot find preference : " + prefKey);
		} else
			removePreference(prefCategoryKey, prefKey);
	}

	/**
	 * Populate the preference value.
	 *
	 */
	public void setupColorPreference(String prefCategoryKey, String prefKey, String value) {
		if(value != null) {
			ColorPreference pref = (ColorPreference)getPrefScreen().findPreference(prefKey);
			if(pref != null) {
				int color;
				try {
					// The server sends RGB hex without '#'. Full alpha is prepended, so "336699"
					// becomes #ff336699. Text that cannot be parsed, or has the wrong length, shows
					// as 0, which is transparent black.
					color = Color.parseColor("#ff" + value);
				} catch (IllegalArgumentException e) {
					color = 0;
				}
				pref.setColor(color);
			} else
				throw new IllegalArgumentException("Cannot find preference : " + prefKey);
		} else
			removePreference(prefCategoryKey, prefKey);
	}

	/**
	 * Populate the preference value.
	 *
	 */
	public void setupEditTextPreference(String prefCategoryKey, String prefKey, Integer value) {
		// Converts the number to text, for example 16 to "16", with no version check.
		if(value != null)
			setupEditTextPreference(prefCategoryKey, prefKey, Integer.toString(value), (String) null);
		else
			setupEditTextPreference(prefCategoryKey, prefKey, (String) null, (String) null);
	}

	/**
	 * Populate the preference value.
	 *
	 */
	public void setupListPreference(String prefCategoryKey, String prefKey, String value, Map<String, String> values) {
		if(value != null) {
			ListPreference pref = (ListPreference)getPrefScreen().findPreference(prefKey);
			if(pref != null) {
				// Map values become the displayed labels and keys become the stored entry values,
				// paired by position in iteration order; setValue therefore takes a key.
				pref.setEntries(values.values().toArray(new String[values.size()]));
				pref.setEntryValues(values.keySet().toArray(new String[values.size()]));
				pref.setValue(value);
			} else
				throw new IllegalArgumentException("Cannot find preference : " + prefKey);
		} else
			removePreference(prefCategoryKey, prefKey);
	}

	/**
	 * Populate the preference value, if server version is suitable.
	 *
	 */
	public void setupEditTextPreference(String prefCategoryKey, String prefKey, String value) {
		setupEditTextPreference(prefCategoryKey, prefKey, value, (String) null);	
	}

	/**
	 * Populate the preference value, if server version is suitable.
	 *
	 */
	public void setupEditTextPreference(String prefCategoryKey, String prefKey, Integer value, String minVersion) {
		if(value != null)
			setupEditTextPreference(prefCategoryKey, prefKey, Integer.toString(value), minVersion);
		else
			setupEditTextPreference(prefCategoryKey, prefKey, (String) null, minVersion);
	}

	/**
	 * Populate the preference value, if server version is suitable.
	 *
	 */
	public void setupEditTextPreference(String prefCategoryKey, String prefKey, String value, String minVersion) {
		// The preference is removed, not just hidden, when value is null or the server is older
		// than minVersion. For example, minVersion "1.7" on an older server removes the field, so
		// its retrieve* call later returns null.
		if(value != null && (minVersion == null || isServerCompatible(minVersion))) {
			EditTextPreference pref = (EditTextPreference)getPrefScreen().findPreference(prefKey);
			if(pref != null) {
				pref.setText(value);
			} else
				throw new IllegalArgumentException("Cannot find preference : " + prefKey);
		} else
			removePreference(prefCategoryKey, prefKey);
	}

	/**
	 * Checks if the server version is at least the minimum version and older than the maximum version.
	 *
	 */
	public boolean isServerCompatible(String minVersion, String maxVersion) {
		// Half-open range: true from minVersion up to, but not including, maxVersion.
		return(mServerVersion.isNewerThanOrEqualTo(new ServerVersion(minVersion)) && mServerVersion.isOlderThan(new ServerVersion(maxVersion)));
	}

	/**
	 * Populate the preference value, if server version is suitable.
	 *
	 */
	public void setupListPreference(String prefCategoryKey, String prefKey, String value, Map<String, String> values, String minVersion, boolean proOnly) {
		// Same version gate as the text variant. On a server that is not the PRO edition, a
		// pro-only list is disabled with an explanatory summary and left without entries or a
		// value, instead of being removed.
		if(value != null && isServerCompatible(minVersion)) {
			//check proOnly
			if(proOnly && mServerEdition != Edition.PRO) {
				this.disablePreference(prefKey, R.string.error_feature_requires_serviio_pro);
				return;
			}

			ListPreference pref = (ListPreference)getPrefScreen().findPreference(prefKey);
			if(pref != null) {
				pref.setEntries(values.values().toArray(new String[values.size()]));
				pref.setEntryValues(values.keySet().toArray(new String[values.size()]));
				pref.setValue(value);
			} else
				throw new IllegalArgumentException("Cannot find preference : " + prefKey);
		} else
			removePreference(prefCategoryKey, prefKey);
	}

	/**
	 * Populate the preference value.
	 *
	 */
	public void setupListPreference(String prefCategoryKey, String prefKey, String value, CharSequence[] values, CharSequence[] keys) {
		if(value != null) {
			ListPreference pref = (ListPreference)getPrefScreen().findPreference(prefKey);
			if(pref != null) {
				// Labels and values are paired by array index, so both arrays need the same order.
				pref.setEntries(values);
				pref.setEntryValues(keys);
				pref.setValue(value);
			} else
				throw new IllegalArgumentException("Cannot find preference : " + prefKey);
		} else
			removePreference(prefCategoryKey, prefKey);
	}

	/**
	 * Populate the preference value.
	 *
	 */
	public void setupListPreference(String prefCategoryKey, String prefKey, String value) {
		if(value != null) {
			ListPreference pref = (ListPreference)getPrefScreen().findPreference(prefKey);
			if(pref != null) {
				// Sets only the selected value; the entries must already come from the XML.
				pref.setValue(value);
			} else
				throw new IllegalArgumentException("Cannot find preference : " + prefKey);
		} else
			removePreference(prefCategoryKey, prefKey);
	}

	/**
	 * Populate the preference value.
	 *
	 */
	public void setupListPreference(String prefCategoryKey, String prefKey, Boolean value) {
		// Stores "true" or "false" as the selected value, so the list's entry values must use
		// those strings.
		if(value != null)
			setupListPreference(prefCategoryKey, prefKey, value.toString());
		else
			removePreference(prefCategoryKey, prefKey);
	}

	@Override
	public boolean validateData(ResourceClass resource) {
		// Accepts any resource; a subclass can override this to block saving.
		return true;
	}

	@Override
	public void onSaveDataSuccessful() {

	}
}

/*
 * Hosts the settings screen: the activity places a PreferencesFragment into its layout, and the
 * fragment loads the preference XML and wires its listeners. A theme change restarts the app's
 * main screen. The tab-order list gets readable labels built from its stored values, and the
 * usage-tracking checkbox switches the analytics opt-out.
 */
package com.jalmerio.ui;

import android.app.Activity;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.github.machinarius.preferencefragment.PreferenceFragment;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.jalmerio.App;
import com.jalmerio.Constants;
import com.jalmerio.R;
import com.jalmerio.SharedPrefKeys;
import com.jalmerio.Utility;

import java.util.ArrayList;
import java.util.List;

public class Preferences extends BaseActivity {

	public static class PreferencesFragment extends PreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.preferences);
			final Activity activity = this.getActivity();
			ListPreference listPreference = (ListPreference)findPreference(SharedPrefKeys.DISPLAY_THEME);
			// A theme change relaunches MainActivity when connected, or LauncherActivity
			// otherwise, so screens are rebuilt with the new theme; returning true lets the new
			// value be saved.
			listPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					Utility.startActivityAsNewOnTop(activity, App.getInstance().isConnected() ? MainActivity.class : LauncherActivity.class);
					return true;
				}
			});
			// The summary is set once, when the screen is created, from the current entry.
			listPreference.setSummary(listPreference.getEntry());
			listPreference = (ListPreference)findPreference(SharedPrefKeys.DISPLAY_MAIN_TAB_ORDER);
			if (listPreference != null) {
				boolean advancedViewActive = getResources().getBoolean(R.bool.hybrid_status_view);
				List<Integer> hiddenTabs = new ArrayList<>();
				if (advancedViewActive) {
					hiddenTabs.add(Constants.VIEW_DEVICES);
				}

				// Each value is a tab-order string, and entries[i] becomes the label for
				// values[i], so the two arrays stay parallel.
				String[] values = getResources().getStringArray(R.array.display_tab_order_values);
				String[] entries = new String[values.length];
				int idx = 0;
				for (String tabOrderAsStr : values) {
					StringBuilder sb = new StringBuilder();
					int index = 0;
					// processTabOrder receives the hidden tabs, which hold VIEW_DEVICES only when
					// the hybrid_status_view resource is true.
					List<Integer> tabsIndicies = Utility.processTabOrder(tabOrderAsStr, hiddenTabs);
					for (int tabIndex : tabsIndicies) {
						index++;
						// do not show these tabs
						if (tabIndex == 0 || tabIndex == 4) {
							continue;
						}

						sb.append(Utility.getTabTitle(activity, tabIndex));
						// index counts every processed tab, skipped ones included, and a separator
						// follows a shown title unless it is the last element; for tabs [1,2,3]
						// the label is "T1 | T2 | T3", with each T taken from getTabTitle.
						if (index < tabsIndicies.size()) {
							sb.append(" | ");
						}
					}
					entries[idx++] = sb.toString();
				}

				listPreference.setEntries(entries);
			}
			CheckBoxPreference checkBoxPreference = (CheckBoxPreference)findPreference(SharedPrefKeys.ADVANCED_TRACK_USAGE);
			checkBoxPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					GoogleAnalytics googleAnalytics = GoogleAnalytics.getInstance(getActivity());
					// A checked box means tracking is on, so the opt-out flag is its inverse:
					// checking the box clears the opt-out.
					googleAnalytics.setAppOptOut(!((Boolean)newValue));
					return true;
				}
			});
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_preferences);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		App.getInstance().getAnalyticsClient().sendView("Preferences");
		// Only on first creation; after a recreation the fragment manager restores the existing
		// fragment, and adding another would duplicate it.
		if (savedInstanceState == null) {
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			transaction.replace(R.id.fragmentContent, new PreferencesFragment());
			transaction.commit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The up arrow only finishes this activity, which returns to the screen beneath it.
			case android.R.id.home:
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
}

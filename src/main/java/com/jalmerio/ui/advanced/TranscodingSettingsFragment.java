/*
 * Shows the server's transcoding settings as preferences and writes edits back into a transcoding
 * resource. On data load it reads the transcoding block from the delivery resource on servers
 * compatible with "1.2", or the standalone transcoding resource otherwise. It wraps that block in
 * a new TranscodingResource, stores it with setResource and then fills the preferences from it.
 * retrieveValues later reads the same preference keys back into that object. The "OPTIMAL" thread
 * choice is stored as null, and setupPreferences turns null back into the first list value.
 */
package com.jalmerio.ui.advanced;

import android.os.Bundle;

import com.jalmerio.App;
import com.jalmerio.R;
import com.jalmerio.serviio.configuration.ConfigClient;
import com.jalmerio.serviio.configuration.model.DeliveryResource;
import com.jalmerio.serviio.configuration.model.RefdataType;
import com.jalmerio.serviio.configuration.model.ResourceType;
import com.jalmerio.serviio.configuration.model.TranscodingResource;

public class TranscodingSettingsFragment extends ServerSettingsPreferenceFragment<TranscodingResource> {
	private static final String PREFERENCE_CATEGORY = null;
	private static final String PREFERENCE_CATEGORY_GENERAL = "virtualPrefTranscodingGeneralSettingsCategory";
	private static final String PREFERENCE_CATEGORY_VIDEO = "virtualPrefTranscodingVideoSettingsCategory";
	
	/**
	 * Display labels and stored values for the thread-count list. They are built on the first
	 * setupPreferences call and reused afterwards, so the core count is read only once per
	 * fragment instance.
	 */
	private CharSequence[] entries = null;
	private CharSequence[] entriesValues = null;
	
	@Override
	public RefdataType[] getRequiredRefdata() {
		return new RefdataType[] { RefdataType.CPU_CORES };
	}

	@Override
	public ResourceType getRequiredResource() {
		return ResourceType.TRANSCODING;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.xml.server_settings_transcoding, "Transcoding Settings");
	}

	@Override
	public void onDataLoaded() {
		ConfigClient client = App.getInstance().getConfigClient();
		
		TranscodingResource settings = null;
		if(isServerCompatible("1.2")) {
			DeliveryResource delivery = client.getResource(DeliveryResource.class);
			settings = new TranscodingResource(delivery.transcoding);
		} else {				
			settings = new TranscodingResource(client.getResource(TranscodingResource.class));
		}
		// The resource is stored before the preferences are filled, so later retrieveValues calls
		// have an object to write into.
		setResource(settings);
		
		setupPreferences(settings);
	}

	@Override
	public TranscodingResource retrieveValues(TranscodingResource data) {
		data.audioDownmixing = retrieveBoolean("virtualPrefTranscodingAudioDownmixing");
		data.transcodingEnabled = retrieveBoolean("virtualPrefTranscodingEnabled");
		data.threadsNumber = retrieveString("virtualPrefTranscodingThreadsNumber");
		// "OPTIMAL" is a list-only value; it is sent as null. setupPreferences maps a null thread
		// count back to entriesValues[0].
		if("OPTIMAL".equals(data.threadsNumber)) {
			data.threadsNumber = null;
		}
		data.transcodingFolderLocation = retrieveString("virtualPrefTranscodingFolderLocation");
		data.bestVideoQuality = retrieveBoolean("virtualPrefTranscodingBestVideoQuality");
		data.includeAllAudioStreams = retrieveBoolean("virtualPrefTranscodingIncludeAllAudioStreams");
		return data;
	}

	@Override
	public void setupPreferences(TranscodingResource data) {
		if(entries == null) {
			// Integer.parseInt throws NumberFormatException if the refdata value is missing or not
			// numeric.
			int cores = Integer.parseInt(App.getInstance().getConfigClient().getResource(RefdataType.CPU_CORES).get("numberOfCPUCores"));
			int offset = 0;
			boolean optimalUsed = false;
			// From "1.1" on, an extra first entry is reserved for the optimal choice. For example,
			// with 4 cores the list has 5 entries ("OPTIMAL", then "1" to "4"); on older servers
			// it has 4 ("1" to "4").
			if(isServerCompatible("1.1")) {
				offset = 1;
				optimalUsed = true;
				cores++;
			}
			entries = new String[cores];
			entriesValues = new String[cores];
			
			if(optimalUsed) {
				entries[0] = getString(R.string.settings_transcoding_threads_optimal);
				entriesValues[0] = "OPTIMAL";				
			}
			for(int i = offset; i < cores;i++) {
				// Subtracting the offset makes numbering start at 1 after the optimal slot. With
				// offset 1, i = 1 gives "1" and i = 4 gives "4".
				entries[i] = Integer.toString(i + 1 - offset);
				entriesValues[i] = Integer.toString(i + 1 - offset);
			}
		}
		
		// A null thread count selects the first list value. That is "OPTIMAL" on servers
		// compatible with "1.1", and "1" on older ones.
		String threadsNumber = data.threadsNumber != null ? data.threadsNumber : (String)entriesValues[0];
		
		setupCheckBoxPreference(PREFERENCE_CATEGORY, "virtualPrefTranscodingEnabled", data.transcodingEnabled);
		setupEditTextPreference(PREFERENCE_CATEGORY_GENERAL, "virtualPrefTranscodingFolderLocation", data.transcodingFolderLocation);
		setupCheckBoxPreference(PREFERENCE_CATEGORY_VIDEO, "virtualPrefTranscodingAudioDownmixing", data.audioDownmixing);
		setupCheckBoxPreference(PREFERENCE_CATEGORY_VIDEO, "virtualPrefTranscodingBestVideoQuality", data.bestVideoQuality);
		setupCheckBoxPreference(PREFERENCE_CATEGORY_VIDEO, "virtualPrefTranscodingIncludeAllAudioStreams", data.includeAllAudioStreams);
		setupListPreference(PREFERENCE_CATEGORY_GENERAL, "virtualPrefTranscodingThreadsNumber", threadsNumber, entries, entriesValues);
	}
}

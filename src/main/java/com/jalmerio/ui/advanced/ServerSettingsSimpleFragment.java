/*
 * Base for server settings screens that build their own views instead of preferences. Subclasses
 * call the two-argument onCreate, which reads the server version and edition from the arguments
 * and reports the page view. They implement onDataLoaded and retrieveValues themselves to fill and
 * read mResource.
 */
package com.jalmerio.ui.advanced;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.jalmerio.App;
import com.jalmerio.serviio.configuration.model.ApplicationResource.Edition;
import com.jalmerio.serviio.configuration.model.ApplicationResource.ServerVersion;
import com.jalmerio.serviio.configuration.model.Resource;

@SuppressWarnings("SameParameterValue")
public abstract class ServerSettingsSimpleFragment<ResourceClass extends Resource> extends Fragment implements ServerSettingsFragment<ResourceClass> {
	private static final String TAG = "ServerSettingsSimpleFragment";

	public ServerVersion mServerVersion;
	public Edition mServerEdition;
	public ResourceClass mResource;

	/**
	 * Not an override; the arguments must hold "serverVersion" and a valid "serverEdition" name.
	 */
	public void onCreate(Bundle savedInstanceState, String page) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);

		mServerVersion = new ServerVersion(getArguments().getString("serverVersion"));
		mServerEdition = Edition.valueOf(getArguments().getString("serverEdition"));
		
		App.getInstance().getAnalyticsClient().sendView(page);
	}

	@Override
	public abstract void onDataLoaded();

	@Override
	public abstract Resource retrieveValues();

	@Override
	public boolean canEdit() {
		return true;
	}
	
	@Override
	public boolean validateData(ResourceClass resource) {
		return true;
	}
	
	@Override
	public void onSaveDataSuccessful() {

	}
}

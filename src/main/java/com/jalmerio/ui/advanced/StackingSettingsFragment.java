/*
 * Settings screen for one switch of the delivery resource, whether stacking is enabled.
 * setupPreferences copies stacking.stackingEnabled into a checkbox, and retrieveValues reads it
 * back through the base class helpers.
 */
package com.jalmerio.ui.advanced;

import android.os.Bundle;

import com.jalmerio.R;
import com.jalmerio.serviio.configuration.model.DeliveryResource;
import com.jalmerio.serviio.configuration.model.RefdataType;
import com.jalmerio.serviio.configuration.model.ResourceType;

public class StackingSettingsFragment extends ServerSettingsPreferenceFragment<DeliveryResource> {
	/**
	 * Null places the checkbox at the screen root, so a null server value removes it and
	 * retrieveBoolean later returns null for the field.
	 */
	private static final String PREFERENCE_CATEGORY = null;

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
		super.onCreate(savedInstanceState, R.xml.server_settings_stacking, "Stacking Settings");
	}
	
	@Override
	public DeliveryResource retrieveValues(DeliveryResource resource) {
		resource.stacking.stackingEnabled = retrieveBoolean("virtualPrefStackingEnabled");
		return resource;
	}

	@Override
	public void setupPreferences(DeliveryResource resource) {
		DeliveryResource.StackingResponse stacking = resource.stacking;

		//stacking settings
		setupCheckBoxPreference(PREFERENCE_CATEGORY, "virtualPrefStackingEnabled", stacking.stackingEnabled);
	}
}

/*
 * Edits the console security PIN held in ConsoleSettingsResource through two preferences: an
 * enable checkbox and the PIN text. retrieveValues turns the checkbox state into either a disabled
 * PIN or the entered PIN. validateData blocks a save unless an enabled PIN is exactly four
 * characters. After a successful save, the new PIN is also written to the locally stored Server
 * record.
 */
package com.jalmerio.ui.advanced;

import android.os.Bundle;
import android.widget.Toast;

import com.jalmerio.App;
import com.jalmerio.R;
import com.jalmerio.serviio.Server;
import com.jalmerio.serviio.configuration.model.ConsoleSettingsResource;
import com.jalmerio.serviio.configuration.model.RefdataType;
import com.jalmerio.serviio.configuration.model.ResourceType;

public class SecurityPinSettings extends ServerSettingsPreferenceFragment<ConsoleSettingsResource> {

    private static final String PREFERENCE_CATEGORY = "virtualPrefSecurityPinCategory";

    @Override
    public ResourceType getRequiredResource() {
    	return ResourceType.CONSOLE_SETTINGS;
    }
    
    @Override
    public RefdataType[] getRequiredRefdata() {
    	return new RefdataType[] {};
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.xml.server_settings_security_pin, "Security PIN");
    }
    
    @Override
    public void onSaveDataSuccessful() {
		// Copies the saved PIN into the stored Server record before delegating to the base
		// implementation, so the local connection details match the server.
		Server server = App.getInstance().getConfigClient().getServer();
		server.securityPin = getResource().securityPin;
		App.getInstance().getJalmeRioDb().update(server);
		
		super.onSaveDataSuccessful();
    }
    
    @Override
	public ConsoleSettingsResource retrieveValues(ConsoleSettingsResource resource) {
    	// With the checkbox cleared, the PIN is disabled whatever text remains in the PIN field.
    	if (!retrieveBoolean("virtualPrefSecurityPinEnabled"))
    		resource.disableSecurityPin();
    	else
    		resource.securityPin = retrieveString("virtualPrefSecurityPinPin");
		return resource;
	}

	@Override
	public void setupPreferences(ConsoleSettingsResource resource) {
		setupCheckBoxPreference(PREFERENCE_CATEGORY, "virtualPrefSecurityPinEnabled", resource.isSecurityPinEnabled());
		// A disabled PIN is shown as an empty field rather than exposing the stored value.
		setupEditTextPreference(PREFERENCE_CATEGORY, "virtualPrefSecurityPinPin", resource.isSecurityPinEnabled() ? resource.securityPin : "");
	}
	
	@Override
	public boolean validateData(ConsoleSettingsResource resource) {
		// Example: an enabled PIN of "123" has length 3, so a toast is shown and false is
		// returned. ServerSettingsActivity.onSaveData then skips the PUT request.
		if (resource.isSecurityPinEnabled() && resource.securityPin.length() != 4) {
			Toast.makeText(getActivity(), R.string.settings_security_pin_too_short, Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
}

/*
 * Shows and edits the server's remote-access settings, split across security, content-delivery and
 * internet-access categories. setupPreferences fills the preferences from a RemoteAccessResource,
 * and retrieveValues reads them back into it. The password and external address fields go through
 * a round trip: null becomes "" for display on servers whose version supports the field, and blank
 * input becomes null again on save. The delivery-quality list needs the REMOTE_DELIVERY_QUALITIES
 * refdata, which getRequiredRefdata asks the activity to fetch.
 */
package com.jalmerio.ui.advanced;

import android.os.Bundle;

import com.jalmerio.App;
import com.jalmerio.R;
import com.jalmerio.serviio.configuration.model.RefdataType;
import com.jalmerio.serviio.configuration.model.RemoteAccessResource;
import com.jalmerio.serviio.configuration.model.ResourceType;

public class RemoteSettingsFragment extends ServerSettingsPreferenceFragment<RemoteAccessResource> {

    /**
     * Category keys grouping the preferences; each setup call names the category its key belongs
     * to.
     */
    private static final String PREFERENCE_CATEGORY_SECURITY = "virtualPrefRemoteSecurityCategory";
    private static final String PREFERENCE_CATEGORY_CONTENT_DELIVERY = "virtualPrefRemoteContentDeliveryCategory";
    private static final String PREFERENCE_CATEGORY_INTERNET_ACCESS = "virtualPrefRemoteInternetAccessCategory";
    
    @Override
    public ResourceType getRequiredResource() {
    	return ResourceType.REMOTE_ACCESS;
    }
    
    @Override
    public RefdataType[] getRequiredRefdata() {
    	return new RefdataType[] { 
    		RefdataType.REMOTE_DELIVERY_QUALITIES
    	};
    }
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.xml.server_settings_remote, "Remote Settings");
    }
    
    @Override
	public RemoteAccessResource retrieveValues(RemoteAccessResource resource) {
    	resource.remoteUserPassword = retrieveString("virtualPrefRemoteRemoteUserPassword");
		// Example: an input of "   " trims to "", so null is sent instead of an empty password.
		if (resource.remoteUserPassword != null && resource.remoteUserPassword.trim().equals(""))
			resource.remoteUserPassword = null; // 1.0 - 2.0
    	resource.preferredRemoteDeliveryQuality = retrieveString("virtualPrefRemotePreferredDeliveryQuality");
    	resource.externalAddress = retrieveString("virtualPrefRemoteExternalAddress");
		// As with the password, a blank or whitespace-only address is sent as null rather than as
		// an empty string.
		if (resource.externalAddress != null && resource.externalAddress.trim().equals(""))
			resource.externalAddress = null; // 1.2 - ...
	    resource.externalPort = retrieveInteger("virtualPrefRemoteExternalPort");
	    resource.externalSSLPort = retrieveInteger("virtualPrefRemoteExternalSSLPort");
	    resource.portMappingEnabled = retrieveBoolean("virtualPrefRemotePortMapping");
		return resource;
	}

	/**
	 * Runs in the opposite direction to retrieveValues. An untouched empty field shown as "" is
	 * therefore turned back into null when saving.
	 */
	@Override
	public void setupPreferences(RemoteAccessResource resource) {
		// initialise null values to empty when the server version supports them
		if (resource.remoteUserPassword == null && isServerCompatible("1.0", "2.0"))
			resource.remoteUserPassword = "";
		// On servers that isServerCompatible does not accept for "1.2", a null address is passed
		// through to setupEditTextPreference unchanged.
		if (resource.externalAddress == null && isServerCompatible("1.2"))
			resource.externalAddress = "";
		
		// setup all preferences
		setupEditTextPreference(PREFERENCE_CATEGORY_SECURITY, "virtualPrefRemoteRemoteUserPassword", resource.remoteUserPassword);
		// The quality options are read from the config client's REMOTE_DELIVERY_QUALITIES refdata,
		// which getRequiredRefdata requests.
		setupListPreference(PREFERENCE_CATEGORY_CONTENT_DELIVERY, "virtualPrefRemotePreferredDeliveryQuality", resource.preferredRemoteDeliveryQuality, App.getInstance().getConfigClient().getResource(RefdataType.REMOTE_DELIVERY_QUALITIES));
		setupCheckBoxPreference(PREFERENCE_CATEGORY_INTERNET_ACCESS, "virtualPrefRemotePortMapping", resource.portMappingEnabled);
		setupEditTextPreference(PREFERENCE_CATEGORY_INTERNET_ACCESS, "virtualPrefRemoteExternalAddress", resource.externalAddress);
		// Both ports use edit-text preferences and are read back with retrieveInteger, so the text
		// must parse as a number to round-trip.
		setupEditTextPreference(PREFERENCE_CATEGORY_INTERNET_ACCESS, "virtualPrefRemoteExternalPort", resource.externalPort);
		setupEditTextPreference(PREFERENCE_CATEGORY_INTERNET_ACCESS, "virtualPrefRemoteExternalSSLPort", resource.externalSSLPort);
	}
}

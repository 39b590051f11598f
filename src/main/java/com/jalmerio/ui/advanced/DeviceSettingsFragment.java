/*
 * Edits the server's device and network settings. The base fragment loads the STATUS resource and
 * the access-group and network-interface reference data listed here. setupPreferences then copies
 * the resource values into preferences in two categories, drawing the list choices from that
 * reference data. retrieveValues copies the preferences back into the same resource object. An
 * unset bound network interface is stored as null on the resource but is shown as an empty string
 * in the preference.
 */
package com.jalmerio.ui.advanced;

import android.os.Bundle;

import com.jalmerio.App;
import com.jalmerio.R;
import com.jalmerio.serviio.configuration.ConfigClient;
import com.jalmerio.serviio.configuration.model.RefdataType;
import com.jalmerio.serviio.configuration.model.ResourceType;
import com.jalmerio.serviio.configuration.model.StatusResource;

import org.apache.commons.collections4.bidimap.DualLinkedHashBidiMap;

public class DeviceSettingsFragment extends ServerSettingsPreferenceFragment<StatusResource> {

    private static final String PREFERENCE_CATEGORY_NEW_DEVICES = "virtualPrefDevicesNewDevicesCategory";
    private static final String PREFERENCE_CATEGORY_NETWORK = "virtualPrefDevicesNetworkCategory";


    @Override
    public RefdataType[] getRequiredRefdata() {
        return new RefdataType[]{RefdataType.ACCESS_GROUPS, RefdataType.NETWORK_INTERFACES};
    }

    @Override
    public ResourceType getRequiredResource() {
        return ResourceType.STATUS;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.xml.server_settings_devices, "Device and Network Settings");
    }

    @Override
    public StatusResource retrieveValues(StatusResource resource) {
        // The resource passed in is changed in place and returned. Fields that this screen does
        // not edit keep the values they were loaded with.
        resource.rendererEnabledByDefault = retrieveBoolean("virtualPrefDevicesRendererEnabledByDefault");
        resource.defaultAccessGroupId = retrieveString("virtualPrefDevicesDefaultAccessGroupId");
        resource.boundNICName = retrieveString("virtualPrefDevicesBoundNicName");
        // A blank or whitespace-only interface name becomes null. This undoes the null-to-empty
        // mapping in setupPreferences, so leaving the choice empty sends null rather than "".
        if (resource.boundNICName != null && resource.boundNICName.trim().equals("")) {
            resource.boundNICName = null;
        }
        return resource;
    }

    @Override
    public void setupPreferences(StatusResource resource) {
        ConfigClient configClient = App.getInstance().getConfigClient();

        // new devices --------------------------------------------------->>>
        setupCheckBoxPreference(PREFERENCE_CATEGORY_NEW_DEVICES, "virtualPrefDevicesRendererEnabledByDefault", resource.rendererEnabledByDefault);

        final DualLinkedHashBidiMap<String, String> accessGroups = configClient.getResource(RefdataType.ACCESS_GROUPS);
        // The version string and the flag are passed through to the base setupListPreference,
        // which decides how to apply them.
        setupListPreference(PREFERENCE_CATEGORY_NEW_DEVICES, "virtualPrefDevicesDefaultAccessGroupId", resource.defaultAccessGroupId, accessGroups, "1.2", true);
        // <<<-------------------------------------------------------------

        // network -------------------------------------------------------->>>
        if (resource.boundNICName == null) resource.boundNICName = "";
        final DualLinkedHashBidiMap<String, String> nics = configClient.getResource(RefdataType.NETWORK_INTERFACES);
        // The interface name was turned into "" above so that the list preference never gets a
        // null value. retrieveValues turns it back into null.
        setupListPreference(PREFERENCE_CATEGORY_NETWORK, "virtualPrefDevicesBoundNicName", resource.boundNICName, nics);
        // <<<-------------------------------------------------------------
    }
}

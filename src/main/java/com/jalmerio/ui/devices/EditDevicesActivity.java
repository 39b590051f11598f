/*
 * Edits one renderer (device) entry of the server's status resource, or creates a new one, and
 * writes the whole resource back. onCreate loads a copy of the status resource and picks either
 * the entry at mIndex or a blank renderer. It fills the text fields, then fills the profile and
 * access spinners from refdata maps and selects the stored ids. onSaveData maps the spinner labels
 * back to ids through the same refdata maps and validates the result. It then inserts or replaces
 * the entry in a new copy of the resource and passes that copy to doPUTResponse. The access
 * spinner is used only when the server's remote access mode is not NONE.
 */
package com.jalmerio.ui.devices;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.jalmerio.Constants;
import com.jalmerio.R;
import com.jalmerio.Utility;
import com.jalmerio.serviio.ServerFeatures;
import com.jalmerio.serviio.configuration.model.RefdataType;
import com.jalmerio.serviio.configuration.model.StatusResource;
import com.jalmerio.ui.EditItemActivity;

import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.collections4.bidimap.AbstractDualBidiMap;
import org.apache.commons.collections4.bidimap.DualLinkedHashBidiMap;

public class EditDevicesActivity extends EditItemActivity {

    /**
     * Status resource loaded in onCreate; onSaveData builds the resource it sends from this, not
     * from a fresh read.
     */
    private StatusResource mResponse;
    /**
     * Entry being edited, or a blank renderer for a new item; onSaveData starts from a copy of it
     * so fields without a widget keep their values.
     */
    private StatusResource.Renderer mSource;

    public TextView textViewFriendlyName;
    public EditText editTextName;
    public EditText editTextFriendlyName;
    public EditText editTextIP;
    public Spinner spinnerProfile;
    /**
     * Stays null when the remote access mode is NONE; onSaveData uses that null to skip writing
     * any access id.
     */
    public Spinner spinnerAccessId;
    /**
     * Read once in onCreate; it decides how the access spinner is filled and which renderer field
     * onSaveData writes the choice to.
     */
    private ServerFeatures.RemoteAccessMode mRemoteAccessMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the layout is chosen before the base setup runs.
        mContentView = R.layout.activity_edit_device;
        super.onCreate(savedInstanceState);

        // Without a connection there is nothing to load, so the activity closes before reading any
        // mConfigClient resource.
        if (!mApp.isConnected()) {
            finish();
            return;
        }

        mResponse = new StatusResource(mConfigClient.getResource(StatusResource.class));
        // An index past the end of the loaded list means the entry is not there, so the editor
        // closes instead of calling get(mIndex).
        if (mIndex >= mResponse.renderers.size()) {
            finish();
            return;
        }
        mApp.getAnalyticsClient().sendView(mIndex == Constants.NEW_ITEM_ID ? "Devices New" : "Devices Edit");

        editTextName = (EditText) findViewById(R.id.editTextName);
        addRequiredEditTextField(editTextName);
        textViewFriendlyName = (TextView) findViewById(R.id.textViewFriendlyName);
        editTextFriendlyName = (EditText) findViewById(R.id.editTextFriendlyName);
        if (!mConfigClient.isServerCompatible("1.9")) {
            textViewFriendlyName.setVisibility(View.GONE);
            editTextFriendlyName.setVisibility(View.GONE);
        }
        editTextIP = (EditText) findViewById(R.id.editTextIP);

        spinnerProfile = (Spinner) findViewById(R.id.spinnerProfile);
        ArrayAdapter<String> profilesAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
        profilesAdapter.setDropDownViewResource(R.layout.row_layout_spinner_with_radio);
        spinnerProfile.setAdapter(profilesAdapter);
        // Defaults for a new item; the edit branch overwrites them with the renderer's stored ids.
        String selectedProfileId = "1";
        int position = 0;
        int selectedPosition = 0;
        String selectedAccessId = null;
        String selectedAccessGroupId = "1";
        if (mIndex != Constants.NEW_ITEM_ID) {
            getSupportActionBar().setTitle(R.string.view_devices_edit);
            mSource = mResponse.renderers.get(mIndex);
            editTextIP.setText(mSource.ipAddress);
            editTextName.setText(mSource.name);
            if (!mConfigClient.isServerCompatible("1.1")) {
                findViewById(R.id.textViewName).setEnabled(false);
                editTextName.setEnabled(false);
            }
            editTextFriendlyName.setText(mSource.friendlyName);
            // The IP can only be entered for a new device; an existing entry keeps its address.
            findViewById(R.id.textViewIP).setEnabled(false);
            editTextIP.setEnabled(false);
            selectedProfileId = mSource.profileId;
            selectedAccessGroupId = mSource.accessGroupId;
            selectedAccessId = mSource.userId;
        } else {
            getSupportActionBar().setTitle(R.string.view_devices_new);
            mSource = new StatusResource.Renderer();
        }

        AbstractDualBidiMap<String, String> profiles = mConfigClient.getResource(RefdataType.PROFILES);
        // Spinner positions follow the map's iteration order, so the position of the matching key
        // is recorded while the labels are added. For example, keys "1","5" with selectedProfileId
        // "5" select position 1. If no key matches, position 0 stays selected.
        for (Map.Entry<String, String> entry : profiles.entrySet()) {
            profilesAdapter.add(entry.getValue());
            if (entry.getKey().equals(selectedProfileId)) {
                selectedPosition = position;
            }
            position++;
        }
        spinnerProfile.setSelection(selectedPosition);

        mRemoteAccessMode = mConfigClient.getRemoteAccessMode();
        if (mRemoteAccessMode == ServerFeatures.RemoteAccessMode.NONE) {
            findViewById(R.id.layoutAccessId).setVisibility(View.GONE);
        } else {
            if (mRemoteAccessMode == ServerFeatures.RemoteAccessMode.ACCESS_GROUPS) {
                ((TextView) findViewById(R.id.textViewAccessId)).setText(R.string.access_group);
                // In group mode the spinner holds groups, so the stored group id replaces the user
                // id as the value to select.
                selectedAccessId = selectedAccessGroupId;
            }

            spinnerAccessId = (Spinner) findViewById(R.id.spinnerAccessId);
            ArrayAdapter<String> accessIdsAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
            accessIdsAdapter.setDropDownViewResource(R.layout.row_layout_spinner_with_radio);

            AbstractDualBidiMap<String, String> accessIds;
            if (mRemoteAccessMode == ServerFeatures.RemoteAccessMode.ACCESS_GROUPS) {
                accessIds = mConfigClient.getResource(RefdataType.ACCESS_GROUPS);
            } else {
                // Users mode puts an empty key/label pair first so the top spinner row is a blank
                // choice ahead of the users.
                accessIds = new DualLinkedHashBidiMap<>();
                accessIds.put("", "");
                accessIds.putAll(mConfigClient.getResource(RefdataType.USERS));
            }
            for (String name : accessIds.values()) {
                accessIdsAdapter.add(name);
            }
            spinnerAccessId.setAdapter(accessIdsAdapter);
            // Positions are looked up in the same map the adapter was filled from, so they line up
            // with the rows. A null id, as for a new item in users mode, leaves the first row
            // selected.
            if (selectedAccessId != null) {
                spinnerAccessId.setSelection(Utility.getPositionOfKey(accessIds, selectedAccessId));
            }
        }

        resumeTask();
    }

    /**
     * Shows a toast for the first missing field, checking IP before name, and returns false; it
     * returns true only when both are non-empty.
     */
    private Boolean isValidRenderer(StatusResource.Renderer renderer) {
        if (renderer.ipAddress == null || renderer.ipAddress.equals("")) {
            Toast.makeText(getApplicationContext(), getString(R.string.error_no_ip), Toast.LENGTH_SHORT).show();
            return false;
        } else if (renderer.name == null || renderer.name.equals("")) {
            Toast.makeText(getApplicationContext(), getString(R.string.error_no_name), Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onSaveData() {
        // Starts from a copy of the source so the uuid and other fields not on screen carry over.
        StatusResource.Renderer renderer = new StatusResource.Renderer(mSource);
        renderer.ipAddress = editTextIP.getText().toString().trim();
        renderer.name = editTextName.getText().toString().trim();
        renderer.friendlyName = editTextFriendlyName.getText().toString().trim();
        // Profile labels are mapped back to ids with the bidi map's reverse lookup, which works
        // because a bidi map keeps its values unique.
        renderer.profileId = mConfigClient.getResource(RefdataType.PROFILES).getKey(spinnerProfile.getSelectedItem());
        if (spinnerAccessId != null) {
            if (mRemoteAccessMode == ServerFeatures.RemoteAccessMode.ACCESS_GROUPS) {
                renderer.accessGroupId = mConfigClient.getResource(RefdataType.ACCESS_GROUPS).getKey(spinnerAccessId.getSelectedItem());
            } else {
                renderer.userId = mConfigClient.getResource(RefdataType.USERS).getKey(spinnerAccessId.getSelectedItem());
            }
        }

        // Validation and the network check both run before the save button is disabled, so a
        // rejected save leaves the form usable.
        if (isValidRenderer(renderer) && Utility.isRequiredNetworkActiveWithErrorToast(getApplicationContext())) {
            setActionBarProgressBarVisibility(true);
            mButtonSave.setText(R.string.saving);
            mButtonSave.setEnabled(false);

            StatusResource data = new StatusResource(mResponse);

            if (data.renderers == null) {
                data.renderers = new ArrayList<>();
            }

            // A renderer without a uuid counts as new: it gets a random UUID and is appended.
            // Otherwise the entry at mIndex is replaced in place, keeping list order.
            if (renderer.uuid == null) {
                renderer.uuid = UUID.randomUUID().toString();
                data.renderers.add(renderer);
            } else {
                data.renderers.remove(mIndex);
                data.renderers.add(mIndex, renderer);
            }
            doPUTResponse(data);
        }
    }
}

/*
 * Edits one shared folder of the server's repository resource, or creates a new one, and writes
 * the whole resource back. onCreate hides widgets the connected server version does not support,
 * loads a copy of the repository resource, and fills the form from the folder at mIndex or from a
 * blank folder. Access group or user ids are kept in a static list that outlives activity
 * recreation. That list is edited through a dialog, shown as names on a button, and reset to null
 * when the editor exits or a save finishes. A remote folder chooser can fill the path. onSaveData
 * turns the form into a folder that is appended, or that replaces the entry at mIndex, before
 * doPUTResponse.
 */
package com.jalmerio.ui.librarylocal;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalmerio.Constants;
import com.jalmerio.R;
import com.jalmerio.Utility;
import com.jalmerio.serviio.ServerFeatures;
import com.jalmerio.serviio.configuration.model.RefdataType;
import com.jalmerio.serviio.configuration.model.RepositoryResource;
import com.jalmerio.ui.DialogHelper;
import com.jalmerio.ui.EditItemActivity;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.collections4.bidimap.AbstractDualBidiMap;

public class EditLibraryLocalActivity extends EditItemActivity {

    //region Static
    private static final int REQUEST_CODE_REMOTE_FOLDER_CHOOSER = 5678;
    /**
     * Static so an in-progress selection survives the activity being recreated. onCreate fills it
     * only when it is null, and onExit and onSaveDataFinished set it back to null so the next
     * editor starts from its own folder.
     */
    private static ArrayList<String> sSelectedAccessIds;
    //endregion

    //region Views
    @BindView(R.id.layoutDisplayName)
    public View mLayoutDisplayName;
    @BindView(R.id.layoutIgnored)
    public View mLayoutIgnored;
    @BindView(R.id.editTextDisplayName)
    public EditText mEditTextDisplayName;
    @BindView(R.id.editTextPath)
    public EditText mEditTextPath;
    @BindView(R.id.buttonBrowse)
    public Button mButtonBrowse;
    @BindView(R.id.layoutNotAvailableWarning)
    public View mLayoutNotAvailableWarning;
    @BindView(R.id.checkBoxVideo)
    public CheckBox mCheckBoxVideo;
    @BindView(R.id.checkBoxImage)
    public CheckBox mCheckBoxImage;
    @BindView(R.id.checkBoxAudio)
    public CheckBox mCheckBoxAudio;
    @BindView(R.id.checkBoxMetadata)
    public CheckBox mCheckBoxMetadata;
    @BindView(R.id.checkBoxUpdate)
    public CheckBox mCheckBoxKeepUpdated;
    @BindView(R.id.checkBoxUsePoller)
    public CheckBox mCheckBoxUsePoller;
    @BindView(R.id.editTextIgnoredFolders)
    public EditText mEditTextIgnoredFolders;
    @BindView(R.id.editTextIgnoredExtensions)
    public EditText mEditTextIgnoredExtensions;
    @BindView(R.id.layoutAccessIds)
    public View mLayoutAccessIds;
    @BindView(R.id.buttonAccessIds)
    public Button mButtonAccessIds;
    @BindView(R.id.textViewAccessIds)
    public TextView mTextViewAccessIds;
    //endregion

    //region State
    private RepositoryResource mResponse;
    /**
     * Folder being edited, or a blank one for a new item; onSaveData copies it so fields without a
     * widget carry over.
     */
    private RepositoryResource.SharedFolder mSource;
    /**
     * Read once in onCreate; it decides whether the shared list holds access group ids or user
     * ids, which refdata names them, which dialog edits them and which folder field they are saved
     * to.
     */
    private ServerFeatures.RemoteAccessMode mRemoteAccessMode;
    //endregion

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the layout is chosen before the base setup runs.
        mContentView = R.layout.activity_edit_library_local;
        super.onCreate(savedInstanceState);

        if (!mApp.isConnected()) {
            finish();
            return;
        }

        // Binding runs only after the connection check; every @BindView field is null until this
        // call.
        ButterKnife.bind(this);

        addRequiredEditTextField(mEditTextPath);
        if (mConfigClient.isServerCompatible("1.5")) {
            mCheckBoxKeepUpdated.setVisibility(View.GONE);
        }
        if (!mConfigClient.isServerCompatible("1.8")) {
            mCheckBoxUsePoller.setVisibility(View.GONE);
        }

        if (!mConfigClient.isServerCompatible("2.0")) {
            mLayoutDisplayName.setVisibility(View.GONE);
        }
        if (!mConfigClient.isServerCompatible("2.0")) {
            mLayoutIgnored.setVisibility(View.GONE);
        }

        mResponse = new RepositoryResource(mConfigClient.getResource(RepositoryResource.class));
        // An index past the end of the loaded list means the folder is not there, so the editor
        // closes instead of calling get(mIndex).
        if (mIndex >= mResponse.sharedFolders.size()) {
            finish();
            return;
        }
        mApp.getAnalyticsClient().sendView(mIndex == Constants.NEW_ITEM_ID ? "Shared Folders New" : "Shared Folders Edit");

        // Metadata is only offered with video. Unchecking video clears and disables it; checking
        // it again restores the folder's saved flag rather than the last on-screen value.
        mCheckBoxVideo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean enabled) {
                mCheckBoxMetadata.setEnabled(enabled);
                if (!enabled) {
                    mCheckBoxMetadata.setChecked(false);
                } else {
                    mCheckBoxMetadata.setChecked(mSource != null && mSource.descriptiveMetadataSupported);
                }
            }
        });

        if (mConfigClient.isServerCompatible("1.6")) {
            mButtonBrowse.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The chooser's result comes back in onActivityResult under this request code.
                    startActivityForResult(RemoteFolderChooserActivity.newIntent(EditLibraryLocalActivity.this), REQUEST_CODE_REMOTE_FOLDER_CHOOSER);
                }
            });
        } else {
            mButtonBrowse.setVisibility(View.GONE);
        }

        if (mIndex != Constants.NEW_ITEM_ID) {
            getSupportActionBar().setTitle(R.string.view_library_local_edit);
            mSource = mResponse.sharedFolders.get(mIndex);
            mEditTextDisplayName.setText(mSource.aliasName);
            mEditTextPath.setText(mSource.folderPath);
            // The warning shows only for an existing folder the server reports as unavailable; a
            // new folder always hides it.
            mLayoutNotAvailableWarning.setVisibility(mSource.available ? View.GONE : View.VISIBLE);
            mCheckBoxVideo.setChecked(mSource.supportedFileTypes.contains("VIDEO"));
            mCheckBoxAudio.setChecked(mSource.supportedFileTypes.contains("AUDIO"));
            mCheckBoxImage.setChecked(mSource.supportedFileTypes.contains("IMAGE"));
            mCheckBoxMetadata.setChecked(mSource.descriptiveMetadataSupported);
            // Repeats the video rule for a folder saved without video, leaving metadata unchecked
            // and disabled.
            if (!mCheckBoxVideo.isChecked()) {
                mCheckBoxMetadata.setEnabled(false);
                mCheckBoxMetadata.setChecked(false);
            }
            mCheckBoxKeepUpdated.setChecked(mSource.scanForUpdates);
            mCheckBoxUsePoller.setChecked(mSource.usePoller);
            // Lists are shown comma-joined; onSaveData splits the text on commas to get them back.
            mEditTextIgnoredFolders.setText(TextUtils.join(",", mSource.ignoredFolderNames));
            mEditTextIgnoredExtensions.setText(TextUtils.join(",", mSource.ignoredFileExtensions));
        } else {
            getSupportActionBar().setTitle(R.string.view_library_local_new);
            mSource = new RepositoryResource.SharedFolder();
            // A new folder starts with access group "1", which seeds the shared list in group
            // mode.
            mSource.accessGroupIds = new ArrayList<>();
            mSource.accessGroupIds.add("1");
            mCheckBoxMetadata.setEnabled(false);
            mLayoutNotAvailableWarning.setVisibility(View.GONE);
        }

        mRemoteAccessMode = mConfigClient.getRemoteAccessMode();
        if (mRemoteAccessMode == ServerFeatures.RemoteAccessMode.NONE) {
            mLayoutAccessIds.setVisibility(View.GONE);
        } else {
            if (mRemoteAccessMode == ServerFeatures.RemoteAccessMode.ACCESS_GROUPS) {
                mTextViewAccessIds.setText(R.string.access_groups);
            }

            // Seeded only when null, so after recreation the user's unsaved picks are kept instead
            // of being re-read from mSource. The list is a copy, so dialog edits do not touch the
            // source folder's list.
            if (sSelectedAccessIds == null) {
                sSelectedAccessIds = new ArrayList<>(mRemoteAccessMode == ServerFeatures.RemoteAccessMode.ACCESS_GROUPS ? mSource.accessGroupIds : mSource.userIds);
            }
            
            mButtonAccessIds.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showSetAccessIdsDialog();
                }
            });

            setAccessIdsButtonText();
        }

        resumeTask();
    }

    /**
     * Builds the button label from the shared list: each id becomes its refdata name and the names
     * are joined with ", ". For example, ids ["1","3"] named "Family" and "Kids" give "Family,
     * Kids". An empty list shows the none string.
     */
    private void setAccessIdsButtonText() {
        int size = sSelectedAccessIds.size();
        if (size == 0) {
            mButtonAccessIds.setText(R.string.none);
        } else {
            AbstractDualBidiMap<String, String> accessIds = mConfigClient.getResource(mRemoteAccessMode == ServerFeatures.RemoteAccessMode.ACCESS_GROUPS ? RefdataType.ACCESS_GROUPS : RefdataType.USERS);
            String accessIdsString = "";
            for (int i = 0; i < size; i++) {
                accessIdsString = accessIdsString + accessIds.get(sSelectedAccessIds.get(i));
                if (i < size - 1) {
                    accessIdsString = accessIdsString + ", ";
                }
            }

            mButtonAccessIds.setText(accessIdsString);
        }
    }

    @Override
    public void onExit() {
        // Clearing here makes the next editor start from its own folder's ids.
        sSelectedAccessIds = null;
        super.onExit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_REMOTE_FOLDER_CHOOSER:
                // Only the presence of result data is checked; a result without data leaves the
                // path as typed.
                if (data != null) {
                    String path = data.getStringExtra("path");
                    mEditTextPath.setText(path);
                }
        }
    }

    private void showSetAccessIdsDialog() {
        AlertDialog alertDialog;
        if (mRemoteAccessMode == ServerFeatures.RemoteAccessMode.ACCESS_GROUPS) {
            alertDialog = DialogHelper.buildSetAccessGroupsDialog(this, sSelectedAccessIds);
        } else {
            alertDialog = DialogHelper.buildSetUserIdsDialog(this, sSelectedAccessIds);
        }
        // The dialog is given the shared list, and the label is rebuilt on dismiss so it shows
        // whatever the list holds at that point.
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                setAccessIdsButtonText();
            }
        });
        alertDialog.show();
    }

    @Override
    public void onSaveData() {
        // Nothing is disabled or built unless the network check passes.
        if (Utility.isRequiredNetworkActiveWithErrorToast(getApplicationContext())) {

            setActionBarProgressBarVisibility(true);
            mButtonSave.setText(R.string.saving);
            mButtonSave.setEnabled(false);

            RepositoryResource data = new RepositoryResource(mResponse);

            if (data.sharedFolders == null) {
                data.sharedFolders = new ArrayList<>();
            }

            RepositoryResource.SharedFolder sharedFolder = new RepositoryResource.SharedFolder(mSource);
            sharedFolder.aliasName = mEditTextDisplayName.getText().toString().trim();
            sharedFolder.folderPath = mEditTextPath.getText().toString().trim();
            // The type list is rebuilt from the boxes on each save, in VIDEO, IMAGE, AUDIO order,
            // so unchecked types drop out.
            if (sharedFolder.supportedFileTypes == null) {
                sharedFolder.supportedFileTypes = new ArrayList<>();
            } else {
                sharedFolder.supportedFileTypes.clear();
            }
            if (mCheckBoxVideo.isChecked()) {
                sharedFolder.supportedFileTypes.add("VIDEO");
            }
            if (mCheckBoxImage.isChecked()) {
                sharedFolder.supportedFileTypes.add("IMAGE");
            }
            if (mCheckBoxAudio.isChecked()) {
                sharedFolder.supportedFileTypes.add("AUDIO");
            }
            sharedFolder.descriptiveMetadataSupported = mCheckBoxMetadata.isChecked();
            sharedFolder.scanForUpdates = mCheckBoxKeepUpdated.isChecked();
            sharedFolder.usePoller = mCheckBoxUsePoller.isChecked();
            // The shared list object itself is stored on the folder and sent in the PUT. When it
            // is null, as when the access layout is hidden, the ids copied from mSource stay as
            // they were.
            if (sSelectedAccessIds != null) {
                if (mRemoteAccessMode == ServerFeatures.RemoteAccessMode.ACCESS_GROUPS) {
                    sharedFolder.accessGroupIds = sSelectedAccessIds;
                } else {
                    sharedFolder.userIds = sSelectedAccessIds;
                }
            }
            // Splits on commas without trimming each part, so "tmp, cache" gives "tmp" and "
            // cache", and empty text gives one empty string. Arrays.asList returns a fixed-size
            // list.
            sharedFolder.ignoredFolderNames = Arrays.asList(mEditTextIgnoredFolders.getText().toString().trim().split(","));
            sharedFolder.ignoredFileExtensions = Arrays.asList(mEditTextIgnoredExtensions.getText().toString().trim().split(","));
            // A folder without an id is new and is appended; an existing one replaces the entry at
            // mIndex so its position is kept.
            if (sharedFolder.id == null) {
                data.sharedFolders.add(sharedFolder);
            } else {
                data.sharedFolders.remove(mIndex);
                data.sharedFolders.add(mIndex, sharedFolder);
            }
            doPUTResponse(data);
        }
    }

    @Override
    public void onSaveDataFinished() {
        // The selection is dropped once the save completes, so a later editor seeds it again from
        // its own folder.
        sSelectedAccessIds = null;
        super.onSaveDataFinished();
    }
}

/*
 * Screen for adding a user or editing one, taking the user list from the configuration client's
 * cached UsersResource. onCreate copies the list, picks the user at mIndex, or a blank one for the
 * new-item id, and fills the name, password hint and rating spinner. onValidateRequiredFields
 * enables Save only when a name is present and a password is given where one is needed. onSaveData
 * builds an edited copy of the whole list and sends it with doPUTResponse.
 */
package com.jalmerio.ui.users;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalmerio.Constants;
import com.jalmerio.R;
import com.jalmerio.Utility;
import com.jalmerio.serviio.configuration.model.RefdataType;
import com.jalmerio.serviio.configuration.model.RepositoryResource;
import com.jalmerio.serviio.configuration.model.UsersResource;
import com.jalmerio.ui.EditItemActivity;

import java.util.ArrayList;
import java.util.List;

public class EditUsersActivity extends EditItemActivity {

    @BindView(R.id.editTextName)
    public EditText mEditTextName;

    @BindView(R.id.editTextPassword)
    public EditText mEditTextPassword;

    @BindView(R.id.spinnerRating)
    public Spinner mSpinnerRating;

    @BindView(R.id.layoutNoMediaWarning)
    public View mLayoutNoMediaWarning;

    /**
     * Private copy of the full users resource taken in onCreate; saves and validation read from it
     * instead of the shared cached object.
     */
    private UsersResource mResponse;
    /**
     * User being edited: the entry at mIndex, or a new empty User whose null id marks it as an
     * addition when saving.
     */
    private UsersResource.User mSource;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so anything the base class does with the layout id
        // during its onCreate sees this layout.
        mContentView = R.layout.activity_edit_user;

        super.onCreate(savedInstanceState);

        // Without a connection the screen closes before binding views or reading any resources.
        if (!mApp.isConnected()) {
            finish();
            return;
        }

        // Views are bound before the required-field registration, which needs the non-null
        // EditText references.
        ButterKnife.bind(this);
        addRequiredEditTextField(mEditTextName);
        addRequiredEditTextField(mEditTextPassword);

        // Get the full resource response and make a copy of it.
        mResponse = new UsersResource(mConfigClient.getResource(UsersResource.class));

        // Guards against a stale index, for example a list that shrank after the caller captured
        // the position. An index of 3 with only 3 users closes the screen.
        if (mIndex >= mResponse.users.size()) {
            finish();
            return;
        }

        // An index of -1 means a new user is being added
        mApp.getAnalyticsClient().sendView(mIndex == Constants.NEW_ITEM_ID ? "Users New" : "Users Edit");

        if (mIndex != Constants.NEW_ITEM_ID) {
            getSupportActionBar().setTitle(R.string.view_users_edit);

            mSource = mResponse.users.get(mIndex);
            mEditTextName.setText(mSource.name);
            mEditTextPassword.setHint(R.string.view_users_existing_password_hint);

            // The no-media warning stays as the layout defines it and is hidden only when the
            // repository resource is loaded and lists media for this user.
            RepositoryResource repository = mConfigClient.getResource(RepositoryResource.class);
            if (repository != null && repository.userHasMediaAssigned(mSource.id)) {
                mLayoutNoMediaWarning.setVisibility(View.GONE);
            }
        } else {
            getSupportActionBar().setTitle(R.string.view_users_new);

            mSource = new UsersResource.User();
        }

        // Populate the mSpinnerRating directly with the rating values (without
        // a separate array adapter extension class that maps from IDs to real values)
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(R.layout.row_layout_spinner_with_radio);
        // Spinner entries are the rating strings in the order the refdata map returns them;
        // position 0 is treated as "no restriction" when saving.
        for (String value : mConfigClient.getResource(RefdataType.RATINGS).values()) {
            adapter.add(value);
        }
        mSpinnerRating.setAdapter(adapter);
        // Existing ratings are matched by their text via getPosition, so the stored value must
        // equal an entry exactly.
        if (mSource.maxAllowedMPAARating != null) {
            mSpinnerRating.setSelection(adapter.getPosition(mSource.maxAllowedMPAARating));
        }

        resumeTask();
    }

    @Override
    public void onSaveData() {
        // With no network the method returns before touching the UI, leaving Save enabled.
        if (!Utility.isRequiredNetworkActiveWithErrorToast(getApplicationContext())) {
            return;
        }

        // Save is disabled and relabelled while the request runs, which also blocks a second
        // submission.
        setActionBarProgressBarVisibility(true);
        mButtonSave.setText(R.string.saving);
        mButtonSave.setEnabled(false);

        UsersResource resource = new UsersResource(mResponse);
        if (resource.users == null) {
            resource.users = new ArrayList<>();
        }

        // Copying mSource keeps fields this screen does not edit, such as id, on the saved user.
        UsersResource.User newUser = new UsersResource.User(mSource);
        newUser.name = mEditTextName.getText().toString().trim();
        newUser.password = mEditTextPassword.getText().toString().trim();
        // An empty password is sent as null instead of an empty string.
        if (newUser.password.isEmpty()) {
            newUser.password = null;
        }
        // Position 0 clears the limit by storing null; any other position stores the displayed
        // rating text.
        if (mSpinnerRating.getSelectedItemPosition() != 0) {
            newUser.maxAllowedMPAARating = mSpinnerRating.getSelectedItem().toString();
        } else {
            newUser.maxAllowedMPAARating = null;
        }

        // A null id means a new user, which is appended. Otherwise the entry is replaced at the
        // same position: editing index 2 of 5 removes it and inserts at 2, keeping the order and
        // the size of 5.
        if (newUser.id == null) {
            resource.users.add(newUser);
        } else {
            resource.users.remove(mIndex);
            resource.users.add(mIndex, newUser);
        }

        doPUTResponse(resource);
    }

    /**
     * Runs as fields change; every path ends by setting Save's enabled state.
     */
    @Override
    public void onValidateRequiredFields(List<EditText> elements) {
        // A blank name, including one made only of spaces, always disables Save.
        if (TextUtils.isEmpty(mEditTextName.getText().toString().trim())) {
            mButtonSave.setEnabled(false);
            return;
        }

        // In case of an existing user, password is not always required
        if (TextUtils.isEmpty(mEditTextPassword.getText().toString().trim())
            && (mIndex == Constants.NEW_ITEM_ID
            || !mResponse.users.get(mIndex).name.equals(mEditTextName.getText().toString().trim()))) {
            // A password is required for a new user, or when an existing user's name no longer
            // matches the stored one. Renaming "alice" to "bob" with the password left empty
            // disables Save and clears the hint.
            mEditTextPassword.setHint("");
            mButtonSave.setEnabled(false);
            return;
        } else {
            mEditTextPassword.setHint(R.string.view_users_existing_password_hint);
        }

        mButtonSave.setEnabled(true);
    }

}

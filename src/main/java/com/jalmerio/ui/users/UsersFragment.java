/*
 * List screen of configured users, built from the configuration client's cached UsersResource. It
 * declares the USERS and REPOSITORY resources as required data, with no refdata, and hands them to
 * UsersArrayAdapter. Editing opens EditUsersActivity with the row index in the "index" extra. The
 * multi-choice action mode deletes the checked users by sending an edited copy of the resource
 * with doPUTResponse, or opens the editor for one of them.
 */
package com.jalmerio.ui.users;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.view.ActionMode;

import com.jalmerio.Constants;
import com.jalmerio.R;
import com.jalmerio.Utility;
import com.jalmerio.serviio.configuration.model.RefdataType;
import com.jalmerio.serviio.configuration.model.ResourceType;
import com.jalmerio.serviio.configuration.model.UsersResource;
import com.jalmerio.ui.BaseArrayAdapter;
import com.jalmerio.ui.BaseFragment;
import com.jalmerio.ui.BaseListFragment;

import java.util.List;

public class UsersFragment extends BaseListFragment<UsersResource.User>
                            implements BaseFragment.RequiresData, BaseFragment.RequiresRefdata {

    @Override
    public Intent buildEditItemIntent(Context context, int currentIndex) {
        Intent intent = new Intent(context, EditUsersActivity.class);
        // Passes the list position as the "index" extra that identifies the user in the edit
        // screen.
        intent.putExtra("index", currentIndex);

        return intent;
    }

    @Override
    public BaseArrayAdapter<UsersResource.User> createAdapter(Context context) {
        // The adapter gets this fragment back from setFragment so it can refer to it.
        return new UsersArrayAdapter(context, buildAdapterData()).setFragment(this);
    }

    @Override
    public RefdataType[] getRequiredRefdata() {
        return new RefdataType[0];
    }

    @Override
    public ResourceType[] getRequiredData() {
        // Both resources are needed: users for the rows and the repository for the adapter's
        // no-media warnings.
        return new ResourceType[] { ResourceType.USERS, ResourceType.REPOSITORY };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // super.onCreateView runs first so mEmpty exists when its text is set.
        mEmpty.setText(R.string.view_users_empty);

        return view;
    }

    public UsersFragment() {
        // Set up in the constructor so the action-mode behaviour is ready before the list is
        // shown.
        mMultiChoiceModeListener = new BaseListFragment.BaseMultiChoiceModeListener(this) {
            @Override
            public boolean onActionItemClicked(ActionMode mode,
                                               MenuItem item) {
                // Get keys of checked items in reverse order for deletion (otherwise items might
                // get out of position)
                List<Integer> list = mAdapter.getCheckedItemsReversed();

                // Create the copy of the original resource in case of bulk-edits
                UsersResource resource = new UsersResource(mConfigClient.getResource(UsersResource.class));
                UsersResource.User user;
                try {
                    // A missing position means the cached list changed under the selection, so the
                    // mode is closed and the change reported.
                    user = resource.users.get(list.get(0));
                } catch (IndexOutOfBoundsException e) {
                    onUnderlyingDataChanged(e);
                    mode.finish();
                    return true;
                }
                String name = user.name;

                // Item 0 deletes the checked users, item 1 edits the first one
                if (item.getItemId() == Constants.CONTEXT_MENU_ITEM_ID_DELETE) {
                    if (Utility.isRequiredNetworkActiveWithErrorToast(getActivity())) {
                        String toast;
                        // One user is named in the toast by substituting "ITEM"; several are
                        // reported by count.
                        if (list.size() == 1) {
                            toast = getString(R.string.action_deleting_item).
                                    replace("ITEM", name);
                        } else {
                            toast = getString(R.string.action_deleting_multiple,
                                    list.size());
                        }
                        showToast(toast);
                        // Indices arrive in descending order, and unboxing to int picks
                        // remove-by-position. Removing 3 and then 1 from five users leaves the
                        // right three; removing 1 first would shift the old 3 down to 2 and delete
                        // the wrong user.
                        for (int index : list) {
                            try {
                                resource.users.remove(index);
                            } catch (IndexOutOfBoundsException e) {
                                onUnderlyingDataChanged(e);
                                mode.finish();
                                return true;
                            }
                        }

                        doPUTResponse(resource);
                    }
                } else if (item.getItemId() == Constants.CONTEXT_MENU_ITEM_ID_EDIT) {
                    Intent intent = new Intent(getActivity(),
                            EditUsersActivity.class);
                    intent.putExtra("index", list.get(0));
                    // Edits the user at list.get(0), the highest checked position; the result
                    // returns with REQUEST_CODE_EDIT_ACTIVITY.
                    startActivityForResult(intent, Constants.REQUEST_CODE_EDIT_ACTIVITY);
                }

                // Both actions close the action mode and report the click as handled.
                mode.finish();
                return true;
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return super.onCreateActionMode(mode, menu);
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Title and edit item follow the live checked count each time the menu is
                // prepared.
                int checkedCount = mAdapter.getCheckedCount();
                setTitle(mode, checkedCount);
                setupEditMenuItem(mEditItem, checkedCount);

                return true;
            }
        };
    }

    @Override
    public UsersResource.User[] buildAdapterData() {
        // Copies the cached users into an array in list order, so row positions match the list
        // indices used for editing and deleting.
        List<UsersResource.User> users = mConfigClient.getResource(UsersResource.class).users;
        UsersResource.User[] data = new UsersResource.User[users.size()];

        for (int i = 0; i < users.size(); i++) {
            data[i] = users.get(i);
        }
        return data;
    }
}

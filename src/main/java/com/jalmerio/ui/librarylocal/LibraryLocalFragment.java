/*
 * Shows the server's shared folders from the repository resource as a list and handles the
 * contextual action mode for the checked rows. Delete removes the checked entries from a
 * repository object built from the current one and passes that whole object to doPUTResponse; edit
 * opens EditLibraryLocalActivity with the folder's position as the "index" extra. Adapter
 * positions equal indices in sharedFolders because buildAdapterData copies the list in order, and
 * both actions depend on that.
 */
package com.jalmerio.ui.librarylocal;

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
import com.jalmerio.serviio.configuration.model.RepositoryResource;
import com.jalmerio.serviio.configuration.model.ResourceType;
import com.jalmerio.ui.BaseArrayAdapter;
import com.jalmerio.ui.BaseFragment;
import com.jalmerio.ui.BaseListFragment;

import java.io.Serializable;
import java.util.List;

public class LibraryLocalFragment extends BaseListFragment<RepositoryResource.SharedFolder> implements BaseFragment.RequiresData, BaseFragment.RequiresRefdata {

    public LibraryLocalFragment() {
        mMultiChoiceModeListener = new BaseMultiChoiceModeListener(this) {

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return super.onCreateActionMode(mode, menu);
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                // Removal below goes index by index, so these positions must come highest first;
                // removing index 2 before index 5 would shift the folder at 5 down to 4 and delete
                // the wrong one.
                List<Integer> checkedIds = mAdapter.getCheckedItemsReversed();
                RepositoryResource updatedRepository = new RepositoryResource(mConfigClient.getResource(RepositoryResource.class));

                String title;
                try {
                	 // Only the first checked folder's title is read, for the single-delete toast;
                	 // an out-of-range index means the list changed since the selection, so the
                	 // fragment is told and the mode closes without acting.
                	 title = updatedRepository.sharedFolders.get(checkedIds.get(0)).getDisplayTitle();
                } catch (IndexOutOfBoundsException e) {
                	onUnderlyingDataChanged(e);
                	mode.finish();
                	return true;
                }
			
                if (item.getItemId() == Constants.CONTEXT_MENU_ITEM_ID_DELETE) {
                    // When the network check fails nothing is removed or sent, and the mode still
                    // closes below.
                    if (Utility.isRequiredNetworkActiveWithErrorToast(getActivity())) {
                        // One item replaces the ITEM placeholder with its title; several items
                        // pass the count as a format argument.
                        String message = checkedIds.size() == 1 ? getString(R.string.action_deleting_item).replace("ITEM", title) : getString(R.string.action_deleting_multiple, checkedIds.size());
                        showToast(message);
                        for (int id : checkedIds) {
                        	try {
                        		updatedRepository.sharedFolders.remove(id);
                            } catch (IndexOutOfBoundsException e) {
                            	onUnderlyingDataChanged(e);
                            	mode.finish();
                            	return true;
                            }
                        }
                        // doPUTResponse gets the complete edited repository, not the removed
                        // folders alone.
                        doPUTResponse(updatedRepository);
                    }
                } else if (item.getItemId() == Constants.CONTEXT_MENU_ITEM_ID_EDIT) {
                    Intent intent = new Intent(getActivity(), EditLibraryLocalActivity.class);
                    // Edit acts on the first checked position only, even when several rows are
                    // checked.
                    intent.putExtra("index", (Serializable) checkedIds.get(0));
                    startActivityForResult(intent, Constants.REQUEST_CODE_EDIT_ACTIVITY);
                }
                // Closing the mode here covers both menu actions and the failed network check.
                mode.finish();
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                int count = mAdapter.getCheckedCount();
                setTitle(mode, count);
                // The edit item's state follows the number of checked rows.
                setupEditMenuItem(mEditItem, count);
                return true;
            }
        };
    }

    @Override
    public Intent buildEditItemIntent(Context context, int position) {
        Intent intent = new Intent(context, EditLibraryLocalActivity.class);
        intent.putExtra("index", position);
        return intent;
    }

    @Override
    public BaseArrayAdapter<RepositoryResource.SharedFolder> createAdapter(Context context) {
        return new LibraryLocalArrayAdapter(context, buildAdapterData()).setFragment(this);
    }

    @Override
    public ResourceType[] getRequiredData() {
        return new ResourceType[]{ResourceType.REPOSITORY};
    }

    @Override
    public RefdataType[] getRequiredRefdata() {
        // Access group names shown in the rows come from this refdata.
        return new RefdataType[]{RefdataType.PROFILES, RefdataType.ACCESS_GROUPS};
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        mEmpty.setText(R.string.view_library_local_empty);
        return view;
    }

    @Override
    public RepositoryResource.SharedFolder[] buildAdapterData() {
        // The array keeps the list's order so each position matches its sharedFolders index; an
        // empty list gives an empty array.
        List<RepositoryResource.SharedFolder> sharedFolderList = mConfigClient.getResource(RepositoryResource.class).sharedFolders;
        RepositoryResource.SharedFolder[] data = new RepositoryResource.SharedFolder[sharedFolderList.size()];
        for (int i = 0; i < sharedFolderList.size(); ++i) {
            data[i] = sharedFolderList.get(i);
        }
        return data;
    }
}

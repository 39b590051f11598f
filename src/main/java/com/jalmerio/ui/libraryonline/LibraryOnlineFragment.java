/*
 * Lists the server's online repositories and lets the user act on a multi-row selection through a
 * contextual action mode. Rows are built from the onlineRepositories list of the repository
 * resource held by mConfigClient, so a row position is also an index into that list.
 * Enable/disable and delete edit a new RepositoryResource built from that resource and send it
 * with doPUTResponse. onPrepareActionMode stores the single checked row's index in mFirstChecked,
 * and onActionItemClicked later reads that entry for toast titles, the enable state and sharing.
 * An index missing from the list is reported through onUnderlyingDataChanged and ends the action
 * mode.
 */
package com.jalmerio.ui.libraryonline;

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
import com.jalmerio.serviio.configuration.model.RepositoryResource.OnlineRepository;
import com.jalmerio.serviio.configuration.model.ResourceType;
import com.jalmerio.ui.BaseArrayAdapter;
import com.jalmerio.ui.BaseFragment;
import com.jalmerio.ui.BaseListFragment;
import com.jalmerio.ui.MainActivity;

import java.util.List;

public class LibraryOnlineFragment extends BaseListFragment<OnlineRepository> implements BaseFragment.RequiresData, BaseFragment.RequiresRefdata {
	@Override
	public BaseArrayAdapter<OnlineRepository> createAdapter(Context context) {
		return new LibraryOnlineArrayAdapter(context, buildAdapterData()).setFragment(this);
	}
	
	@Override
	public Intent buildEditItemIntent(Context context, int index) {
		// Only the position goes into the "index" extra, so it must match the order of
		// onlineRepositories.
		return new Intent(context, EditLibraryOnlineActivity.class).putExtra("index", index);
	}

	@Override
	public ResourceType[] getRequiredData() {
		return new ResourceType[] { ResourceType.REPOSITORY };
	}

	@Override
	public RefdataType[] getRequiredRefdata() {
		return new RefdataType[] { RefdataType.PROFILES, RefdataType.ACCESS_GROUPS,
				RefdataType.ONLINE_REPOSITORY_TYPES };
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, viewGroup, savedInstanceState);
		// mEmpty only exists once super.onCreateView has built the view, so this line must stay
		// after that call.
		mEmpty.setText(R.string.view_library_online_empty);
		
		return view;
	}
	
	@Override
    public OnlineRepository[] buildAdapterData() {
		// Copied into an array in list order, so adapter position i is onlineRepositories index i,
		// which the action handlers rely on.
		List<OnlineRepository> onlineRepositories = mConfigClient.getResource(RepositoryResource.class).onlineRepositories;
        final OnlineRepository[] data = new OnlineRepository[onlineRepositories.size()];
        for (int i = 0; i < onlineRepositories.size(); i++) {
            data[i] = onlineRepositories.get(i);
        }
        return data;
    }
	
	public LibraryOnlineFragment() {
		mMultiChoiceModeListener = new BaseMultiChoiceModeListener(this) {
			@Override
			public boolean onActionItemClicked(ActionMode mode, final MenuItem item) {
				// The removal loops below need these indices in descending order: with rows 1 and
				// 3 checked, removing 3 first leaves row 1 in place, while removing 1 first would
				// shift the old row 3 to index 2.
				final List<Integer> checkedItems = mAdapter.getCheckedItemsReversed();

				// All changes are made on this new resource, and this object is what doPUTResponse
				// sends.
				final RepositoryResource response = new RepositoryResource(mConfigClient.getResource(RepositoryResource.class));
				OnlineRepository source;
				try {
					// mFirstChecked is only updated while exactly one row is checked, so with
					// several rows it still holds the index from the last single selection.
					source = new OnlineRepository(response.onlineRepositories.get(mFirstChecked));
				} catch (IndexOutOfBoundsException e) {
					onUnderlyingDataChanged(e);
					mode.finish();
					return true;
				}
				final String title = source.getDisplayTitle();
				
				// 4: enable/disable
				if (item.getItemId() == Constants.CONTEXT_MENU_ITEM_ID_ENABLE) {
					if (Utility.isRequiredNetworkActiveWithErrorToast(getActivity())) {
						// The flipped state of this one entry is applied to every checked entry,
						// so a mixed selection becomes all enabled or all disabled.
						source.enabled = !source.enabled;
						
						String toastMessage;
						if (source.enabled) {
							toastMessage = checkedItems.size() == 1 ? getString(R.string.action_enabling_item).replace("ITEM", title) : getString(R.string.action_enabling_multiple, checkedItems.size());
						} else {
							toastMessage = checkedItems.size() == 1 ? getString(R.string.action_disabling_item).replace("ITEM", title) : getString(R.string.action_disabling_multiple, checkedItems.size());
						}
						showToast(toastMessage);

						for (int i : checkedItems) {
							try {
								// Each entry is replaced at the same index by a new
								// OnlineRepository built from it, keeping list order.
								OnlineRepository modifiedSource = new OnlineRepository(response.onlineRepositories.remove(i));
								modifiedSource.enabled = source.enabled;
								response.onlineRepositories.add(i, modifiedSource);
							} catch (IndexOutOfBoundsException e) {
								onUnderlyingDataChanged(e);
								mode.finish();
								return true;
							}
						}
						
						// Reached only if every checked index was found; any out-of-range index
						// returns above without sending anything.
						doPUTResponse(response);
					}
				// 0: delete
				} else if (item.getItemId() == Constants.CONTEXT_MENU_ITEM_ID_DELETE) {
					if (Utility.isRequiredNetworkActiveWithErrorToast(getActivity())) {
						final String toastMessage = checkedItems.size() == 1 ? getString(R.string.action_deleting_item).replace("ITEM", title) : getString(R.string.action_deleting_multiple, checkedItems.size());
						showToast(toastMessage);

						for (int i : checkedItems) {
							try {
								response.onlineRepositories.remove(i);
							} catch (IndexOutOfBoundsException e) {
								onUnderlyingDataChanged(e);
								mode.finish();
								return true;
							}
						}
						
						doPUTResponse(response);
					}
				// 3: refresh
				} else if (item.getItemId() == Constants.CONTEXT_MENU_ITEM_ID_REFRESH) {
					((MainActivity) getActivity()).doRefreshResource(checkedItems);
				// 1: edit
				} else if (item.getItemId() == Constants.CONTEXT_MENU_ITEM_ID_EDIT) {
					final Intent intent = new Intent(getActivity(), EditLibraryOnlineActivity.class);
					// Edit opens the first index returned by getCheckedItemsReversed.
					intent.putExtra("index", checkedItems.get(0));
					startActivityForResult(intent, Constants.REQUEST_CODE_EDIT_ACTIVITY);
				// 5: share
				} else if (item.getItemId() == Constants.CONTEXT_MENU_ITEM_ID_SHARE) {
					final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
					intent.setType("text/plain");
					
					// With several rows checked the intent carries only its text/plain type, with
					// no subject or text.
					if (checkedItems.size() == 1) {
						intent.putExtra(Intent.EXTRA_SUBJECT, source.repositoryName);
						final StringBuilder sb = new StringBuilder();
						sb.append(source.repositoryName + " for Serviio\n\n");
						sb.append(source.buildServiioLink() + "\n\n");
						sb.append("Shared using JalmeRio");
						intent.putExtra(android.content.Intent.EXTRA_TEXT, sb.toString());
					}
					
					startActivity(Intent.createChooser(intent, getResources().getString(R.string.abc_shareactionprovider_share_with)));
				}

				// Every action ends here by closing the action mode and reporting the click as
				// handled.
				mode.finish();
				return true;
			}

			@Override
			public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
				// Refresh and enable/disable are only offered when the server passes the "0.6.1"
				// compatibility check.
				if (mConfigClient.isServerCompatible("0.6.1")) {
					menu.add(Menu.NONE, Constants.CONTEXT_MENU_ITEM_ID_REFRESH, Menu.NONE, R.string.refresh).setIcon(R.drawable.ic_action_mode_refresh).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
				}
				if (mConfigClient.isServerCompatible("0.6.1")) {
					// The title is left null here; onPrepareActionMode sets it from the selected
					// entry's enabled flag.
					mEnableItem = menu.add(Menu.NONE, Constants.CONTEXT_MENU_ITEM_ID_ENABLE, Menu.NONE, null);
					mEnableItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
				}
				menu.add(Menu.NONE, Constants.CONTEXT_MENU_ITEM_ID_SHARE, Menu.NONE, R.string.abc_shareactionprovider_share_with);
				
				return super.onCreateActionMode(actionMode, menu);
			}
			
			@Override
		    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				int numChecked = mAdapter.getCheckedCount();
				mode.setTitle(mShowFullActionModeTitle ? getResources().getString(R.string.title_items_selected, numChecked) : Integer.toString(numChecked));

				if (numChecked == 1) {
					// Counts the unchecked entries before the first checked one, giving its index:
					// for [false, false, true] mFirstChecked ends at 2.
					mFirstChecked = 0;
					for (boolean b : mAdapter.getChecked()) {
						if (b) {
							break;
						}
						mFirstChecked++;
					}
				
					OnlineRepository source;
					try {
						source = mConfigClient.getResource(RepositoryResource.class).onlineRepositories.get(mFirstChecked);
					} catch (IndexOutOfBoundsException e) {
						onUnderlyingDataChanged(e);	
						mode.finish();
						return true;
					}
					setupEnableMenuItem(mEnableItem, source.enabled);
				}
				setupEditMenuItem(mEditItem, numChecked);
		        return true;
		    }
		};
	}
}

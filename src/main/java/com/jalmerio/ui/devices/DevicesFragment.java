/*
 * Lists the renderers from the server status resource, optionally leaving out those named
 * "Unrecognized device" when a shared preference is set. Selected rows can be enabled, disabled,
 * deleted or edited through a contextual action mode. buildAdapterData builds the visible array
 * together with sRenderersMap, which maps each visible position to its index in the full renderer
 * list. Every action translates positions with getOriginalIndex before touching
 * resource.renderers. Changes are made on a new StatusResource built from the cached one and sent
 * with doPUTResponse. An IndexOutOfBoundsException during lookup is handled as a change in the
 * underlying data: it is reported and the action mode ends.
 */
package com.jalmerio.ui.devices;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.view.ActionMode;

import com.jalmerio.App;
import com.jalmerio.Constants;
import com.jalmerio.R;
import com.jalmerio.SharedPrefKeys;
import com.jalmerio.Utility;
import com.jalmerio.serviio.configuration.model.RefdataType;
import com.jalmerio.serviio.configuration.model.ResourceType;
import com.jalmerio.serviio.configuration.model.StatusResource;
import com.jalmerio.ui.BaseArrayAdapter;
import com.jalmerio.ui.BaseFragment;
import com.jalmerio.ui.BaseListFragment;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.bidimap.AbstractDualBidiMap;

public class DevicesFragment extends BaseListFragment<StatusResource.Renderer> implements BaseFragment.RequiresData, BaseFragment.RequiresRefdata {
	public static final String UNKNOWN_DEVICE_STRING = "Unrecognized device";
	
	/**
	 * Shared by all instances and replaced on each buildAdapterData call. With hiding on and
	 * renderers [A, "Unrecognized device", B], it becomes {0, 2}. Its values increase with
	 * position.
	 */
	public static int[] sRenderersMap;

	public DevicesFragment() {
		setHasOptionsMenu(true);

		mMultiChoiceModeListener = new BaseMultiChoiceModeListener(this) {
			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {
				// The enable/disable action is added only for servers compatible with "1.0".
				if(mConfigClient.isServerCompatible("1.0")) {
					mEnableItem = menu.add(Menu.NONE, Constants.CONTEXT_MENU_ITEM_ID_ENABLE, Menu.NONE, null);
					mEnableItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
				}
				return super.onCreateActionMode(mode, menu);
			}

			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
				int checked = mAdapter.getCheckedCount();

				setTitle(mode, checked);

				// With exactly one row checked, mFirstChecked counts the unchecked flags before
				// the first checked one. Flags [false, false, true] give 2.
				if(checked == 1) {
					// check first selected
					mFirstChecked = 0;
					for(boolean b : mAdapter.getChecked()) {
						if(b)
							break;
						mFirstChecked++;
					}
					
					StatusResource.Renderer item;
					try {
						// The lookup uses the cached status list. If that list has shrunk since
						// the adapter was built, the mapped index is out of range.
						item = mConfigClient.getResource(StatusResource.class).renderers.get(getOriginalIndex(mFirstChecked));						
					} catch(IndexOutOfBoundsException e) {
						onUnderlyingDataChanged(e);
						mode.finish();
						return true;
					}

					setupEnableMenuItem(mEnableItem, item.enabled);
				}

				setupEditMenuItem(mEditItem, checked);

				return true;
			}

			@Override
			public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
				// The positions arrive in descending order, and because sRenderersMap increases
				// with position, the original indices also descend. Removing from the end first
				// keeps the remaining indices valid: original indices 3 and 1 are removed in that
				// order.
				List<Integer> checked = mAdapter.getCheckedItemsReversed();
				StatusResource resource = new StatusResource(mConfigClient.getResource(StatusResource.class));
				
				StatusResource.Renderer firstSelected;
				try {
					firstSelected = new StatusResource.Renderer(resource.renderers.get(getOriginalIndex(mFirstChecked)));
				} catch(IndexOutOfBoundsException e) {
					onUnderlyingDataChanged(e);
					mode.finish();
					return true;
				}
				
				// firstSelected gives the name for single-item toasts and the toggled state for
				// the enable action.
				String firstSelectedName = firstSelected.getDisplayTitle();

				if(item.getItemId() == Constants.CONTEXT_MENU_ITEM_ID_ENABLE) {
					if(Utility.isRequiredNetworkActiveWithErrorToast(getActivity())) {					
						// Every checked renderer gets the same toggled state, so a mixed selection
						// ends up all enabled or all disabled.
						firstSelected.enabled = !firstSelected.enabled;

						String message = firstSelected.enabled ? 
								(checked.size() == 1 ? getString(R.string.action_enabling_item).replace("ITEM", firstSelectedName) : getString(R.string.action_enabling_multiple, checked.size()))
								: (checked.size() == 1 ? getString(R.string.action_disabling_item).replace("ITEM", firstSelectedName) : getString(R.string.action_disabling_multiple, checked.size()));
						showToast(message);
								
						for(int pos : checked) {
							int originalIndex = getOriginalIndex(pos);
							try {
								// Each renderer is replaced with an edited copy at the same index,
								// which keeps the list order unchanged for the PUT.
								StatusResource.Renderer edited = new StatusResource.Renderer(resource.renderers.remove(originalIndex));
								edited.enabled = firstSelected.enabled;
								resource.renderers.add(originalIndex, edited);
							} catch(IndexOutOfBoundsException e) {			
								onUnderlyingDataChanged(e);
								mode.finish();
								return true;
							}
						}
					
						doPUTResponse(resource);
					}
				} else if(item.getItemId() == Constants.CONTEXT_MENU_ITEM_ID_DELETE) {
					if(Utility.isRequiredNetworkActiveWithErrorToast(getActivity())) {
						String message = (checked.size() == 1 ? 
										getString(R.string.action_deleting_item).replace("ITEM", firstSelectedName) : getString(R.string.action_deleting_multiple, checked.size()));
						showToast(message);
						for(int pos : checked) {
							try {
								resource.renderers.remove(getOriginalIndex(pos));
							} catch(IndexOutOfBoundsException e) {
								onUnderlyingDataChanged(e);
								mode.finish();
								return true;
							}
						}
						
						doPUTResponse(resource);
					}
				} else if(item.getItemId() == Constants.CONTEXT_MENU_ITEM_ID_EDIT) {
					Intent intent = new Intent(getActivity(), EditDevicesActivity.class);
					// Edit passes the original index of the first checked row, not its visible
					// position.
					intent.putExtra("index", getOriginalIndex(checked.get(0)));
					startActivityForResult(intent, Constants.REQUEST_CODE_EDIT_ACTIVITY);
				}
				mode.finish();
				return true;
			}
		};
	}

	@Override
	public Intent buildEditItemIntent(Context context, int index) {
		Intent intent = new Intent(context, EditDevicesActivity.class);
		intent.putExtra("index", getOriginalIndex(index));
		return intent;
	}

	@Override
	public int getOriginalIndex(int position) {
		return sRenderersMap[position];
	}
	
	@Override
	public StatusResource.Renderer[] buildAdapterData() {
		StatusResource resource = mConfigClient.getResource(StatusResource.class);
		List<StatusResource.Renderer> values = resource.renderers;
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(App.getInstance());
		Boolean hideGenericRenderers = sharedPref.getBoolean(SharedPrefKeys.HIDE_UNKNOWN_DEVICES, false);		
		
		// A first pass counts the visible renderers so that both arrays can be sized exactly.
		int num = 0;
		for(int i = 0; i < values.size(); i++) 
			if(!(hideGenericRenderers && values.get(i).name.equals(UNKNOWN_DEVICE_STRING)))
				num++;
		StatusResource.Renderer[] data = new StatusResource.Renderer[num];	
		sRenderersMap = new int[num];
		
		AbstractDualBidiMap<String, String> profiles = mConfigClient.getResource(RefdataType.PROFILES);
		
		for(int k = 0, i = 0; i < values.size(); i++) {
			if(!(hideGenericRenderers && values.get(i).name.equals(UNKNOWN_DEVICE_STRING))){
				sRenderersMap[k] = i;
				data[k] = values.get(i);
				// Java evaluates the left-hand data[k] before the right-hand k++, so both sides
				// refer to the same element and k advances only afterwards. The profile name is
				// written into the cached renderer object itself.
				data[k].profileName = profiles.get(data[k++].profileId);
			}
		}
		
		return data;
	}

	@Override
	public ResourceType[] getRequiredData() {
		return new ResourceType[] { ResourceType.STATUS };
	}

	@Override
	public RefdataType[] getRequiredRefdata() {
		return new RefdataType[] { RefdataType.ACCESS_GROUPS };
	}

	@Override
	public BaseArrayAdapter<StatusResource.Renderer> createAdapter(Context context) {
		// Building the adapter also rebuilds sRenderersMap to match the new rows.
		return new DevicesArrayAdapter(context, buildAdapterData()).setFragment(this);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.devices, menu);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// This resource flag decides whether list padding is removed, and it is read before the
		// base view is created.
		mRemoveListPadding = getResources().getBoolean(R.bool.hybrid_status_view);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == R.id.menu_item_delete_unknown_devices) {
			if(Utility.isRequiredNetworkActiveWithErrorToast(getActivity())) {
				StatusResource resource = new StatusResource(mConfigClient.getResource(StatusResource.class));
			
				ArrayList<StatusResource.Renderer> toLeave = new ArrayList<>();
				int removed = 0;
				for(StatusResource.Renderer r : resource.renderers) {
					// This pass scans the full renderer list, whatever the hide preference is, and
					// counts each match it drops.
					if(!UNKNOWN_DEVICE_STRING.equals(r.name))
						toLeave.add(r);
					else
						removed++;
				}
				// When no device matches, only a toast is shown and no PUT is sent.
				if(removed == 0)
					showToast(getString(R.string.no_unknown_devices_to_delete));
				else {
					resource.renderers = toLeave;
					showToast(getString(R.string.action_deleting_multiple, removed));
					doPUTResponse(resource);				
				}
			}				
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}

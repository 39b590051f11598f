/*
 * Renders one list row per server renderer: title, IP address, profile name, a colored status icon
 * and an optional access label. Rows are recycled through a ViewHolder kept in the view's tag.
 * bindView sets the state of each view on every bind, so a reused row does not keep values from an
 * earlier renderer. Access-group and user names come from refdata maps fetched once in the
 * constructor and looked up by id.
 */
package com.jalmerio.ui.devices;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalmerio.R;
import com.jalmerio.serviio.configuration.model.RefdataType;
import com.jalmerio.serviio.configuration.model.StatusResource;
import com.jalmerio.ui.BaseArrayAdapter;

import org.apache.commons.collections4.bidimap.DualLinkedHashBidiMap;

public class DevicesArrayAdapter extends BaseArrayAdapter<StatusResource.Renderer> {
	private DualLinkedHashBidiMap<String, String> mAccessGroups;
	private DualLinkedHashBidiMap<String, String> mUsers;

	public DevicesArrayAdapter(Context context, StatusResource.Renderer[] items) {
		super(context, R.layout.row_layout_devices, items);
		
		// Both maps are keyed by id and return the name to display. They are read once, so refdata
		// changes are not seen until a new adapter is built.
		mAccessGroups = mApp.getConfigClient().getResource(RefdataType.ACCESS_GROUPS);
		mUsers = mApp.getConfigClient().getResource(RefdataType.USERS);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder holder;

		// Only a freshly inflated row gets a new holder; a recycled row reuses the holder stored
		// in its tag.
		if (v == null) {
			v = mLayoutInflator.inflate(mViewResourceId, parent, false);
			holder = new ViewHolder(v);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		bindView(v, holder, position);

		return v;
	}

	private void bindView(View v, ViewHolder holder, int position) {
		StatusResource.Renderer renderer = getItem(position);
		updateBackground(v, position);
		
		holder.textViewIp.setText(renderer.ipAddress);
		holder.textViewProfile.setText(renderer.profileName);
		// The friendly name is preferred; the device name is shown when it is null or empty (the
		// editor saves an empty friendly name).
		holder.textViewTitle.setText(!TextUtils.isEmpty(renderer.friendlyName) ? renderer.friendlyName : renderer.name);
		// "INACTIVE" shows red and "ACTIVE" shows green. Every other status string shows orange.
		switch(renderer.status) {
			case "INACTIVE":
				holder.imageViewStatus.setImageResource(R.drawable.icon_red);
				break;
			case "ACTIVE":
				holder.imageViewStatus.setImageResource(R.drawable.icon_green);
				break;
			default:
				holder.imageViewStatus.setImageResource(R.drawable.icon_orange);
		}
		
		// Group "1" gets no group label. When access groups are supported and the group is not
		// "1", the group name is shown. Otherwise a non-empty userId shows the user name. For
		// example, group "1" with userId "7" shows user 7's name.
		if(mAccessGroupsSupported && !renderer.accessGroupId.equals("1")) {
			String accessName = mAccessGroups.get(renderer.accessGroupId);
			holder.textViewAccessName.setText(accessName);
			holder.textViewAccessName.setVisibility(View.VISIBLE);			
		}
		else if(!TextUtils.isEmpty(renderer.userId)) {
			String accessName = mUsers.get(renderer.userId);
			holder.textViewAccessName.setText(accessName);
			holder.textViewAccessName.setVisibility(View.VISIBLE);
		} else {
			// Hiding is needed in this branch because a recycled row may still be visible from a
			// renderer that had a label.
			holder.textViewAccessName.setVisibility(View.GONE);
		}
	}

	public static class ViewHolder {
		@BindView(R.id.textViewTitle) public TextView textViewTitle;
		@BindView(R.id.textViewIp) public TextView textViewIp;
		@BindView(R.id.textViewProfile) public TextView textViewProfile;
		@BindView(R.id.imageViewStatus) public ImageView imageViewStatus;
		@BindView(R.id.textViewAccessName) public TextView textViewAccessName;

		public ViewHolder(View view) {
			ButterKnife.bind(this, view);
		}
	}

	@Override
	public boolean isItemEnabledServerSide(int position) {
		// Uses the renderer's own enabled flag at that adapter position.
		return mValues[position].enabled;
	}
}

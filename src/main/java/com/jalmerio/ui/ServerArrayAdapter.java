/*
 * Adapts a list of servers to list rows that show the title, an optional subtitle, the server
 * version and a Wi-Fi icon for servers that require Wi-Fi. getCount and getView both read mValues,
 * so refil can swap in a new list and notify the list to redraw.
 */
package com.jalmerio.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalmerio.R;
import com.jalmerio.serviio.Server;

import java.util.List;

public class ServerArrayAdapter extends ArrayAdapter<Server> {

	private Context mContext;
	private boolean mHideIcons = false;
	private List<Server> mValues;

	public ServerArrayAdapter(Context context, List<Server> serverList) {
		super(context, R.layout.row_layout_serviio_servers, serverList);
		mContext = context;
		mValues = serverList;
	}

	public ServerArrayAdapter(Context context, List<Server> serverList, boolean hideIcons) {
		super(context, R.layout.row_layout_serviio_servers, serverList);
		mContext = context;
		mValues = serverList;
		mHideIcons = hideIcons;
	}

	@Override
	public int getCount() {
		return mValues.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is; every field is rewritten below, so nothing from its
		// previous server stays visible.
		if (convertView == null) {
			// new view needs to be created
			LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.row_layout_serviio_servers, parent, false);
		}
		// extract views to fill
		TextView textViewName = (TextView)convertView.findViewById(R.id.textViewTitle);
		TextView textViewAddress = (TextView)convertView.findViewById(R.id.textViewSubtitle);
		TextView textViewVersion = (TextView)convertView.findViewById(R.id.textViewServerVersion);
		ImageView imageViewWifi = (ImageView)convertView.findViewById(R.id.imageViewWifi);
		// get the desired server
		Server s = mValues.get(position);
		// The row's tag holds its Server, so click handlers can read the server from the view.
		convertView.setTag(s);
		// fill and display view
		textViewName.setText(s.getTitle());
		String address = s.getSubtitle();
		// A non-null subtitle must set VISIBLE again, because a recycled row may have hidden its
		// address line.
		if (address == null) {
			textViewAddress.setVisibility(View.GONE);
		} else {
			textViewAddress.setVisibility(View.VISIBLE);
			textViewAddress.setText(address);
		}
		textViewVersion.setText(s.version);
		if (s.requiresWifi) {
			imageViewWifi.setVisibility(View.VISIBLE);
		} else {
			imageViewWifi.setVisibility(View.GONE);
		}
		return convertView;
	}

	public void refil(List<Server> servers) {
		mValues = servers;
		notifyDataSetChanged();
	}
}

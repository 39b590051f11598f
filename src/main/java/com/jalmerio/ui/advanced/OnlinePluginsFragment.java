/*
 * Shows the server's online plugins as a read-only list of rows, each with a name and a version.
 * onCreateView builds the list with an empty view for when there are no plugins. The list is
 * filled from mResource either in onActivityCreated, if the resource is already present, or in
 * onDataLoaded once the config client has fetched it. canEdit returns false and retrieveValues
 * returns null, so nothing is sent back.
 */
package com.jalmerio.ui.advanced;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalmerio.App;
import com.jalmerio.R;
import com.jalmerio.serviio.configuration.ConfigClient;
import com.jalmerio.serviio.configuration.model.OnlinePluginsResource;
import com.jalmerio.serviio.configuration.model.OnlinePluginsResource.OnlinePlugin;
import com.jalmerio.serviio.configuration.model.RefdataType;
import com.jalmerio.serviio.configuration.model.Resource;
import com.jalmerio.serviio.configuration.model.ResourceType;

import java.util.List;

public class OnlinePluginsFragment extends ServerSettingsSimpleFragment<OnlinePluginsResource> {

    /**
     * Set in onCreateView; showPlugins relies on it being set already.
     */
    private ListView mList;

    private void showPlugins() {
        // A new adapter is built on each call, directly over the resource's plugin list.
        OnlinePluginsArrayAdapter adapter = new OnlinePluginsArrayAdapter(getActivity(), mResource.plugins);
        mList.setAdapter(adapter);
    }

    @Override
    public ResourceType getRequiredResource() {
        return ResourceType.ONLINE_PLUGINS;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Fills the list only when the data was present before this point; otherwise onDataLoaded
        // fills it.
        if (mResource != null) {
            showPlugins();
        }
    }

    @Override
    public boolean canEdit() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, "Online Plugins");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_online_plugins, container, false);
        mList = (ListView) fragmentView.findViewById(android.R.id.list);
        mList.setEmptyView(fragmentView.findViewById(android.R.id.empty));

        return fragmentView;
    }

    @Override
    public void onDataLoaded() {
        ConfigClient configClient = App.getInstance().getConfigClient();

        // Replaces mResource with the client's copy before showing it.
        mResource = configClient.getResource(OnlinePluginsResource.class);
        showPlugins();
    }

    @Override
    public Resource retrieveValues() {
        return null;
    }

    @Override
    public RefdataType[] getRequiredRefdata() {
        // No refdata is needed, so the array is empty.
        return new RefdataType[]{};
    }

    /**
     * Binds each plugin to one row, showing its name and its version number.
     */
    public static class OnlinePluginsArrayAdapter extends ArrayAdapter<OnlinePlugin> {

        private static final int mViewResourceId = R.layout.row_layout_online_plugin;
        private Context mContext;
        private List<OnlinePlugin> mValues;

        public OnlinePluginsArrayAdapter(Context context, List<OnlinePlugin> values) {
            super(context, R.layout.row_layout_online_plugin, values);
            mContext = context;
            mValues = values;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            View row = null;
            // A recycled row is reused, and a new row is inflated only when there is none to
            // reuse.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(mViewResourceId, parent, false);
            } else {
                row = convertView;
            }

            TextView textViewTitle = (TextView) row.findViewById(R.id.textViewTitle);
            TextView textViewVersion = (TextView) row.findViewById(R.id.textViewVersion);

            textViewTitle.setText(mValues.get(position).name);
            // The int version is converted to a String first, because setText(int) would treat the
            // number as a string resource id.
            textViewVersion.setText(Integer.toString(mValues.get(position).version));

            return row;
        }
    }
}

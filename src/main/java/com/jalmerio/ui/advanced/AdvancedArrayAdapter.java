/*
 * Shows one row per advanced-settings entry, with its title and description. getView inflates a
 * fresh row for each position, fills both texts from the item's string resource ids, and greys out
 * entries that are not enabled. isItemEnabledServerSide gives that same enabled flag to the base
 * adapter.
 */
package com.jalmerio.ui.advanced;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalmerio.R;
import com.jalmerio.ui.BaseArrayAdapter;

public class AdvancedArrayAdapter extends BaseArrayAdapter<AdvancedFragment.AdvancedItem> {

    public AdvancedArrayAdapter(Context context, AdvancedFragment.AdvancedItem[] data) {
        super(context, R.layout.row_layout_advanced, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call, so a disabled state set for one position never
        // carries over to another row, and nothing needs to re-enable the views.
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(mViewResourceId, parent, false);

        TextView textViewTitle = (TextView) itemView.findViewById(R.id.textViewTitle);
        TextView textViewDescription = (TextView) itemView.findViewById(R.id.textViewDescription);

        AdvancedFragment.AdvancedItem advancedItem = mValues[position];
        textViewTitle.setText(advancedItem.name);
        textViewDescription.setText(advancedItem.description);
        // Disabled entries are the placeholder items that have no target screen; see
        // AdvancedFragment.AdvancedItem.
        if (!advancedItem.isEnabled()) {
            textViewTitle.setEnabled(false);
            textViewDescription.setEnabled(false);
        }

        return itemView;
    }

    @Override
    public boolean isItemEnabledServerSide(int position) {
        // Uses the same flag that getView used to grey the row, so a greyed row and a row the base
        // adapter treats as disabled always match.
        return mValues[position].isEnabled();
    }
}

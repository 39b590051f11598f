/*
 * List adapter that shows each user's name, the rating limit and a warning icon for users with no
 * assigned media. It keeps a RepositoryResource, read at construction and reread on each refill,
 * to decide the icon. getView reuses row views through a tagged ViewHolder and delegates filling
 * to bindView.
 */
package com.jalmerio.ui.users;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalmerio.R;
import com.jalmerio.serviio.configuration.model.RepositoryResource;
import com.jalmerio.serviio.configuration.model.UsersResource;
import com.jalmerio.ui.BaseArrayAdapter;

public class UsersArrayAdapter extends BaseArrayAdapter<UsersResource.User> {
    /**
     * Repository snapshot used to check media assignment per user; refill replaces it so the icons
     * follow the current data.
     */
    public RepositoryResource mRepository;

    /**
     * Caches a row's child views so recycled rows skip repeated lookups; it is stored as the row
     * view's tag.
     */
    public static class ViewHolder {

        @BindView(R.id.textViewTitle)
        public TextView textViewTitle;

        @BindView(R.id.textViewMaxAllowedMPAARating)
        public TextView textViewMaxAllowedMPAARating;

        @BindView(R.id.imageViewWarning)
        public ImageView imageViewWarningNoMedia;


        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    public UsersArrayAdapter(Context context, UsersResource.User[] values) {
        super(context, R.layout.row_layout_user, values);
        // bindView calls userHasMediaAssigned on this field with no null check, so rows need it
        // loaded.
        mRepository = mApp.getConfigClient().getResource(RepositoryResource.class);
    }

    @Override
    public boolean isItemEnabledServerSide(int position) {
        // Every user row is reported as enabled on the server side.
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder holder;

        // Only newly inflated rows get a holder; a recycled convertView already carries the holder
        // from its own inflation.
        if (v == null) {
            v = mLayoutInflator.inflate(mViewResourceId, parent, false);
            holder = new ViewHolder(v);
            v.setTag(holder);
        }

        bindView(v, (ViewHolder) v.getTag(), position);
        return v;
    }

    private void bindView(View convertView, ViewHolder holder, int position) {
        UsersResource.User item = getItem(position);

        updateBackground(convertView, position);
        holder.textViewTitle.setText(item.name);

        // A null or empty rating shows the "unrestricted" string in place of a blank field.
        if (TextUtils.isEmpty(item.maxAllowedMPAARating)) {
            holder.textViewMaxAllowedMPAARating.setText(R.string.settings_ratings_unrestricted);
        } else {
            holder.textViewMaxAllowedMPAARating.setText(item.maxAllowedMPAARating);
        }

        // The warning icon shows for users without media and is hidden for users who have some.
        holder.imageViewWarningNoMedia.setVisibility(
                mRepository.userHasMediaAssigned(item.id) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void refill(UsersResource.User[] values) {
        // Reloaded before super.refill, so rows redrawn with the new values use the matching
        // repository data.
        mRepository = mApp.getConfigClient().getResource(RepositoryResource.class);
        super.refill(values);
    }
}

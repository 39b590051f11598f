/*
 * Fills the list rows for online repositories with a title, content URL, type and media icons, a
 * refresh button, and the access groups or users of each entry. The constructor reads the server
 * compatibility, the refresh button resource flag, and the group and user reference maps once.
 * getView reuses rows through a ViewHolder stored in each row's tag, then bindView fills every
 * view again, because reused rows keep their old state. refill reloads only the user map before
 * handing the new items to the base adapter.
 */
package com.jalmerio.ui.libraryonline;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.text.TextBuilderUtils;

import com.jalmerio.R;
import com.jalmerio.serviio.configuration.model.RefdataType;
import com.jalmerio.serviio.configuration.model.RepositoryResource;
import com.jalmerio.ui.BaseArrayAdapter;
import com.jalmerio.ui.MainActivity;

import org.apache.commons.collections4.bidimap.DualLinkedHashBidiMap;

public class LibraryOnlineArrayAdapter extends BaseArrayAdapter<RepositoryResource.OnlineRepository> {
	private DualLinkedHashBidiMap<String, String> mAccessGroups;
	private	DualLinkedHashBidiMap<String, String> mUsers;
	private boolean mOnlineSourceRefreshSupported = false;
	private boolean mShowOnlineSourceRefreshButton = false;

    /**
     * The clicked icon's tag holds the row position set in bindView. The cast requires mContext to
     * be a MainActivity.
     */
    private View.OnClickListener mOnlineSourceRefreshClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			((MainActivity)mContext).doRefreshResource((int)v.getTag());
		}  	
    };

    public LibraryOnlineArrayAdapter(Context context, RepositoryResource.OnlineRepository[] resource) {
		super(context, R.layout.row_layout_online_sources, resource);
        mOnlineSourceRefreshSupported = mApp.getConfigClient().isServerCompatible("0.6.1");
        mShowOnlineSourceRefreshButton = context.getResources().getBoolean(R.bool.show_online_source_refresh_button);
        mAccessGroups = mApp.getConfigClient().getResource(RefdataType.ACCESS_GROUPS);
        mUsers = mApp.getConfigClient().getResource(RefdataType.USERS);
    }

	/**
	 * The annotated fields are bound by ButterKnife.bind to the views of one row.
	 */
	public static class ViewHolder {
	    @BindView(R.id.textViewTitle) public TextView textViewTitle;
	    @BindView(R.id.textViewSubtitle) public TextView textViewSubtitle;
	    @BindView(R.id.imageViewRefreshIcon) public ImageView imageViewRefreshIcon;
	    @BindView(R.id.imageViewMediaTypeIcon) public ImageView imageViewMediaType;
	    @BindView(R.id.imageViewTypeIcon) public ImageView imageViewType;
	    @BindView(R.id.textViewAccessGroups) public TextView textViewAccessGroups;
	    
	    public ViewHolder(View view) {
	        ButterKnife.bind(this, view);
	    }
	}

    private void bindView(View convertView, LibraryOnlineArrayAdapter.ViewHolder viewHolder, int position) {
		RepositoryResource.OnlineRepository onlineSource = getItem(position);
		
		this.updateBackground(convertView, position);
		
		viewHolder.textViewTitle.setText(onlineSource.getDisplayTitle());
		viewHolder.textViewSubtitle.setText(onlineSource.contentUrl);
		if (onlineSource.repositoryName == null || onlineSource.repositoryName.trim().equals("")) {
			viewHolder.textViewSubtitle.setVisibility(View.GONE);
		}
		else {
			viewHolder.textViewSubtitle.setVisibility(View.VISIBLE);
		}
		// Unknown repository types fall back to the feed icon.
		switch (onlineSource.repositoryType) {
		case "WEB_RESOURCE":
	    	viewHolder.imageViewType.setImageResource(R.drawable.icon_web_resource);
	    	break;
		case "LIVE_STREAM":
	    	viewHolder.imageViewType.setImageResource(R.drawable.icon_live_stream);
	    	break;
		case "FEED":
	    	viewHolder.imageViewType.setImageResource(R.drawable.icon_feed);
	    	break;
		default:
	    	viewHolder.imageViewType.setImageResource(R.drawable.icon_feed);
		}
		// This switch has no default, so for any other fileType the icon keeps whatever the view
		// last showed.
		switch (onlineSource.fileType) {
		case "AUDIO":
	    	viewHolder.imageViewMediaType.setImageResource(R.drawable.icon_audio_enabled);
	    	break;
		case "IMAGE":
	    	viewHolder.imageViewMediaType.setImageResource(R.drawable.icon_image_enabled);
	    	break;
		case "VIDEO":
	    	viewHolder.imageViewMediaType.setImageResource(R.drawable.icon_video_enabled);
	    	break;
		}
		
		if (!mOnlineSourceRefreshSupported)
			viewHolder.imageViewRefreshIcon.setVisibility(View.GONE);
		else {
			viewHolder.imageViewRefreshIcon.setVisibility(mShowOnlineSourceRefreshButton ? View.VISIBLE : View.GONE);
			// The position tag is reset on every bind because a reused row may have held another
			// position.
			viewHolder.imageViewRefreshIcon.setTag(position);
			viewHolder.imageViewRefreshIcon.setOnClickListener(mOnlineSourceRefreshClickListener);
			viewHolder.imageViewRefreshIcon.setClickable(true);
		}

        // Shown only when groups are supported and the entry has more than one group. Group "1" is
        // left out of the text. Each name is added to a string starting with "+" and followed by
        // ", ", and the substring drops the final two characters, that trailing separator.
        if (mAccessGroupsSupported && onlineSource.accessGroupIds.size() > 1) {
    		String stringValue = "+";
            for (String accessGroup : onlineSource.accessGroupIds) {
            	if (!accessGroup.equals("1"))
        			stringValue = TextBuilderUtils.appendStrings(TextBuilderUtils.newBuilderWith(stringValue), mAccessGroups.get(accessGroup), ", ");
            }
            
            viewHolder.textViewAccessGroups.setText(stringValue.substring(0, stringValue.length() - 2));
            viewHolder.textViewAccessGroups.setVisibility(View.VISIBLE);
        }
        else if (onlineSource.userIds.size() > 0) {
    		String stringValue = "+";
            for (String user : onlineSource.userIds) {
    			stringValue = TextBuilderUtils.appendStrings(TextBuilderUtils.newBuilderWith(stringValue), mUsers.get(user), ", ");
            }
            
            viewHolder.textViewAccessGroups.setText(stringValue.substring(0, stringValue.length() - 2));
            viewHolder.textViewAccessGroups.setVisibility(View.VISIBLE);
        }
        else {
            viewHolder.textViewAccessGroups.setVisibility(View.GONE);
        }
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		// The layout is inflated and the ViewHolder bound only for a new row. Reused rows keep
		// their holder in the tag.
		if (rowView == null) {
			rowView = mLayoutInflator.inflate(mViewResourceId, parent, false);
			LibraryOnlineArrayAdapter.ViewHolder viewHolder = new LibraryOnlineArrayAdapter.ViewHolder(rowView);
			rowView.setTag(viewHolder);
		}
		
        LibraryOnlineArrayAdapter.ViewHolder holder = (LibraryOnlineArrayAdapter.ViewHolder) rowView.getTag();
        
		bindView(rowView, holder, position);

		return rowView;
	}
	
    @Override
    public boolean isItemEnabledServerSide(int position) {
		return getItem(position).enabled;
    }
    
	@Override
    public void refill(RepositoryResource.OnlineRepository[] resource) {
        // Only the user map is reloaded. The access group map stays as read in the constructor.
        mUsers = mApp.getConfigClient().getResource(RefdataType.USERS);
    	super.refill(resource);
    }

}

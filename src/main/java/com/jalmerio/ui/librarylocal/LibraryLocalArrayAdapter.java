/*
 * Renders each shared folder as a list row: its path, a network or local folder icon,
 * enabled-state icons for audio, image, video, metadata and update scanning, a warning icon when
 * the folder is unavailable, and a "+"-prefixed list of access group or user names. Name lookups
 * use maps fetched from the config client when the adapter is built, and refill refreshes only the
 * user map. Rows are recycled, with a ViewHolder kept in each view's tag so bindView can reset
 * what it changes.
 */
package com.jalmerio.ui.librarylocal;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalmerio.R;
import com.jalmerio.serviio.configuration.model.RefdataType;
import com.jalmerio.serviio.configuration.model.RepositoryResource;
import com.jalmerio.ui.BaseArrayAdapter;

import org.apache.commons.collections4.bidimap.DualLinkedHashBidiMap;

public class LibraryLocalArrayAdapter extends BaseArrayAdapter<RepositoryResource.SharedFolder> {

    /**
     * Set when the server is compatible with "1.5"; the update-scan icon is then hidden on every
     * row.
     */
    private boolean mHideScanForUpdates;
    //Key - ID, Value -Name
    private DualLinkedHashBidiMap<String, String> mAccessGroups;
    /**
     * User ID to name, read the same way as the access group map.
     */
    private DualLinkedHashBidiMap<String, String> mUsers;

    public LibraryLocalArrayAdapter(Context context, RepositoryResource.SharedFolder[] objects) {
        super(context, R.layout.row_layout_shared_folder, objects);
        mAccessGroups= mApp.getConfigClient().getResource(RefdataType.ACCESS_GROUPS);
        mUsers= mApp.getConfigClient().getResource(RefdataType.USERS);
        mHideScanForUpdates = mApp.getConfigClient().isServerCompatible("1.5");
    }

    @Override
    public void refill(RepositoryResource.SharedFolder[] items) {
    	// Only users are re-read before new items are shown; access group names keep the values
    	// loaded in the constructor.
    	mUsers=mApp.getConfigClient().getResource(RefdataType.USERS);
        super.refill(items);
    }

    @Override
    public boolean isItemEnabledServerSide(int position) {
        return true;
    }


    private void bindView(View view, ViewHolder holder, int position) {
        RepositoryResource.SharedFolder sharedFolder = getItem(position);
        if (mHideScanForUpdates) {
            holder.imageViewUpdates.setVisibility(View.GONE);
        }
        updateBackground(view, position);
        holder.textView.setText(sharedFolder.folderPath);
         // A path beginning with two backslashes or two forward slashes, such as \\host\share,
         // gets the network icon; anything else gets the plain folder icon.
         if (sharedFolder.folderPath.startsWith("\\\\") || sharedFolder.folderPath.startsWith("//")) {
        	 holder.icon.setImageResource(R.drawable.icon_folder_network);
         } else {
        	 holder.icon.setImageResource(R.drawable.icon_folder);
         }
        // Matching is an exact string test against the type names, so any other spelling leaves
        // the icon disabled.
        holder.imageViewAudio.setEnabled(sharedFolder.supportedFileTypes.contains("AUDIO"));
        holder.imageViewImage.setEnabled(sharedFolder.supportedFileTypes.contains("IMAGE"));
        holder.imageViewVideo.setEnabled(sharedFolder.supportedFileTypes.contains("VIDEO"));
        holder.imageViewMeta.setEnabled(sharedFolder.descriptiveMetadataSupported);
        holder.imageViewUpdates.setEnabled(sharedFolder.scanForUpdates);
        holder.imageViewAvailable.setVisibility(sharedFolder.available ? View.GONE : View.VISIBLE);
        
    	// Access groups are listed only when the base-class support flag is set and the folder has
    	// more than one group ID; a folder with a single group falls through to the user list.
    	if (mAccessGroupsSupported && sharedFolder.accessGroupIds.size()>1) {
    		String result="+";
    		for( String ag :sharedFolder.accessGroupIds) {
    			// ID "1" is left out; for IDs "1" and "3" with "3" named Staff, result becomes
    			// "+Staff, ".
    			if (!ag.equals("1")) {
    				result=result + mAccessGroups.get(ag) + ", ";
    			}
    		}
    		// Cutting the last two characters drops the trailing comma and space, turning "+Staff,
    		// " into "+Staff".
    		holder.textViewAccessGroups.setText(result.substring(0, result.length()-2));
         	holder.textViewAccessGroups.setVisibility(View.VISIBLE);
         	
    	} else if (sharedFolder.userIds.size()>0) {
    		String result="+";
    		for (String user:sharedFolder.userIds) {
    			result=result + mUsers.get(user) + ", ";
    		}
    		holder.textViewAccessGroups.setText(result.substring(0, result.length()-2));
         	holder.textViewAccessGroups.setVisibility(View.VISIBLE);
    	} else {
    		// Hiding explicitly matters because a recycled row may still show the previous
    		// folder's list.
    		holder.textViewAccessGroups.setVisibility(View.GONE);
    	}
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Inflation and view lookup happen only for a new row; a reused view already carries its
        // holder in the tag.
        if (view == null) {
            view = mLayoutInflator.inflate(mViewResourceId, parent, false);
            ViewHolder holder = new ViewHolder(view);
            view.setTag(holder);
        }
        bindView(view, (ViewHolder) view.getTag(), position);
        return view;
    }

    public static class ViewHolder {
        @BindView(R.id.textViewTitle)
        public TextView textView;
        @BindView(R.id.library_local_video)
        public ImageView imageViewVideo;
        @BindView(R.id.library_local_image)
        public ImageView imageViewImage;
        @BindView(R.id.library_local_audio)
        public ImageView imageViewAudio;
        @BindView(R.id.library_local_metadata)
        public ImageView imageViewMeta;
        @BindView(R.id.library_local_available)
        public ImageView imageViewAvailable;
        @BindView(R.id.library_local_keep_updated)
        public ImageView imageViewUpdates;
        @BindView(R.id.imageViewIcon)
        public ImageView icon;
        @BindView(R.id.textViewAccessGroups)
        public TextView textViewAccessGroups;

        public ViewHolder(View parent) {
            ButterKnife.bind(this, parent);
        }
    }
}

/*
 * Edits one online repository entry, or creates a new one, in the server's repository
 * configuration, then sends the whole updated list back. onCreate loads the repository resource
 * and finishes early when the app is offline or the index is past the list. It shows the display
 * name, type spinner and thumbnail URL only for servers compatible with 0.6.1, then fills the form
 * from the existing entry or from a new entry whose only access group is "1". The selected access
 * ids live in a static list that outlives this instance until onExit or onSaveDataFinished clears
 * it. onSaveData builds a new entry from the form, appends or replaces it, and sends a PUT.
 */
package com.jalmerio.ui.libraryonline;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import app.text.TextBuilderUtils;

import com.jalmerio.Constants;
import com.jalmerio.R;
import com.jalmerio.Utility;
import com.jalmerio.gms.AnalyticsClient;
import com.jalmerio.serviio.ServerFeatures;
import com.jalmerio.serviio.configuration.model.RefdataType;
import com.jalmerio.serviio.configuration.model.RepositoryResource;
import com.jalmerio.ui.DialogHelper;
import com.jalmerio.ui.EditItemActivity;

import java.util.ArrayList;

import org.apache.commons.collections4.bidimap.AbstractDualBidiMap;
import org.apache.commons.collections4.bidimap.DualLinkedHashBidiMap;

public class EditLibraryOnlineActivity extends EditItemActivity {
	private EditText mEditTextUrl;
	private RepositoryResource mResponse;
	private RepositoryResource.OnlineRepository mSource;
    private Spinner mSpinnerSourceType = null;
    /**
     * Maps each raw repository type key, such as "LIVE_STREAM", to its display label. Being a
     * linked map, it keeps insertion order, so spinner position i matches the i-th key;
     * getKeyAtPosition and getPositionOfKey depend on that.
     */
    private DualLinkedHashBidiMap<String, String> mSourceTypes;
    private ServerFeatures.RemoteAccessMode mRemoteAccessMode;
    private Button mButtonAccessIds;
    /**
     * Static, so the list survives a new instance of this activity. onCreate seeds it only while
     * it is null, and onExit and onSaveDataFinished reset it to null.
     */
    private static ArrayList<String> sSelectedAccessIds;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        mContentView = R.layout.activity_edit_library_online;
		super.onCreate(savedInstanceState);

        if (!mApp.isConnected()) {
    		finish();
    		return;
        }

        mResponse = new RepositoryResource(mConfigClient.getResource(RepositoryResource.class));
        // An index at or past the list size would make the get below throw, so the activity
        // finishes instead.
        if (mIndex >= mResponse.onlineRepositories.size()) {
    		finish();
    		return;
        }
        
        AnalyticsClient analyticsClient = mApp.getAnalyticsClient();
        analyticsClient.sendView(mIndex == Constants.NEW_ITEM_ID ? "Online Sources New" : "Online Sources Edit");

		mEditTextUrl = (EditText)findViewById(R.id.editTextURL);
		addRequiredEditTextField(mEditTextUrl);

        mSourceTypes = mConfigClient.getResource(RefdataType.ONLINE_REPOSITORY_TYPES);

        // Three separate checks against the same version each hide one part of the form: display
        // name, type row and thumbnail row.
        if (!mConfigClient.isServerCompatible("0.6.1")) {
        	((TextView)findViewById(R.id.labelDisplayName)).setVisibility(View.GONE);
        	((EditText)findViewById(R.id.editTextDisplayName)).setVisibility(View.GONE);
        }
    	
        if (!mConfigClient.isServerCompatible("0.6.1")) {
        	((LinearLayout)findViewById(R.id.layoutType)).setVisibility(View.GONE);
        }
        else {
            mSpinnerSourceType = ((Spinner)findViewById(R.id.spinnerType));
            // Labels and raw keys come from the same map in the same order, so the adapter can
            // show a label and pick the icon by the matching key at one position.
            OnlineSourceTypeSpinnerAdapter adapter = new OnlineSourceTypeSpinnerAdapter(this, R.layout.row_layout_spinner_with_icon, 
            		mSourceTypes.values().toArray(new String[mSourceTypes.size()]),
            		mSourceTypes.keySet().toArray(new String[mSourceTypes.size()]));
            mSpinnerSourceType.setAdapter(adapter);
        }
    	
        if (!mConfigClient.isServerCompatible("0.6.1")) {
        	((LinearLayout)findViewById(R.id.layoutThumbnailURL)).setVisibility(View.GONE);
        }
        else if (mSpinnerSourceType != null) {
            // Attached only when the spinner exists. LIVE_STREAM enables the thumbnail URL field
            // and disables the image radio button; every other type does the reverse.
            mSpinnerSourceType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
    			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
					if (Utility.getKeyAtPosition(mSourceTypes, pos).equals("LIVE_STREAM")) {
						((EditText)findViewById(R.id.editTextThumbnailURL)).setEnabled(true);
						((TextView)findViewById(R.id.textViewThumbnailURL)).setEnabled(true);
						((RadioButton)findViewById(R.id.radioImage)).setEnabled(false);
					} else {
						((EditText)findViewById(R.id.editTextThumbnailURL)).setEnabled(false);
						((TextView)findViewById(R.id.textViewThumbnailURL)).setEnabled(false);
						((RadioButton)findViewById(R.id.radioImage)).setEnabled(true);
					}
				}
    			@Override
    			public void onNothingSelected(AdapterView<?> parent) {	
    			}
            });
        }
        	
        if (mIndex != Constants.NEW_ITEM_ID) {
			getSupportActionBar().setTitle(R.string.view_library_online_edit);
			mSource = mResponse.onlineRepositories.get(mIndex);

			if (mSpinnerSourceType != null) {
				// Converts the stored type key to its spinner position through the ordered map.
				mSpinnerSourceType.setSelection(Utility.getPositionOfKey(mSourceTypes, mSource.repositoryType));
			}
			mEditTextUrl.setText(mSource.contentUrl);
			((EditText)findViewById(R.id.editTextDisplayName)).setText(mSource.repositoryName);
			((EditText)findViewById(R.id.editTextThumbnailURL)).setText(mSource.thumbnailUrl);
            // A fileType other than these three leaves the radio buttons in their layout state.
            switch (mSource.fileType) {
            case "AUDIO":
                ((RadioButton)findViewById(R.id.radioAudio)).setChecked(true);
            	break;
            case "IMAGE":
                ((RadioButton)findViewById(R.id.radioImage)).setChecked(true);
            	break;
            case "VIDEO":
                ((RadioButton)findViewById(R.id.radioVideo)).setChecked(true);
            	break;
            }
		}
		else {
			getSupportActionBar().setTitle(R.string.view_library_online_new);
			if (mSpinnerSourceType != null) {
				mSpinnerSourceType.setSelection(0);
			}
			mSource = new RepositoryResource.OnlineRepository();
			// A new entry starts with access group "1" as its only group, and this list also seeds
			// the selection below.
			mSource.accessGroupIds = new ArrayList<String>();
			mSource.accessGroupIds.add("1");
		}

        mRemoteAccessMode = mConfigClient.getRemoteAccessMode();
        if (mRemoteAccessMode == ServerFeatures.RemoteAccessMode.NONE) {
        	findViewById(R.id.layoutAccessIds).setVisibility(View.GONE);
        }
        else {
    	    // In any other non-NONE mode, the label keeps its layout text.
    	    if (mRemoteAccessMode == ServerFeatures.RemoteAccessMode.ACCESS_GROUPS)
            	((TextView)findViewById(R.id.textViewAccessIds)).setText(R.string.access_groups);

            // Seeding only when null keeps a selection left by an earlier instance. The seed is a
            // new list copied from accessGroupIds in group mode or from userIds otherwise.
            if (sSelectedAccessIds == null) {
        	    sSelectedAccessIds = new ArrayList<String>(
        	    		mRemoteAccessMode == ServerFeatures.RemoteAccessMode.ACCESS_GROUPS ? mSource.accessGroupIds : mSource.userIds);
            }
    	
            mButtonAccessIds = (Button)findViewById(R.id.buttonAccessIds);
            mButtonAccessIds.setOnClickListener(new View.OnClickListener() {
            	@Override
    			public void onClick(View v) {
            		showSetAccessIdsDialog();
    			}
            });
    	
            setAccessIdsButtonText();
        }
       
        resumeTask();
	}
    
    @Override
    public void onExit() {
        sSelectedAccessIds = null;
    	super.onExit();
    }
    
    /**
     * Joins the display names of the selected ids with ", " between items, but not after the last
     * one. For ids "2" and "5" named "Family" and "Guests", i=0 gives "Family, " and i=1 gives
     * "Family, Guests". The names come from the groups or users reference data, depending on the
     * mode.
     */
    private void setAccessIdsButtonText() {
    	int num = sSelectedAccessIds.size();
    	if (num == 0)
    		mButtonAccessIds.setText(R.string.none);
    	else {
            AbstractDualBidiMap<String, String> accessIds = mConfigClient.getResource(mRemoteAccessMode == ServerFeatures.RemoteAccessMode.ACCESS_GROUPS ? RefdataType.ACCESS_GROUPS : RefdataType.USERS);
            	
        	String value = "";
    		for (int i=0; i<num; i++) {
    			value = TextBuilderUtils.newBuilderWith(value).append(accessIds.get(sSelectedAccessIds.get(i))).toString();
    			if (i < num - 1)
    				value = TextBuilderUtils.concatStrings(value, ", ");
    		}
        	mButtonAccessIds.setText(value);
    	}
    }
    
    private void showSetAccessIdsDialog() {
	    // Both dialogs receive the shared static list itself. The dismiss listener rereads it, so
	    // the button shows whatever the dialog left in the list.
	    AlertDialog dialog = (mRemoteAccessMode == ServerFeatures.RemoteAccessMode.ACCESS_GROUPS ? 
	    		DialogHelper.buildSetAccessGroupsDialog(EditLibraryOnlineActivity.this, sSelectedAccessIds) : DialogHelper.buildSetUserIdsDialog(EditLibraryOnlineActivity.this, sSelectedAccessIds));
	    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				setAccessIdsButtonText();
			}
        });
    	
    	dialog.show();
    }
    
    
	@Override
	public void onSaveData() {
        // Without an active network this returns before any UI state changes, leaving the save
        // button usable.
        if (!Utility.isRequiredNetworkActiveWithErrorToast(getApplicationContext()))
            return;

        // The save button is disabled and relabelled while the PUT is pending.
        setActionBarProgressBarVisibility(true);
        mButtonSave.setText(R.string.saving);
        mButtonSave.setEnabled(false);

        // Changes go into a new RepositoryResource built from mResponse, and that object is what
        // gets sent.
        RepositoryResource repositoryResource = new RepositoryResource(mResponse);
        if (repositoryResource.onlineRepositories == null)
        	repositoryResource.onlineRepositories = new ArrayList<RepositoryResource.OnlineRepository>();
        
        // Starting from a copy of mSource carries over the id and any fields the form does not
        // edit.
        RepositoryResource.OnlineRepository newSource = new RepositoryResource.OnlineRepository(mSource);
        newSource.enabled = true;
        // Without the spinner the type is always "FEED". Otherwise getKey turns the selected label
        // back into its raw key.
        if (mSpinnerSourceType != null)
            newSource.repositoryType = mSourceTypes.getKey(mSpinnerSourceType.getSelectedItem());
        else
            newSource.repositoryType = "FEED";
        newSource.contentUrl = mEditTextUrl.getText().toString().trim();
        newSource.repositoryName = ((EditText)findViewById(R.id.editTextDisplayName)).getText().toString().trim();
        newSource.thumbnailUrl = ((EditText)findViewById(R.id.editTextThumbnailURL)).getText().toString().trim();
        // If no radio button is checked, fileType stays as copied from mSource.
        if (((RadioButton)findViewById(R.id.radioVideo)).isChecked())
        	newSource.fileType = "VIDEO";
        else if (((RadioButton)findViewById(R.id.radioImage)).isChecked())
        	newSource.fileType = "IMAGE";
        else if (((RadioButton)findViewById(R.id.radioAudio)).isChecked())
        	newSource.fileType = "AUDIO";
        // The static list itself is assigned, not a copy. When no list is held, the ids copied
        // from mSource stay.
        if (sSelectedAccessIds != null) {
        	if (mRemoteAccessMode == ServerFeatures.RemoteAccessMode.ACCESS_GROUPS)
        		newSource.accessGroupIds = sSelectedAccessIds;
        	else
        		newSource.userIds = sSelectedAccessIds;
        }

        // A null id marks an entry not yet on the server, so it is appended. Otherwise the entry
        // at mIndex is removed and the new one is inserted there, which keeps the list order.
        if (newSource.id == null) {
        	repositoryResource.onlineRepositories.add(newSource);
        }
        else {
        	repositoryResource.onlineRepositories.remove(mIndex);
        	repositoryResource.onlineRepositories.add(mIndex, newSource);
        }
        
        doPUTResponse(repositoryResource);
	}
	
	@Override
	public void onSaveDataFinished() {
        // Cleared so the next edit screen seeds its selection from its own entry.
        sSelectedAccessIds = null;
        super.onSaveDataFinished();
	}
	
	/**
	 * Spinner adapter that shows each label with an icon. values and valuesRAW are parallel
	 * arrays, so the raw key at a position picks the icon for the label at that position.
	 */
	public static class OnlineSourceTypeSpinnerAdapter extends ArrayAdapter<String> {
		private Context mContext;
	    private String[] values;
	    private String[] valuesRAW;
	    private int mLayoutResourceId;

	    public OnlineSourceTypeSpinnerAdapter(Context context, int layoutResourceId, String[] values, String[] valuesRaw) {
	        super(context, layoutResourceId, values);
	        mContext = context;
	        this.values = values;
	        this.valuesRAW = valuesRaw;
	        mLayoutResourceId = layoutResourceId;
	    }
	    
	    /**
	     * Inflates a new row on every call and ignores convertView. A raw key other than the three
	     * listed leaves the icon as the layout sets it.
	     */
	    public View getCustomView(int position, View convertView, ViewGroup parent) {

	        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        View row=inflater.inflate(mLayoutResourceId, parent, false);
	        TextView label=(TextView)row.findViewById(R.id.textView);
	        label.setText(values[position]);
	        ImageView icon=(ImageView)row.findViewById(R.id.imageView);
	        switch (valuesRAW[position]) {
	        case "WEB_RESOURCE":
	            icon.setImageResource(R.drawable.icon_web_resource);
	        	break;
	        case "LIVE_STREAM":
	            icon.setImageResource(R.drawable.icon_live_stream);
	        	break;
	        case "FEED":
	            icon.setImageResource(R.drawable.icon_feed);
	        	break;
	        }
	        
	        return row;
	     }

	    /**
	     * The closed spinner and its drop-down both use the same icon row.
	     */
	    @Override
	    public View getDropDownView(int position, View convertView, ViewGroup parent) {
	    	return getCustomView(position, convertView, parent);
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	    	return getCustomView(position, convertView, parent);
	    }
	}
}

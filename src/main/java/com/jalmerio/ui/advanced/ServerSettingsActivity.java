/*
 * Hosts one ServerSettingsFragment, named by class in the launching intent, and drives its load
 * and save cycle. On first creation it instantiates the fragment and starts a FetchDataTask for
 * the resource and refdata the fragment declares. The loading view stays up until
 * onFetchDataTaskComplete reports the result. Save reads and validates the fragment's values,
 * sends them with a PUTResponseTask, and on success notifies the fragment, sets a result code and
 * finishes. Both tasks live in a TaskHolder that is retained across activity recreation and
 * re-attached in onCreate; on servers compatible with "1.2", transcoding is replaced by the
 * delivery resource both when fetching and when saving.
 */
package com.jalmerio.ui.advanced;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.jalmerio.App;
import com.jalmerio.AsyncTasks;
import com.jalmerio.Constants;
import com.jalmerio.R;
import com.jalmerio.Utility;
import com.jalmerio.serviio.ApiException;
import com.jalmerio.serviio.configuration.CompositeRequestHolder;
import com.jalmerio.serviio.configuration.ConfigClient;
import com.jalmerio.serviio.configuration.model.ApplicationResource;
import com.jalmerio.serviio.configuration.model.DeliveryResource;
import com.jalmerio.serviio.configuration.model.RefdataType;
import com.jalmerio.serviio.configuration.model.Resource;
import com.jalmerio.serviio.configuration.model.ResourceType;
import com.jalmerio.serviio.configuration.model.TranscodingResource;
import com.jalmerio.ui.BaseActivity;

public class ServerSettingsActivity extends BaseActivity implements AsyncTasks.PUTResponseTaskCompleteListener, AsyncTasks.FetchDataTaskCompleteListener {
	private static final String TAG = "ServerSettingsActivity";

    /**
     * Holds at most one fetch task and one put task. It is handed to the next activity instance
     * through onRetainCustomNonConfigurationInstance after detach, and onCreate attaches the tasks
     * to the new instance.
     */
    public static class TaskHolder {
    	
    	public AsyncTasks.PUTResponseTask putTask;
		public AsyncTasks.FetchDataTask fetchTask;

		/**
		 * Private, so instances are only created through getTaskHolder.
		 */
		private TaskHolder() {}

    	public void cancel() {
    		if (putTask != null)
    			putTask.cancel(true);
    		if (fetchTask != null)
    			fetchTask.cancel(true);
    	}
    	
    	public TaskHolder detach() {
    		if (putTask != null)
    			putTask.detach();
    		if (fetchTask != null)
    			fetchTask.detach();
    		return this;
    	}
    }
    
    public App mApp;
    public ConfigClient mConfigClient;
    public ApplicationResource mApplicationResource;

    /** Whether transcoding resource has been replaced by delivery resource in this version */
    public boolean mDeliveryReplacesTranscoding = false;

    private View mContentView;
    public View mLoadingView;
    public View mButtonBar;
    public ContentLoadingProgressBar mProgressBar;
    public TextView mTextViewEmptyText;

    private Button mButtonSave;

    private TaskHolder mTaskHolder;
	/**
	 * Set to false when the fragment's canEdit returns false. canEdit is only checked on first
	 * creation, so the flag is saved in the instance state.
	 */
	private boolean mShowButtonBar = true;
    
    /**
     * The fragment class travels as its name and is instantiated reflectively in onCreate, so it
     * needs a public no-argument constructor. The title resource is resolved to text here.
     */
    public static Intent newIntent(Context context,  Class<? extends ServerSettingsFragment> fragmentClass, int titleResourceId) {
     	Intent intent = new Intent(context, ServerSettingsActivity.class);
     	intent.putExtra("fragmentClass", fragmentClass.getName());
     	intent.putExtra("title", context.getString(titleResourceId));
    	return intent;
    }
	
    /**
     * The task is kept in the holder so it survives recreation and so onPUTResponseTaskComplete
     * can clear it.
     */
    public void doPUTResponse(Resource resource) {
        mTaskHolder.putTask = new AsyncTasks.PUTResponseTask(this);
        Utility.execute(mTaskHolder.putTask, resource);
    }
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_server_settings);
        
        // setup action bar so that up/home button behaves as back button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
        
        // check server connection is still active
		mApp = App.getInstance();
		// Finishes and returns before any other setup if there is no connection, because the later
		// steps need the config client.
		if (!mApp.isConnected()) {
			finish();
			return;
		}
        mConfigClient = mApp.getConfigClient();
        
        // check whether delivery resource replaces transcoding resource
        mApplicationResource = mConfigClient.getApplicationResource();
        mDeliveryReplacesTranscoding = mApplicationResource.isServerCompatible("1.2");

		mLoadingView = initialiseLoadingView();
        
		// initialise content & buttons
		mContentView = findViewById(R.id.fragmentContent);

		mButtonBar = findViewById(R.id.layoutButtonBar);
        // The button bar stays hidden until data has loaded, so nothing can be saved before the
        // fragment has values.
        mButtonBar.setVisibility(View.GONE);
        
        ((Button)mButtonBar.findViewById(R.id.buttonCancel)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onExit();
			}
		});
        mButtonSave = (Button)mButtonBar.findViewById(R.id.buttonSave);
        mButtonSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Saves only when the network check passes; the helper's name indicates it shows
				// an error toast otherwise.
				if (Utility.isRequiredNetworkActiveWithErrorToast(getApplicationContext())) {
					onSaveData();
				}
			}
        });
        
        // Reuses the holder retained by the previous instance when there is one, so running tasks
        // are not lost.
        mTaskHolder = getTaskHolder();

        // first time create associated Fragment
        if (savedInstanceState == null) {

			// create correct fragment
			String fragmentClassName = getIntent().getStringExtra("fragmentClass");
			Fragment fragment;
			try {
				// Any failure, such as an unknown class name, is logged and rethrown, which
				// crashes the activity.
				fragment = (Fragment)Class.forName(fragmentClassName).newInstance();
			} catch (Exception e) {
				Log.e(TAG, "[onCreate] Invalid Fragment class :" + fragmentClassName, e);
				throw new RuntimeException(e);
			}
			
			// pass fragment server's version name & edition
			Bundle args = new Bundle();
			args.putString("serverVersion", mApplicationResource.getVersion());
            args.putString("serverEdition", mApplicationResource.edition.name());
			fragment.setArguments(args);
        	
            // add fragment to as content to activity
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragmentContent, fragment);
            transaction.commit();

        	// fetch data as required by fragment
        	ServerSettingsFragment serverSettingsFragment = (ServerSettingsFragment)fragment;
        	ResourceType resourceType = serverSettingsFragment.getRequiredResource();
        	// Example: a fragment that requires TRANSCODING on a "1.2"-compatible server gets the
        	// DELIVERY resource fetched instead.
        	if (resourceType == ResourceType.TRANSCODING && mDeliveryReplacesTranscoding)
        		resourceType = ResourceType.DELIVERY;
        	RefdataType[] refdataTypes = serverSettingsFragment.getRequiredRefdata();
            
            mTaskHolder.fetchTask = new AsyncTasks.FetchDataTask(this);
            Utility.execute(mTaskHolder.fetchTask, new CompositeRequestHolder(new ResourceType[] {
            	resourceType
            }, refdataTypes));

            if (!serverSettingsFragment.canEdit()) {
        		mShowButtonBar = false;
        	}
        } else {
        	// fragment already exists, restore state
        	mShowButtonBar = savedInstanceState.getBoolean("showButtonBar");
        }
        
        /*
         * When an AsyncTask is executing when an Activity is destroyed and recreate, the 
         * AsyncTask won't have the reference to the current Activity it was created with.
         * To solve this, AsyncTask subclasses should check the state whenever onAttach is 
         * called! 
         */
        boolean dataLoaded = false;
        if (mTaskHolder.fetchTask != null) {
			// update the AsyncTask reference to the current activity
			mTaskHolder.fetchTask.attach(this);
			
			// A non-null result means loading already finished. The UI is switched here just as
			// onDataLoaded does, but without calling the fragment's onDataLoaded.
			if (mTaskHolder.fetchTask.getResult() != null) {
				// loading complete update UI
	            if (mShowButtonBar) {
	            	mButtonBar.setVisibility(View.VISIBLE);
	            }
	            mLoadingView.setVisibility(View.GONE);
	            mContentView.setVisibility(View.VISIBLE);
				dataLoaded = true;
			}
        }
		if (!dataLoaded) {
        	// data still to be loaded, hide content
			mContentView.setVisibility(View.GONE);
		}

        // A save that finished while no activity was attached is completed here. A save still
        // running restores the disabled "saving" button state.
        if (mTaskHolder.putTask != null) {
        	mTaskHolder.putTask.attach(this);
        	
        	// check whether task has already finished
        	if (mTaskHolder.putTask.isFinished())
        		onPUTResponseTaskComplete(mTaskHolder.putTask.getResult());
        	else {
	    		// put task still progress, update ui
	    		mButtonSave.setText(R.string.saving);
	    		mButtonSave.setEnabled(false);
	    		setActionBarProgressBarVisibility(true);
        	}
        }
    }

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
        outState.putBoolean("showButtonBar", mShowButtonBar);
	}
	
	/**
	 * Returns the retained holder, or a fresh one on first launch or when nothing was retained.
	 */
	private TaskHolder getTaskHolder() {
		if (getLastCustomNonConfigurationInstance() != null)
			return (TaskHolder)getLastCustomNonConfigurationInstance();
		else
			return new TaskHolder();
	}

    /**
     * Nothing happens when validateData fails; any message is up to the fragment. On success, the
     * save button is disabled until onSaveDataFinished, which prevents a second PUT.
     */
    public void onSaveData() {
        ServerSettingsFragment fragment = getServerSettingsFragment();
        Resource resource = fragment.retrieveValues();
        
        if (fragment.validateData(resource)) {
    		// update UI to show progress
    		mButtonSave.setText(R.string.saving);
    		mButtonSave.setEnabled(false);
    		setActionBarProgressBarVisibility(true);
    		
    		// submit resource
    		if (resource instanceof TranscodingResource && mApplicationResource.isServerCompatible("1.2"))
    			// server replaces transcoding resource with delivery resource, merge transcoding into DeliveryResource
    			resource = new DeliveryResource(mConfigClient.getResource(DeliveryResource.class), (TranscodingResource)resource);
            doPUTResponse(resource);
        }
    }
    
    /**
     * Always restores the button and progress state. On an error the toast is shown and the
     * activity stays open, so the user can retry.
     */
    public void onSaveDataFinished(ApiException error) {
		setActionBarProgressBarVisibility(false);
		mButtonSave.setEnabled(true);
		mButtonSave.setText(R.string.save);
		
		if (error == null) {
			// data saved
			onSaveDataSuccessful();
			
		} else {
			// error saving data
			error.showToast(this);
		}
    }

	public void onDataLoaded() {
		if (mShowButtonBar) {
			mButtonBar.setVisibility(View.VISIBLE);
		}
		mLoadingView.setVisibility(View.GONE);
		mContentView.setVisibility(View.VISIBLE);
		
        ServerSettingsFragment fragment = getServerSettingsFragment();
        fragment.onDataLoaded();
	}
	
    /**
     * The fragment is notified before finishing, so work such as SecurityPinSettings' local record
     * update happens first.
     */
    public void onSaveDataSuccessful() {
    	ServerSettingsFragment fragment = getServerSettingsFragment();
    	fragment.onSaveDataSuccessful();
    	
		setResult(Constants.RESULT_REQUEST_BLOCK_AND_UPDATE_DATA);
		finish();
    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back runs onExit, which cancels pending work and finishes; super is still called
		// afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// intercept back button to cancel pending requests before closing activity
			onExit();
		}
		return super.onKeyDown(keyCode, event);
	}
    
	@Override
	public Object onRetainCustomNonConfigurationInstance() {
	    // Detaches the tasks before handing the holder over, so they are not bound to the instance
	    // being destroyed.
	    return mTaskHolder.detach();
	}
	
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onExit();
            return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
    
	/**
	 * Cancels both held tasks and any config-client requests before finishing. The null checks
	 * cover a holder or client that was never set up.
	 */
	public void onExit() {
		// cancel any calls to the API
		if (mTaskHolder != null) {
    		mTaskHolder.cancel();
    		mTaskHolder.detach();
		}
		if (mApp.getConfigClient() != null) {
			mApp.getConfigClient().cancelRequests();
		}
		finish();
	}

    /**
     * Starts in the loading state: the empty text is hidden and the progress bar is shown.
     */
    private View initialiseLoadingView() {
		// initialise loading view
		mLoadingView = findViewById(R.id.loading);
		mProgressBar = (ContentLoadingProgressBar) mLoadingView.findViewById(android.R.id.progress);
		mTextViewEmptyText = (TextView) mLoadingView.findViewById(android.R.id.title);
		
		// set to loading state
		mTextViewEmptyText.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.GONE);
		mProgressBar.show();

		return mLoadingView;
    }
    
	@Override
	public void onFetchDataTaskComplete(boolean success) {
		if (success) {
			onDataLoaded();
		} else {
			// progress bar & text
			mProgressBar.hide();
			mProgressBar.setVisibility(View.GONE);
			mTextViewEmptyText.setText(R.string.failed_to_connect_title);
			mTextViewEmptyText.setVisibility(View.VISIBLE);
		}
	}

    @Override
    public void onPUTResponseTaskComplete(ApiException syncError) {
        // Clears the finished task before reporting it, so a later recreation does not process the
        // same result again.
        mTaskHolder.putTask.detach();
        mTaskHolder.putTask = null;
        
        onSaveDataFinished(syncError);
    }

    private ServerSettingsFragment getServerSettingsFragment() {
        // The fragment is found through the container it was placed in during first creation.
        return (ServerSettingsFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentContent);
	}
}

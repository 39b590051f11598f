package com.jalmerio;

import android.os.AsyncTask;

/**
 * A base class for all AsyncTasks that will be used from within an Activity. 
 * To use:
 * - Create an instance of this class in an Activity
 * - Save an instance to the onRetainNonConfigurationInstance method
 * - In onCreate check the result of getLastNonConfigurationInstance
 * - If not null this is an attach to an existing instance
 * - Call {@link DetachableAsyncTask#attach(Object)} with the parent
 * - If null, this is a new Activity
 * - Create a new instance of this class
 * - Call {@link DetachableAsyncTask#attach(Object)} with the parent
 * - Executed a new task if necessary (e.g. first time or new content is being fetched)
 * 
 * For the subclass there will be no concern about:
 * - Memory leaks
 * - Attaching and detaching Activities when the device is rotated
 * 
 * The subclass just needs to ensure it's callback's interface can be implemented by the
 * Activity and it's all handled by here and the {@link AsyncTasks.AsyncTaskHolder}
 * 
 * Method descriptions:
 * 
 * {@link DetachableAsyncTask#attach(Object)} - Attaches the callback when the Activity is created
 * {@link DetachableAsyncTask#detach()} - Detaches the Activity before it is rotated
 * {@link DetachableAsyncTask#onPostExecute(Object)} - Calls out to {@link DetachableAsyncTask#deliverResult(Object)}
 * as long as the AsyncTask isn't cancelled or currently detached
 * {@link DetachableAsyncTask#isFinished()} - Returns true if the AsyncTask has finished running
 * {@link DetachableAsyncTask#getResult()} - Gets the result returned to {@link DetachableAsyncTask#onPostExecute(Object)}
 */
public abstract class DetachableAsyncTask<Params, Progress, Result, Parent> extends AsyncTask<Params, Progress, Result> {

	// The callback class to notification async task completion
    public Parent mCallback;
    
    // The result that was delivered by the Async task
	public Result mResult;
	
	// Indicates that the AsyncTask has completed running
	private boolean mFinished = false;

	// To manage the app state
	public App mApp;	

	/**
	 * The callback may be null, and it is replaced through attach after the activity is recreated.
	 */
	public DetachableAsyncTask(Parent callback) {
		mCallback = callback;
		mApp = App.getInstance();
	}    

	/** 
	 * Attaches the callback when the Activity is created. To use
	 * put this in the onCreate method by using 
	 * getLastNonConfigurationInstance
	 */
	public DetachableAsyncTask<Params, Progress, Result, Parent> attach(Parent callback) {
        mCallback = callback;
        return this;
    }

	/** 
	 * Detaches the Activity before it is rotated. To use
	 * put this in onRetainNonConfigurationInstance method
	 */
	public DetachableAsyncTask<Params, Progress, Result, Parent> detach() {
        // While detached, completion only stores the result and never calls the callback.
        mCallback = null;
        return this;
    }
	
	/** Returns the callback, could return null */
	public Parent getParent() {
		return mCallback;
	}
	
	/** Returns the results if {@link #isFinished()} returns true */
	public Result getResult() {
		return mResult;
	}

	/** Checks to see if the AsyncTask has finished running */
	public boolean isFinished() {
		return mFinished;
	}

	@Override
	public void onPostExecute(Result result) {

		// Store the result so it can be retrieved later if we are
		// currently detached
		mResult = result;
		mFinished = true;
		
		// Notify the UI (Activity) upon task completion using it's reference 
		// to the AsyncTaskComplete instance, only if it isn't detached
        if(isCancelled() || mCallback == null)
        	return;

		deliverResult(result);
	}

	/** Simply call into the Parent's callback interface with this result */
	public abstract void deliverResult(Result result);	
}

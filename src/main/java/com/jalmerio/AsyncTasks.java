package com.jalmerio;

import android.net.Uri;
import android.util.Log;

import com.jalmerio.serviio.ApiException;
import com.jalmerio.serviio.FailedToParseResponseException;
import com.jalmerio.serviio.NetworkException;
import com.jalmerio.serviio.Server;
import com.jalmerio.serviio.ServerException;
import com.jalmerio.serviio.UnsupportedServerVersionException;
import com.jalmerio.serviio.configuration.CompositeRequestHolder;
import com.jalmerio.serviio.configuration.ConfigClient;
import com.jalmerio.serviio.configuration.model.Action;
import com.jalmerio.serviio.configuration.model.ApplicationResource;
import com.jalmerio.serviio.configuration.model.LibraryStatusResource;
import com.jalmerio.serviio.configuration.model.RefdataType;
import com.jalmerio.serviio.configuration.model.RepositoryResource;
import com.jalmerio.serviio.configuration.model.Resource;
import com.jalmerio.serviio.configuration.model.ResourceType;
import com.jalmerio.serviio.configuration.model.ServerResult;
import com.jalmerio.serviio.configuration.model.StatusResource;
import com.jalmerio.ui.LauncherActivity;
import com.jalmerio.ui.LicenseUploaderActivity;
import com.jalmerio.ui.MainActivity;
import com.jalmerio.ui.libraryonline.ReorderLibraryOnlineActivity;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Central collection of AsyncTask specializations to execute long running
 * transactions off the UI thread. This includes both network and filesystem
 * tasks. Different types of tasks can be differentiated by their contained
 * {@link DetachableAsyncTask} type. For convenience this collection also
 * includes a nested class called {@link AsyncTaskHolder} to maintain the state of 
 * all of these different AsyncTasks independently.
 * 
 */
public class AsyncTasks {

	@SuppressWarnings("unused")
	private static final String TAG = "AsyncTasks"; 
	@SuppressWarnings("unused")
	private static final boolean DEBUG = false; 
	
	/** Must be implemented by callbacks to an AsyncTask */
	public interface AsyncTaskCompleteListener {
	}
	
	public interface PUTResponseTaskCompleteListener extends AsyncTaskCompleteListener {
		/**
		 * Result is null on success, otherwise the network, parse or server error.
		 */
		public void onPUTResponseTaskComplete(ApiException result);
	}
	
	/**
	 * Task to update (PUT) a resource on the server.
	 * 
	 * {@link DetachableAsyncTask} Params = Resource
	 * {@link DetachableAsyncTask} Progress = N/A
	 * {@link DetachableAsyncTask} Result = ApiException
	 * {@link DetachableAsyncTask} Callback = PUTResponseTaskCompleteListener
	 * 
	 */
	public static class PUTResponseTask extends DetachableAsyncTask<Resource, Integer, ApiException, 
	PUTResponseTaskCompleteListener> {
		
		public PUTResponseTask(PUTResponseTaskCompleteListener callback) {
			super(callback);
		}

		@Override
		public void deliverResult(ApiException result) {
			mCallback.onPUTResponseTaskComplete(result);
		}
		
		@Override
		public ApiException doInBackground(Resource... params) {
			
			Resource resource = params[0];
			
			ConfigClient configClient = App.getInstance().getConfigClient();
			ServerResult result;
			try {
				result = configClient.updateResource(resource);
			} catch (NetworkException | FailedToParseResponseException e) {
				return e;
			}

			// Only reached when the request itself succeeded; a server-side failure is returned
			// below rather than thrown, so analytics records the attempt either way.
			mApp.getAnalyticsClient().sendEvent("Serviio", "Update resource", resource.getResourceType().getResourcePath());

			// Null when the server accepted the update, so callbacks treat a null result as
			// success.
			return result.getServerException();
		}
	}
	
	public interface POSTActionTaskCompleteListener extends AsyncTaskCompleteListener {
		/**
		 * The task is passed back so a listener can tell apart several actions in flight at once.
		 */
		public void onPOSTActionTaskComplete(POSTActionTask task, Action action, ApiException result);
	}
	
	/**
	 * Task to post a Configuration Action to the server. The Configuration Action
	 * completes asynchronously on the server, once this POST completes it does not
	 * imply that all the work is done only that we requested something to be done.
	 * 
	 * {@link DetachableAsyncTask} Params = Action
	 * {@link DetachableAsyncTask} Progress = N/A
	 * {@link DetachableAsyncTask} Result = ApiException
	 * {@link DetachableAsyncTask} Callback = POSTActionTaskCompleteListener
	 * 
	 */
	public static class POSTActionTask extends DetachableAsyncTask<Action, Integer, ApiException, 
	POSTActionTaskCompleteListener> {
		
		private Action mAction;
		
		public POSTActionTask(POSTActionTaskCompleteListener callback) {
			super(callback);
		}
		
		public Action getAction() {
			return mAction;
		}

		@Override
		public void deliverResult(ApiException result) {
			mCallback.onPOSTActionTaskComplete(this, mAction, result);
		}
		
		@Override
		public ApiException doInBackground(Action... params) {
			
			// Stored on the task so the action can still be handed to a listener that attaches
			// after completion.
			mAction = params[0];
			
			ConfigClient configClient = App.getInstance().getConfigClient();
			ServerResult result;
			try {
				result = configClient.performAction(mAction);
			} catch (NetworkException | FailedToParseResponseException e) {
				return e;
			}

			// As with the PUT task, only sent once a response was received and parsed.
			mApp.getAnalyticsClient().sendEvent("Serviio", "Action", mAction.actionType.getString());

			return result.getServerException();
		}
	}
	
	public interface FetchDataTaskCompleteListener extends AsyncTaskCompleteListener {
		public void onFetchDataTaskComplete(boolean success);
	}
	
	/**
	 * Task to fetch any number of Resource and/or RefData objects (data) from the server. 
	 * 
	 * Callers control what has to be loaded via the {@link CompositeRequestHolder} object passed in to the execute
	 * method. The callback passed in determines which {@link FetchDataTaskCompleteListener} will be notified once
	 * the task completes. 
	 * 
	 * {@link DetachableAsyncTask} Params = CompositeRequestHolder
	 * {@link DetachableAsyncTask} Progress = N/A
	 * {@link DetachableAsyncTask} Result = Boolean (Everything finished OK or no)
	 * {@link DetachableAsyncTask} Callback = FetchDataTaskCompleteListener
	 * 
	 */
	public static class FetchDataTask extends DetachableAsyncTask<CompositeRequestHolder, Integer, Boolean, FetchDataTaskCompleteListener> {

		public FetchDataTask(FetchDataTaskCompleteListener callback) {
			super(callback);
		}
		
		@Override
		public void deliverResult(Boolean result) {
			mCallback.onFetchDataTaskComplete(result);
		}

		/**
		 * Fetch the requested resources from the server on behalf of the UI layer
		 * 
		 * @param params
		 * @return true if everything went OK, false if there was an error or the task was cancelled
		 */
		@Override
		public Boolean doInBackground(CompositeRequestHolder... params) {
			
		    ConfigClient configClient = App.getInstance().getConfigClient();
			
			// Retrieve data requested, exit early if it fails
			CompositeRequestHolder requestHolder = params[0];
			for(ResourceType resourceType : requestHolder.data) {
				
				// Already cached resources are skipped, so repeated fetches for the same type cost
				// no request.
				if(configClient.getResource(resourceType) == null) {
					try {
						configClient.loadResource(resourceType.getResponseClass());					
					} catch(ApiException e) {
						return Boolean.FALSE;
					}
				}
				
				// Cancellation is checked between requests, so a request already sent always runs
				// to completion first.
				if(isCancelled())
					return Boolean.FALSE;
			}
			
			// Retrieve ref data requested, exit early if it fails
			for(RefdataType refdataType : requestHolder.refdata) {
				
				// Refdata the connected server version cannot serve is skipped rather than failed;
				// the max check uses "0" as the lowest bound so only the upper limit applies.
				if( (refdataType.requiresMinVersion() && !configClient.isServerCompatible(refdataType.getMinVersion())) ||
					(refdataType.requiresMaxVersion() && !configClient.isServerCompatible("0", refdataType.getMaxVersion())))
					continue;
				
				if(configClient.getResource(refdataType) == null) {
					try {
						configClient.loadResource(refdataType);					
					} catch(ApiException e) {
						return Boolean.FALSE;
					}
				}
				
				if(isCancelled())
					return Boolean.FALSE;				
			}

			return Boolean.TRUE;
		}
	}

	/**
	 * Task to update in-memory copy of all the server data from the server.
	 * 
	 * The main use case for this AsyncTask exists when a response is received from the server
	 * indicating that data has changed and a refresh is required.
	 * 
	 * {@link DetachableAsyncTask} Params = Boolean, unblock when finished
	 * {@link DetachableAsyncTask} Progress = N/A
	 * {@link DetachableAsyncTask} Result = Integer (-1 == error, CANCELED == cancelled, 0 == ok)
	 * {@link DetachableAsyncTask} Callback = MainActivity
	 */
	public static class UpdateDataTask extends DetachableAsyncTask<Boolean, Integer, Integer, MainActivity> {

		/**
		 * Read by the callback to decide whether to unblock the UI once this reload finishes.
		 */
		public Boolean mUnblockOnFinish = false;
		
		public UpdateDataTask(MainActivity callback) {
			super(callback);
		}
		
		@Override
		public void deliverResult(Integer status) {
			// The status code is not passed on; the callback receives the task itself and reads
			// its fields.
			mCallback.onUpdateDataTaskComplete(this);
		}
		
		/**
		 * Reload all resources from the server on behalf of the UI layer
		 */
		@Override
		public Integer doInBackground(Boolean... params) {
			
			// Passing no argument throws here, as does a null Boolean when unboxed.
			if(params[0])
				mUnblockOnFinish = Boolean.TRUE;
			
			ConfigClient configClient = App.getInstance().getConfigClient();
			try {
				configClient.reloadResources();
			} catch (ApiException e) {
				// Cancellation is only checked after the reload, so a cancelled task that also
				// failed reports -1.
				return -1;
			}

			if(isCancelled())
				return Constants.CANCELED;
			
			return 0;
		}
	}

	/**
	 * Task to update the in-memory status data from the server.
	 * 
	 * This is done by retrieving the following resources:
	 * - StatusResource
	 * - LibraryStatusResource
	 * 
	 * The main use case for this AsyncTask are:
	 * - Updating the running status of the application after performing some task on it
	 * - After receiving an external signal that the data has now changed
	 * 
	 * {@link DetachableAsyncTask} Params = N/A
	 * {@link DetachableAsyncTask} Progress = N/A
	 * {@link DetachableAsyncTask} Result = Integer (neg == error, 0 == ok)
	 * {@link DetachableAsyncTask} Callback = MainActivity
	 */
	public static class UpdateStatusTask extends DetachableAsyncTask<Void, Integer, Integer, MainActivity> {

		public UpdateStatusTask(MainActivity callback) {
			super(callback);
		}

		@Override
		public void deliverResult(Integer status) {
			mCallback.onUpdateStatusTaskComplete(status);
		}

		/**
		 * Fetch the status resources from the server on behalf of the UI layer
		 */
		@Override
		public Integer doInBackground(Void... params) {
			
			ConfigClient configClient = App.getInstance().getConfigClient();
			
			try {
				// The status resource is loaded first; if it fails the library status is not
				// attempted.
				configClient.loadResource(StatusResource.class);
			} catch (ApiException e) {
				return Constants.CONNECT_FAILED;
			}
			try {
				configClient.loadResource(LibraryStatusResource.class);
			} catch (ApiException e) {
				return Constants.CONNECT_FAILED;
			}

			return Constants.CONNECT_OK;
		}
	}
	
	/**
	 * Task to connect an application to a server and fetch all the necessary data.
	 * 
	 * This is done by:
	 * - Establishing a {@link ConfigClient} connection
	 * - Retrieving all main Resources
	 * - Retrieving some required RefData
	 * 
	 * {@link DetachableAsyncTask} Params = N/A
	 * {@link DetachableAsyncTask} Progress = Integer (percentage complete)
	 * {@link DetachableAsyncTask} Result = Exception (null on success)
	 * {@link DetachableAsyncTask} Callback = LauncherActivity
	 */
	public static class ConnectToServerTask extends DetachableAsyncTask<Void, Integer, Exception, LauncherActivity> {

		/**
		 * Connecting counts as 30%; the remaining 70% is split evenly across the resource and
		 * refdata loads.
		 */
		private static final int PROGRESS_CONNECTED = 30;
		private static final int PROGRESS_COMPLETE = 100;
		
		private App mApp = null;
		private Integer mProgress = 0;
		private final Server mServer;
		
		public ConnectToServerTask(LauncherActivity callback, Server server) {
			super(callback);
			mApp = App.getInstance();
			mServer = server;
		}
		
		public Integer getProgress() {
			return mProgress;
		}

		@Override
		public void deliverResult(Exception status) {
			mCallback.onConnectToServerTaskComplete(status);
		}
		
		@Override
		public Exception doInBackground(Void... params) {
			
			// A fresh client is built and only installed in App once everything has loaded, so a
			// failed connect leaves any existing client in place.
			ConfigClient configClient = new ConfigClient(mApp, mServer);
			try {
				configClient.connect();
			} catch (Exception e) {
				return e;
			}
			
			publishProgress(PROGRESS_CONNECTED);
			
			// Records the server version on later crash reports.
			CrashHelper.putExtra("Server version", configClient.getApplicationResource().getVersion());
			
			int totalProgress = PROGRESS_CONNECTED;
			
			List<ResourceType> initialResources = Resource.getInitialResources(configClient.getApplicationResource());
			
			List<RefdataType> refData = new ArrayList<RefdataType>();
			refData.add(RefdataType.PROFILES);
			// Servers from 1.0 up to 2.0 use access groups; 2.0 and later use users and ratings
			// instead.
			if(configClient.isServerCompatible("1.0", "2.0"))
				refData.add(RefdataType.ACCESS_GROUPS);
			else if(configClient.isServerCompatible("2.0", true)) {
				refData.add(RefdataType.USERS);
				refData.add(RefdataType.RATINGS);
			}
			refData.add(RefdataType.ONLINE_REPOSITORY_TYPES);
			refData.add(RefdataType.ONLINE_CONTENT_QUALITIES);
			
			int totalRequests = refData.size() + initialResources.size();
			// Integer division, e.g. 70 / 9 requests = 7 per step, so progress ends at 93 rather
			// than 100. Zero requests cannot occur because refData always holds at least three
			// entries.
			int stepProgress = (PROGRESS_COMPLETE - PROGRESS_CONNECTED) / totalRequests;
			
			for(ResourceType initialResource : initialResources) {
				
				try {
					configClient.loadResource(initialResource.getResponseClass());
					totalProgress += stepProgress;
					publishProgress(totalProgress);
				} catch(ApiException e) {
					Log.e(TAG, "[ConnectToServerTask]", e);
					return e;
				}
			}
			
			for(RefdataType data : refData) {
				try {
					configClient.loadResource(data);
					totalProgress += stepProgress;
					publishProgress(totalProgress);
				} catch(ApiException e) {
					Log.e(TAG, "[ConnectToServerTask]", e);
					return e;
				}				
			}
			
			// Publishing the client last means other tasks never see a half-loaded client.
			mApp.setConfigClient(configClient);
			
			return null;
		}
		
		@Override
		public void onProgressUpdate(Integer... progress) {
			
			// Kept so a newly attached activity can query the latest progress with getProgress.
			mProgress = progress[0];
			
			if(mCallback != null) {
				mCallback.onUpdateProgress(progress[0]);
			}
		}
	}
	
	/**
	 * Task to upload a new Serviio license to a server
	 * 
	 * This is done by:
	 * - Reading the file contents using a Uri
	 * - Connecting a new {@link ConfigClient} connection to the server
	 * - Retrieving the ApplicationResource
	 * - Sending the license file to the server
	 * - Retrieving the ApplicationResource again
	 * - Updating the application of {@link App#getConfigClient} if it is connected to the same server
	 * 
	 * {@link DetachableAsyncTask} Params = N/A
	 * {@link DetachableAsyncTask} Progress = Integer (percentage complete)
	 * {@link DetachableAsyncTask} Result = ApiException (null on success or cancel)
	 * {@link DetachableAsyncTask} Callback = LicenseUploaderActivity
	 */
	public static class UploadLicenseFileTask extends DetachableAsyncTask<String, Integer, ApiException, LicenseUploaderActivity> {

		private ApplicationResource mResponse = null;
		private Integer mProgress = null;
		private final Server mServerEntry;
		private final Uri mLicenseUri;
		
		public UploadLicenseFileTask(LicenseUploaderActivity callback, Server serverEntry, Uri licenseUri) {
			super(callback);
			mServerEntry = serverEntry;
			mLicenseUri = licenseUri; 
		}
		
		public Integer getProgress() {
			return mProgress;
		}
		
		public ApplicationResource getResponse() {
			return mResponse;
		}

		@Override
		public void deliverResult(ApiException result) {
			// mResult holds the same value as result, because onPostExecute stores it before
			// calling here.
			mCallback.onDone(mResult);
		}
		
		@Override
		public ApiException doInBackground(String... params) {

			publishProgress(0);
			
			InputStreamReader in;

			// http and https URIs are read over the network; file and content URIs are read
			// locally; any other scheme is rejected.
			if(mLicenseUri.getScheme().startsWith("http")) {
				try {
					URL url = new URL(mLicenseUri.toString());
					in = new InputStreamReader(url.openStream());
				} catch (IOException e) {
					return new FailedToReadLicenceFileException(e);
				}
			} else if(mLicenseUri.getScheme().equals("file")) {
				try {
					in = new FileReader(mLicenseUri.getPath());
				} catch (FileNotFoundException e) {
					return new FailedToReadLicenceFileException(e);
				}
			} else if(mLicenseUri.getScheme().equals("content")) {
				try {
					in = new InputStreamReader(App.getInstance().getContentResolver().openInputStream(mLicenseUri));
				} catch (FileNotFoundException e) {
					return new FailedToReadLicenceFileException(e);
				}
			} else {
				return new FailedToReadLicenceFileException(new IllegalArgumentException("Don't know how to open : " + mLicenseUri)); 
			}
			
			String content = null;
			try {
				StringBuilder sb = new StringBuilder();
				BufferedReader reader = new BufferedReader(in);
				String line;
				int numLines = 0;
				while( (line = reader.readLine()) != null ) {
					sb.append(line).append('\n');
					numLines++;
					// A file of more than 50 lines is rejected as too big before any connection is
					// made.
					if(numLines > 50) {
						return new FailedToReadLicenceFileException(new IllegalArgumentException("Error reading file, it is too big."));
					}
				}
				content = sb.toString();
			} catch(IOException e) {
				return new FailedToReadLicenceFileException(e);
			}
			
			// Cancellation returns null, which is the same value as success, so listeners cannot
			// tell the two apart from the result alone.
			if(isCancelled())
				return null;
			
			publishProgress(25);

			// Establish a temporary Serviio connection
			ConfigClient configClient = new ConfigClient(App.getInstance(), mServerEntry);
			
			// We'll want to know the serviio version before we start this upload
			ApplicationResource preUpload = null;
			try {
				preUpload = configClient.fetchResource(ApplicationResource.class);
			} catch(ApiException e) {
				return e;
			}
			
			// License upload needs a server version of at least 1.0.
			if(!preUpload.isServerCompatible("1.0")) {
				return new UnsupportedServerVersionException(preUpload.getVersion(), R.string.upload_license_file);
			}
			
			if(isCancelled())
				return null;
			
			publishProgress(50);

			// Upload the license file to Serviio
			ServerResult uploadResult = null;
			try {
				uploadResult = configClient.uploadLicenceFile(content);
			} catch(NetworkException e) {
				return e;
			} catch(FailedToParseResponseException e) {
				return e;
			}
			
			if(!uploadResult.isSuccessful())
				return new ServerException(uploadResult);
			
			if(isCancelled())
				return null;
			
			publishProgress(75);
			
			// Retrieve the Serviio Application to find out if the license is valid now
			ApplicationResource afterUpload = null; 
			try {
				afterUpload = configClient.fetchResource(ApplicationResource.class);
			} catch(ApiException e) {
				return e;
			}

			if(isCancelled())
				return null;
			
			mResponse = afterUpload;
			
			// If we uploaded the license to the current Serviio install, we need to notify the
			// current ConfigClient that the ApplicationResource has changed
			if(mApp.getConfigClient() != null && 
			   mApp.getConfigClient().getServer().address.equals(mServerEntry.address) &&
			   mApp.getConfigClient().getServer().port == mServerEntry.port) {
				mApp.getConfigClient().updateApplication(afterUpload);
			}

			mApp.getAnalyticsClient().sendEvent("Serviio", "Upload license file", mLicenseUri.getScheme());
			
			return null;
		}
		
		@Override
		public void onProgressUpdate(Integer... progress) {
			
			mProgress = progress[0];
			
			if(mCallback != null) {
				mCallback.onUpdateProgress(progress[0]);
			}
		}
	}
	
	/**
	 * Task to move an online repository up or down
	 * 
	 * This is done by:
	 * - Sending the reordered RepositoryResource object to the server using PUT
	 * 
	 * {@link DetachableAsyncTask} Params = RepositoryResource
	 * {@link DetachableAsyncTask} Progress = N/A
	 * {@link DetachableAsyncTask} Result = ApiException
	 * {@link DetachableAsyncTask} Callback = ReorderLibraryOnlineActivity
	 */
	public static class ReorderOnlineSourcesTask extends DetachableAsyncTask<RepositoryResource, Integer, ApiException, ReorderLibraryOnlineActivity> {

		public ReorderOnlineSourcesTask(ReorderLibraryOnlineActivity callback) {
			super(callback);
		}

		@Override
		public void deliverResult(ApiException result) {
			mCallback.onTaskComplete(result);			
		}

		@Override
		public ApiException doInBackground(RepositoryResource... params) {
			
			// Uses the shared client, so this requires a connection to have been established
			// already.
			ConfigClient configClient = App.getInstance().getConfigClient();
			
			ServerResult result = null;
			try {
				result = configClient.updateResource(params[0]);
			} catch (NetworkException e) {
				return e;
			} catch (FailedToParseResponseException e) {
				return e;
			}

			mApp.getAnalyticsClient().sendEvent("Serviio", "Update resource", "Reorder online sources");

			// Unlike PUTResponseTask, a failure reported by the server is wrapped in a new
			// ServerException here.
			if(!result.isSuccessful())
				return new ServerException(result);
			
			return null;
		}
	}
	
	/**
	 * Collects all the AsyncTasks in one managed manner maintaining their Activity
	 * related state in a safe manner.
	 * 
	 * To use:
	 * - Create an instance of this class and all tasks it will contain in an Activity
	 * - Save an instance to the onRetainNonConfigurationInstance method
	 * - In onCreate check the result of getLastNonConfigurationInstance
	 * - If not null this is an attach to an existing instance
	 * - Call {@link #attach(AsyncTaskCompleteListener, MainActivity)} with the parent
	 * - If null, this is a new app/activity
	 * - Create a new instance of this class
	 * - Call {@link #attach(AsyncTaskCompleteListener, MainActivity)} with the parent
	 * - Executed a new task if necessary (e.g.. first time or new content is being fetched)
	 */
	public static class AsyncTaskHolder {
		
		public List<POSTActionTask> mPOSTActionTasks = new ArrayList<POSTActionTask>();
		public PUTResponseTask mPUTResponseTask;

		public UpdateStatusTask mUpdateStatusTask;
		public List<UpdateDataTask> mUpdateDataTasks = new ArrayList<UpdateDataTask>();
		
		/**
		 * The listener must implement each listener interface whose task is held, or the casts
		 * below throw ClassCastException.
		 */
		public void attach(AsyncTaskCompleteListener listener, MainActivity mainActivity) {
			
			if(mPUTResponseTask != null) {
				PUTResponseTaskCompleteListener myCallback = (PUTResponseTaskCompleteListener)listener;
				mPUTResponseTask.attach(myCallback);
				
				// A task that finished while detached had its result dropped, so the stored result
				// is delivered here instead.
				if(mPUTResponseTask.isFinished())
					myCallback.onPUTResponseTaskComplete(mPUTResponseTask.getResult());
			}
			
			if(mUpdateStatusTask != null) {				
				mUpdateStatusTask.attach(mainActivity);

				if(mUpdateStatusTask.isFinished()) {
					mainActivity.onUpdateStatusTaskComplete(mUpdateStatusTask.getResult());					
				}
			}
			
			if(mPOSTActionTasks != null) {
				
				for(POSTActionTask task : mPOSTActionTasks) {
					
					// Null entries in the lists are tolerated and skipped.
					if(task == null)
						continue;
					
					POSTActionTaskCompleteListener myCallback = (POSTActionTaskCompleteListener)listener;
					task.attach(myCallback);
					
					if(task.isFinished())
						myCallback.onPOSTActionTaskComplete(task, task.getAction(), task.getResult());
				}
			}
			
			if(mUpdateDataTasks != null) {
				
				for(UpdateDataTask task : mUpdateDataTasks) {
					
					if(task == null)
						continue;
					
					task.attach(mainActivity);
					
					if(task.isFinished())
						mainActivity.onUpdateDataTaskComplete(task);
				}
			}
		}
		
		/**
		 * Clears every callback so finished tasks store their result instead of calling an
		 * activity that is going away.
		 */
		public void detach() {
			
			if(mPUTResponseTask != null) {
				mPUTResponseTask.detach();
			}

			if(mUpdateStatusTask != null) {				
				mUpdateStatusTask.detach();
			}
			
			if(mUpdateDataTasks != null) {
				
				for(UpdateDataTask task : mUpdateDataTasks) {
					
					if(task == null)
						continue;
					
					task.detach();
				}
			}
			
			if(mPOSTActionTasks != null) {
				
				for(POSTActionTask task : mPOSTActionTasks) {
					
					if(task == null)
						continue;
					
					task.detach();
				}
			}
		}
	}
}

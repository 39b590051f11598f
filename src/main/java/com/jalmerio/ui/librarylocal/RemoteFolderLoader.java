package com.jalmerio.ui.librarylocal;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.jalmerio.App;
import com.jalmerio.serviio.configuration.ConfigClient;
import com.jalmerio.serviio.configuration.model.FileSystemResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads a list of files on the remote server
 *
 */
public class RemoteFolderLoader extends AsyncTaskLoader<List<File>> {

    private List<File> mData;

    private ConfigClient mConfigClient;

    private String mPath;

    /**
     * @param context
     * @param path    of the remote folder
     */
    public RemoteFolderLoader(Context context, String path) {
        super(context);
        mPath = path;
        mConfigClient = ((App) context.getApplicationContext()).getConfigClient();
    }

    @Override
    public void onReset() {
        // Cancels any running load before dropping the cached list, so a late result is ignored by
        // deliverResult.
        onStopLoading();
        if (mData != null) {
            mData = null;
        }
    }

    @Override
    public void onStartLoading() {
        if (mData != null) {
            // Deliver any previously loaded data immediately.
            deliverResult(mData);
        }

        // A new load runs only when content changed or nothing is cached; cached data alone is
        // delivered without one.
        if (takeContentChanged() || mData == null) {
            // When the observer detects a change, it should call
            // onContentChanged() on the Loader, which will cause the next call
            // to takeContentChanged() to return true. If this is ever the case
            // (or if the current data is null), we force a new load.
            forceLoad();
        }
    }

    @Override
    public void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    @Override
    public void deliverResult(List<File> data) {
        if (isReset()) {
            // An async query came in while the loader is reset
            return;
        }
        mData = data;

        if (isStarted()) {
            // If the Loader is currently started, we can immediately
            // deliver its results.
            super.deliverResult(data);
        }
    }


    @Override
    public List<File> loadInBackground() {
        // With no config client, an empty list is returned and no request is made.
        if (mConfigClient == null) {
            return new ArrayList<File>();
        }
        FileSystemResponse fileSystemResponse = null;
        try {
            // A null or empty path asks for the top-level list instead of a named folder.
            if (mPath !=null && !mPath.equals("")) {
                fileSystemResponse = mConfigClient.fetchFolderList(mPath);
            } else {
                fileSystemResponse = mConfigClient.fetchFolderList();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (fileSystemResponse == null) {
            return new ArrayList<File>();
        }
        return fileSystemResponse.toFileList();
    }
}

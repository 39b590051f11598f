package com.jalmerio.ui.librarylocal;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.loader.content.Loader;

import com.ipaulpro.afilechooser.FileChooserActivity;
import com.ipaulpro.afilechooser.FileListFragment;

import java.io.File;
import java.util.List;

/**
 * A {@link FileListFragment} listing the folders of one path on the server, loaded by
 * {@link RemoteFolderLoader}. An empty path is the server's root listing.
 */
public class RemoteFolderListFragment extends FileListFragment {

    /**
     * Creates a fragment for the given remote path, stored in the arguments under "path".
     *
     * @param path remote folder path, empty for the root
     * @return new fragment
     */
    public static RemoteFolderListFragment newInstance(String path) {
        RemoteFolderListFragment fragment = new RemoteFolderListFragment();
        Bundle args = new Bundle();
        args.putString(FileChooserActivity.PATH, path);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Loader<List<File>> onCreateLoader(int id, Bundle args) {
        return new RemoteFolderLoader(getActivity(), mPath);
    }
}

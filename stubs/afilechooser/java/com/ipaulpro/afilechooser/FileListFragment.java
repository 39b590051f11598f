// Stand-in for aFileChooser's FileListFragment: lists the entries of one folder by name and
// hands a clicked entry to FileChooserActivity. Subclasses may supply their own loader.
package com.ipaulpro.afilechooser;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class FileListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<List<File>> {
	protected String mPath;
	private final List<File> mFiles = new ArrayList<>();

	public FileListFragment() { }

	public static FileListFragment newInstance(String path) {
		FileListFragment fragment = new FileListFragment();
		Bundle args = new Bundle();
		args.putString(FileChooserActivity.PATH, path);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPath = getArguments() != null ? getArguments().getString(FileChooserActivity.PATH) : null;
	}

	@Override
	public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setListShown(false);
		LoaderManager.getInstance(this).initLoader(0, null, this);
	}

	@Override
	public void onListItemClick(@NonNull ListView l, @NonNull View v, int position, long id) {
		if (position < mFiles.size())
			((FileChooserActivity) getActivity()).onFileSelected(mFiles.get(position));
	}

	/** Default: the sub-folders and files of mPath, sorted by name. */
	@NonNull
	@Override
	public Loader<List<File>> onCreateLoader(int id, Bundle args) {
		return new LocalFileLoader(getActivity(), mPath);
	}

	@Override
	public void onLoadFinished(@NonNull Loader<List<File>> loader, List<File> data) {
		mFiles.clear();
		if (data != null)
			mFiles.addAll(data);
		List<String> names = new ArrayList<>();
		for (File file : mFiles)
			names.add(file.getName());
		// Shows plain name rows, where aFileChooser's adapter also shows a folder or file icon.
		setListAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, names));
		if (getView() != null)
			setListShown(true);
	}

	@Override
	public void onLoaderReset(@NonNull Loader<List<File>> loader) {
		mFiles.clear();
		setListAdapter(null);
	}

	private static class LocalFileLoader extends AsyncTaskLoader<List<File>> {
		private final String mPath;

		LocalFileLoader(Context context, String path) {
			super(context);
			mPath = path;
		}

		@Override
		protected void onStartLoading() {
			forceLoad();
		}

		@Override
		public List<File> loadInBackground() {
			File[] files = mPath != null ? new File(mPath).listFiles() : null;
			if (files == null)
				return new ArrayList<>();
			List<File> list = new ArrayList<>(Arrays.asList(files));
			// Sorts by whole path, mixing folders and files and keeping hidden ones; aFileChooser
			// lists folders first, each sorted by lower-cased name, and leaves out dot-named
			// entries.
			Collections.sort(list);
			return list;
		}
	}
}

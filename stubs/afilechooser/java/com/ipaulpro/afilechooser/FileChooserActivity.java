// Stand-in for aFileChooser's FileChooserActivity, in the extensible form the app subclasses:
// onCreate(Bundle, layout), protected mPath, overridable createFragment(String). Shows one
// FileListFragment per folder in the container android.R.id.list_container; choosing a folder
// opens it on the back stack, choosing a file returns it as a file: Uri.
package com.ipaulpro.afilechooser;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.io.File;

public class FileChooserActivity extends FragmentActivity implements FragmentManager.OnBackStackChangedListener {
	public static final String PATH = "path";

	/** The folder currently shown. */
	protected String mPath;
	private String mBasePath;

	/** Used when started directly: a bare container built in code. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout container = new FrameLayout(this);
		container.setId(android.R.id.list_container);
		setContentView(container);
		init(savedInstanceState);
	}

	/** For subclasses: the layout must hold a container with id android.R.id.list_container. */
	protected void onCreate(Bundle savedInstanceState, int layoutResId) {
		super.onCreate(savedInstanceState);
		setContentView(layoutResId);
		init(savedInstanceState);
	}

	private void init(Bundle savedInstanceState) {
		getSupportFragmentManager().addOnBackStackChangedListener(this);
		mBasePath = getIntent().getStringExtra(PATH);
		if (mBasePath == null)
			mBasePath = Environment.getExternalStorageDirectory().getAbsolutePath();
		mPath = savedInstanceState != null ? savedInstanceState.getString(PATH, mBasePath) : mBasePath;
		if (savedInstanceState == null)
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.list_container, createFragment(mPath))
					.commit();
	}

	public FileListFragment createFragment(String path) {
		return FileListFragment.newInstance(path);
	}

	@Override
	public void onBackStackChanged() {
		FragmentManager fm = getSupportFragmentManager();
		int count = fm.getBackStackEntryCount();
		mPath = count > 0 ? fm.getBackStackEntryAt(count - 1).getName() : mBasePath;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(PATH, mPath);
	}

	/** Called by FileListFragment when an item is clicked. */
	protected void onFileSelected(File file) {
		if (file.isDirectory()) {
			String path = file.getAbsolutePath();
			mPath = path;
			getSupportFragmentManager().beginTransaction()
					.replace(android.R.id.list_container, createFragment(path))
					.addToBackStack(path)
					.commit();
		} else {
			setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
			finish();
		}
	}
}

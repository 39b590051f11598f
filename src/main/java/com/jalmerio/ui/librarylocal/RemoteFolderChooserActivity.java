/*
 * Lets the user browse folders on the remote server and return one: each path is shown by a
 * RemoteFolderListFragment, and Save finishes with RESULT_OK and the current path in the "path"
 * extra. Save stays disabled while the path is empty, and the activity closes at once when the app
 * is not connected.
 */
package com.jalmerio.ui.librarylocal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.ipaulpro.afilechooser.FileChooserActivity;
import com.ipaulpro.afilechooser.FileListFragment;
import com.jalmerio.App;
import com.jalmerio.R;

/**
 * An {@link com.ipaulpro.afilechooser.FileChooserActivity} to choose a
 * remote folder to be added to the configuration
 *
 */
public class RemoteFolderChooserActivity extends FileChooserActivity {

    private Button mButtonSave;

    /**
     * Creates a new Intent to create an {@link RemoteFolderChooserActivity}.
     *
     * @param context
     * @return folder chooser intent
     */
    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, RemoteFolderChooserActivity.class);
        // An empty path starts at the server's top-level folder list.
        intent.putExtra("path", "");
        return intent;
    }

    /*
     * Creates a new RemoteFolderListFragment for the given path.
     */
    @Override
    public FileListFragment createFragment(String path) {
        return RemoteFolderListFragment.newInstance(path);
    }

    @Override
    public void onBackStackChanged() {
        super.onBackStackChanged();
        // Navigating changes the base class's current path, so the button is re-checked on each
        // back stack change.
        mButtonSave.setEnabled(!"".equals(mPath));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_remote_folder_choser);
        // Returning right after finish skips wiring the buttons.
        if (!App.getInstance().isConnected()) {
            finish();
            return;
        }
        Button buttonCancel = (Button) findViewById(R.id.buttonCancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mButtonSave = (Button) findViewById(R.id.buttonSave);
        mButtonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().putExtra("path", mPath));
                finish();
            }
        });
        mButtonSave.setText(R.string.add_item);
        // Sets the initial state, since no back stack change has happened yet.
        mButtonSave.setEnabled(!"".equals(mPath));
    }
}

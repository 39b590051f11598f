/*
 * Lets the user reorder online repositories by drag and drop or by an alphabetical sort, then
 * saves the new order with a background task. The working RepositoryResource is held in a static
 * field, so the order being edited outlives a recreated activity. That field is cleared on cancel,
 * back or up, and after a successful save. A running save task passes to the next instance as the
 * non-configuration instance and is reattached in resumeTask. If it finished while detached, its
 * result is handled at once.
 */
package com.jalmerio.ui.libraryonline;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.jalmerio.App;
import com.jalmerio.AsyncTasks;
import com.jalmerio.Constants;
import com.jalmerio.R;
import com.jalmerio.Utility;
import com.jalmerio.serviio.ApiException;
import com.jalmerio.serviio.configuration.model.RepositoryResource;
import com.jalmerio.serviio.configuration.model.RepositoryResource.OnlineRepository;
import com.jalmerio.ui.BaseActivity;
import com.jalmerio.view.TouchInterceptor;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ReorderLibraryOnlineActivity extends BaseActivity {
    private App mApp;
    private AsyncTasks.ReorderOnlineSourcesTask mTask;
    private SortableOnlineSourceArrayAdapter mAdapter;
    /**
     * Static, so it outlives recreated instances; onCreate only builds it when it is null.
     */
    private static RepositoryResource mResponse;
    private Button mButtonSave;

    /**
     * Cancels and detaches any running save, shuts down the config client if present, and finishes
     * with RESULT_CANCELED, discarding the unsaved order.
     */
    private void onExit() {
        mResponse = null;

        if (mTask != null) {
            mTask.cancel(true);
            mTask.detach();
            mTask = null;
        }
        if (mApp.getConfigClient() != null) {
            mApp.getConfigClient().shutdown();
        }
        setActionBarProgressBarVisibility(false);
        setResult(Activity.RESULT_CANCELED, new Intent());
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onExit();
        }
        // onExit has already called finish; the key event is still passed on to the superclass.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.library_online_reorder, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            onExit();
            return true;
        } else if (itemId == R.id.menu_item_sort_alph) {
            sortByDisplayTitle();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    private void sortByDisplayTitle() {
        // Sorts in place the list that also backs mAdapter, comparing
        // getDisplayTitleWithoutLeadingThe values ignoring case, so only notifyDataSetChanged is
        // needed to redraw.
        Collections.sort(mResponse.onlineRepositories, new Comparator<OnlineRepository>() {
            @Override
            public int compare(OnlineRepository s1, OnlineRepository s2) {
                return s1.getDisplayTitleWithoutLeadingThe().compareToIgnoreCase(s2.getDisplayTitleWithoutLeadingThe());
            }
        });

        mAdapter.notifyDataSetChanged();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // The detached task is handed to the next instance, where resumeTask picks it up.
        return mTask != null ? mTask.detach() : null;
    }

    /**
     * A null result means the save succeeded; otherwise the error is shown and the screen stays
     * open so the user can retry.
     */
    public void onTaskComplete(ApiException result) {
        mTask.detach();
        mTask = null;

        setActionBarProgressBarVisibility(false);
        mButtonSave.setEnabled(true);
        mButtonSave.setText(R.string.save);

        if (result == null) {
            mResponse = null;
            // Clearing the static copy makes the next opening rebuild from the config client's
            // resource.
            setResult(Constants.RESULT_REQUEST_BLOCK_AND_UPDATE_DATA);
            finish();
        } else {
            result.showToast(ReorderLibraryOnlineActivity.this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.library_online_reorder);

        mApp = App.getInstance();
        // Without a connection the activity closes before any view or config client is used.
        if (!mApp.isConnected()) {
            finish();
            return;
        }

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        mApp.getAnalyticsClient().sendView("Reorder Library Online");

        // Reuses the static copy when present, so a reorder made before recreation is kept.
        if (mResponse == null) {
            mResponse = new RepositoryResource(mApp.getConfigClient().getResource(RepositoryResource.class));
        }

        mAdapter = new SortableOnlineSourceArrayAdapter(this, R.layout.row_layout_online_sources_reorder, mResponse.onlineRepositories);
        TouchInterceptor touchInterceptor = (TouchInterceptor) findViewById(android.R.id.list);
        touchInterceptor.setAdapter(mAdapter);
        touchInterceptor.setDropListener(new TouchInterceptor.DropListener() {
            @Override
            public void drop(int from, int to) {
                // Moves one entry: with [A, B, C], from 0 to 2 removes A to give [B, C], then
                // inserts at 2 to give [B, C, A].
                final OnlineRepository source = mResponse.onlineRepositories.remove(from);
                mResponse.onlineRepositories.add(to, source);
                mAdapter.notifyDataSetChanged();
            }
        });

        registerForContextMenu(touchInterceptor);

        Button buttonCancel = (Button) findViewById(R.id.buttonCancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onExit();
            }
        });

        mButtonSave = (Button) findViewById(R.id.buttonSave);
        mButtonSave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The button is disabled while saving, so a second tap cannot start another task.
                if (Utility.isRequiredNetworkActiveWithErrorToast(ReorderLibraryOnlineActivity.this.getApplicationContext())) {
                    setActionBarProgressBarVisibility(true);
                    mButtonSave.setText(R.string.saving);
                    mButtonSave.setEnabled(false);
                    doReorderOnlineSources(mResponse);
                }
            }
        });

        // Must run after mButtonSave is assigned, because resumeTask changes that button.
        resumeTask();
    }

    public void doReorderOnlineSources(RepositoryResource response) {
        mTask = new AsyncTasks.ReorderOnlineSourcesTask(this);
        Utility.execute(mTask, response);
    }

    public void resumeTask() {
        // Null on a first start; only a task retained across recreation is returned here.
        mTask = (AsyncTasks.ReorderOnlineSourcesTask) getLastCustomNonConfigurationInstance();
        if (mTask != null) {
            mTask.attach(this);
            if (mTask.isFinished()) {
                onTaskComplete(mTask.getResult());
            } else {
                mButtonSave.setText(R.string.saving);
                mButtonSave.setEnabled(false);
                setActionBarProgressBarVisibility(true);
            }
        }
    }

    public static class SortableOnlineSourceArrayAdapter extends ArrayAdapter<OnlineRepository> {
        /**
         * The same list given to super, so getView reads the entries as drops and sorts change
         * them.
         */
        private List<OnlineRepository> mItems;
        private Context mContext;
        private int mResourceID;

        public SortableOnlineSourceArrayAdapter(Context context, int textViewResourceId, List<OnlineRepository> objects) {
            super(context, textViewResourceId, objects);
            mResourceID = textViewResourceId;
            mContext = context;
            mItems = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row view is reused and only its title text is reset.
            View v = convertView;
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(mResourceID, parent, false);
            }

            TextView text = (TextView) v.findViewById(R.id.textViewTitle);
            text.setText(mItems.get(position).getDisplayTitle());

            return v;
        }
    }
}

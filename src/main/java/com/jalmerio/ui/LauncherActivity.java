/*
 * Lists saved media servers from the local database and connects to one: on a tap, through a
 * contextual action bar opened by a long press, or automatically to the last used server on a
 * fresh launch. A connection runs as a ConnectToServerTask, which reports back through
 * onUpdateProgress and onConnectToServerTaskComplete while a horizontal progress dialog is shown.
 * Success opens MainActivity and failure shows a toast. On a configuration change the running task
 * is detached and handed over as the non-configuration instance. onCreate then reattaches it and
 * replays its progress and any finished result. Long-press selection state is shared between the
 * list listeners and the action mode callback.
 */
package com.jalmerio.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.view.ActionMode;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jalmerio.App;
import com.jalmerio.AsyncTasks;
import com.jalmerio.Constants;
import com.jalmerio.CrashHelper;
import com.jalmerio.R;
import com.jalmerio.SharedPrefKeys;
import com.jalmerio.Utility;
import com.jalmerio.db.JalmeRioDb;
import com.jalmerio.serviio.ApiException;
import com.jalmerio.serviio.Server;
import com.jalmerio.serviio.UnsupportedServerVersionException;
import com.jalmerio.ui.setup.EditServiioServerActivity;
import com.jalmerio.ui.setup.FindServersActivity;

public class LauncherActivity extends BaseActivity {

    public static final String TAG = "JalmeRio";

    /**
     * Item ids added in onCreateActionMode and matched in onActionItemClicked.
     */
    private static final int MENU_DELETE = 0;
    private static final int MENU_EDIT = 1;
    private static final int MENU_CONNECT = 2;
    /**
     * Used both for editing and for adding servers; the list is refilled in onResume when this
     * activity comes back.
     */
    private static final int EDIT_SERVER_REQUEST_CODE = 513;

    /**
     * The in-flight connection task, or null. It is set in connectToServer, cleared on completion
     * or cancel, and carried across configuration changes.
     */
    private AsyncTasks.ConnectToServerTask mLoadDataTask = null;
    /**
     * Null whenever no dialog is tracked; both the cancel listener and the completion callback
     * reset it.
     */
    private ProgressDialog mLoadingBox = null;

    private ActionMode mActionMode;
    private View mCheckedView;
    /**
     * Row position and server id of the long-pressed row; -1 means nothing is selected.
     */
    private int mPosition = -1;
    private long mActionModeServerId = -1;
    /**
     * Read from resources in onCreate; when false, onPrepareActionMode returns false and never
     * sets a title.
     */
    private boolean mShowActionModeTitle = false;
    /**
     * True only on a first creation that was not started by the logout action.
     */
    private boolean mAutoConnectIfEnabled = false;

    @BindView(R.id.textViewAppVersion)
    public TextView mTextViewAppVersion;
    @BindView(android.R.id.list)
    public ListView mList;
    @BindView(android.R.id.empty)
    public View mEmptyView;
    @BindView(R.id.buttonAddServer)
    public FloatingActionButton mButtonAddServer;

    private App mApp;
    private ActionMode.Callback mActionModeCallback;
    private ServerArrayAdapter mAdapter;

    /**
     * A missing row, for example id -1 after the action mode has been destroyed, makes this
     * silently do nothing.
     */
    private void connectToServer(final long id) {
        JalmeRioDb db = mApp.getJalmeRioDb();
        Server server = db.getServer(id);
        if (server != null) {
            connectToServer(server);
        }
    }

    private ActionMode.Callback createActionModeCallback() {
        return new ActionMode.Callback() {
            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Restores the row's normal background and clears the selected id, so the next
                // long press starts a new action mode.
                mActionMode = null;
                mCheckedView.setBackgroundResource(android.R.drawable.list_selector_background);
                mCheckedView = null;
                mActionModeServerId = -1;
            }

            // Called when the action mode is created; startActionMode() was called
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Connect is shown as text with no icon; Edit and Delete carry icons.
                menu.add(Menu.NONE, MENU_CONNECT, Menu.NONE,
                        R.string.connect).setShowAsAction(
                        MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

                menu.add(Menu.NONE, MENU_EDIT, Menu.NONE, R.string.edit)
                        .setIcon(R.drawable.ic_action_mode_edit)
                        .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS
                                | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

                menu.add(Menu.NONE, MENU_DELETE, Menu.NONE, R.string.delete)
                        .setIcon(R.drawable.ic_action_mode_delete).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                return true;
            }

            // Called each time the action mode is shown. Always called after
            // onCreateActionMode, but
            //  may be called multiple times if the mode is invalidated.
            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // A blank or whitespace-only name falls back to the address as title with no
                // subtitle; otherwise the name is the title and the address the subtitle.
                // Returning true tells the framework the menu or title was updated.
                if (mShowActionModeTitle) {
                    Server server = mApp.getJalmeRioDb().getServer(mActionModeServerId);
                    if (server.name == null || server.name.trim().length() == 0) {
                        mode.setTitle(server.address);
                        mode.setSubtitle(null);
                    } else {
                        mode.setTitle(server.name);
                        mode.setSubtitle(server.address);
                    }
                    return true;
                } else {
                    return false;
                }
            }

            // Called when the user selects a contextual menu item
            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                JalmeRioDb db = mApp.getJalmeRioDb();
                // Delete with no selection just refreshes, and Edit with no selection refreshes
                // instead of opening the editor.
                if (item.getItemId() == MENU_CONNECT) {
                    connectToServer(mActionModeServerId);
                } else if (item.getItemId() == MENU_DELETE) {
                    if (mActionModeServerId != -1) {
                        db.deleteServer(mActionModeServerId);
                    }
                    refreshServersList();
                } else if (item.getItemId() == MENU_EDIT) {
                    if (mActionModeServerId != -1) {
                        Intent i = new Intent(getBaseContext(), EditServiioServerActivity.class);
                        i.putExtra("id", mActionModeServerId);
                        startActivityForResult(i, EDIT_SERVER_REQUEST_CODE);
                    } else {
                        refreshServersList();
                    }
                }
                // finish triggers onDestroyActionMode, which resets mActionModeServerId to -1, so
                // Edit copies the id into the intent before this line.
                mode.finish(); // Action picked, so close the CAB
                return true;
            }
        };
    }

    private void refreshServersList() {
        // Replaces the adapter's contents with the current database rows.
        mAdapter.refil(mApp.getJalmeRioDb().getServers());
    }


    private void showLoadingBox() {
        // A new dialog is built on each call, replacing any earlier reference.
        mLoadingBox = new ProgressDialog(this);
        mLoadingBox.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mLoadingBox.setMessage(getText(R.string.connecting));
        mLoadingBox.setTitle(getText(R.string.please_wait));
        // Cancelling stops a running task with interruption and detaches it, so its callbacks no
        // longer reach this activity. It then forgets both task and dialog.
        mLoadingBox.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mLoadDataTask != null) {
                    if (mLoadDataTask.getStatus() == AsyncTask.Status.RUNNING) {
                        mLoadDataTask.cancel(true);
                    }
                    mLoadDataTask.detach();
                    mLoadDataTask = null;
                }
                mLoadingBox = null;
            }
        });
        if (!mLoadingBox.isShowing()) {
            mLoadingBox.show();
        }
    }

    private void startMainActivity() {
        Utility.startActivity(LauncherActivity.this, MainActivity.class);
    }

    /**
     * Callback from the ConnectToServerTask.
     */
    public void onConnectToServerTaskComplete(Exception e) {
        // Forgetting the task first makes onRetainCustomNonConfigurationInstance return null, so a
        // recreated activity will not replay this result.
        if (mLoadDataTask != null) {
            mLoadDataTask.detach();
            mLoadDataTask = null;
        }
        if (mLoadingBox != null) {
            // Any exception from dismiss is ignored; in that case mLoadingBox keeps its reference.
            try {
                mLoadingBox.dismiss();
                mLoadingBox = null;
            } catch (Exception ignored) {
            }
        }

        // Null means success. An ApiException shows its own toast. Anything else is logged, shown
        // as a generic error and reported through CrashHelper.
        if (e == null) {
            startMainActivity();
        } else if (e instanceof ApiException) {
            ApiException apiException = (ApiException) e;
            apiException.showToast(this);

            if (apiException instanceof UnsupportedServerVersionException) {
                UnsupportedServerVersionException versionException = (UnsupportedServerVersionException) apiException;
                // When the server is newer than supported, its version is stored under
                // MAXIMUM_KNOWN_SERVER_VERSION; apply writes asynchronously.
                if (versionException.isServerTooNew()) {
                    final String serverVersion = versionException.getServerVersion();

                    SharedPreferences sPrefs = PreferenceManager.getDefaultSharedPreferences(this);
                    SharedPreferences.Editor prefsEditor = sPrefs.edit();
                    prefsEditor.putString(SharedPrefKeys.MAXIMUM_KNOWN_SERVER_VERSION, serverVersion);
                    prefsEditor.apply();

                }
            }
        } else {
            Log.d(TAG, "[onConnectToServerTaskComplete]", e);
            Toast.makeText(this, R.string.error_unknown, Toast.LENGTH_SHORT).show();
            CrashHelper.handleSilentException(e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_launcher);

        // A null bundle means a first creation rather than a recreation, so auto-connect is
        // attempted once per launch.
        if (savedInstanceState == null // first start, so even if configuration has changed we'll skip it
                && !Constants.ACTION_LOGOUT.equals(getIntent().getAction())) // and not after a logout
        {
            mAutoConnectIfEnabled = true;
        }

        mApp = App.getInstance();
        // Returning here skips view binding and listener setup entirely.
        if (mApp.isConnected()) {
            // we were already connected, just activate main activity
            startMainActivity();
            return;
        }

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);

        // Must run before any of the bound view fields below are used.
        ButterKnife.bind(this);

        mShowActionModeTitle = getResources().getBoolean(R.bool.show_action_mode_title);

        mApp.getAnalyticsClient().sendView("Launcher");
        JalmeRioDb db = mApp.getJalmeRioDb();
        mTextViewAppVersion.setText("3.7.1");

        mList.setEmptyView(mEmptyView);

        mAdapter = new ServerArrayAdapter(this, db.getServers());

        mList.setAdapter(mAdapter);
        // A tap ends any open action mode, then connects to the Server stored as the row view's
        // tag.
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                if (mActionMode != null) {
                    mActionMode.finish();
                }
                Server server = (Server) view.getTag();
                connectToServer(server);
            }
        });

        if (mActionModeCallback == null) {
            mActionModeCallback = createActionModeCallback();
        }

        // Long pressing the row already selected returns false, so the event is not consumed.
        // Another row moves the highlight, updates the id and invalidates the mode so
        // onPrepareActionMode retitles it. With no mode open, the selection is recorded before
        // startSupportActionMode, because onPrepareActionMode reads mActionModeServerId.
        mList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (mActionMode != null) {
                    if (position == mPosition) {
                        return false;
                    } else {
                        if (mCheckedView != null) {
                            mCheckedView.setBackgroundResource(android.R.drawable.list_selector_background);
                        }

                        mCheckedView = view;
                        mPosition = position;
                        mActionModeServerId = ((Server) mCheckedView.getTag()).id;
                        mActionMode.invalidate();
                        view.setBackgroundColor(getResources().getColor(R.color.orange_highlight));
                        return true;
                    }
                } else {
                    // Start the CAB using the ActionMode.Callback defined above
                    mCheckedView = view;
                    mPosition = position;
                    mActionModeServerId = ((Server) mCheckedView.getTag()).id;
                    mActionMode = startSupportActionMode(mActionModeCallback);

                    view.setBackgroundColor(getResources().getColor(R.color.orange_highlight));
                    return true;
                }
            }
        });

        // Adding a server starts with FindServersActivity.
        mButtonAddServer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(LauncherActivity.this, FindServersActivity.class);
                startActivityForResult(i, EDIT_SERVER_REQUEST_CODE);
            }
        });

        // Non-null only after a configuration change during a connection. The dialog is shown
        // before attach so the replayed progress has a target. A result that arrived while
        // detached is then delivered at once.
        mLoadDataTask = (AsyncTasks.ConnectToServerTask) getLastCustomNonConfigurationInstance();
        if (mLoadDataTask != null) {
            showLoadingBox();
            mLoadDataTask.attach(this);
            onUpdateProgress(mLoadDataTask.getProgress());

            if (mLoadDataTask.isFinished()) {
                onConnectToServerTaskComplete(mLoadDataTask.getResult());
            }
        } else {
            if (mAutoConnectIfEnabled) {
                SharedPreferences sPrefs = PreferenceManager.getDefaultSharedPreferences(this);
                // Auto-connect defaults to on and only targets a last used server that has
                // connected successfully before.
                if (sPrefs.getBoolean(SharedPrefKeys.AUTO_CONNECT, true)) {
                    Server server = db.getLastUsedServer();
                    if (server != null && server.haveConnectedSuccessfullyBefore()) {
                        connectToServer(server);
                    }
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.launcher, menu);
        // The donate entry is hidden when the app is already the donate version.
        if (App.getInstance().isDonateVersion()) {
            menu.findItem(R.id.menu_item_donate).setVisible(false);
        }
        return true;
    }

    @Override
    public void onDestroy() {
        // The dialog is dismissed before the activity goes away; the task itself is left alone
        // here.
        if (mLoadingBox != null) {
            if (mLoadingBox.isShowing()) {
                mLoadingBox.dismiss();
            }
            mLoadingBox = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_item_preferences:
                Intent i = new Intent(getBaseContext(), Preferences.class);
                startActivity(i);
                break;

            case R.id.menu_item_about:
                i = new Intent(getBaseContext(), AboutActivity.class);
                startActivity(i);
                break;

            case R.id.menu_item_donate:
                Utility.openDonateVersionOnGooglePlay(getApplicationContext());
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Only a NullPointerException is swallowed here; other exceptions propagate.
        try {
            super.onRestoreInstanceState(savedInstanceState);
        } catch (NullPointerException e) {
            // a NullPointerException while restoring state is ignored
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refilled on every resume, so rows added, edited or deleted in other activities appear on
        // return.
        refreshServersList();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Detaching drops the task's link to this instance; the new instance reattaches it in
        // onCreate.
        if (mLoadDataTask != null) {
            mLoadDataTask.detach();
        }
        return (mLoadDataTask);
    }

    /**
     * Callback from the ConnectToServerTask.
     */
    public void onUpdateProgress(int progress) {
        if (mLoadingBox != null) {
            mLoadingBox.setProgress(progress);
            // The message switches at 30: progress 45 shows loading_data and progress 10 shows
            // connecting.
            if (progress >= 30) {
                mLoadingBox.setMessage(getText(R.string.loading_data));
            } else {
                mLoadingBox.setMessage(getText(R.string.connecting));
            }
        }
    }


    /**
     * The checks run in order. When Utility.isMobileDataActive reports false, the no-network toast
     * is shown. A server that requires Wi-Fi needs Wi-Fi active. The server details must then pass
     * validation, which shows its own toast on failure.
     */
    private void connectToServer(Server s) {
        if (!Utility.isMobileDataActive(getApplicationContext())) {
            Toast.makeText(this, getString(R.string.error_no_network), Toast.LENGTH_SHORT).show();
        } else if (s.requiresWifi && !Utility.isWifiActive(getApplicationContext())) {
            Toast.makeText(this, getString(R.string.error_no_network_wifi), Toast.LENGTH_SHORT).show();
        } else {
            if (Utility.validateServerDetailsWithErrorToast(this.getApplicationContext(), s)) {
                // The dialog exists before the task starts, so early progress callbacks have
                // somewhere to go.
                showLoadingBox();

                mLoadDataTask = new AsyncTasks.ConnectToServerTask(this, s);
                mLoadDataTask.execute();
            }
        }
    }
}

/*
 * Main screen for a connected media server: it hosts tabbed configuration pages and runs the
 * background requests that read and change the server's settings. Menu items, page listeners and
 * public methods called by fragments start async tasks kept in an AsyncTaskHolder. Their
 * completion callbacks return here, count down shared static counters and notify registered
 * listeners through a CompositeListener. The static counters and flags outlive the activity and
 * drive the action bar progress indicator and isDoingCriticalWork. A Handler-posted runnable polls
 * status until the server is idle or a connection fails. onCreate must run first, since it sets
 * mConfigClient, the statics and mTaskHolder.
 */
package com.jalmerio.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.view.ActionMode;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.jalmerio.App;
import com.jalmerio.AsyncTasks;
import com.jalmerio.Constants;
import com.jalmerio.R;
import com.jalmerio.SharedPrefKeys;
import com.jalmerio.Utility;
import com.jalmerio.gms.AnalyticsClient;
import com.jalmerio.serviio.ApiException;
import com.jalmerio.serviio.Server;
import com.jalmerio.serviio.configuration.ConfigClient;
import com.jalmerio.serviio.configuration.model.Action;
import com.jalmerio.serviio.configuration.model.ActionTypes;
import com.jalmerio.serviio.configuration.model.ApplicationResource;
import com.jalmerio.serviio.configuration.model.ConsoleSettingsResource;
import com.jalmerio.serviio.configuration.model.LibraryStatusResource;
import com.jalmerio.serviio.configuration.model.RepositoryResource;
import com.jalmerio.serviio.configuration.model.Resource;
import com.jalmerio.serviio.configuration.model.StatusResource;
import com.jalmerio.ui.devices.EditDevicesActivity;
import com.jalmerio.ui.librarylocal.EditLibraryLocalActivity;
import com.jalmerio.ui.libraryonline.EditLibraryOnlineActivity;
import com.jalmerio.ui.libraryonline.ReorderLibraryOnlineActivity;
import com.jalmerio.ui.users.EditUsersActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the PUT and POST completion interfaces so AsyncTasks can call back; data-update and
 * status-update completions arrive through the plain public methods further down.
 */
public class MainActivity extends BaseActivity implements AsyncTasks.PUTResponseTaskCompleteListener, AsyncTasks.POSTActionTaskCompleteListener {
    public static final boolean DEBUG = false;
    public static final String TAG = "JalmeRio";
    /**
     * Static, so it is shared by every instance; it stops the polling runnable from being posted
     * twice and lets a new instance stop polling that an older one started.
     */
    public static Boolean sStatusAutoUpdateTaskRunning = false;
    // Ensure we know if we are doing a critical update or not
    private static Boolean sDoingCriticalUpdate;
    /**
     * True while a PUT is outstanding; cleared when the PUT completes and on disconnect.
     */
    private static Boolean sDoingCriticalSend;
    /**
     * Number of UpdateDataTasks started and not yet completed. These boxed statics stay null until
     * configurePersistantVariables runs, and unboxing them earlier throws NullPointerException.
     */
    private static Integer sNumRunningUpdates;
    /**
     * Requests of any kind in flight; the progress indicator is hidden when this reaches zero.
     */
    private static Integer sTransferingData;
    /**
     * The no-argument Handler binds to the looper of the constructing thread, so the polling
     * runnable runs on that thread.
     */
    public Handler mStatusAutoUpdateHandler;
    public Runnable mStatusAutoUpdateTask;
    // Fields
    public ActionMode mActionMode;
    private AsyncTasks.AsyncTaskHolder mTaskHolder;
    // App helpers
    private App mApp;
    private ConfigClient mConfigClient;
    private CustomFragmentPagerAdapter mPagerAdapter;
    /**
     * Holds a view id mapped by the pager adapter, not a pager position; it picks menu visibility
     * and the editor opened by New.
     */
    private int mCurrentViewId = 0;
    private MenuItem mMenuItemNew;
    private MenuItem mMenuItemNewOnline;
    private MenuItem mMenuItemReorder;
    private Boolean mMenuItemReorderIsActionItem;
    /**
     * Set true on a status connection failure and false after a successful data update.
     */
    public Boolean blockStatusAutoUpdate = false;
    private boolean mCanAddNewRenderers = true;
    /**
     * Set by disconnect so callbacks of tasks still running return early instead of touching the
     * freshly reset counters; onCreate clears it.
     */
    private Boolean mCanceled = false;
    private SharedPreferences.OnSharedPreferenceChangeListener mSharedPrefsChangeListener;
    /**
     * Set when the tab order preference changes; onResume acts on it.
     */
    private boolean mRebuildTabsOnResume = false;
    private boolean mShowHybridStatus;
    public CompositeListener compositeUpdatedDataAvailable = new CompositeListener();
    public OnUpdatedDataAvailableListener onUpdatedDataAvailableListener = null;
    private boolean mCanReorderOnlineSources = false;

    public MainActivity() {
        mStatusAutoUpdateHandler = new Handler();

        // Each run does one status update and then reposts itself after the interval, so polling
        // continues until the callbacks are removed.
        mStatusAutoUpdateTask = new Runnable() {
            public void run() {
                doUpdateStatus();

                // doUpdateStatus does nothing while a status task is pending, so a slow server
                // never gets overlapping status requests.
                mStatusAutoUpdateHandler.postDelayed(mStatusAutoUpdateTask, Constants.STATUS_AUTO_UPDATE_INTERVAL);
            }
        };
    }

    /**
     * Fans the event out to every registered listener, but not while the activity is finishing.
     * statusOnly is true for poll results and false after a full data reload.
     */
    private void OnUpdatedDataAvailable(boolean statusOnly) {
        if (!isFinishing() && (compositeUpdatedDataAvailable.registeredListeners != null)) {
            compositeUpdatedDataAvailable.onUpdatedDataAvailable(statusOnly);
        }
    }

    /**
     * Only null values are initialised, so counts and flags left by an earlier instance survive
     * recreation, for example a rotation during a transfer.
     */
    private void configurePersistantVariables() {
        // Class static values should only of been set the first time the app is opened
        if (sDoingCriticalUpdate == null) {
            sDoingCriticalUpdate = false;
        }

        if (sDoingCriticalSend == null) {
            sDoingCriticalSend = false;
        }

        if (sNumRunningUpdates == null) {
            sNumRunningUpdates = 0;
        }

        if (sTransferingData == null) {
            sTransferingData = 0;
        }
    }

    /**
     * Floors at zero. With two requests in flight the first completion takes the count from 2 to 1
     * and the indicator stays; the second takes it to 0 and hides it.
     */
    private void finishedTransferring() {
        if (sTransferingData > 0) {
            sTransferingData--;
        }

        if (sTransferingData == 0) {
            setActionBarProgressBarVisibility(false);
        }
    }

    /**
     * Only CONNECT_FAILED shows a message, with the server address substituted for the ADDRESS
     * placeholder; any other code shows nothing.
     */
    private void onUpdateDataTaskFailed(Integer reason) {
        switch (reason) {
            case Constants.CONNECT_FAILED:
                Toast.makeText(getApplicationContext(), getString(R.string.error_failed_to_connect_to_address).replace("ADDRESS", mConfigClient.getServer().address), Toast.LENGTH_SHORT).show();
                break;
            case Constants.CONNECT_OK:
            default:
                return;
        }
    }

    /**
     * As for data updates, but a connection failure also blocks auto-update and stops polling, so
     * an unreachable server is not polled again and again.
     */
    private void onUpdateStatusTaskFailed(Integer reason) {
        switch (reason) {
            case Constants.CONNECT_FAILED:
                Toast.makeText(getApplicationContext(), getString(R.string.error_failed_to_connect_to_address).replace("ADDRESS", mConfigClient.getServer().address), Toast.LENGTH_SHORT).show();
                blockStatusAutoUpdate = true;
                stopStatusAutoUpdateTask();
                break;
            case Constants.CONNECT_OK:
            default:
                return;
        }
    }

    /**
     * Visibility rules: on the status page New shows only in the hybrid layout and only if
     * renderers can be added; on devices it depends only on that capability; local library and
     * users always show it. New Online shows only on the online library page.
     */
    private void updateDynamicMenuItemVisibility() {
        if (mMenuItemNew != null) {
            if (mCurrentViewId == Constants.VIEW_STATUS) {
                if (mShowHybridStatus) {
                    mMenuItemNew.setVisible(mCanAddNewRenderers);
                } else {
                    mMenuItemNew.setVisible(false);
                }
            } else if (mCurrentViewId == Constants.VIEW_DEVICES) {
                mMenuItemNew.setVisible(mCanAddNewRenderers);
            } else if (mCurrentViewId == Constants.VIEW_LIBRARY_LOCAL || mCurrentViewId == Constants.VIEW_USERS) {
                mMenuItemNew.setVisible(true);
            } else {
                mMenuItemNew.setVisible(false);
            }
        }

        if (mMenuItemNewOnline != null) {
            if (mCurrentViewId == Constants.VIEW_LIBRARY_ONLINE) {
                mMenuItemNewOnline.setVisible(true);
            } else {
                mMenuItemNewOnline.setVisible(false);
            }
        }

        if (mMenuItemReorder != null) {
            // Reorder needs the current view id to be 3 and the server capability read in
            // onCreateOptionsMenu.
            if (mCurrentViewId == 3 && mCanReorderOnlineSources) {
                mMenuItemReorder.setVisible(true);
            } else {
                mMenuItemReorder.setVisible(false);
            }
        }
    }

    @SuppressWarnings("UnusedDeclaration")
    public void doDisconnectFormServer() {
        compositeUpdatedDataAvailable.clearListeners();
        stopStatusAutoUpdateTask();
        sDoingCriticalSend = false;
        sDoingCriticalUpdate = false;
        sTransferingData = 0;
        sNumRunningUpdates = 0;
        mCanceled = true;

        mApp.invalidateData();
        Utility.startActivity(this, LauncherActivity.class, Constants.ACTION_LOGOUT);
    }

    @SuppressWarnings("UnusedDeclaration")
    public void doPOSTAction(ActionTypes actionType) {
        if (!Utility.isRequiredNetworkActiveWithErrorToast(getApplicationContext()))
            return;

        try {
            setActionBarProgressBarVisibility(true);
            // Counted before execute so the matching finishedTransferring in the completion
            // callback balances it.
            sTransferingData++;

            AsyncTasks.POSTActionTask dataUpdateAsync = new AsyncTasks.POSTActionTask(this);
            mTaskHolder.mPOSTActionTasks.add(dataUpdateAsync);

            dataUpdateAsync.execute(new Action(actionType, null));

        } catch (Exception ignored) {
            // Is thrown when task is rejected
        }
    }

    @SuppressWarnings("UnusedDeclaration")
    public void doPUTResponse(Resource resource) {
        if (mTaskHolder.mPUTResponseTask == null) {
            setActionBarProgressBarVisibility(true);
            sTransferingData++;
            sDoingCriticalSend = true;
            mTaskHolder.mPUTResponseTask = new AsyncTasks.PUTResponseTask(this);

            mTaskHolder.mPUTResponseTask.execute(resource);
        }
    }

    @SuppressWarnings("SameParameterValue")
    public void doRefreshResource(int indexToRefresh) {
        if (!Utility.isRequiredNetworkActiveWithErrorToast(getApplicationContext()))
            return;

        RepositoryResource repositoryResource = mConfigClient.getResource(RepositoryResource.class);
        int repoId = repositoryResource.onlineRepositories.get(indexToRefresh).id;
        String title = repositoryResource.onlineRepositories.get(indexToRefresh).getDisplayTitle();

        Toast.makeText(this, getString(R.string.action_refreshing_item).replace("ITEM", title), Toast.LENGTH_SHORT).show();
        setActionBarProgressBarVisibility(true);
        sTransferingData++;

        AsyncTasks.POSTActionTask dataUpdateAsync = new AsyncTasks.POSTActionTask(this);
        mTaskHolder.mPOSTActionTasks.add(dataUpdateAsync);

        dataUpdateAsync.execute(new Action(ActionTypes.UPDATE_ONLINE_RESOURCE, Integer.toString(repoId)));
    }

    /**
     * Reloads all configuration data. The task receives the current critical-update flag, and
     * onUpdateDataTaskComplete clears that flag only when the task reports mUnblockOnFinish.
     */
    public void doUpdateData() {
        if (!Utility.isRequiredNetworkActiveWithErrorToast(getApplicationContext()))
            return;

        try {
            setActionBarProgressBarVisibility(true);
            sTransferingData++;
            sNumRunningUpdates++;

            AsyncTasks.UpdateDataTask dataUpdateAsync = new AsyncTasks.UpdateDataTask(this);
            mTaskHolder.mUpdateDataTasks.add(dataUpdateAsync);

            dataUpdateAsync.execute(sDoingCriticalUpdate);
        } catch (Exception ignored) {
            // Is thrown when task is rejected
        }
    }

    /**
     * At most one status task at a time; unlike the other requests it does not check the network
     * first.
     */
    public void doUpdateStatus() {
        if (mTaskHolder.mUpdateStatusTask == null) { // Start the update
            setActionBarProgressBarVisibility(true);
            sTransferingData++;
            mTaskHolder.mUpdateStatusTask = new AsyncTasks.UpdateStatusTask(this);

            mTaskHolder.mUpdateStatusTask.execute((Void) null);
        }
    }

    @SuppressWarnings({"UnusedDeclaration"})
    public Boolean isDoingCriticalWork() {
        if (sDoingCriticalUpdate && sNumRunningUpdates == 0) {
            Toast.makeText(getBaseContext(), R.string.error_last_update_failed, Toast.LENGTH_SHORT).show();
            return true;
        } else if (sDoingCriticalUpdate || sDoingCriticalSend) {
            Toast.makeText(getBaseContext(), R.string.error_busy, Toast.LENGTH_SHORT).show();
            return true;
        }

        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Constants.RESULT_REQUEST_BLOCK_AND_UPDATE_DATA) {
            sDoingCriticalUpdate = true;
            doUpdateData();
        } else if (resultCode == Constants.RESULT_REQUEST_UPDATE_VIEW) {
            OnUpdatedDataAvailable(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.main);

        mApp = App.getInstance();

        if (!mApp.isConnected()) {
            Utility.startActivity(this, LauncherActivity.class);
            return;
        }

        mConfigClient = mApp.getConfigClient();

        configurePersistantVariables();

        mShowHybridStatus = getResources().getBoolean(R.bool.hybrid_status_view);
        mCurrentViewId = 0;

        supportInvalidateOptionsMenu();

        if (sTransferingData == 0) {
            setActionBarProgressBarVisibility(false);
        } else {
            setActionBarProgressBarVisibility(true);
        }

        mCanceled = false;
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Hiding unknown devices only needs a redraw of the data already held. A tab order change
        // needs the tabs rebuilt, which is deferred to onResume.
        mSharedPrefsChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                if (key.equals(SharedPrefKeys.HIDE_UNKNOWN_DEVICES)) {
                    if (mApp != null && mApp.isConnected()) {
                        OnUpdatedDataAvailable(false);
                    }
                } else if (key.equals(SharedPrefKeys.DISPLAY_MAIN_TAB_ORDER)) {
                    mRebuildTabsOnResume = true;
                }
            }
        };

        sharedPrefs.registerOnSharedPreferenceChangeListener(mSharedPrefsChangeListener);

        ApplicationResource applicationResource = mConfigClient.getApplicationResource();
        Server server = mConfigClient.getServer();
        ConsoleSettingsResource consoleSettings = mConfigClient.getResource(ConsoleSettingsResource.class);

        // Checking for Pin...
        if (consoleSettings.isSecurityPinSetup() && consoleSettings.isSecurityPinEnabled() && !consoleSettings.securityPin.equals(server.securityPin)) {
            if (savedInstanceState == null) {
                EnterSecurityPinDialogFragment newFragment = EnterSecurityPinDialogFragment.newInstance(consoleSettings.securityPin);
                getSupportFragmentManager().beginTransaction().add(newFragment, "EnterSecurityPinDialogFragment").commit();
            }
        }

        // Passed to the pager adapter: whether the server passes the compatibility check for
        // "2.0".
        boolean useUdnId = mConfigClient.isServerCompatible("2.0", true);

        mPagerAdapter = new CustomFragmentPagerAdapter(this, getSupportFragmentManager(), mShowHybridStatus, useUdnId);
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        TabLayout slidingTabLayout = (TabLayout) findViewById(R.id.indicator);

        viewPager.setAdapter(mPagerAdapter);
        // Keeps two pages on each side of the current one alive, so nearby tabs keep their state
        // while swiping.
        viewPager.setOffscreenPageLimit(2);
        slidingTabLayout.setupWithViewPager(viewPager);

        // On first creation the pager opens at position 1 and the status screen view is reported;
        // after recreation the pager keeps its restored page.
        if (savedInstanceState == null) {
            int pagePos = 1;
            viewPager.setCurrentItem(pagePos);

            AnalyticsClient analyticsClient = mApp.getAnalyticsClient();
            analyticsClient.sendView(mShowHybridStatus ? "Status/Devices" : "Status");
        }

        ViewPager.OnPageChangeListener onPageChangedListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int viewId) {
                if (mActionMode != null)
                    mActionMode.finish();

                mCurrentViewId = mPagerAdapter.getViewId(viewId);
                updateDynamicMenuItemVisibility();

                AnalyticsClient analyticsClient = mApp.getAnalyticsClient();

                switch (mCurrentViewId) {
                    case Constants.VIEW_STATUS:
                        analyticsClient.sendView(mShowHybridStatus ? "Status/Devices" : "Status");
                        break;
                    case Constants.VIEW_DEVICES:
                        analyticsClient.sendView("Devices");
                        break;
                    case Constants.VIEW_LIBRARY_LOCAL:
                        analyticsClient.sendView("Shared Folders");
                        break;
                    case Constants.VIEW_LIBRARY_ONLINE:
                        analyticsClient.sendView("Online Sources");
                        break;
                    case Constants.VIEW_ADVANCED:
                        analyticsClient.sendView("Advanced");
                        break;
                    case Constants.VIEW_USERS:
                        analyticsClient.sendView("Users");
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }
        };

        viewPager.addOnPageChangeListener(onPageChangedListener);

        // Runs only on a fresh start with the preference enabled, which is the default. The last
        // prompted version falls back to the running version, so with nothing stored a prompt
        // appears only when the reported version X differs from the running version Y.
        if (savedInstanceState == null && sharedPrefs.getBoolean(SharedPrefKeys.CHECK_SERVER_UPDATES, true)) { // Doing this here to ensure it's only done once.
            String serverReportedVersion = applicationResource.updateVersionAvailable;
            String lastPromptedForUpdateVersion;

            if (serverReportedVersion != null) {
                lastPromptedForUpdateVersion = sharedPrefs.getString(SharedPrefKeys.CHECK_SERVER_UPDATES_LAST_VALUE, applicationResource.getVersion());
                if (!serverReportedVersion.equals(lastPromptedForUpdateVersion)) {
                    ServerUpdateAvailableDialogFragment updateDialog = ServerUpdateAvailableDialogFragment.newInstance(applicationResource);
                    updateDialog.show(getSupportFragmentManager(), "ServerUpdateAvailableDialogFragment");
                }
            }
        }

        getSupportActionBar().setTitle(server.getTitle());

        // A holder kept over a configuration change is reattached so its pending tasks report to
        // this new instance; otherwise an empty holder is made.
        mTaskHolder = (AsyncTasks.AsyncTaskHolder) getLastCustomNonConfigurationInstance();

        if (mTaskHolder == null) {
            mTaskHolder = new AsyncTasks.AsyncTaskHolder();
        } else {
            mTaskHolder.attach(this, this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (mConfigClient == null || !mConfigClient.isConnected()) {
            return true;
        }

        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.main, menu);

        App app = App.getInstance();
        boolean isDonateVersion = app.isDonateVersion();

        if (isDonateVersion) {
            MenuItem menuItemDonate = menu.findItem(R.id.menu_item_donate);
            menuItemDonate.setVisible(false);
        }

        mMenuItemNew = menu.findItem(R.id.menu_item_new);
        mMenuItemNewOnline = menu.findItem(R.id.menu_item_new_online);
        mMenuItemReorder = menu.findItem(R.id.menu_item_reorder);

        mCanAddNewRenderers = mConfigClient.getApplicationResource().isServerCompatible("0.0", "1.0.1");
        mCanReorderOnlineSources = mConfigClient.getApplicationResource().isServerCompatible("1.1");

        updateDynamicMenuItemVisibility();

        return true;
    }

    @Override
    public void onDestroy() {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        sharedPrefs.unregisterOnSharedPreferenceChangeListener(mSharedPrefsChangeListener);

        stopStatusAutoUpdateTask();

        mMenuItemNew = null;
        mMenuItemNewOnline = null;
        mMenuItemReorder = null;

        if (mActionMode != null) {
            mActionMode.finish();
            mActionMode = null;
        }

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        Intent intent;
        int itemId = item.getItemId();

        if (itemId == R.id.menu_item_preferences) {
            intent = new Intent(getBaseContext(), Preferences.class);
            startActivity(intent);
            return true;
        } else if (itemId == R.id.menu_item_about) {
            intent = new Intent(getBaseContext(), AboutActivity.class);
            startActivity(intent);
            return true;
        } else if (itemId == R.id.menu_item_new || itemId == R.id.menu_item_new_online) {
            switch (mCurrentViewId) {
                case Constants.VIEW_STATUS:
                case Constants.VIEW_DEVICES:
                    intent = new Intent(getBaseContext(), EditDevicesActivity.class);
                    break;
                case Constants.VIEW_LIBRARY_LOCAL:
                    intent = new Intent(getBaseContext(), EditLibraryLocalActivity.class);
                    break;
                case Constants.VIEW_LIBRARY_ONLINE:
                    intent = new Intent(getBaseContext(), EditLibraryOnlineActivity.class);
                    break;
                case Constants.VIEW_USERS:
                    intent = new Intent(getBaseContext(), EditUsersActivity.class);
                    break;
                default:
                    return true;
            }

            intent.putExtra("index", Constants.NEW_ITEM_ID);
            startActivityForResult(intent, Constants.REQUEST_CODE_EDIT_ACTIVITY);
            return true;
        } else if (itemId == R.id.menu_item_reorder) {
            intent = new Intent(getBaseContext(), ReorderLibraryOnlineActivity.class);
            startActivityForResult(intent, Constants.REQUEST_CODE_EDIT_ACTIVITY);
            return true;
        } else if (itemId == R.id.menu_item_switch_servers) {
            doDisconnectFormServer();
            return true;
        } else if (itemId == R.id.menu_item_refresh) {
            // Resets the running-update count before the increment in doUpdateData, so a stale
            // count left by earlier failures does not carry into isDoingCriticalWork.
            sNumRunningUpdates = 0;
            doUpdateData();
            return true;
        } else if (itemId == R.id.menu_item_donate) {
            Utility.openDonateVersionOnGooglePlay(getApplicationContext());
            return true;
        } else if (itemId == R.id.menu_item_advertise_service) {
            doPOSTAction(ActionTypes.SERVICE_ADVERTISE);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPOSTActionTaskComplete(AsyncTasks.POSTActionTask task, Action action, ApiException error) {
        task.detach();
        mTaskHolder.mPOSTActionTasks.remove(task);

        finishedTransferring();

        switch (action.actionType) {
            case UPDATE_LIBRARY:
            case SERVER_START:
            case SERVER_STOP:
                if (error != null) {
                    Toast.makeText(getApplicationContext(), R.string.error_action_failed, Toast.LENGTH_SHORT).show();
                } else {
                    doUpdateStatus();
                }

                break;
            case UPDATE_ONLINE_RESOURCE:
                if (error != null)
                    Toast.makeText(getApplicationContext(), R.string.error_online_source_refresh_failed, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void onPUTResponseTaskComplete(ApiException error) {
        mTaskHolder.mPUTResponseTask.detach();
        mTaskHolder.mPUTResponseTask = null;
        sDoingCriticalSend = false;

        finishedTransferring();

        if (Utility.isServerResultSuccessfulWithErrorToast(getApplicationContext(), error)) {
            sDoingCriticalUpdate = true;
            doUpdateData();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        updateDynamicMenuItemVisibility();
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mRebuildTabsOnResume) {
            mRebuildTabsOnResume = false;
            Utility.startActivity(this, LauncherActivity.class);
        }
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        if (mTaskHolder != null) {
            mTaskHolder.detach();
        }

        return mTaskHolder;
    }

    /**
     * Result and flag are read before detaching. The task is removed even when cancelled, but the
     * counters are left alone then because disconnect already reset them. A null result is
     * reported as -1; a non-zero result leaves any critical flag set; a zero result unblocks
     * auto-update and notifies listeners of a full reload.
     */
    public void onUpdateDataTaskComplete(AsyncTasks.UpdateDataTask task) {
        Integer statusResult = task.getResult();
        boolean unblockOnFinish = task.mUnblockOnFinish;
        task.detach();
        mTaskHolder.mUpdateDataTasks.remove(task);

        if (mCanceled)
            return;

        // Clamped because the refresh menu can reset the count to zero while tasks are still
        // running.
        sNumRunningUpdates--;
        if (sNumRunningUpdates < 0) {
            sNumRunningUpdates = 0;
        }

        finishedTransferring();

        if (statusResult == null) {
            onUpdateDataTaskFailed(-1);
        } else if (statusResult != 0) {
            onUpdateDataTaskFailed(statusResult);
        } else {
            if (unblockOnFinish) {
                sDoingCriticalUpdate = false;
            }

            blockStatusAutoUpdate = false;
            OnUpdatedDataAvailable(false);
        }
    }

    /**
     * The slot is cleared first so the next poll can start. Polling stops when the activity is
     * finishing or disconnected, or when the server is stopped and neither library checker is
     * running; in that last case this final result is still delivered.
     */
    public void onUpdateStatusTaskComplete(Integer statusResult) {
        mTaskHolder.mUpdateStatusTask.detach();
        mTaskHolder.mUpdateStatusTask = null;

        if (mCanceled)
            return;

        finishedTransferring();

        if (isFinishing() || !mApp.isConnected()) {
            stopStatusAutoUpdateTask();
            return;
        }

        try {
            StatusResource statusResource = mConfigClient.getResource(StatusResource.class);
            LibraryStatusResource libraryStatusResource = mConfigClient.getResource(LibraryStatusResource.class);
            if (!statusResource.isServerStarted() && !libraryStatusResource.libraryAdditionsCheckerRunning && !libraryStatusResource.libraryUpdatesCheckerRunning) {
                stopStatusAutoUpdateTask();
            }
        } catch (NullPointerException npe) {
            stopStatusAutoUpdateTask();
            return;
        }

        if (statusResult == null) {
            onUpdateStatusTaskFailed(-1);
        } else if (statusResult != 0) {
            onUpdateStatusTaskFailed(statusResult);
        } else {
            OnUpdatedDataAvailable(true);
        }
    }

    @SuppressWarnings("UnusedDeclaration")
    public void removeOnUpdatedDataAvailableListener(OnUpdatedDataAvailableListener listener) {
        compositeUpdatedDataAvailable.unregisterListener(listener);
    }

    /**
     * Kept so a page change or onDestroy can finish the action mode.
     */
    public void setActionModeRef(ActionMode actionMode) {
        mActionMode = actionMode;
    }

    @SuppressWarnings("UnusedDeclaration")
    public void setOnUpdatedDataAvailableListener(OnUpdatedDataAvailableListener listener) {
        compositeUpdatedDataAvailable.registerListener(listener);
    }

    /**
     * The first status update starts at once on the calling thread and later ones follow at the
     * interval. Because the flag is static, a call while any instance is polling does nothing.
     */
    public void startStatusAutoUpdateTask() {
        if (!sStatusAutoUpdateTaskRunning) {
            sStatusAutoUpdateTaskRunning = true;
            mStatusAutoUpdateTask.run();
        }
    }

    @SuppressWarnings("UnusedDeclaration")
    public void stopStatusAutoUpdateTask() {
        if (sStatusAutoUpdateTaskRunning) {
            sStatusAutoUpdateTaskRunning = false;
            mStatusAutoUpdateHandler.removeCallbacks(mStatusAutoUpdateTask);
        }
    }

    /**
     * A single index uses the per-item path with the item title in its toast. Otherwise one POST
     * is sent per index, each counted separately, so the progress indicator hides only after the
     * last one completes.
     */
    public void doRefreshResource(List<Integer> selectedIndices) {
        if (selectedIndices.size() == 1) {
            doRefreshResource(selectedIndices.get(0));
            return;
        }

        if (!Utility.isRequiredNetworkActiveWithErrorToast(getApplicationContext()))
            return;

        RepositoryResource repositoryResource = mConfigClient.getResource(RepositoryResource.class);

        Toast.makeText(this, getString(R.string.action_refreshing_multiple, selectedIndices.size()), Toast.LENGTH_SHORT).show();
        setActionBarProgressBarVisibility(true);

        int repoId;
        for (int indexToRefresh : selectedIndices) {
            repoId = repositoryResource.onlineRepositories.get(indexToRefresh).id;

            sTransferingData++;

            AsyncTasks.POSTActionTask dataUpdateAsync = new AsyncTasks.POSTActionTask(this);
            mTaskHolder.mPOSTActionTasks.add(dataUpdateAsync);

            dataUpdateAsync.execute(new Action(ActionTypes.UPDATE_ONLINE_RESOURCE, Integer.toString(repoId)));
        }
    }

    /**
     * isStatus is true for periodic status results and false after a full data reload or view
     * refresh.
     */
    public interface OnUpdatedDataAvailableListener {
        @SuppressWarnings("UnusedDeclaration")
        void onUpdatedDataAvailable(boolean isStatus);
    }

    /**
     * Fans one notification out to every registered listener, in registration order. The list
     * allows duplicates, so a listener registered twice is called twice, and each unregister
     * removes one occurrence.
     */
    public static class CompositeListener implements OnUpdatedDataAvailableListener {
        private List<OnUpdatedDataAvailableListener> registeredListeners;

        private CompositeListener() {
            this.registeredListeners = new ArrayList<OnUpdatedDataAvailableListener>();
        }

        @SuppressWarnings("UnusedDeclaration")
        public void clearListeners() {
            synchronized (registeredListeners) {
                registeredListeners.clear();
            }
        }

        @SuppressWarnings("UnusedDeclaration")
        @Override
        public void onUpdatedDataAvailable(boolean isStatus) {
            // The lock is held during the callbacks, and it is reentrant. A listener that
            // registers or unregisters from inside its callback on the same thread would change
            // the list during iteration, which throws ConcurrentModificationException. Only
            // NullPointerException is swallowed; any other exception stops the remaining
            // listeners.
            synchronized (registeredListeners) {
                for (OnUpdatedDataAvailableListener listener : registeredListeners) {
                    try {
                        listener.onUpdatedDataAvailable(isStatus);
                    } catch (java.lang.NullPointerException e) {
                        // A failing listener must not stop the others
                    }
                }
            }
        }

        public void registerListener(OnUpdatedDataAvailableListener listener) {
            synchronized (registeredListeners) {
                registeredListeners.add(listener);
            }
        }

        public void unregisterListener(OnUpdatedDataAvailableListener listener) {
            synchronized (registeredListeners) {
                registeredListeners.remove(listener);
            }
        }
    }
}

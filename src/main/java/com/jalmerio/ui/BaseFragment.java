package com.jalmerio.ui;

import android.content.Context;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.jalmerio.App;
import com.jalmerio.CrashHelper;
import com.jalmerio.R;
import com.jalmerio.serviio.configuration.ConfigClient;
import com.jalmerio.serviio.configuration.model.ActionTypes;
import com.jalmerio.serviio.configuration.model.RefdataType;
import com.jalmerio.serviio.configuration.model.Resource;
import com.jalmerio.serviio.configuration.model.ResourceType;

/**
 * Base fragment for all fragments which use refreshable data.
 */
public abstract class BaseFragment extends Fragment implements MainActivity.OnUpdatedDataAvailableListener {
  /**
   * Both fields are read when the fragment is constructed, so a config client set up later is not
   * picked up.
   */
  public App mApp = App.getInstance();

  public ConfigClient mConfigClient = mApp.getConfigClient();

  /**
   * Determine whether the fragment has had any data loaded
   *
   * @return Whether the fragment has data loaded or not
   */
  public boolean isDataLoaded() {
    // Data counts as loaded whenever a config client existed at construction time.
    return mConfigClient != null;
  }

  /**
   * The host must be a MainActivity; any other activity gives a ClassCastException here.
   */
  @Override
  public void onAttach(Context context) {
    super.onAttach(context);

    MainActivity activity = (MainActivity) getActivity();

    activity.setOnUpdatedDataAvailableListener(this);
  }

  @Override
  public void onDetach() {
    // getActivity is still set during onDetach, but it is null-checked before unregistering.
    MainActivity activity = (MainActivity) getActivity();

    if (activity != null) {
      activity.removeOnUpdatedDataAvailableListener(this);
    }

    super.onDetach();
  }

  @Override
  public void onUpdatedDataAvailable(boolean deleted) {
    // Without a config client there is nothing to refresh, so the update is ignored.
    if (mConfigClient != null) {
      updateView(deleted);
    }
  }

  /**
   * Shows an error and reloads all data because the list no longer matches the server, then
   * reports the cause.
   */
  public void onUnderlyingDataChanged(Exception e) {
    showToast(R.string.error_modifying_data);
    ((MainActivity) getActivity()).doUpdateData();

    //log the error silently
    Exception stackTrackExceptionReplacement = new RuntimeException("onUnderlyingDataChanged", e);
    CrashHelper.handleSilentException(stackTrackExceptionReplacement);
  }

  /**
   * Update the view after a data update
   *
   * @param deleted Whether an object was deleted or not
   */
  public abstract void updateView(boolean deleted);

  public void showToast(String msg) {
    Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
  }

  public void showToast(int stringResourceId) {
    Toast.makeText(getActivity(), stringResourceId, Toast.LENGTH_LONG).show();
  }

  /**
   * Sends the change through the host MainActivity; getActivity must not be null when called.
   */
  public void doPUTResponse(Resource resource) {
    ((MainActivity) getActivity()).doPUTResponse(resource);
  }

  public void doPOSTAction(ActionTypes action) {
    ((MainActivity) getActivity()).doPOSTAction(action);
  }

  /**
   * Interface for fragments that need to display data
   */
  public interface RequiresData {
    /**
     * Get a list of resource types required by the fragment.
     *
     * @return - The required resource types
     */
    ResourceType[] getRequiredData();
  }

  /**
   * Interface for fragments that need a specific resource type.
   */
  public interface RequiresResource {
    /**
     * Get the resource type required by the fragment.
     *
     * @return - The required resource type
     */
    ResourceType getRequiredResource();
  }

  /**
   * Interface for fragments which have refdata dependencies
   */
  public interface RequiresRefdata {
    /**
     * Get the list of refdata types required by the fragment
     *
     * @return - The required refdata types
     */
    RefdataType[] getRequiredRefdata();
  }
}

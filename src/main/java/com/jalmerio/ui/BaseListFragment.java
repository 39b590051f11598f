package com.jalmerio.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;

import com.jalmerio.App;
import com.jalmerio.Constants;
import com.jalmerio.R;
import com.jalmerio.view.AppCompatListView;

/**
 * Base class for all Fragments which use any kind of ListViews, provides the manipulation
 * of all shared ListView Widgets and some of the lifecycle handling.
 *
 */
public abstract class BaseListFragment<ListObjectType> extends BaseFragment {
  public BaseArrayAdapter<ListObjectType> mAdapter;

  public AppCompatListView mList;
  public TextView mEmpty;

  public ActionMode mActionMode;
  public boolean mShowFullActionModeTitle = false;

  public boolean mRemoveListPadding = false;

  public BaseMultiChoiceModeListener mMultiChoiceModeListener;

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Read here because resources need an attached activity.
    mShowFullActionModeTitle = getResources().getBoolean(R.bool.show_action_mode_title);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final View vw = inflater.inflate(R.layout.base_list, container, false);

    // With no data loaded only the empty layout is returned, so mList and mAdapter stay null;
    // later code using them must expect that.
    if (!isDataLoaded()) {
      return vw;
    }

    mAdapter = createAdapter(getActivity());

    mList = (AppCompatListView) vw.findViewById(android.R.id.list);
    mEmpty = (TextView) vw.findViewById(android.R.id.empty);
    // The empty text view is shown instead of the list when the adapter has no items.
    mList.setEmptyView(mEmpty);

    // mRemoveListPadding is read only here, so subclasses must set it before the view is created.
    if (mRemoveListPadding) {
      mList.setPadding(0, 0, 0, 0);
    }
    mList.setAdapter(mAdapter);

    mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A plain item tap ends any selection in progress before opening the item.
        if (mActionMode != null) {
          mActionMode.finish();
        }

        //ignore click if we are doing some critical work which we must not interrupt
        if (((MainActivity) getActivity()).isDoingCriticalWork()) {
          return;
        }

        if (!((MainActivity) getActivity()).isDoingCriticalWork()) {
          final Intent itemIntent;
          try {
            // An index out of range means the list was stale, so data is reloaded instead of
            // crashing.
            itemIntent = buildEditItemIntent(getActivity(), position);
          } catch (IndexOutOfBoundsException e) {
            onUnderlyingDataChanged(e);
            return;
          }

          // A null intent means the item has nothing to edit.
          if (itemIntent == null) {
            return;
          }

          startActivityForResult(itemIntent, Constants.REQUEST_CODE_EDIT_ACTIVITY);
        }
      }
    });

    //if the user supplied us with a multi choice mode listener, configure the list to use it
    if (mMultiChoiceModeListener != null) {
      mList.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
      mList.setMultiChoiceModeListener(mMultiChoiceModeListener);
    }

    return vw;
  }

  @Override
  public void onDestroy() {
    // Ending the action mode before detaching, since its callbacks still use mFrag.
    if (mActionMode != null) {
      mActionMode.finish();
    }

    if (mMultiChoiceModeListener != null) {
      mMultiChoiceModeListener.detach();
    }

    if (mAdapter != null) {
      mAdapter.setFragment(null); //remove the adapter's reference to us
    }

    super.onDestroy();
  }

  /**
   * Explodes the list data object to the format required by the adapter
   */
  public abstract ListObjectType[] buildAdapterData();

  /**
   * Perform any adjustments of the menu item as necessary
   *
   * @param menuItem The MenuItem to modify.
   * @param numItems The number of selected items in the list
   */
  public void setupEditMenuItem(MenuItem menuItem, int numItems) {
    // Editing only makes sense for a single selected item.
    menuItem.setVisible(numItems == 1);
  }

  /**
   * Perform any adjustments of the menu item as necessary
   *
   * @param menuItem The MenuItem to modify.
   * @param enable   The required enabled state.
   */
  public MenuItem setupEnableMenuItem(MenuItem menuItem, boolean enable) {
    // The label shows the opposite action: an enabled item offers Disable. Returns null when there
    // is no item.
    if (menuItem != null) {
      return menuItem.setTitle(enable ? R.string.disable : R.string.enable)
          .setIcon(enable ? R.drawable.ic_action_mode_disable : R.drawable.ic_action_mode_enable);
    }
    return null;
  }

  public abstract BaseArrayAdapter<ListObjectType> createAdapter(Context context);

  /**
   * Return the index in the data source of the item at the given position in the ListView.
   *
   * @param listPosition The position of the item in the ListView
   * @return The index in the data source
   */
  public int getOriginalIndex(int listPosition) {
    return listPosition;
  }

  public abstract Intent buildEditItemIntent(Context context, int index);

  @Override
  public void updateView(boolean deleted) {
    Activity activity = getActivity();

    // Skipped after a deletion, when finishing or when disconnected, so the list keeps its current
    // data.
    if (activity == null || activity.isFinishing() || !App.getInstance().isConnected() || deleted) {
      return;
    }

    if (mActionMode != null) {
      mActionMode.finish();
    }

    // Rebuilding the adapter data also clears all checked marks.
    mAdapter.refill(buildAdapterData());
  }

  /**
   * Shared selection handling for list fragments; every method uses mFrag, so none may run after
   * detach.
   */
  public static abstract class BaseMultiChoiceModeListener implements AppCompatListView.MultiChoiceModeListenerCompat {
    public BaseListFragment<?> mFrag;
    public int mFirstChecked;
    public MenuItem mEditItem;
    public MenuItem mEnableItem;

    public BaseMultiChoiceModeListener(BaseListFragment<?> fragment) {
      mFrag = fragment;
    }

    public void detach() {
      mFrag = null;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
      //block the action mode if we are currently doing some critical work
      if (((MainActivity) mFrag.getActivity()).isDoingCriticalWork()) {
        mFrag.mAdapter.clearChecked();
        mFrag.mList.invalidateViews();
        return false;
      }

      //create the edit icon
      mEditItem = menu.add(Menu.NONE, Constants.CONTEXT_MENU_ITEM_ID_EDIT, Menu.NONE, R.string.edit)
          .setIcon(R.drawable.ic_action_mode_edit);
      mEditItem
          .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

      //add menu item to perform delete
      final MenuItem item = menu
          .add(Menu.NONE, Constants.CONTEXT_MENU_ITEM_ID_DELETE, Menu.NONE, R.string.delete)
          .setIcon(R.drawable.ic_action_mode_delete);
      item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

      //store the reference to the ActionMode so we can close it programatically
      mFrag.mActionMode = mode;
      ((MainActivity) mFrag.getActivity()).setActionModeRef(mode);

      return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
      //clear the selected items
      mFrag.mActionMode = null;
      ((MainActivity) mFrag.getActivity()).setActionModeRef(null);
      // Clears the marks, but rows are not redrawn here.
      mFrag.mAdapter.clearChecked();
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
      mFrag.mAdapter.updateCheckedState(position, checked);

      final ListView list = mFrag.mList;

      // getChildAt returns null when the row is off screen; updateBackground then throws on that
      // null view.
      mFrag.mAdapter.updateBackground(list.getChildAt(position - list.getFirstVisiblePosition()), position);

      //update the action bar if we need to
      if (mFrag.mAdapter.getCheckedCount() == 0) {
        mode.finish();
      } else {
        mode.invalidate();
      }
    }

    public void setTitle(ActionMode mode, int count) {
      //update the action bar title
      mode.setTitle(mFrag.mShowFullActionModeTitle
          ? mFrag.getResources().getString(R.string.title_items_selected, count)
          : Integer.toString(count));
    }

    @Override
    public abstract boolean onPrepareActionMode(ActionMode actionMode, Menu menu);

    @Override
    public abstract boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem);
  }
}

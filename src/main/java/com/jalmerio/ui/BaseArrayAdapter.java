package com.jalmerio.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;

import com.jalmerio.App;
import com.jalmerio.R;
import com.jalmerio.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for all List based array Adapters.
 *
 * @param <T> the object type displayed in the List
 */
abstract public class BaseArrayAdapter<T> extends ArrayAdapter<T> {
  /**
   * Kept in step with mChecked only through updateCheckedState and clearChecked; writing mChecked
   * directly leaves this count wrong.
   */
  private int mCheckedCount = 0;

  public boolean[] mChecked;
  public boolean mAccessGroupsSupported = false;
  public int mDisabledColor;
  public Context mContext;
  public T[] mValues;
  public int mViewResourceId;
  private int mCheckedColor;
  public LayoutInflater mLayoutInflator;
  public App mApp;

  private BaseListFragment<?> mFragment;

  public BaseArrayAdapter(Context context, int id, T[] values) {
    super(context, id, values);

    mContext = context;
    mValues = values;
    mViewResourceId = id;

    //initialize the proper disabled color
    mDisabledColor = Utility.getDisabledListItemColor(mContext);

    //initialize the checked color
    mCheckedColor = mContext.getResources().getColor(R.color.orange_highlight);

    mApp = App.getInstance();
    
    // Access groups are flagged as supported only when the connected server passes the
    // compatibility check for "1.0" to "2.0".
    mAccessGroupsSupported = App.getInstance()
            .getConfigClient()
            .isServerCompatible("1.0", "2.0", true);

    //store layout inflator for reuse across getView() calls
    mLayoutInflator = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    //initialize the checked state
    clearChecked();
  }

  @Override
  public int getCount() {
    return mValues.length;
  }

  @Override
  public T getItem(int i) {
    return mValues[i];
  }

  public void clearChecked() {
    // A fresh array sized to the current values, so its length always matches mValues after
    // refill.
    mChecked = new boolean[mValues.length]; //initialized to all false
    mCheckedCount = 0;
  }

  /**
   * Replaces the data and drops every checked mark, because old positions may not refer to the
   * same items.
   */
  public void refill(T[] values) {
    mValues = values;

    clearChecked();
    notifyDataSetChanged();
  }

  public BaseArrayAdapter<T> setFragment(BaseListFragment<?> frag) {
    mFragment = frag;
    return this;
  }

  public boolean[] getChecked() {
    return mChecked;
  }

  public abstract boolean isItemEnabledServerSide(int pos);

  /**
   * A checked state wins over the server enabled state; the position must be within mChecked.
   */
  public void updateBackground(View back, int position) {
    if (mChecked[position]) {
      back.setBackgroundColor(mCheckedColor);
    } else if (isItemEnabledServerSide(position)) {
      back.setBackgroundResource(android.R.drawable.list_selector_background);
    } else {
      back.setBackgroundColor(mDisabledColor);
    }
  }

  public void updateCheckedState(int position, boolean checked) {
    // Counting only real changes stops a repeated check of the same row from counting it twice.
    if (checked != mChecked[position]) { //guard against later toggling back to a non checked state, incrementing the checked item count incorrectly
      mCheckedCount += checked ? 1 : -1;
    }

    mChecked[position] = checked;
  }

  /**
   * Callback for read-only Checkboxes in ListViews.
   */
  public View.OnClickListener mCheckBoxClickedListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // Null once the fragment is destroyed, so clicks after that are ignored.
      if (mFragment != null) {
        //get the index of the checkbox
        int pos = (Integer) v.getTag();

        //toggle the checked state of the list item
        mFragment.mList.setItemChecked(pos, !mChecked[pos]);
      }
    }
  };

  /**
   * Highest index first, so items can be removed one by one without shifting the indexes still to
   * be handled.
   */
  public List<Integer> getCheckedItemsReversed() {
    ArrayList<Integer> items = new ArrayList<>();
    for (int i = mChecked.length - 1; i >= 0; i--) {
      if (mChecked[i]) {
        items.add(i);
      }
    }
    return items;
  }

  public int getCheckedCount() {
    return mCheckedCount;
  }
}

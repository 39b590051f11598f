/*
 * Supplies the fragments, titles and page widths for a tabbed pager whose tab order comes from
 * Utility.getTabs. The constructor turns that list once into two arrays indexed by pager position,
 * so getCount, getItem, getPageTitle and getViewId all read the same fixed mapping, and the tab
 * set cannot change after construction. getItem builds a new fragment for the tab id at a
 * position, and the status tab picks its hybrid or plain fragment from the flag passed to the
 * constructor.
 */
package com.jalmerio.ui;

import android.content.Context;
import android.util.TypedValue;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.jalmerio.Constants;
import com.jalmerio.R;
import com.jalmerio.Utility;
import com.jalmerio.ui.advanced.AdvancedFragment;
import com.jalmerio.ui.devices.DevicesFragment;
import com.jalmerio.ui.librarylocal.LibraryLocalFragment;
import com.jalmerio.ui.libraryonline.LibraryOnlineFragment;
import com.jalmerio.ui.status.HybridStatusFragment;
import com.jalmerio.ui.status.StatusFragment;
import com.jalmerio.ui.users.UsersFragment;

import java.util.List;

public class CustomFragmentPagerAdapter extends FragmentPagerAdapter {
	private final int mPositionToId[];
	private final String mTitles[];
	private final int mNumPages;
	private final float mAdvancedViewPageWidth;
	private final boolean mShowHybridStatus;

	public CustomFragmentPagerAdapter(Context context, FragmentManager fm, boolean doHybridStatus, boolean doIncludeServer) {
		super(fm);
		
		mShowHybridStatus = doHybridStatus;
			
		TypedValue typedValue = new TypedValue(); 
		// The true flag resolves resource references, and getFloat reads the stored value as a raw
		// float rather than as a pixel size, so it can be used as a fraction of the pager width.
		context.getResources().getValue(R.dimen.advanced_view_page_width, typedValue, true);
		mAdvancedViewPageWidth = typedValue.getFloat();
		
		List<Integer> tabs = Utility.getTabs(context, mShowHybridStatus, doIncludeServer);
		
		mNumPages = tabs.size();
		mPositionToId = new int[mNumPages];
		mTitles = new String[mNumPages];
		
		// The position counter keeps both arrays in list order; for a tab list of [0, 1, 4],
		// position 2 maps to id 4 and to that tab's title.
		int position = 0;
		for (Integer tabId  : tabs) {
			mPositionToId[position] = tabId;
			mTitles[position] = Utility.getTabTitle(context, tabId);
			position++;
		}
	}

	@Override
	public int getCount() {
		return mNumPages;
	}

	@Override
	public Fragment getItem(int position) {
		int itemId = mPositionToId[position];
		
		// tab ids: 0 status, 1 devices, 2 local library, 3 online library, 4 advanced, 5 users
		switch (itemId) {
			case Constants.VIEW_STATUS:
				return mShowHybridStatus ? new HybridStatusFragment() : new StatusFragment();
			case Constants.VIEW_DEVICES:
				return new DevicesFragment();	
			case Constants.VIEW_LIBRARY_LOCAL:
				return new LibraryLocalFragment();	
			case Constants.VIEW_LIBRARY_ONLINE:
				return new LibraryOnlineFragment();			
			case Constants.VIEW_ADVANCED:
				return new AdvancedFragment();	
			case Constants.VIEW_USERS:
				return new UsersFragment();	
			// Any id not matched above leaves the switch and reaches the null return.
			default:
		}
		
		return null;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mTitles[position];
	}
	
	@Override
    public float getPageWidth(int position) {
        // Only the page at position 0 uses the dimension width, whichever tab is there; every
        // other page takes the full pager width.
        return position == 0 ? mAdvancedViewPageWidth : 1.0f;
    }
	
	/**
	 * Lets callers map a page position back to its view constant, for example to find which tab is
	 * showing.
	 */
	public int getViewId(int position) {
		return mPositionToId[position];
	}
}

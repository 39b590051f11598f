/*
 * Emulates modal multi-choice on a plain ListView: the framework runs with no choice mode, checked
 * rows are kept in mChecked, and the first checked row starts a support action mode whose
 * callbacks pass through ActionModeWrapper to the listener. Long presses and, while the mode is
 * shown, taps both toggle rows through setItemChecked, which reports each change to the listener;
 * ending the mode clears every check.
 */
package com.jalmerio.view;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;

/**
 * A ListView whose CHOICE_MODE_MULTIPLE_MODAL runs through the AppCompat action mode: a long press
 * starts the contextual action bar, and while it is shown taps check and uncheck rows. The adapter
 * draws the checked rows from the listener's callbacks.
 */
public class AppCompatListView extends ListView {

	public interface MultiChoiceModeListenerCompat extends ActionMode.Callback {
		void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked);
	}

	private boolean mModal;
	private MultiChoiceModeListenerCompat mListener;
	/**
	 * Non-null only while the contextual action bar is shown: set when the first row is checked
	 * and cleared in onDestroyActionMode.
	 */
	private ActionMode mActionMode;
	/**
	 * Checked state per position, kept here instead of in the framework; a position never stored
	 * reads as false.
	 */
	private final SparseBooleanArray mChecked = new SparseBooleanArray();

	public AppCompatListView(Context context) {
		super(context);
		init();
	}

	public AppCompatListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AppCompatListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Returning false leaves the long press unconsumed, so outside modal mode the list
				// behaves as usual.
				if (!mModal || mListener == null) {
					return false;
				}
				// Toggles the row; on an unchecked row this is what starts the action mode.
				setItemChecked(position, !mChecked.get(position));
				return true;
			}
		});
	}

	@Override
	public void setChoiceMode(int choiceMode) {
		// The framework's modal mode would start a platform action mode, so it is kept here.
		mModal = choiceMode == CHOICE_MODE_MULTIPLE_MODAL;
		super.setChoiceMode(mModal ? CHOICE_MODE_NONE : choiceMode);
	}

	public void setMultiChoiceModeListener(MultiChoiceModeListenerCompat listener) {
		mListener = listener;
	}

	@Override
	public void setItemChecked(int position, boolean value) {
		// Outside modal mode, or with no listener, checks go to the framework's own choice state.
		if (!mModal || mListener == null) {
			super.setItemChecked(position, value);
			return;
		}
		// Only checking a row starts the mode; if the activity returns no mode, the check is
		// dropped so that no row is marked without a contextual bar.
		if (value && mActionMode == null) {
			mActionMode = getActivity().startSupportActionMode(new ActionModeWrapper());
			if (mActionMode == null) {
				return;
			}
		}
		mChecked.put(position, value);
		// Unchecking while no mode is shown is stored but not reported to the listener.
		if (mActionMode != null) {
			mListener.onItemCheckedStateChanged(mActionMode, position, getItemIdAtPosition(position), value);
		}
	}

	@Override
	public boolean performItemClick(View view, int position, long id) {
		// While the mode is shown, a tap toggles the row instead of running the normal item click.
		if (mModal && mActionMode != null) {
			setItemChecked(position, !mChecked.get(position));
			return true;
		}
		return super.performItemClick(view, position, id);
	}

	/**
	 * Unwraps ContextWrapper layers until an AppCompatActivity is reached; the list must sit
	 * inside one, or the cast fails.
	 */
	private AppCompatActivity getActivity() {
		Context context = getContext();
		while (!(context instanceof AppCompatActivity) && context instanceof ContextWrapper) {
			context = ((ContextWrapper) context).getBaseContext();
		}
		return (AppCompatActivity) context;
	}

	private class ActionModeWrapper implements ActionMode.Callback {
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			return mListener.onCreateActionMode(mode, menu);
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			return mListener.onPrepareActionMode(mode, menu);
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			return mListener.onActionItemClicked(mode, item);
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// The listener hears of the end before the checks are cleared, and clearing
			// mActionMode lets the next check start a fresh mode.
			mListener.onDestroyActionMode(mode);
			mChecked.clear();
			mActionMode = null;
		}
	}
}

package com.jalmerio.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.jalmerio.R;
import com.jalmerio.ThemeUtils;

/**
 * Base of every activity: applies the chosen theme, sets the layout and shows an indeterminate
 * progress indicator in the action bar on request.
 */
public class BaseActivity extends AppCompatActivity {

	public void onCreate(Bundle savedInstanceState, int layoutResId) {
		onCreate(savedInstanceState, layoutResId, false);
	}

	/**
	 * @param secondaryScreen true for the dialog-like secondary screens, which get the activity
	 *            dialog theme and an Up button
	 */
	public void onCreate(Bundle savedInstanceState, int layoutResId, boolean secondaryScreen) {
		if (secondaryScreen) {
			ThemeUtils.applyActivityDialogTheme(this);
		} else {
			ThemeUtils.applyTheme(this);
		}
		// AppCompatActivity's own onCreate: subclasses override onCreate(Bundle) and call this one.
		super.onCreate(savedInstanceState);
		setContentView(layoutResId);
		if (secondaryScreen) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
	}

	public void setActionBarProgressBarVisibility(boolean visible) {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar == null) {
			return;
		}
		if (visible && actionBar.getCustomView() == null) {
			actionBar.setCustomView(getLayoutInflater().inflate(R.layout.action_bar_indeterminate_progress, null),
					new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
							Gravity.END | Gravity.CENTER_VERTICAL));
		}
		actionBar.setDisplayShowCustomEnabled(visible);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}

// Stand-in for the rarepebble colour picker preference: shows the colour as summary "#RRGGBB",
// picks it in a dialog with three R/G/B SeekBars and persists it as an opaque ARGB int.
package com.rarepebble.colorpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.preference.Preference;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.SeekBar;

public class ColorPreference extends Preference {
	private int mColor = Color.BLACK;

	public ColorPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		// This stub ignores defaultValue, so a colour that was never persisted starts as black;
		// the library's preference starts from the default given in the preference XML instead.
		showColor(restorePersistedValue ? getPersistedInt(mColor) : mColor);
	}

	public void setColor(Integer color) {
		int value = color != null ? color : Color.BLACK;
		persistInt(value);
		showColor(value);
		notifyChanged();
	}

	public Integer getColor() {
		return mColor;
	}

	private void showColor(int color) {
		mColor = color;
		setSummary(String.format("#%06X", color & 0xFFFFFF));
	}

	@Override
	protected void onClick() {
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		final SeekBar[] bars = new SeekBar[3];
		for (int i = 0; i < 3; i++) {
			bars[i] = new SeekBar(getContext());
			bars[i].setMax(255);
			bars[i].setProgress((mColor >> (16 - 8 * i)) & 0xFF);
			layout.addView(bars[i]);
		}
		new AlertDialog.Builder(getContext())
				.setTitle(getTitle())
				.setView(layout)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						int color = Color.rgb(bars[0].getProgress(), bars[1].getProgress(), bars[2].getProgress());
						if (callChangeListener(color))
							setColor(color);
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}
}

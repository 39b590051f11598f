package com.jalmerio;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class ThemeUtils {

	public static boolean applyActivityDialogTheme(Activity activity) {
		return applyActivityDialogTheme(activity, -1, -1);
	}
	
	public static void applyTheme(Activity activity) {
		activity.setTheme(getTheme(activity));
	}

    public static int dpToPx(Resources resources, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

	public static int getTheme(Context context) {
		String theme = getThemeString(context);
		// Any stored value other than "DARK", including an unexpected one, falls back to the light
		// theme.
		return theme.equals("DARK") ? R.style.Theme_JalmeRio : R.style.Theme_JalmeRio_Light;
	}
	
	public static String getThemeString(Context context){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// The default "LIGHT" applies until the user picks a theme; only "DARK" is checked
		// elsewhere.
		return prefs.getString(SharedPrefKeys.DISPLAY_THEME, "LIGHT");
		
	}

    /**
     * Set the activity action bar mode. The title is always hidden; non-root screens show the up navigation button
     *
     * @param rootScreen if true the root mode will be applied, otherwise non-root mode will be used
     */
    public static void setExtendedActionBarMode(AppCompatActivity activity, boolean rootScreen) {
        ActionBar actionBar = activity.getSupportActionBar();
        // Throws NullPointerException if the activity's theme provides no support action bar.
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(!rootScreen);
    }

    /**
     * Shows the current activity as dialog
     */
    private static void showAsActivityDialog(Activity activity, int maxWidth, int maxHeight) {
        String theme = getThemeString(activity);
        int themeValue = theme.equals("DARK") ? R.style.Theme_JalmeRio_ActivityDialog : R.style.Theme_JalmeRio_Light_ActivityDialog;
        int backgroundValue = theme.equals("DARK") ? R.drawable.dialog_full_holo_dark : R.drawable.dialog_full_holo_light;
        activity.setTheme(themeValue);
        activity.getWindow().setBackgroundDrawableResource(backgroundValue);
        // Both the flags and the mask must name FLAG_DIM_BEHIND, otherwise the flag is not set.
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = 1.0f;
        params.dimAmount = 0.5f;
        activity.getWindow().setAttributes(params);
        // Sizes arrive in dp and are converted here; setLayout expects pixels.
        activity.getWindow().setLayout(dpToPx(activity.getResources(), maxWidth), dpToPx(activity.getResources(), maxHeight));
    }

    /**
     * Applies the activity dialog theme for special dialog-like results
     *
     * @param maxWidthDP  the maximum width of the dialog (in DP), pass -1 to use the default value
     * @param maxHeightDP the maximum height of the dialog (in DP), pass -1 to use the default value
     * @return true if dialog-like applied, false if full-screen applied
     */
    public static boolean applyActivityDialogTheme(Activity activity, int maxWidthDP, int maxHeightDP) {
        // The resource flag decides per configuration whether the screen becomes a floating dialog
        // or stays full screen.
        if (activity.getResources().getBoolean(R.bool.show_activity_dialog_as_dialog)) {
            Configuration config = activity.getResources().getConfiguration();
            // Landscape uses 65% of the width and 85% of the height, portrait the reverse, so the
            // dialog stays proportionate. Example: 800dp wide in landscape gives 520dp.
            int maxWidthPercentage = config.orientation == Configuration.ORIENTATION_LANDSCAPE ? 65 : 85;
            int maxWidth = (config.screenWidthDp * maxWidthPercentage) / 100;
            // -1 means no caller limit; any other value caps the percentage-based size, but never
            // enlarges it.
            if (maxWidthDP != -1) {
                maxWidth = Math.min(maxWidth, maxWidthDP);
            }
            int maxHeightPercentage = config.orientation == Configuration.ORIENTATION_LANDSCAPE ? 85 : 65;
            int maxHeight = (config.screenHeightDp * maxHeightPercentage) / 100;
            if (maxHeightDP != -1) {
                maxHeight = Math.min(maxHeight, maxHeightDP);
            }
            showAsActivityDialog(activity, maxWidth, maxHeight);
            return true;
        } else {
            String theme = getThemeString(activity);
            int themeValue = theme.equals("DARK") ? R.style.Theme_JalmeRio : R.style.Theme_JalmeRio_Light;
            int colorValue = theme.equals("DARK") ? R.color.background_activity_dialog : R.color.background_activity_dialog_light;
            activity.setTheme(themeValue);
            activity.getWindow().setBackgroundDrawableResource(colorValue);
            return false;
        }
    }
}

/*
 * Static helpers used across the app: validating a server address and port, checking network
 * state, launching intents, reading styled theme attributes, formatting byte sizes and building
 * the main tab list. Most checks come in pairs, a plain boolean test and a variant that also shows
 * a toast and returns false on failure so callers can stop early. getTabs reads the saved order
 * preference and hands the raw string to processTabOrder, which drops the skipped tabs. No state
 * is kept between calls.
 */
package com.jalmerio;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalmerio.serviio.ApiException;
import com.jalmerio.serviio.Server;
import com.jalmerio.serviio.ServerException;
import com.jalmerio.serviio.configuration.ConfigClient;
import com.jalmerio.serviio.configuration.model.ServerResult;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Utility {

    /**
     * Matched against the URISyntaxException reason to choose the detailed message that names the
     * offending character.
     */
    private static final String ERROR_ILLEGAL_CHAR = "Illegal character in path";
    /**
     * Package id appended to both the store-app URI and the web fallback URL in
     * openDonateVersionOnGooglePlay.
     */
    private static final String DONATE_VERSION = "com.jalmerio.donatekey";

    public static void downloadFile(@NonNull Context context, @NonNull String downloadUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl));
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK. The
        // flag lets callers pass any Context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @SuppressLint("NewApi")
    public static <P, T extends AsyncTask<P, ?, ?>> void execute(@NonNull T t) {
        // Delegates to the varargs overload with a null argument, so the task still runs on the
        // shared thread pool.
        execute(t, null);
    }

    public static int getDisabledListItemColor(@NonNull Context context) {
        TypedArray array = context.obtainStyledAttributes(new int[]{R.attr.disabledColor});
        // DKGRAY is the fallback when the current theme does not define disabledColor.
        int color = array.getColor(0, Color.DKGRAY);
        // The TypedArray must be recycled only after the colour has been read from it.
        array.recycle();
        return color;
    }

    @Nullable
    public static String getKeyAtPosition(@NonNull Map<String, String> map, int position) {
        int index = 0;
        for (String key : map.keySet()) {
            if (index == position) {
                return key;
            }
            index++;
        }
        return null;
    }

    public static int getPositionOfKey(@NonNull Map<String, String> map, @NonNull String extractKey) {
        int index = 0;
        for (String key : map.keySet()) {
            if (key.equals(extractKey)) {
                return index;
            }
            index++;
        }
        // An absent key yields 0, the same as the first key, so callers cannot tell the two apart.
        return 0;
    }

    @Nullable
    public static Drawable getStyledDrawable(@NonNull Context context, int attributeId) {
        TypedArray array = context.obtainStyledAttributes(new int[]{attributeId});
        Drawable d = array.getDrawable(0);
        array.recycle();
        return d;
    }

    public static String getTabTitle(@NonNull Context context, int tab) {
        switch (tab) {
            case Constants.VIEW_STATUS:
                return context.getString(R.string.view_status_title);
            case Constants.VIEW_DEVICES:
                return context.getString(R.string.view_devices_title);
            case Constants.VIEW_LIBRARY_LOCAL:
                return context.getString(R.string.view_library_local_title);
            case Constants.VIEW_LIBRARY_ONLINE:
                return context.getString(R.string.view_library_online_title);
            case Constants.VIEW_ADVANCED:
                return context.getString(R.string.view_advanced_title);
            case Constants.VIEW_USERS:
                return context.getString(R.string.view_users_title);
        }
        // Any tab id not listed above gives a null title.
        return null;
    }

    @NonNull
    public static List<Integer> getTabs(@NonNull Context context, boolean isTablet, boolean showUsers) {
        // Default used until a custom order is saved: colon-separated, single-digit tab ids.
        String defaultValue = "4:0:1:2:3:5";
        String rawOrder = PreferenceManager.getDefaultSharedPreferences(context).getString(SharedPrefKeys.DISPLAY_MAIN_TAB_ORDER, defaultValue);

        List<Integer> skipTabs = new ArrayList<>();
        // On tablets the devices tab is left out of the list.
        if (isTablet) {
            skipTabs.add(Constants.VIEW_DEVICES);
        }
        if (!showUsers) {
            // Tab 5 (users) is removed unless the caller shows users.
            skipTabs.add(Constants.VIEW_USERS);
        }
        return processTabOrder(rawOrder, skipTabs);
    }

    /**
     * Negative values are also below 1024 and are printed as plain bytes.
     */
    public static String humanReadableByteCount(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        // Example: 1536 gives log ratio of about 1.06, so exp is 1, prefix "K" and the result is
        // "1.5 KB". For 5368709120, exp is 3 and the result is "5.0 GB".
        int exp = (int) (Math.log(bytes) / Math.log(1024));
        String prefix = "" + "KMGTPE".charAt(exp - 1);
        // String.format uses the default locale, so the decimal separator may be a comma.
        return String.format("%.1f %sB", bytes / Math.pow(1024, exp), prefix);
    }

    public static boolean isEmpty(@Nullable String s) {
        // Behaves the same as isNullOrEmpty: a whitespace-only string counts as empty.
        return s == null || s.trim().equals("");
    }

    /**
     * Tests the active network of any type, not only mobile data, so it matches
     * isOnlineWithErrorToast without the toast.
     */
    public static boolean isMobileDataActive(@NonNull Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnectedOrConnecting());
    }

    /**
     * Same condition as isOnlineWithErrorToast, with the same error toast.
     */
    public static boolean isMobileDataActiveWithErrorToast(@NonNull Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            return true;
        }
        Toast.makeText(context, R.string.error_no_network, Toast.LENGTH_SHORT).show();
        return false;
    }

    public static boolean isNullOrEmpty(@Nullable String s) {
        return s == null || s.trim().isEmpty();
    }

    public static boolean isOnlineWithErrorToast(@NonNull Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            return true;
        }
        Toast.makeText(context, R.string.error_no_network, Toast.LENGTH_SHORT).show();
        return false;
    }

    public static boolean isRequiredNetworkActiveWithErrorToast(@NonNull Context context) {
        // Without a server connection it passes a NotConnectedException to
        // CrashHelper.handleSilentException, shows the data-missing toast and returns false.
        if (!App.getInstance().isConnected()) {
            CrashHelper.handleSilentException(new ConfigClient.NotConnectedException());
            Toast.makeText(context, R.string.error_data_missing, Toast.LENGTH_LONG).show();
            return false;
        }
        Server server = App.getInstance().getConfigClient().getServer();
        // The server's requiresWifi flag picks the Wi-Fi-only check or the any-network check. Each
        // shows its own toast on failure.
        return server.requiresWifi ? isWifiActiveWithErrorToast(context) : isOnlineWithErrorToast(context);
    }

    public static boolean isServerResultSuccessfulWithErrorToast(@NonNull Context context, @NonNull ServerResult result) {
        if (result.isSuccessful()) {
            return true;
        }
        // The toast text comes from a ServerException built from the failed result.
        new ServerException(result).showToast(context);
        return false;
    }

    public static boolean isWifiActive(@NonNull Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the Wi-Fi network is queried, and isConnected does not count a connecting state. A
        // null manager is treated as no Wi-Fi.
        NetworkInfo networkInfo = (connectivityManager != null) ? connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI) : null;
        return (networkInfo != null && networkInfo.isConnected());
    }

    public static boolean isWifiActiveWithErrorToast(@NonNull Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = (connectivityManager != null) ? connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI) : null;
        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }
        Toast.makeText(context, R.string.error_no_network_wifi, Toast.LENGTH_SHORT).show();
        return false;
    }
	
	public static void openDonateVersionOnGooglePlay(Context context){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + DONATE_VERSION));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return;
        } catch (ActivityNotFoundException e) { // If the Google Play app is not available, fall back to the web page
            // Reuses the same intent and flags with the web URL. If no app handles that either, a
            // toast is shown.
            intent.setData(Uri.parse("http://play.google.com/store/apps/details?id=" + DONATE_VERSION));
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(context, R.string.error_opening_google_play, Toast.LENGTH_SHORT).show();
            }
        }
    }
	
	public static void openWebsite(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        // CLEAR_TOP is added alongside NEW_TASK so a matching activity already in the target task
        // can be reused.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.error_unknown, Toast.LENGTH_SHORT).show();
        }
    }

	public static boolean portCheckWithErrorToast(Context context, String port) {
		// A blank string is rejected before parsing. Parsing uses the untrimmed text, so " 80"
		// fails and shows the invalid-port toast with " 80" put in place of PORT.
		if (port.trim().equals("")) {
			Toast.makeText(context, context.getString(R.string.error_no_port), Toast.LENGTH_LONG).show();
			return false;
		}

		int value = -1;
		try {
			value = Integer.parseInt(port);
		} catch (Exception e) {
			Toast.makeText(context, context.getString(R.string.error_invalid_port).replace("PORT", port), Toast.LENGTH_LONG).show();
			return false;
		}
		// Values below 1 and above 65535 are rejected.
		if (value > 65535 || value <= 0) {
			Toast.makeText(context, context.getString(R.string.error_invalid_port).replace("PORT", port), Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}
	
	@NonNull
    public static List<Integer> processTabOrder(String rawOrder, @NonNull List<Integer> skipTabs) {
        // replace removes every textual occurrence of the skipped id. Example: "4:0:1:2:3:5" with
        // 1 skipped becomes "4:0::2:3:5", which yields [4, 0, 2, 3, 5].
        for (Integer skipTab : skipTabs) {
            rawOrder = rawOrder.replace(Integer.toString(skipTab), "");
        }
        String[] ids = rawOrder.split(":");
        List<Integer> tabs = new ArrayList<>();
        for (String id : ids) {
            // Only single-digit entries survive, so the empty segments left by skipping are
            // dropped, and ids above 9 can never appear.
            if ((id.length() == 1) && Character.isDigit(id.charAt(0))) {
                tabs.add(Integer.parseInt(id));
            }
        }
        return tabs;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void recreate(@NonNull Activity activity) {
        // Activity.recreate exists from API 11.
        activity.recreate();
    }

    public static void sendEmail(@NonNull Context context, String receivingMail, String subject, String message) {
        // SENDTO with a mailto URI limits the chooser to mail apps. The chooser title is null.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", receivingMail, null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, message);
        context.startActivity(Intent.createChooser(emailIntent, null));
    }

    public static void startActivity(@NonNull Activity fromActivity, Class nextActivityClass) {
        // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target and removes the
        // activities above it. The caller is then finished.
        int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
        fromActivity.startActivity(new Intent(fromActivity, nextActivityClass).setFlags(flags));
        fromActivity.finish();
    }

    public static void startActivityAsNewOnTop(@NonNull Activity fromActivity, Class nextActivityClass) {
        // NEW_TASK with CLEAR_TASK empties the task, so the target becomes its only activity.
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        fromActivity.startActivity(new Intent(fromActivity, nextActivityClass).setFlags(flags));
        fromActivity.finish();
    }

    @SuppressLint("NewApi")
    public static <P, T extends AsyncTask<P, ?, ?>> void execute(@NonNull T t, P... params) {
        // THREAD_POOL_EXECUTOR lets tasks run in parallel rather than one after another.
        t.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    public static void startActivity(@NonNull Activity fromActivity, Class nextActivityClass, String action) {
        int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
        // Same as the two-argument startActivity, with an intent action set for the target to
        // read.
        fromActivity.startActivity(new Intent(fromActivity, nextActivityClass).setFlags(flags).setAction(action));
        fromActivity.finish();
    }

    public static boolean isServerResultSuccessfulWithErrorToast(@NonNull Context context, ApiException e) {
        // A null exception means the call succeeded.
        if (e == null) {
            return true;
        }
        e.showToast(context);
        return false;
    }

    public static boolean uriCheckWithErrorToast(@NonNull Context context, @NonNull String uri) {
        if (uri.trim().equals("")) {
            Toast.makeText(context, context.getString(R.string.error_no_address), Toast.LENGTH_LONG).show();
            return false;
        }

        // The address is placed into a fixed URL with port 23423 and the REST path. Only syntax
        // and host are checked here, not reachability.
        String uriStr = "http://" + uri + ":23423/rest/application";
        URI convertedURI;
        try {
            convertedURI = new URI(uriStr);
        } catch (URISyntaxException e) {
            String error = e.getReason();
            error = error.contains(ERROR_ILLEGAL_CHAR) ? context.getString(R.string.error_invalid_address_full).replace("ADDRESS", uri)
                    .replace("INDEX", Integer.toString(e.getIndex())).replace("ILLEGAL_CHAR", uriStr.subSequence(e.getIndex(), e.getIndex() + 1)) : context.getString(R.string.error_invalid_address).replace(
                    "ADDRESS", uri);
            Toast.makeText(context, error, Toast.LENGTH_LONG).show();
            return false;
        }

        try {
            // The URL object is built only so a MalformedURLException can be detected, then
            // discarded.
            new URL(uriStr);
        } catch (MalformedURLException e) {
            Toast.makeText(context, context.getString(R.string.error_invalid_address).replace("ADDRESS", uri), Toast.LENGTH_LONG).show();
            return false;
        }
        // URI can parse yet report no host, for example when the name contains an underscore, so
        // an empty host is rejected as well.
        if (isEmpty(convertedURI.getHost())) {
            Toast.makeText(context, context.getString(R.string.error_invalid_address).replace("ADDRESS", uri), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    public static boolean validateServerDetailsWithErrorToast(@NonNull Context context, @NonNull Server server) {
        // Port 0 and ports above 65535 are rejected before the URL is checked.
        if ((server.port > 65535) || (server.port == 0)) {
            Toast.makeText(context, context.getString(R.string.error_invalid_port).replace("PORT", Integer.toString(server.port)), Toast.LENGTH_LONG).show();
            return false;
        }
        // Unlike uriCheckWithErrorToast, this uses the server's own port. The error message shows
        // the whole URL.
        String url = new StringBuilder("http://").append(server.address).append(":").append(server.port).append("/rest/application").toString();
        try {
            new URL(url);
        } catch (MalformedURLException e) {
            Toast.makeText(context, context.getString(R.string.error_invalid_address).replace("ADDRESS", url), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }
}

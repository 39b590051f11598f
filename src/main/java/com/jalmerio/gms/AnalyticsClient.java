/*
 * Sends Google Analytics event and screen-view hits through one Tracker built at construction,
 * with opt-out following the usage-tracking preference. Custom dimensions collected by
 * setCustomDimension wait in a shared map, are attached to whichever hit is sent next, and are
 * then cleared, so each value goes out at most once. Every read and write of that map is
 * synchronized on the map itself, so setting and consuming never interleave.
 */
package com.jalmerio.gms;

import android.content.Context;
import android.preference.PreferenceManager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jalmerio.R;
import com.jalmerio.SharedPrefKeys;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsClient {
    /**
     * Custom dimension slot numbers, passed as the id to setCustomDimension.
     */
    public static final int INDEX_API_LEVEL = 1;
    public static final int INDEX_SERVER_VERSION = 2;
    public static final int INDEX_GOOGLE_PLAY_SERVICES = 3;
    public static final int INDEX_GOOGLE_PLAY_SERVICES_VERSION = 4;

    private final HashMap<Integer, String> mCustomDimensions = new HashMap<Integer, String>();
    
    private Tracker mTracker;

    public AnalyticsClient(Context context) {
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
        // Tracking stays on unless the preference is set to false; a missing preference leaves
        // opt-out off.
        analytics.setAppOptOut(!PreferenceManager.getDefaultSharedPreferences(context).getBoolean(SharedPrefKeys.ADVANCED_TRACK_USAGE, true));
        final String trackerId = context.getString(R.string.ga_trackingId);
        mTracker = analytics.newTracker(trackerId);
    }

    /**
     * Send one hit to Google Analytics tracker that reports particular event
     * 
     * @param eventCategory event category
     * @param eventAction event action
     * @param eventLabel event label
     */
    public void sendEvent(String eventCategory, String eventAction, String eventLabel) {
        // The "&" keys are the raw Analytics parameters for event category, action and label.
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder().set("&ec", eventCategory).set("&ea", eventAction).set("&el", eventLabel);
        builder = applyCustomDimensions(builder);
        Map<String, String> hitParameters = builder.build();
        mTracker.send(hitParameters);
    }

    /**
     * Sends that screen with specified screen name has been viewed
     * 
     * @param screenName
     */
    public void sendView(String screenName) {
        // The screen name is set on the tracker only for this hit and reset to null afterwards, so
        // later hits do not carry it.
        mTracker.set("&cd", screenName);
        HitBuilders.AppViewBuilder appViewBuilder = new HitBuilders.AppViewBuilder();
        appViewBuilder = applyCustomDimensions(appViewBuilder);
        Map<String, String> hitParameters = appViewBuilder.build();
        mTracker.send(hitParameters);
        mTracker.set("&cd", null);
    }

    /**
     * Set custom dimension to be sent with the next hit
     * 
     * @param id dimension index
     * @param value dimension value
     */
    public void setCustomDimension(int id, String value) {
        synchronized (mCustomDimensions) {
            // A second value for the same index before the next hit replaces the first, so only
            // the latest one is sent.
            mCustomDimensions.put(id, value);
        }
    }

    /**
     * Set custom dimension to be sent with the next hit
     * 
     * @param id dimension index
     * @param value dimension value
     */
    public void setCustomDimension(int id, int value) {
        setCustomDimension(id, Integer.toString(value));
    }

    public void sendEvent(String eventCategory, String eventAction, String eventLabel, Long progressElapsedTime) {
        // The extra "&ev" parameter carries the event value. progressElapsedTime must not be null,
        // because calling toString on it would throw before anything is sent.
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder().set("&ec", eventCategory).set("&ea", eventAction).set("&el", eventLabel).set("&ev", progressElapsedTime.toString());
        builder = applyCustomDimensions(builder);
        Map<String, String> hitParameters = builder.build();
        mTracker.send(hitParameters);
    }

    /**
     * Copies every pending dimension onto the builder and empties the map inside one lock, so a
     * value set at the same time either rides this hit or waits for the next one.
     */
    private HitBuilders.AppViewBuilder applyCustomDimensions(HitBuilders.AppViewBuilder builder) {
        synchronized (mCustomDimensions) {
            if (!mCustomDimensions.isEmpty()) {
                for (Map.Entry<Integer, String> mCustomDimension : mCustomDimensions.entrySet()) {
                    final int key = mCustomDimension.getKey();
                    String customDimension = mCustomDimension.getValue();
                    builder.setCustomDimension(key, customDimension);
                }
                
                mCustomDimensions.clear();
                
            }
        }
        return builder;
    }
    
    /**
     * Same consumption as the screen-view version, typed for event builders.
     */
    private HitBuilders.EventBuilder applyCustomDimensions(HitBuilders.EventBuilder builder) {
        synchronized (mCustomDimensions) {
            if (!mCustomDimensions.isEmpty()) {
                for (Map.Entry<Integer, String> mCustomDimension : mCustomDimensions.entrySet()) {
                    final int key = mCustomDimension.getKey();
                    String customDimension = mCustomDimension.getValue();
                    builder.setCustomDimension(key, customDimension);
                }
                
                mCustomDimensions.clear();
                
            }
        }
        return builder;
    }

}

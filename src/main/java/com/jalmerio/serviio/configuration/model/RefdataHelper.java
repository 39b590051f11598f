/*
 * Turns a reference-data response from the server into an ordered bidirectional map of codes to
 * display labels. init fills a static table of localized labels from Android string resources, and
 * processRefdataResource uses that table according to the post-processing mode of the response's
 * RefdataType. The table and the two special labels are static, so init must run before the first
 * response that needs labels, or those labels come out null.
 */
package com.jalmerio.serviio.configuration.model;

import android.content.Context;

import com.jalmerio.R;
import com.jalmerio.serviio.configuration.model.RefdataResource.Refdata;

import java.util.HashMap;
import java.util.List;

import org.apache.commons.collections4.bidimap.DualLinkedHashBidiMap;

public class RefdataHelper {

    /**
     * Maps server codes such as HIGH or DISABLED to localized labels; one table is shared by the
     * whole process and filled only by init.
     */
    public static final HashMap<String, String> VALUE_MAP = new HashMap<>();
    private static String VALUE_UNRESTRICTED;
    private static String VALUE_AUTO_DETECT;

    /**
     * Calling this again refills the entries with strings from the given context, replacing the
     * earlier ones.
     */
    public static void init(Context context) {
        VALUE_MAP.put("ORIGINAL", context.getString(R.string.online_content_qualities_ORIGINAL));
        VALUE_MAP.put("HIGH", context.getString(R.string.online_content_qualities_HIGH));
        VALUE_MAP.put("MEDIUM", context.getString(R.string.online_content_qualities_MEDIUM));
        VALUE_MAP.put("LOW", context.getString(R.string.online_content_qualities_LOW));
        VALUE_MAP.put("FEED", context.getString(R.string.online_repository_type_FEED));
        VALUE_MAP.put("LIVE_STREAM", context.getString(R.string.online_repository_type_LIVE_STREAM));
        VALUE_MAP.put("WEB_RESOURCE", context.getString(R.string.online_repository_type_WEB_RESOURCE));
        VALUE_MAP.put("CONTENT_DISPLAYED", context.getString(R.string.category_visibility_types_CONTENT_DISPLAYED));
        VALUE_MAP.put("DISPLAYED", context.getString(R.string.category_visibility_types_DISPLAYED));
        VALUE_MAP.put("DISABLED", context.getString(R.string.category_visibility_types_DISABLED));
        VALUE_MAP.put("NONE", context.getString(R.string.descriptive_metadata_extractors_NONE));
        VALUE_MAP.put("ONLINE_VIDEO_SOURCES", context.getString(R.string.descriptive_metadata_extractors_ONLINE_VIDEO_SOURCES));
        VALUE_MAP.put("SWISSCENTER", context.getString(R.string.descriptive_metadata_extractors_SWISSCENTER));
        VALUE_MAP.put("XBMC", context.getString(R.string.descriptive_metadata_extractors_XBMC));
        VALUE_MAP.put("MCM", context.getString(R.string.descriptive_metadata_extractors_MCM));
        VALUE_MAP.put("MYMOVIES", context.getString(R.string.descriptive_metadata_extractors_MYMOVIES));
        VALUE_MAP.put("No_Restriction", context.getString(R.string.access_group_no_restriction));
        VALUE_MAP.put("Limited_Access", context.getString(R.string.access_group_limited_access));

        VALUE_UNRESTRICTED = context.getString(R.string.settings_ratings_unrestricted);
        VALUE_AUTO_DETECT = context.getString(R.string.auto_detect);
    }

    public static DualLinkedHashBidiMap<String, String> processRefdataResource(RefdataResource refdataResource) {
        List<Refdata> refdataList = refdataResource.values;
        // fails fast when no values were received
        refdataList.size();
        // Keeps insertion order and allows lookup from label back to code; putting a value that is
        // already present under another key removes that earlier key, so duplicate labels,
        // including several nulls from unknown codes, leave only the last entry.
        DualLinkedHashBidiMap<String, String> dataMap = new DualLinkedHashBidiMap<>();
        // Must have been set with setRefdataType beforehand; a null type throws at the switch.
        RefdataType refdataType = refdataResource.getRefdataType();

        switch (refdataType.getPostProcessing()) {
            case NONE:
                for (Refdata refdata : refdataList) {
                    dataMap.put(refdata.name, refdata.value);
                }
                break;
            // Looks up the label by the entry's value; e.g. value HIGH gets the localized HIGH
            // label, and an unknown value maps to null.
            case ON_VALUE:
                for (Refdata refdata : refdataList) {
                    dataMap.put(refdata.name, VALUE_MAP.get(refdata.value));
                }
                break;
            // Same lookup, keyed by the entry's name instead of its value.
            case ON_NAME:
                for (Refdata refdata : refdataList) {
                    dataMap.put(refdata.name, VALUE_MAP.get(refdata.name));
                }
                break;
            // An empty-string key is inserted first so that the auto-detect or unrestricted choice
            // leads the ordered map; other CUSTOM types produce an empty map.
            case CUSTOM:
                if (refdataType == RefdataType.NETWORK_INTERFACES) {
                    dataMap.put("", VALUE_AUTO_DETECT);
                    for (RefdataResource.Refdata refdata : refdataList) {
                        dataMap.put(refdata.name, refdata.value);
                    }
                } else if (refdataType == RefdataType.RATINGS) {
                    dataMap.put("", VALUE_UNRESTRICTED);
                    for (RefdataResource.Refdata refdata : refdataList) {
                        dataMap.put(refdata.name, refdata.value);
                    }
                }
                break;
        }

        return dataMap;
    }
}

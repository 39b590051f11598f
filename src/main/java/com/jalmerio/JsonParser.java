/*
 * Wraps Gson and org.json parsing so that callers see a single checked
 * FailedToParseResponseException. It converts JSONException, JsonSyntaxException and
 * NullPointerException into that exception after logging a warning. generateJson and parseJson
 * share one static Gson instance, and createJSONObject goes through org.json instead.
 */
package com.jalmerio;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.jalmerio.serviio.FailedToParseResponseException;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {

    private static final String TAG = "JsonParser";

    /**
     * One Gson instance is reused for every call. It holds no per-call state, so generateJson and
     * parseJson can share it.
     */
    private static Gson sGson = new Gson();

    @NonNull
    public static JSONObject createJSONObject(String response) throws FailedToParseResponseException {
        try {
            // Malformed text and a null response both end as FailedToParseResponseException. For
            // malformed text, the full input is logged first.
            return new JSONObject(response);
        } catch (JSONException e) {
            Log.w(TAG, "[createJSONObject] JSON = \n" + response, e);
            throw new FailedToParseResponseException(e);
        } catch (NullPointerException e) {
            Log.w(TAG, "[createJSONObject]", e);
            throw new FailedToParseResponseException(e);
        }
    }

    @NonNull
    public static String generateJson(@Nullable Object resource) {
        // When resource is null, Gson writes the literal text "null", so the result is never null.
        return sGson.toJson(resource);
    }

    @Nullable
    public static <T> T parseJson(@NonNull String jsonResponse, @NonNull Class<T> type) throws FailedToParseResponseException {
        try {
            // Gson returns null for an empty document instead of throwing, which is why the result
            // is nullable.
            return sGson.fromJson(jsonResponse, type);
        } catch (JsonSyntaxException e) {
            Log.w(TAG, "[parseJson] JSON = \n" + jsonResponse, e);
            throw new FailedToParseResponseException(e);
        } catch (NullPointerException e) {
            Log.w(TAG, "[parseJson]", e);
            throw new FailedToParseResponseException(e);
        }
    }
}

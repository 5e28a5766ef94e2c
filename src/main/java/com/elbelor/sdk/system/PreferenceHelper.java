/*
 * Stores and reads the push token in a private SharedPreferences file named "elbelor", opened anew
 * through the given context on every call.
 */
package com.elbelor.sdk.system;

import android.content.Context;
import android.content.SharedPreferences;

public final class PreferenceHelper {
    private static final String PREFERENCES = "elbelor";
    private static final String KEY_PUSH_TOKEN = "pushToken";

    public static void setPushToken(Context context, String token) {
        // apply writes to disk in the background, but a getPushToken right after it already sees
        // the new value.
        preferences(context).edit().putString(KEY_PUSH_TOKEN, token).apply();
    }

    public static String getPushToken(Context context) {
        return preferences(context).getString(KEY_PUSH_TOKEN, null);
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}

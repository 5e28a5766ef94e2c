/*
 * Opens a URL with an ACTION_VIEW intent and falls back to a second URL when the first is empty or
 * no activity can handle it.
 */
package com.elbelor.sdk.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

public final class UrlUtils {

    /**
     * Opens url in a viewing app; when no app can open it, opens altUrl instead.
     */
    public static void openUrls(Activity activity, String url, String altUrl) {
        // A null activity opens nothing, and altUrl is tried only when the first attempt returns
        // false.
        if (activity != null && !openUrl(activity, url)) {
            openUrl(activity, altUrl);
        }
    }

    private static boolean openUrl(Activity activity, String url) {
        if (StringUtils.isEmpty(url)) {
            return false;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true;
        } catch (ActivityNotFoundException e) {
            VPLog.d("UrlUtils", "No activity opens " + url);
            return false;
        }
    }
}

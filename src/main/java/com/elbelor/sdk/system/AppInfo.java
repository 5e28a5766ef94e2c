/*
 * Reads the host app's versionName from the package manager, using the context that ElbeLor holds;
 * it gives null when there is no context yet or the package lookup fails.
 */
package com.elbelor.sdk.system;

import android.content.Context;
import android.content.pm.PackageManager;

import com.elbelor.sdk.ElbeLor;

public final class AppInfo {

    /**
     * The host app's versionName, or null before ElbeLor.init.
     */
    public static String getApplicationVersion() {
        Context context = ElbeLor.getContext();
        if (context == null) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}

// Stand-in for the AdColony SDK (no network): a request fills only for a zone that configure was given.
package com.adcolony.sdk;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class AdColony {

    private static final Set<String> configuredZones = new HashSet<String>();
    private static AdColonyRewardListener rewardListener;

    public static boolean configure(Activity activity, AdColonyAppOptions options, String appId, String... zoneIds) {
        return configure(activity == null ? null : activity.getApplication(), options, appId, zoneIds);
    }

    public static synchronized boolean configure(Application application, AdColonyAppOptions options, String appId, String... zoneIds) {
        if (application == null || appId == null || appId.isEmpty() || zoneIds == null) {
            return false;
        }
        for (String zoneId : zoneIds) {
            if (zoneId != null && !zoneId.isEmpty()) {
                configuredZones.add(zoneId);
            }
        }
        return true;
    }

    public static synchronized boolean setRewardListener(AdColonyRewardListener listener) {
        rewardListener = listener;
        return true;
    }

    static synchronized AdColonyRewardListener getRewardListener() {
        return rewardListener;
    }

    /**
     * Unlike the real SDK, no ad server is asked: a zone fills only if an earlier configure call
     * listed it. The answer comes later on the main looper.
     */
    public static boolean requestInterstitial(final String zoneId, final AdColonyInterstitialListener listener) {
        final boolean fills;
        synchronized (AdColony.class) {
            fills = zoneId != null && configuredZones.contains(zoneId);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (fills) {
                    listener.onRequestFilled(new AdColonyInterstitial(zoneId, listener));
                } else {
                    listener.onRequestNotFilled(new AdColonyZone(zoneId));
                }
            }
        });
        return true;
    }
}

// Stand-in for the AdColony SDK's AdColonyInterstitial: show displays nothing, reports opened then closed, and expires the ad.
package com.adcolony.sdk;

import android.os.Handler;
import android.os.Looper;

public class AdColonyInterstitial {

    private final String zoneId;
    private final AdColonyInterstitialListener listener;
    private boolean expired;

    AdColonyInterstitial(String zoneId, AdColonyInterstitialListener listener) {
        this.zoneId = zoneId;
        this.listener = listener;
    }

    public boolean show() {
        if (expired) {
            return false;
        }
        expired = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onOpened(AdColonyInterstitial.this);
                    listener.onClosed(AdColonyInterstitial.this);
                }
                // Nothing was watched, so the zone's reward is reported as not earned.
                AdColonyRewardListener rewardListener = AdColony.getRewardListener();
                if (rewardListener != null) {
                    rewardListener.onReward(new AdColonyReward(zoneId, "", 0, false));
                }
            }
        });
        return true;
    }

    public boolean isExpired() {
        return expired;
    }
}

// Stand-in for the Audience Network SDK's InterstitialAd (no network): fills when its placement id is non-empty; show displays nothing.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {

    private final String placementId;
    private InterstitialAdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Unlike the real SDK, nothing is fetched: the ad fills whenever the placement id is
     * non-empty.
     */
    public void loadAd() {
        final boolean fills = placementId != null && !placementId.isEmpty();
        loaded = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = fills;
                if (adListener == null) {
                    return;
                }
                if (fills) {
                    adListener.onAdLoaded(InterstitialAd.this);
                } else {
                    adListener.onError(InterstitialAd.this, AdError.NO_FILL);
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /**
     * The displayed and dismissed callbacks arrive back to back on the main looper, with no user
     * action. The real ad waits until the user closes the full-screen ad.
     */
    public boolean show() {
        if (!loaded) {
            return false;
        }
        // A shown ad is used up: it is no longer loaded.
        loaded = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onInterstitialDisplayed(InterstitialAd.this);
                    adListener.onInterstitialDismissed(InterstitialAd.this);
                }
            }
        });
        return true;
    }
}

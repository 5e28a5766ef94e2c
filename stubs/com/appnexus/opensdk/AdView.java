// Stand-in for the AppNexus SDK's AdView (no network): a plain view whose load fills when its placement id is non-empty.
package com.appnexus.opensdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public abstract class AdView extends FrameLayout {

    private String placementId;
    private AdListener adListener;
    private boolean destroyed;

    AdView(Context context) {
        super(context);
    }

    public void setPlacementID(String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    AdListener getAdListener() {
        return adListener;
    }

    /**
     * Unlike the real SDK, nothing is fetched: a non-empty placement id always loads.
     */
    public void loadAdOffscreen() {
        final boolean fills = placementId != null && !placementId.isEmpty();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || adListener == null) {
                    return;
                }
                if (fills) {
                    adListener.onAdLoaded(AdView.this);
                } else {
                    adListener.onAdRequestFailed(AdView.this, ResultCode.UNABLE_TO_FILL);
                }
            }
        });
    }

    /**
     * Empty here, while the real AdView resumes its ad.
     */
    public void activityOnResume() {
    }

    public void activityOnPause() {
    }

    public void activityOnDestroy() {
        destroyed = true;
    }
}

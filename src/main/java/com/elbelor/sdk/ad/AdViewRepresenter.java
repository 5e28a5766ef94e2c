package com.elbelor.sdk.ad;

import com.elbelor.sdk.VPAdView;

/**
 * The network's view of an Ad, as the app handles it.
 */
public interface AdViewRepresenter {
    /**
     * Adds the network's view to the app's frame; the listener hears it load and close.
     */
    void addViewToParent(VPAdView parent, VPAdView.Listener listener);

    void resume();

    void pause();

    void destroy();

    int getWidth();

    int getHeight();

    VPAdView.Listener getAdViewListener();
}

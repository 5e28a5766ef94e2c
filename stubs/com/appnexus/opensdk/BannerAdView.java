// Stand-in for the AppNexus SDK's BannerAdView: a plain view that keeps the ad size and display settings it is given.
package com.appnexus.opensdk;

import android.content.Context;

public class BannerAdView extends AdView {

    private int adWidth;
    private int adHeight;
    private int autoRefreshInterval;
    private boolean shouldServePSAs;
    private boolean resizeAdToFitContainer;
    private boolean opensNativeBrowser;

    public BannerAdView(Context context) {
        super(context);
    }

    public void setAdSize(int width, int height) {
        this.adWidth = width;
        this.adHeight = height;
    }

    public int getAdWidth() {
        return adWidth;
    }

    public int getAdHeight() {
        return adHeight;
    }

    /**
     * The interval is only stored: this stub never reloads the banner, unlike the real
     * BannerAdView, which refreshes at that interval.
     */
    public void setAutoRefreshInterval(int interval) {
        this.autoRefreshInterval = interval;
    }

    public void setShouldServePSAs(boolean shouldServePSAs) {
        this.shouldServePSAs = shouldServePSAs;
    }

    public void setResizeAdToFitContainer(boolean resizeAdToFitContainer) {
        this.resizeAdToFitContainer = resizeAdToFitContainer;
    }

    public void setOpensNativeBrowser(boolean opensNativeBrowser) {
        this.opensNativeBrowser = opensNativeBrowser;
    }
}

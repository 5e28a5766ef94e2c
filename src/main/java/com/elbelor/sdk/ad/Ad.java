package com.elbelor.sdk.ad;

import com.elbelor.sdk.AdDimension;

/**
 * One ad of a banner request; its AdViewRepresenter puts the network's view into a VPAdView.
 */
public class Ad {
    private final String placement;
    private final AdDimension dimension;
    private AdViewRepresenter adViewRepresenter;
    /**
     * Starts false for every new Ad.
     */
    private boolean validChecked;

    /**
     * Placement and dimension are fixed here; the representer and the checked flag are set later.
     */
    public Ad(String placement, AdDimension dimension) {
        this.placement = placement;
        this.dimension = dimension;
    }

    public String getPlacement() {
        return placement;
    }

    public AdDimension getDimension() {
        return dimension;
    }

    public AdViewRepresenter getAdViewRepresenter() {
        return adViewRepresenter;
    }

    public void setAdViewRepresenter(AdViewRepresenter adViewRepresenter) {
        this.adViewRepresenter = adViewRepresenter;
    }

    /**
     * True once the ad flow has checked the ad and handed it to the app.
     */
    public boolean isValidChecked() {
        return validChecked;
    }

    public void setValidChecked(boolean validChecked) {
        this.validChecked = validChecked;
    }
}

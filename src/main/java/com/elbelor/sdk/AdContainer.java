package com.elbelor.sdk;

import com.elbelor.sdk.ad.Ad;

import java.util.List;

/**
 * The ads that a banner request prepared for one placement.
 */
public class AdContainer {
    private final String placement;
    /**
     * Kept as given, not copied, so later changes to the caller's list show here.
     */
    private final List<Ad> ads;

    public AdContainer(String placement, List<Ad> ads) {
        this.placement = placement;
        this.ads = ads;
    }

    public String getPlacement() {
        return placement;
    }

    public List<Ad> getAds() {
        return ads;
    }
}

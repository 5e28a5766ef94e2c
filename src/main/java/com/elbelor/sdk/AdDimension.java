/*
 * Fixed ad sizes for banner requests. Each constant carries its width and height, which the two
 * getters read back.
 */
package com.elbelor.sdk;

/**
 * The size of an ad placement, in dp.
 */
public enum AdDimension {
    /**
     * Width comes first, then height, in the constructor's order.
     */
    BANNER(320, 50),
    MEDIUM_RECTANGLE(300, 250);

    private final int placementWidth;
    private final int placementHeight;

    AdDimension(int placementWidth, int placementHeight) {
        this.placementWidth = placementWidth;
        this.placementHeight = placementHeight;
    }

    public int getPlacementWidth() {
        return placementWidth;
    }

    public int getPlacementHeight() {
        return placementHeight;
    }
}

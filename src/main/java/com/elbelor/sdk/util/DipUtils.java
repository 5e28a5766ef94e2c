package com.elbelor.sdk.util;

import android.content.res.Resources;

public final class DipUtils {

    /**
     * Pixels for a length in dp on this device's screen, rounded.
     */
    public static int convertDipToPixel(double dip) {
        // Adding 0.5 rounds half up for positive lengths: 3dp at density 1.5 is 4.5px, giving 5.
        return (int) (dip * Resources.getSystem().getDisplayMetrics().density + 0.5);
    }
}

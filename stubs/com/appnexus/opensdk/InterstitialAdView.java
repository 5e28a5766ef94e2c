// Stand-in for the AppNexus SDK's InterstitialAdView: show displays nothing.
package com.appnexus.opensdk;

import android.content.Context;

public class InterstitialAdView extends AdView {

    public InterstitialAdView(Context context) {
        super(context);
    }

    public void show() {
        // Nothing is displayed, and the AppNexus listener has no close callback to report.
    }
}

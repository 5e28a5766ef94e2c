// Stand-in for the AppNexus SDK's InterstitialAdView: show displays nothing, and reports expanded, then collapsed (dismissed) at once.
package com.appnexus.opensdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAdView extends AdView {

    public InterstitialAdView(Context context) {
        super(context);
    }

    public void show() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AdListener listener = getAdListener();
                if (listener != null) {
                    listener.onAdExpanded(InterstitialAdView.this);
                    listener.onAdCollapsed(InterstitialAdView.this);
                }
            }
        });
    }
}

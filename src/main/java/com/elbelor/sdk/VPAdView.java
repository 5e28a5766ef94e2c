package com.elbelor.sdk;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The app's frame for a banner: an ad's AdViewRepresenter adds the network's view to it.
 */
public class VPAdView extends FrameLayout {

    /**
     * Handed to AdViewRepresenter.addViewToParent; it hears the network view load and close.
     */
    public interface Listener {
        void onLoaded();

        void onClosed();
    }

    public VPAdView(Context context) {
        super(context);
    }
}

/*
 * Forwards interstitial outcomes that adapters report to the app's listener. Most executeCallback…
 * methods wrap one listener method in a ListenerCall and hand it to callListener. callListener
 * looks up the ElbeLor singleton and its listener only when the posted runnable runs on the main
 * thread, so the listener in place at that moment is the one called. An opened interstitial
 * instead clears the placement's cached-adapter entry in AdAdapterSelector and calls nothing on
 * the app's listener.
 */
package com.elbelor.sdk;

import android.app.Activity;

import com.elbelor.sdk.Error.ErrorCode;
import com.elbelor.sdk.ad.adapter.AdAdapterSelector;
import com.elbelor.sdk.util.SdkUtils;
import com.elbelor.sdk.util.VPLog;

/**
 * Turns the adapters' interstitial results into calls of the app's ElbeLorListener. The calls
 * reach the app on the main thread, and an exception thrown by the app's listener is reported and
 * goes no further.
 */
public final class AdManager {
    private static final String TAG = "AdManager";
    private static final AdManager instance = new AdManager();

    /**
     * One listener method bound to its arguments; callListener calls it only with a non-null
     * ElbeLor and listener.
     */
    private interface ListenerCall {
        void call(ElbeLor vp, ElbeLor.ElbeLorListener listener);
    }

    public static AdManager getInstance() {
        return instance;
    }

    private void callListener(final ListenerCall listenerCall) {
        SdkUtils.runOnMainThread(new SafeRunnable() {
            @Override
            protected void runInternal() {
                ElbeLor vp = ElbeLor.getInstance();
                // Before ElbeLor.init, or with no listener set, the call is dropped without error.
                ElbeLor.ElbeLorListener listener = vp == null ? null : vp.getListener();
                if (listener != null) {
                    listenerCall.call(vp, listener);
                }
            }
        });
    }

    public void executeCallbackReadyToOpenInterstitial(final String placement) {
        callListener(new ListenerCall() {
            @Override
            public void call(ElbeLor vp, ElbeLor.ElbeLorListener listener) {
                listener.onReadyToOpenInterstitial(vp, placement);
            }
        });
    }

    /**
     * The cached interstitial is shown, so it is cached no more.
     */
    public void executeCallbackOpenedInterstitial(String placement) {
        VPLog.cp(TAG, "Interstitial opened: " + placement);
        // Removing the entry makes ElbeLor.hasCachedInterstitial false for this placement, so the
        // next openInterstitial loads through the passback chain instead of reusing this adapter.
        AdAdapterSelector.getInstance().removeCachedInterstitialAdapter(placement);
    }

    public void executeCallbackFailedToOpenInterstitial(Activity activity, final String placement, final ErrorCode errorCode) {
        VPLog.cp(TAG, "Interstitial failed to open: " + placement + " (" + errorCode + ")");
        callListener(new ListenerCall() {
            @Override
            public void call(ElbeLor vp, ElbeLor.ElbeLorListener listener) {
                // The app receives the enum's message text, not the ErrorCode itself.
                listener.onFailedToOpenInterstitial(vp, placement, errorCode.getErrorMessage());
            }
        });
    }

    public void executeCallbackClosedInterstitial(final String placement, String adapterName) {
        VPLog.cp(TAG, "Interstitial of " + adapterName + " closed: " + placement);
        callListener(new ListenerCall() {
            @Override
            public void call(ElbeLor vp, ElbeLor.ElbeLorListener listener) {
                listener.onClosedInterstitial(vp, placement);
            }
        });
    }

    public void executeCallbackFailedToCacheInterstitial(final String placement, final ErrorCode errorCode) {
        VPLog.cp(TAG, "Interstitial failed to cache: " + placement + " (" + errorCode + ")");
        callListener(new ListenerCall() {
            @Override
            public void call(ElbeLor vp, ElbeLor.ElbeLorListener listener) {
                listener.onFailedToCacheInterstitial(vp, placement, errorCode.getErrorMessage());
            }
        });
    }

    public void executeCallbackToCachedInterstitial(final String placement) {
        callListener(new ListenerCall() {
            @Override
            public void call(ElbeLor vp, ElbeLor.ElbeLorListener listener) {
                listener.onCachedInterstitial(vp, placement);
            }
        });
    }

    /**
     * An open is cancelled when the activity that asked for it is finishing or gone.
     */
    public boolean isInterstitialCancelled(Activity activity, String placement) {
        // A null activity counts as cancelled, so callers need no separate null check.
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }
}

package com.elbelor.sdk.ad.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import com.elbelor.sdk.AdManager;
import com.elbelor.sdk.Error.ErrorCode;
import com.elbelor.sdk.ad.AdFlowListener;
import com.elbelor.sdk.ad.AdRequestOptions;

/**
 * One ad network. Interstitials run through a placement's passback chain: an adapter that can't
 * fill hands the chain on with openInterstitialNext or cacheInterstitialNext. AdAdapterSelector
 * holds the one instance of each adapter.
 */
public abstract class AdAdapter {

    /**
     * The provider name that the placement settings use for this adapter.
     */
    @NonNull
    public abstract String getName();

    /**
     * An adapter that can't fill calls openInterstitialNext with the same controller to try the
     * next item.
     */
    public abstract void openInterstitial(Activity activity, PassbackItem currentItem, @NonNull PassbackController passbackController);

    /**
     * An adapter that can't fill calls cacheInterstitialNext with the same controller.
     */
    public abstract void cacheInterstitial(Context context, PassbackItem currentItem, @NonNull PassbackController passbackController);

    /**
     * The placement is the app's (original) placement.
     */
    public abstract boolean hasCachedInterstitial(String placement, String contentSeq);

    @WorkerThread
    public abstract boolean cacheBackupAds(Context context, String placement, @NonNull PassbackController passbackController);

    public abstract PassbackItem getCachedPassbackItem(String placement, String contentSeq);

    public abstract void removeCachedInterstitial(String placement, String contentSeq);

    @WorkerThread
    public abstract void requestAd(@NonNull AdRequestOptions options, PassbackItem currentItem, @NonNull AdFlowListener listener);

    /**
     * Opens through the next item of the chain; with none left the open fails as no fill.
     */
    public static void openInterstitialNext(Activity activity, String placement, @NonNull PassbackController passbackController) {
        PassbackItem item = passbackController.popPassbackItem();
        if (item != null) {
            // Uses the item's own adapter rather than the caller's, so a chain can mix networks.
            item.getAdAdapter().openInterstitial(activity, item, passbackController);
        } else {
            // Runs on the caller's thread; the callback itself reaches the app on the main thread.
            AdManager.getInstance().executeCallbackFailedToOpenInterstitial(activity, placement, ErrorCode.VPErrorTypeNoFill);
        }
    }

    /**
     * Caches through the next item of the chain; with none left the caching fails as no fill.
     */
    public static void cacheInterstitialNext(Context context, String placement, @NonNull PassbackController passbackController) {
        PassbackItem item = passbackController.popPassbackItem();
        if (item != null) {
            // Again uses the item's adapter; a chain can pass between networks.
            item.getAdAdapter().cacheInterstitial(context, item, passbackController);
        } else {
            // The failure reaches the app on the main thread, whatever thread this runs on.
            AdManager.getInstance().executeCallbackFailedToCacheInterstitial(placement, ErrorCode.VPErrorTypeNoFill);
        }
    }
}

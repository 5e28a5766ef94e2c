/*
 * Bundles the inputs of one banner request into final fields set once at construction: the
 * context, the app's placement, the ad size, the listener, and a flag read through
 * isCallbackBeforeCachingAssets.
 */
package com.elbelor.sdk.ad;

import android.content.Context;
import android.support.annotation.NonNull;

import com.elbelor.sdk.AdDimension;
import com.elbelor.sdk.AdListener;

/**
 * What a banner request asks for, and the app's listener that hears the answer.
 */
public class AdRequestOptions {
    private final Context context;
    private final String placement;
    private final AdDimension dimension;
    private final AdListener listener;
    private final boolean callbackBeforeCachingAssets;

    public AdRequestOptions(@NonNull Context context, String placement, AdDimension dimension,
                            @NonNull AdListener listener, boolean callbackBeforeCachingAssets) {
        this.context = context;
        this.placement = placement;
        this.dimension = dimension;
        this.listener = listener;
        this.callbackBeforeCachingAssets = callbackBeforeCachingAssets;
    }

    public Context getContext() {
        return context;
    }

    public String getPlacement() {
        return placement;
    }

    public AdDimension getDimension() {
        return dimension;
    }

    public AdListener getListener() {
        return listener;
    }

    public boolean isCallbackBeforeCachingAssets() {
        return callbackBeforeCachingAssets;
    }
}

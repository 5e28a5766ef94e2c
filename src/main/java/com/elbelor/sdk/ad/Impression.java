package com.elbelor.sdk.ad;

import android.content.Context;
import android.support.annotation.WorkerThread;

import java.util.List;

/**
 * Keeps no state. cacheAssets returns at once for any list, null included.
 */
public final class Impression {

    /**
     * Caches the assets of the ads before they are shown. The adapters' ads carry no assets of
     * their own (the network's view loads its own), so there is nothing to fetch for them.
     */
    @WorkerThread
    public static void cacheAssets(Context context, List<Ad> ads) {
    }
}

/*
 * Drives one ad request through a chain of fallback sources and delivers the result to the app's
 * listener. Each adapter's answer comes back through the single inner AdFlowListener. A fill is
 * marked checked, its assets are cached, and it is posted to the main thread. A no-fill pulls the
 * next queued passback, then falls back to stored backup ads, and only then reports adNotFound.
 */
package com.elbelor.sdk.ad;

import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import com.elbelor.sdk.AdContainer;
import com.elbelor.sdk.AdListener;
import com.elbelor.sdk.SafeRunnable;
import com.elbelor.sdk.ad.adapter.AdAdapter;
import com.elbelor.sdk.ad.adapter.PassbackItem;
import com.elbelor.sdk.util.SdkUtils;

import java.util.ArrayList;

public class AdFlowController {
    /**
     * FIFO queue: addPassbacks appends at the end and tryNextPassback takes index 0, so sources
     * are tried in the order adapters supplied them.
     */
    private ArrayList<PassbackItem> passbacks = new ArrayList<>();
    private ArrayList<Ad> backupAds = new ArrayList<>();
    @NonNull private AdRequestOptions options;

    private AdFlowListener adFlowListener;

    public AdFlowController(@NonNull AdRequestOptions options) {
        this.options = options;

        initListener();
    }

    @WorkerThread
    public void requestAd(@NonNull AdAdapter initialAdapter, PassbackItem initialItem) {
        initialAdapter.requestAd(options, initialItem, adFlowListener);
    }

    private void initListener() {
        adFlowListener = new AdFlowListener() {
            @Override
            @WorkerThread
            public void filled(final ArrayList<Ad> adList) {
                cacheAndReturnAdList(adList);
            }

            @Override
            @WorkerThread
            public void noAd() {
                tryNextPassback();
            }

            @Override
            @WorkerThread
            public void addPassbacks(ArrayList<PassbackItem> passbacks) {
                AdFlowController.this.passbacks.addAll(passbacks);
            }

            @Override
            @WorkerThread
            public void addBackupAds(ArrayList<Ad> ads) {
                AdFlowController.this.backupAds.addAll(ads);
            }
        };
    }

    @WorkerThread
    private void tryNextPassback() {
        // Example: with passbacks [A, B], a noAd from the first adapter asks A, a noAd from A asks
        // B, and a noAd from B reaches the backup ads or adNotFound.
        if (passbacks.size() > 0) {
            final PassbackItem item = passbacks.remove(0);
            item.getAdAdapter().requestAd(options, item, adFlowListener);
        } else {
            handleBackupAdOrNoAd();
        }
    }

    @WorkerThread
    private void handleBackupAdOrNoAd() {
        final AdListener listener = options.getListener();

        boolean hasBackupAd = backupAds.size() > 0;

        if (hasBackupAd) {
            // The backup list goes through the same path as a real fill, so it is marked checked
            // and cached too.
            cacheAndReturnAdList(backupAds);
        } else {
            SdkUtils.runOnMainThread(new SafeRunnable() {
                @Override
                public void runInternal() {
                    listener.adNotFound();
                }
            });
        }
    }

    @WorkerThread
    private void cacheAndReturnAdList(@NonNull final ArrayList<Ad> adList) {
        // When false, caching runs here first and blocks this worker, so adPrepared arrives with
        // assets stored. When true, the callback is posted first and caching follows, so the app
        // may hear of the ad before its assets are ready.
        boolean callbackBeforeCachingAssets = options.isCallbackBeforeCachingAssets();

        final AdListener listener = options.getListener();
        final String placement = options.getPlacement();

        for (Ad ad: adList) {
            ad.setValidChecked(true);
        }

        // cache assets
        if (!callbackBeforeCachingAssets) {
            Impression.cacheAssets(options.getContext(), adList);
        }

        SdkUtils.runOnMainThread(new SafeRunnable() {
            @Override
            public void runInternal() {
                listener.adPrepared(new AdContainer(placement, adList));
            }
        });

        // cache assets
        if (callbackBeforeCachingAssets) {
            Impression.cacheAssets(options.getContext(), adList);
        }
    }
}

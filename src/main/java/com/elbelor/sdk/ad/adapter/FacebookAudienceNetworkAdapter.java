/*
 * Connects the SDK's interstitial and banner flow to the Facebook Audience Network SDK.
 * Interstitials live in a map keyed by the original placement, holding the network ad object and
 * the passback item. cacheInterstitial fills the map, and openInterstitial shows a loaded entry or
 * loads and shows a new one. The network's callbacks report to AdManager, drop entries on
 * dismissal or error, and pass failures to the next passback item. Banners are limited to one at a
 * time per Context through a list of weak references, taken when a request starts and released on
 * error, on an unsupported size or on destroy.
 */
package com.elbelor.sdk.ad.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.elbelor.sdk.AdDimension;
import com.elbelor.sdk.AdManager;
import com.elbelor.sdk.Error.ErrorCode;
import com.elbelor.sdk.VPAdView;
import com.elbelor.sdk.ad.AdFlowListener;
import com.elbelor.sdk.ad.AdRequestOptions;
import com.elbelor.sdk.ad.AdViewRepresenter;
import com.elbelor.sdk.util.SdkUtils;
import com.elbelor.sdk.util.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class FacebookAudienceNetworkAdapter extends AdAdapter {

    /**
     * Keyed by the original placement. There is no status field: whether an entry is ready is
     * asked of the ad object through isAdLoaded().
     */
    private Map<String, AdInfo> interstitialAdMap = new HashMap<String, AdInfo>();
    /**
     * Contexts that currently hold a banner. They are held weakly so the list does not keep them
     * alive, and they are matched by identity.
     */
    private List<WeakReference<Context>> bannerContextList = new ArrayList<>();

    private static class AdInfo {
        InterstitialAd interstitialAd;
        PassbackItem passbackItem;

        AdInfo(InterstitialAd interstitialAd, PassbackItem passbackItem) {
            this.interstitialAd = interstitialAd;
            this.passbackItem = passbackItem;
        }
    }

    private void cleanUp(String placement) {
        interstitialAdMap.remove(placement);
    }

    @NonNull
    @Override
    public String getName() {
        return "facebook";
    }

    @Override
    public void openInterstitial(final Activity activity, final PassbackItem currentItem, @NonNull final PassbackController passbackController) {
        // myLooper() is null on a thread without a looper, so that case is tested before equals.
        // Any call made off the main thread is re-posted there and returns.
        if (Looper.myLooper() == null || !Looper.myLooper().equals(Looper.getMainLooper())) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    openInterstitial(activity, currentItem, passbackController);
                }
            });
            return;
        }

        final String originalPlacement = currentItem.getOriginalPlacement();
        // An existing entry is shown if its ad has loaded. Otherwise the open fails as too soon.
        // In both cases the entry stays until a dismissal or an error removes it.
        if (StringUtils.isNotEmpty(originalPlacement) && interstitialAdMap.containsKey(originalPlacement)) {
            AdInfo adInfo = interstitialAdMap.get(originalPlacement);
            if (adInfo != null) {
                if (adInfo.interstitialAd.isAdLoaded()) {
                    AdManager.getInstance().executeCallbackReadyToOpenInterstitial(originalPlacement);
                    adInfo.interstitialAd.show();
                } else {
                    AdManager.getInstance().executeCallbackFailedToOpenInterstitial(activity, originalPlacement, ErrorCode.VPErrorTypeRequestedTooSoon);
                }
                return;
            }
        }

        final String placement = currentItem.getPlacement();
        // The ad object is built with the network placement id, while the map and the callbacks
        // use the original placement.
        final InterstitialAd interstitialAd = new InterstitialAd(activity, placement);
        // Stored before loadAd, so a second open during the load fails as too soon instead of
        // starting another load.
        interstitialAdMap.put(originalPlacement, new AdInfo(interstitialAd, currentItem));
        interstitialAd.setAdListener(new InterstitialAdListener() {

            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // The display and dismissal callbacks report opened and closed, and dismissal also
                // removes the entry.
                AdManager.getInstance().executeCallbackOpenedInterstitial(originalPlacement);
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                AdManager.getInstance().executeCallbackClosedInterstitial(originalPlacement, getName());
                cleanUp(originalPlacement);
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // On error the open passes to the next passback item, and the entry is removed.
                AdAdapter.openInterstitialNext(activity, originalPlacement, passbackController);
                cleanUp(originalPlacement);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // If the open was cancelled through AdManager while the ad loaded, failure with
                // CanceledByHandler is reported and the ad is not shown.
                if (AdManager.getInstance().isInterstitialCancelled(activity, originalPlacement)) {
                    AdManager.getInstance().executeCallbackFailedToOpenInterstitial(activity, originalPlacement, ErrorCode.VPErrorTypeCanceledByHandler);
                } else {
                    AdManager.getInstance().executeCallbackReadyToOpenInterstitial(originalPlacement);
                    interstitialAd.show();
                }
            }

            @Override
            public void onAdClicked(Ad ad) {

            }
        });
        interstitialAd.loadAd();
    }

    @Override
    public void cacheInterstitial(final Context context, final PassbackItem currentItem, @NonNull final PassbackController passbackController) {
        // Same main-thread re-post as in openInterstitial.
        if (Looper.myLooper() == null || !Looper.myLooper().equals(Looper.getMainLooper())) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    cacheInterstitial(context, currentItem, passbackController);
                }
            });
            return;
        }

        final String placement = currentItem.getPlacement();
        final String originalPlacement = currentItem.getOriginalPlacement();
        // An entry that already exists, loaded or not, blocks caching.
        if (StringUtils.isNotEmpty(originalPlacement) && interstitialAdMap.containsKey(originalPlacement)) {
            AdManager.getInstance().executeCallbackFailedToCacheInterstitial(originalPlacement, ErrorCode.VPErrorTypeCachedInterstitialExists);
            return;
        }

        // The entry goes in before the load, so any cache or open for this placement during the
        // load finds it.
        final InterstitialAd interstitialAd = new InterstitialAd(context, placement);
        interstitialAdMap.put(originalPlacement, new AdInfo(interstitialAd, currentItem));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                AdManager.getInstance().executeCallbackOpenedInterstitial(originalPlacement);
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                AdManager.getInstance().executeCallbackClosedInterstitial(originalPlacement, getName());
                cleanUp(originalPlacement);
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Caching moves on to the next passback item, and the entry is removed.
                AdAdapter.cacheInterstitialNext(context, originalPlacement, passbackController);
                cleanUp(originalPlacement);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Records the cache time on the item, registers this adapter as holder of the
                // cached ad, then reports caching done. The entry needs no update, because
                // readiness is read from the ad object.
                currentItem.setCacheTimestamp(System.currentTimeMillis());
                AdAdapterSelector.getInstance().pushCachedInterstitialAdapter(originalPlacement, FacebookAudienceNetworkAdapter.this);
                AdManager.getInstance().executeCallbackToCachedInterstitial(originalPlacement);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }
        });
        interstitialAd.loadAd();
    }

    @Override
    public boolean hasCachedInterstitial(String placement, String contentSeq) {
        // True only for an entry whose ad reports loaded and whose passback item still counts as a
        // valid cache. An empty or unknown placement gives false, and contentSeq is not used.
        if (StringUtils.isNotEmpty(placement) && interstitialAdMap.containsKey(placement)) {
            AdInfo adInfo = interstitialAdMap.get(placement);
            if (adInfo.interstitialAd.isAdLoaded() && adInfo.passbackItem.isValidCache()) {
                return true;
            }
        }
        return false;
    }

    @WorkerThread
    @Override
    public boolean cacheBackupAds(final Context context, final String placement, @NonNull final PassbackController passbackController) {
        // Backup caching is not done for this network, so the result is always false.
        return false;
    }

    @Override
    public PassbackItem getCachedPassbackItem(String placement, String contentSeq) {
        // Returns the item for any entry, loaded or not, and null when there is no entry.
        AdInfo adInfo = interstitialAdMap.get(placement);
        return adInfo != null ? adInfo.passbackItem : null;
    }

    @Override
    public void removeCachedInterstitial(String placement, String contentSeq) {
        interstitialAdMap.remove(placement);
    }

    private void addHoldedBannerContext(Context context) {
        bannerContextList.add(new WeakReference<>(context));
    }

    /**
     * Compares by reference, so only the very same Context object matches. A reference that has
     * already been cleared never matches a Context.
     */
    private boolean existsHoldedBannerContext(Context context) {
        for (WeakReference<Context> ref : bannerContextList) {
            if (ref.get() == context) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes the first matching reference. The loop stops right after the removal, so the
     * for-each iterator is never advanced past a change to the list.
     */
    private void removeHoldedBannerContext(Context context) {
        for (WeakReference<Context> ref : bannerContextList) {
            if (ref.get() == context) {
                bannerContextList.remove(ref);
                break;
            }
        }
    }

    @WorkerThread
    @Override
    public void requestAd(final @NonNull AdRequestOptions options, final PassbackItem currentItem, final @NonNull AdFlowListener adFlowListener) {
        // The banner is built on the main thread in requestAdUiThread.
        SdkUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                requestAdUiThread(options, currentItem, adFlowListener);
            }
        });
    }

    @UiThread
    private void requestAdUiThread(final @NonNull AdRequestOptions options, final PassbackItem currentItem, final @NonNull AdFlowListener adFlowListener) {
        // A Context that already holds a banner gets noAd at once. Example: an Activity requests
        // twice, and the first banner has neither failed nor been destroyed. The second request
        // gets noAd.
        if (existsHoldedBannerContext(options.getContext())) {
            adFlowListener.fromUiThread().noAd();
        } else {
            // The hold is taken before the size check and given back on every path that ends
            // without a shown banner: unsupported size, load error, or the representer's destroy.
            addHoldedBannerContext(options.getContext());

            final AdSize adSize;
            // Only BANNER and MEDIUM_RECTANGLE map to a Facebook size. For other dimensions the
            // context is released again at once.
            if (options.getDimension().equals(AdDimension.BANNER)) {
                adSize = AdSize.BANNER_HEIGHT_50;
            } else if (options.getDimension().equals(AdDimension.MEDIUM_RECTANGLE)) {
                adSize = AdSize.RECTANGLE_HEIGHT_250;
            } else {
                // Skip another dimensions
                removeHoldedBannerContext(options.getContext());
                adFlowListener.fromUiThread().noAd();
                return;
            }
            // The Ad reported to the flow keeps the app's placement and dimension.
            final com.elbelor.sdk.ad.Ad facebookAd = new com.elbelor.sdk.ad.Ad(options.getPlacement(), options.getDimension());

            final String placement = currentItem.getPlacement();
            final AdView adView = new AdView(options.getContext(), placement, adSize);
            adView.setAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    removeHoldedBannerContext(options.getContext());
                    // Releases the Context before reporting noAd, so a later request from the same
                    // Context can go ahead.
                    adFlowListener.fromUiThread().noAd();
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    final ArrayList<com.elbelor.sdk.ad.Ad> adList = new ArrayList<com.elbelor.sdk.ad.Ad>();
                    adList.add(facebookAd);
                    // A successful load keeps the Context held. It is released only by the
                    // representer's destroy.
                    adFlowListener.fromUiThread().filled(adList);
                }

                @Override
                public void onAdClicked(Ad ad) {

                }
            });

            // Hosts the banner in a VPAdView. The view is held weakly, while width and height come
            // from the chosen AdSize, so they still answer after the view has been collected.
            final AdViewRepresenter representer = new AdViewRepresenter() {

                private VPAdView.Listener listener;
                private WeakReference<AdView> viewRef = new WeakReference<>(adView);
                private AdSize size = adSize;

                @Override
                public void addViewToParent(VPAdView v, VPAdView.Listener l) {
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);

                    if (viewRef.get() != null) {
                        // Added straight into v, centered and at its own size.
                        v.addView(viewRef.get(), params);
                    }

                    // The host's listener is stored and told of the load on every call.
                    listener = l;
                    if (listener != null) {
                        listener.onLoaded();
                    }
                }

                // Resume and pause are not passed on to the Facebook view.
                @Override
                public void resume() {
                }

                @Override
                public void pause() {
                }

                @Override
                public void destroy() {
                    // Releases the hold on the view's Context, destroys the view, then reports the
                    // close to the host's listener.
                    if (viewRef.get() != null) {
                        removeHoldedBannerContext(viewRef.get().getContext());
                        viewRef.get().destroy();
                    }
                    if (listener != null) {
                        listener.onClosed();
                    }
                }

                @Override
                public int getWidth() {
                    return size.getWidth();
                }

                @Override
                public int getHeight() {
                    return size.getHeight();
                }

                @Override
                public VPAdView.Listener getAdViewListener() {
                    return listener;
                }
            };
            facebookAd.setAdViewRepresenter(representer);

            // Loading starts after the representer is set, so the Ad handed on in onAdLoaded
            // already carries it.
            adView.loadAd();
        }
    }
}

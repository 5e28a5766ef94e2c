/*
 * Connects the SDK's interstitial and banner flow to the AppNexus SDK. Interstitials are tracked
 * in a map keyed by the original placement. Each entry holds the network view, a
 * Loading/Loaded/Shown status and the passback item. cacheInterstitial fills the map, and
 * openInterstitial either shows a cached entry or loads a new ad and shows it at once. The SDK's
 * listener callbacks then advance or remove entries, and failed loads pass the request on through
 * the passback controller. Banners are built on the main thread and returned as an Ad whose
 * representer attaches, resumes, pauses and destroys the view.
 */
package com.elbelor.sdk.ad.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.appnexus.opensdk.AdListener;
import com.appnexus.opensdk.AdView;
import com.appnexus.opensdk.BannerAdView;
import com.appnexus.opensdk.InterstitialAdView;
import com.appnexus.opensdk.ResultCode;
import com.appnexus.opensdk.SDKSettings;
import com.elbelor.sdk.AdManager;
import com.elbelor.sdk.Error.ErrorCode;
import com.elbelor.sdk.VPAdView;
import com.elbelor.sdk.ElbeLor;
import com.elbelor.sdk.ad.Ad;
import com.elbelor.sdk.ad.AdFlowListener;
import com.elbelor.sdk.ad.AdRequestOptions;
import com.elbelor.sdk.ad.AdViewRepresenter;
import com.elbelor.sdk.util.SdkUtils;
import com.elbelor.sdk.util.StringUtils;
import com.elbelor.sdk.util.VPLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

class AppNexusAdapter extends AdAdapter {

    private static final String TAG = "AppNexusAdapter";

    /**
     * Keyed by the original placement, not by the network placement id given to the view. An entry
     * exists from the start of a load until failure, dismissal, click or removal. Example: caching
     * "home" stores a Loading entry, onAdLoaded replaces it with Loaded, opening "home" shows the
     * ad and stores Shown, and onAdCollapsed removes it.
     */
    private Map<String, AdInfo> interstitialAdMap = new HashMap<String, AdInfo>();

    /**
     * Loading lasts until the SDK reports a load. Loaded means cached and ready to show. Shown is
     * set once show() is called. hasCachedInterstitial counts only Loaded.
     */
    private enum AdStatus {
        Loading, Loaded, Shown
    }

    /**
     * On a status change the entry is replaced by a new instance rather than changed in place. Its
     * passback item is the one from the request that last stored the entry.
     */
    private static class AdInfo {
        InterstitialAdView adView;
        AdStatus status;
        PassbackItem passbackItem;

        AdInfo(InterstitialAdView adView, AdStatus status, PassbackItem passbackItem) {
            this.adView = adView;
            this.status = status;
            this.passbackItem = passbackItem;
        }
    }

    /**
     * Turns on HTTPS through the AppNexus SDK's static settings, each time an adapter is
     * constructed.
     */
    AppNexusAdapter() {
        SDKSettings.useHttps(true);
    }

    private void cleanUp(String placement) {
        interstitialAdMap.remove(placement);
    }

    @NonNull
    @Override
    public String getName() {
        return "appnexus";
    }

    @Override
    public void openInterstitial(final Activity activity, final PassbackItem currentItem, @NonNull final PassbackController passbackController) {
        // A call from another thread is re-posted to the main thread and returns at once, so the
        // map check and the view creation below run on the main thread.
        if (!SdkUtils.isMainThread()) {
            SdkUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    openInterstitial(activity, currentItem, passbackController);
                }
            });
            return;
        }

        // placement is the network's placement id set on the view, while originalPlacement is the
        // key for the map and for every AdManager callback.
        final String placement = currentItem.getPlacement();
        final String originalPlacement = currentItem.getOriginalPlacement();
        // An existing entry wins over a new request. If it is Loaded it is shown. If it is still
        // Loading the open fails as too soon. If it is Shown and not yet dismissed nothing happens
        // at all, not even a callback.
        if (StringUtils.isNotEmpty(originalPlacement) && interstitialAdMap.containsKey(originalPlacement)) {
            AdInfo adInfo = interstitialAdMap.get(originalPlacement);
            if (adInfo != null) {
                if (adInfo.status == AdStatus.Loaded) {
                    AdManager.getInstance().executeCallbackReadyToOpenInterstitial(originalPlacement);
                    adInfo.adView.show();
                    interstitialAdMap.put(originalPlacement, new AdInfo(adInfo.adView, AdStatus.Shown, currentItem));
                } else if (adInfo.status == AdStatus.Loading) {
                    AdManager.getInstance().executeCallbackFailedToOpenInterstitial(activity, originalPlacement, ErrorCode.VPErrorTypeRequestedTooSoon);
                }
                return;
            }
        }

        // With no entry, a fresh interstitial is loaded and shown as soon as it loads. The Loading
        // entry is stored before loading, so a second open during the load fails as too soon.
        final InterstitialAdView adView = new InterstitialAdView(activity);
        interstitialAdMap.put(originalPlacement, new AdInfo(adView, AdStatus.Loading, currentItem));
        adView.setPlacementID(placement);
        adView.setAdListener(new com.appnexus.opensdk.AdListener() {
            @Override
            public void onAdLoaded(AdView adView) {
                // Reports ready before showing and stores Shown directly, because this ad never
                // passes through Loaded.
                AdManager.getInstance().executeCallbackReadyToOpenInterstitial(originalPlacement);
                interstitialAdMap.put(originalPlacement, new AdInfo((InterstitialAdView) adView, AdStatus.Shown, currentItem));
                ((InterstitialAdView) adView).show();
            }

            @Override
            public void onAdRequestFailed(AdView adView, ResultCode resultCode) {
                // Passes the open to the next item of the passback chain, then removes the entry
                // so this placement can be requested again.
                VPLog.cp(TAG, "App Nexus Request is failed : " + resultCode);
                AdAdapter.openInterstitialNext(activity, originalPlacement, passbackController);
                cleanUp(originalPlacement);
            }

            @Override
            public void onAdExpanded(AdView adView) {

            }

            @Override
            public void onAdCollapsed(AdView adView) {
                // The shown interstitial was dismissed.
                AdManager.getInstance().executeCallbackClosedInterstitial(originalPlacement, getName());
                cleanUp(originalPlacement);
            }

            @Override
            public void onAdClicked(AdView adView) {
                // A click ends this placement's entry, which allows a new request afterwards, as
                // dismissal does.
                cleanUp(originalPlacement);
            }
        });
        // Loads without attaching the view to a layout. Results arrive through the listener above.
        adView.loadAdOffscreen();

    }

    @Override
    public void cacheInterstitial(final Context context, final PassbackItem currentItem, @NonNull final PassbackController passbackController) {
        // Same main-thread re-post as in openInterstitial.
        if (!SdkUtils.isMainThread()) {
            SdkUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    cacheInterstitial(context, currentItem, passbackController);
                }
            });
            return;
        }

        // The app's listener is read once here and used later by the click callback.
        final ElbeLor vp = ElbeLor.getInstance();
        final ElbeLor.ElbeLorListener vpListener = vp.getListener();
        final String placement = currentItem.getPlacement();
        final String originalPlacement = currentItem.getOriginalPlacement();
        // Any entry blocks caching, whatever its status, including one that is still loading or
        // already shown.
        if (StringUtils.isNotEmpty(originalPlacement) && interstitialAdMap.containsKey(originalPlacement)) {
            AdManager.getInstance().executeCallbackFailedToCacheInterstitial(originalPlacement, ErrorCode.VPErrorTypeCachedInterstitialExists);
            return;
        }

        // The Loading entry is stored before the load, so a repeated cache or open for this
        // placement during the load is turned away.
        final InterstitialAdView adView = new InterstitialAdView(context);
        interstitialAdMap.put(originalPlacement, new AdInfo(adView, AdStatus.Loading, currentItem));
        adView.setPlacementID(placement);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(AdView adView) {
                // Registers this adapter as holder of the cached ad for the placement, stamps the
                // passback item with the cache time and marks the entry Loaded. Only then is
                // AdManager told that caching finished.
                AdAdapterSelector.getInstance().pushCachedInterstitialAdapter(originalPlacement, AppNexusAdapter.this);
                InterstitialAdView interstitialAdView = (InterstitialAdView) adView;

                currentItem.setCacheTimestamp(System.currentTimeMillis());
                interstitialAdMap.put(originalPlacement, new AdInfo(interstitialAdView, AdStatus.Loaded, currentItem));
                AdManager.getInstance().executeCallbackToCachedInterstitial(originalPlacement);
            }

            @Override
            public void onAdRequestFailed(AdView adView, ResultCode resultCode) {
                VPLog.cp(TAG, "App Nexus Request is failed : " + resultCode);
                // Hands caching on to the next passback item, then drops the entry.
                AdAdapter.cacheInterstitialNext(context, originalPlacement, passbackController);
                cleanUp(originalPlacement);
            }

            @Override
            public void onAdExpanded(AdView adView) {

            }

            @Override
            public void onAdCollapsed(AdView adView) {
                // A dismissal closes the shown interstitial as a click does, unless a click already
                // has.
                if (interstitialAdMap.containsKey(originalPlacement)) {
                    AdManager.getInstance().executeCallbackClosedInterstitial(originalPlacement, getName());
                    cleanUp(originalPlacement);
                }
            }

            @Override
            public void onAdClicked(AdView adView) {
                if (vpListener != null) {
                    try {
                        // On a click the app is told of the close through its own listener, not
                        // through AdManager.
                        vpListener.onClosedInterstitial(vp, originalPlacement);
                    } catch (Exception e) {
                        // errors from the app's listener are ignored
                    }
                }
                cleanUp(originalPlacement);
            }
        });
        adView.loadAdOffscreen();
    }

    @Override
    public boolean hasCachedInterstitial(String placement, String contentSeq) {
        // True only for a Loaded entry whose passback item still reports a valid cache. An empty
        // or unknown placement gives false, and contentSeq is not used.
        if (StringUtils.isNotEmpty(placement) && interstitialAdMap.containsKey(placement)) {
            AdInfo adInfo = interstitialAdMap.get(placement);
            if (adInfo.status == AdStatus.Loaded && adInfo.passbackItem.isValidCache()) {
                return true;
            }
        }
        return false;
    }

    @WorkerThread
    @Override
    public boolean cacheBackupAds(final Context context, final String placement, @NonNull final PassbackController passbackController) {
        // No backup ads are cached for this network, so the result is always false.
        return false;
    }

    @Override
    public PassbackItem getCachedPassbackItem(String placement, String contentSeq) {
        // Returns the stored item whatever the entry's status, so it can be non-null while the ad
        // is still loading or already shown. Gives null when there is no entry.
        AdInfo adInfo = interstitialAdMap.get(placement);
        return adInfo != null ? adInfo.passbackItem : null;
    }

    @Override
    public void removeCachedInterstitial(String placement, String contentSeq) {
        // Removes only the map entry. contentSeq is not used.
        interstitialAdMap.remove(placement);
    }

    @Override
    @WorkerThread
    public void requestAd(final @NonNull AdRequestOptions options, final PassbackItem currentItem, final AdFlowListener listener) {
        // The banner is built and loaded on the main thread in requestAdUiThread.
        SdkUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                requestAdUiThread(options, currentItem, listener);
            }
        });
    }

    @UiThread
    private void requestAdUiThread(@NonNull final AdRequestOptions options, @NonNull final PassbackItem currentItem, @NonNull final AdFlowListener adFlowListener) {
        // The returned Ad carries the app's placement and dimension, while the view uses the
        // passback item's network placement id and size.
        final BannerAdView bannerAdView = new BannerAdView(options.getContext());
        final Ad appnexusAd = new Ad(options.getPlacement(), options.getDimension());
        bannerAdView.setPlacementID(currentItem.getPlacement());
        bannerAdView.setAdSize(currentItem.getAdDimension().getPlacementWidth(), currentItem.getAdDimension().getPlacementHeight());
        // An interval of zero turns off auto-refresh, so the view loads one ad per request.
        bannerAdView.setAutoRefreshInterval(0);
        bannerAdView.setShouldServePSAs(true);
        bannerAdView.setResizeAdToFitContainer(true);
        bannerAdView.setOpensNativeBrowser(true);
        bannerAdView.setAdListener(new AdListener() {
            // Makes the flow listener hear once per request. The first load or failure is
            // reported, and any later load or failure callback is ignored.
            private boolean filled = false;

            @Override
            public void onAdLoaded(AdView adView) {
                if (!filled) {
                    VPLog.cp(TAG, "App Nexus Request is filled");
                    final ArrayList<Ad> adList = new ArrayList<>();
                    adList.add(appnexusAd);
                    adFlowListener.fromUiThread().filled(adList);
                    filled = true;
                }
            }

            @Override
            public void onAdRequestFailed(AdView adView, ResultCode resultCode) {
                if (!filled) {
                    VPLog.cp(TAG, "App Nexus Request is failed : " + resultCode);
                    adFlowListener.fromUiThread().noAd();
                }
                // Set on failure too, so a later onAdLoaded cannot report a fill after noAd.
                filled = true;
            }

            @Override
            public void onAdExpanded(AdView adView) {

            }

            @Override
            public void onAdCollapsed(AdView adView) {

            }

            @Override
            public void onAdClicked(AdView adView) {

            }
        });

        // Lets the SDK's VPAdView host this banner. The view is held weakly, so once it has been
        // collected the view calls are skipped and width and height read 0.
        final AdViewRepresenter representer = new AdViewRepresenter() {

            private WeakReference<BannerAdView> viewRef = new WeakReference<>(bannerAdView);
            private VPAdView.Listener listener;

            @Override
            public void addViewToParent(VPAdView v, VPAdView.Listener l) {
                // Centers the banner at its own size inside the host.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);

                // A view under another parent is moved into v, and a view with no parent is simply
                // added.
                if (viewRef.get() != null) {
                    if (viewRef.get().getParent() != null) {
                        if (viewRef.get().getParent() != v) {
                            ((ViewGroup) viewRef.get().getParent()).removeView(viewRef.get());
                            v.addView(viewRef.get(), params);
                        }
                        // 이미 addView 된 경우는 아무런 처리도 하지 않습니다.
                    } else {
                        v.addView(viewRef.get(), params);
                    }
                }
                // The host's listener is stored and told the ad loaded on every call, even when no
                // view was added.
                listener = l;
                if (listener != null) {
                    listener.onLoaded();
                }
            }

            @Override
            public void resume() {
                if (viewRef.get() != null) {
                    viewRef.get().activityOnResume();
                }
            }

            @Override
            public void pause() {
                if (viewRef.get() != null) {
                    viewRef.get().activityOnPause();
                }
            }

            @Override
            public void destroy() {
                // Passes the activity's destroy on to the banner, then reports the close to the
                // host's listener.
                if (viewRef.get() != null) {
                    viewRef.get().activityOnDestroy();
                }
                if (listener != null) {
                    listener.onClosed();
                }
            }

            @Override
            public int getWidth() {
                return viewRef.get() != null ? viewRef.get().getAdWidth() : 0;
            }

            @Override
            public int getHeight() {
                return viewRef.get() != null ? viewRef.get().getAdHeight() : 0;
            }

            @Override
            public VPAdView.Listener getAdViewListener() {
                return listener;
            }
        };

        // The representer is set before loading, so it is already in place when onAdLoaded hands
        // the Ad to the flow listener.
        appnexusAd.setAdViewRepresenter(representer);
        bannerAdView.loadAdOffscreen();
    }

}

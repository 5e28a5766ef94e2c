/*
 * Adapts Google Mobile Ads interstitials and banners to the SDK's passback flow. Each interstitial
 * request, whether shown at once or cached, creates an InterstitialAd and records it with its
 * PassbackItem in interstitialAdMap under the original placement. The Google listener then reports
 * to AdManager, or hands a failure on through the PassbackController; entries are dropped on close
 * or load failure. Banner requests run on the main thread, allow one pending banner per Context
 * through a weak-reference list, and wrap the AdView in an Ad whose AdViewRepresenter places and
 * controls it. Every request carries gender, birthday and child-directed settings built from
 * ElbeLor user info and the item.
 */
package com.elbelor.sdk.ad.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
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

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class GoogleAdXAdapter extends AdAdapter {

    /**
     * Pairs a Google interstitial with the passback item that requested it, so cache checks can
     * read both the load state and the item's cache lifetime.
     */
    private static class AdInfo {

        InterstitialAd interstitialAd;
        PassbackItem passbackItem;

        AdInfo(InterstitialAd interstitialAd, PassbackItem passbackItem) {
            this.interstitialAd = interstitialAd;
            this.passbackItem = passbackItem;
        }

    }

    /**
     * Interstitials keyed by original placement, one entry per key; an entry is put when a request
     * starts and removed on close, load failure or removeCachedInterstitial.
     */
    private Map<String, AdInfo> interstitialAdMap = new HashMap<>();
    /**
     * Contexts that currently have a banner requested or shown; weak references keep this list
     * from holding Activities alive, and a collected entry yields null, so it never matches a live
     * context.
     */
    private List<WeakReference<Context>> bannerContextList = new ArrayList<>();

    @NonNull
    @Override
    public String getName() {
        // Passed to AdManager as the adapter name when an interstitial closes.
        return "adx";
    }

    @Override
    public void openInterstitial(final Activity activity, final PassbackItem currentItem, @NonNull final PassbackController passbackController) {
        // Google ad objects are created and loaded on the main thread here, so a call from another
        // thread re-posts itself there with the same arguments and returns.
        if (!SdkUtils.isMainThread()) {
            SdkUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    openInterstitial(activity, currentItem, passbackController);
                }
            });
            return;
        }

        final String placement = currentItem.getPlacement();
        final String originalPlacement = currentItem.getOriginalPlacement();

        // A request already recorded for this placement is reused instead of starting another: a
        // loaded ad is shown at once, one still loading is reported as requested too soon, and any
        // other state returns with no further action.
        if (StringUtils.isNotEmpty(originalPlacement) && interstitialAdMap.containsKey(originalPlacement)) {
            AdInfo adInfo = interstitialAdMap.get(originalPlacement);
            if (adInfo != null) {
                if (adInfo.interstitialAd.isLoaded()) {
                    AdManager.getInstance().executeCallbackReadyToOpenInterstitial(originalPlacement);
                    adInfo.interstitialAd.show();
                } else if (adInfo.interstitialAd.isLoading()) {
                    AdManager.getInstance().executeCallbackFailedToOpenInterstitial(activity, originalPlacement, ErrorCode.VPErrorTypeRequestedTooSoon);
                }
                return;
            }
        }

        final InterstitialAd interstitialAd = new InterstitialAd(activity);
        // Recorded before loading, so a second open during the load finds the pending entry.
        interstitialAdMap.put(originalPlacement, new AdInfo(interstitialAd, currentItem));
        interstitialAd.setAdUnitId(placement);
        interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {

            @Override
            public void onAdClosed() {
                AdManager.getInstance().executeCallbackClosedInterstitial(originalPlacement, GoogleAdXAdapter.this.getName());
                // Dropping the entry after close lets the next open for this placement create a
                // fresh ad.
                cleanUp(originalPlacement);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // A failed load passes the controller on through openInterstitialNext, then
                // forgets this ad.
                openInterstitialNext(activity, originalPlacement, passbackController);
                cleanUp(originalPlacement);
            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdOpened() {
                AdManager.getInstance().executeCallbackOpenedInterstitial(originalPlacement);
            }

            @Override
            public void onAdLoaded() {
                // The caller may have cancelled while the ad was loading; in that case the loaded
                // ad is not shown and a cancelled-by-handler failure is reported instead.
                if (AdManager.getInstance().isInterstitialCancelled(activity, originalPlacement)) {
                    AdManager.getInstance().executeCallbackFailedToOpenInterstitial(activity,
                            originalPlacement, ErrorCode.VPErrorTypeCanceledByHandler);
                } else {
                    AdManager.getInstance().executeCallbackReadyToOpenInterstitial(originalPlacement);
                    interstitialAd.show();
                }
            }

        });

        AdRequest.Builder builder = getDefaultAdRequestBuilder(currentItem);
        // loadAd can throw synchronously; the fallback is posted with zero delay, so it runs on a
        // later main-loop turn after this method returns, the same way a listener failure would.
        try {
            interstitialAd.loadAd(builder.build());
        } catch (Exception e) {
            SdkUtils.runDelayedOnMainThread(new Runnable() {
                @Override
                public void run() {
                    openInterstitialNext(activity, originalPlacement, passbackController);
                    cleanUp(originalPlacement);
                }
            }, 0);
        }
    }

    private void cleanUp(String placement) {
        interstitialAdMap.remove(placement);
    }

    @Override
    public void cacheInterstitial(final Context context, final PassbackItem currentItem, @NonNull final PassbackController passbackController) {
        // Same main-thread hand-off as openInterstitial.
        if (!SdkUtils.isMainThread()) {
            SdkUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    cacheInterstitial(context, currentItem, passbackController);
                }
            });
            return;
        }

        final String placement = currentItem.getPlacement();
        final String originalPlacement = currentItem.getOriginalPlacement();

        // Only one cached interstitial per placement.
        if (StringUtils.isNotEmpty(originalPlacement) && interstitialAdMap.containsKey(originalPlacement)) {
            AdManager.getInstance().executeCallbackFailedToCacheInterstitial(originalPlacement, ErrorCode.VPErrorTypeCachedInterstitialExists);
            return;
        }

        final InterstitialAd interstitialAd = new InterstitialAd(context);
        // Unlike openInterstitial, a loaded ad is kept here rather than shown, and it stays in the
        // map until it is shown and closed, its load fails, or removeCachedInterstitial drops it.
        interstitialAdMap.put(originalPlacement, new AdInfo(interstitialAd, currentItem));
        interstitialAd.setAdUnitId(placement);
        interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {

            @Override
            public void onAdClosed() {
                AdManager.getInstance().executeCallbackClosedInterstitial(originalPlacement, GoogleAdXAdapter.this.getName());
                cleanUp(originalPlacement);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                cacheInterstitialNext(context, originalPlacement, passbackController);
                cleanUp(originalPlacement);
            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdOpened() {
                AdManager.getInstance().executeCallbackOpenedInterstitial(originalPlacement);
            }

            @Override
            public void onAdLoaded() {
                // The load time starts the item's cache lifetime checked by isValidCache; with a
                // TTL of 60000 ms stamped at time T, the cache is valid until just before T +
                // 60000.
                currentItem.setCacheTimestamp(System.currentTimeMillis());
                // Registers this adapter as the holder of a cached interstitial for the placement
                // before listeners are told it is cached.
                AdAdapterSelector.getInstance().pushCachedInterstitialAdapter(originalPlacement, GoogleAdXAdapter.this);
                AdManager.getInstance().executeCallbackToCachedInterstitial(originalPlacement);
            }

        });

        AdRequest.Builder builder = getDefaultAdRequestBuilder(currentItem);
        try {
            interstitialAd.loadAd(builder.build());
        } catch (Exception e){
            SdkUtils.runDelayedOnMainThread(new Runnable() {
                @Override
                public void run() {
                    cacheInterstitialNext(context, originalPlacement, passbackController);
                    cleanUp(originalPlacement);
                }
            }, 0);
        }
    }

    @Override
    public boolean hasCachedInterstitial(String placement, String contentSeq) {
        // Ready only when an entry exists, Google reports it loaded, and the item's TTL has not
        // run out; contentSeq is not used by this adapter.
        if (StringUtils.isNotEmpty(placement) && interstitialAdMap.containsKey(placement)) {
            AdInfo adInfo = interstitialAdMap.get(placement);
            return adInfo.interstitialAd.isLoaded() && adInfo.passbackItem.isValidCache();
        }
        return false;
    }

    @WorkerThread
    @Override
    public boolean cacheBackupAds(Context context, String placement, @NonNull PassbackController passbackController) {
        // Always reports that no backup ads were cached.
        return false;
    }

    @Override
    public PassbackItem getCachedPassbackItem(String placement, String contentSeq) {
        // Null when no interstitial is recorded for the placement; contentSeq is not consulted.
        AdInfo adInfo = interstitialAdMap.get(placement);
        return adInfo != null ? adInfo.passbackItem : null;
    }

    @Override
    public void removeCachedInterstitial(String placement, String contentSeq) {
        interstitialAdMap.remove(placement);
    }

    private void addHoldedBannerContext(Context context){
        bannerContextList.add(new WeakReference<>(context));
    }

    private boolean existsHoldedBannerContext(Context context){
        for (WeakReference<Context> ref: bannerContextList){
            // Matches by identity, not equals.
            if (ref.get() == context) return true;
        }
        return false;
    }

    private void removeHoldedBannerContext(Context context){
        for (WeakReference<Context> ref: bannerContextList){
            if (ref.get() == context){
                // Breaking right after the remove stops the for-each over the modified ArrayList,
                // which would otherwise throw ConcurrentModificationException; only the first
                // match is removed.
                bannerContextList.remove(ref);
                break;
            }
        }
    }

    @WorkerThread
    @Override
    public void requestAd(@NonNull final AdRequestOptions options, @NonNull final PassbackItem currentItem, @NonNull final AdFlowListener adFlowListener) {
        // Banner setup is handed to the main thread through runOnMainThread, since the annotation
        // expects a background caller here.
        SdkUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                requestAdUiThread(options, currentItem, adFlowListener);
            }
        });
    }

    @NonNull
    private AdRequest.Builder getDefaultAdRequestBuilder(PassbackItem item) {
        // Gender M or F in any case maps to male or female, and anything else, including a missing
        // value, maps to unknown; with no user info at all, gender and birthday stay unset.
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        Map<String, String> userInfo = ElbeLor.getUserInfo();

        if (userInfo != null) {
            String gender = userInfo.get("gender");

            if (StringUtils.isSameIgnoreCase(gender, "M")) {
                adRequestBuilder.setGender(AdRequest.GENDER_MALE);
            } else if (StringUtils.isSameIgnoreCase(gender, "F")) {
                adRequestBuilder.setGender(AdRequest.GENDER_FEMALE);
            } else {
                adRequestBuilder.setGender(AdRequest.GENDER_UNKNOWN);
            }

            String birthday = userInfo.get("birth");
            if (StringUtils.isNotEmpty(birthday) && birthday.length() >= 6) {
                // The whole string must be digits, with the last four as month and day and
                // everything before them as the year, so "19900315" gives 1990, month 3, day 15,
                // while "1990-03-15" does not match and sets no birthday.
                Pattern pattern = Pattern.compile("^(\\d+)(\\d{2})(\\d{2})");
                Matcher matcher = pattern.matcher(birthday);
                if (matcher.matches()) {
                    int year = Integer.parseInt(matcher.group(1));
                    int month = Integer.parseInt(matcher.group(2));
                    int date = Integer.parseInt(matcher.group(3));

                    // Calendar months are zero-based
                    GregorianCalendar calendar = new GregorianCalendar(year, month - 1, date);
                    Date birthdate = calendar.getTime();
                    adRequestBuilder.setBirthday(birthdate);
                }
            }
        }

        // Child-directed tagging is applied whether or not user info exists.
        adRequestBuilder.tagForChildDirectedTreatment(item.isChildrenDirected());
        return adRequestBuilder;
    }

    @UiThread
    private void requestAdUiThread(@NonNull final AdRequestOptions options, @NonNull final PassbackItem currentItem, @NonNull final AdFlowListener adFlowListener) {
        // One banner per Context at a time: a second request from the same Context answers noAd at
        // once; the Context is released on close, load failure, a thrown load, or the
        // representer's destroy.
        if (existsHoldedBannerContext(options.getContext())){
            adFlowListener.fromUiThread().noAd();
            return;
        }
        addHoldedBannerContext(options.getContext());

        AdSize adSize;
        // Standard sizes map to Google's named constants; any other pair, such as 468x60, becomes
        // a custom AdSize with those dimensions.
        if (currentItem.getEffectiveWidth() == 320 && currentItem.getEffectiveHeight() == 50) {
            adSize = AdSize.BANNER;
        } else if (currentItem.getEffectiveWidth() == 320 && currentItem.getEffectiveHeight() == 100) {
            adSize = AdSize.LARGE_BANNER;
        } else if (currentItem.getEffectiveWidth() == 300 && currentItem.getEffectiveHeight() == 250) {
            adSize = AdSize.MEDIUM_RECTANGLE;
        } else if (currentItem.getEffectiveWidth() == 728 && currentItem.getEffectiveHeight() == 90) {
            adSize = AdSize.LEADERBOARD;
        } else {
            adSize = new AdSize(currentItem.getEffectiveWidth(), currentItem.getEffectiveHeight());
        }

        // The Ad carries the request's placement and dimension, while the AdView loads the item's
        // placement as its ad unit.
        final Ad googleAd = new Ad(options.getPlacement(), options.getDimension());
        final AdView adView = new AdView(options.getContext());

        adView.setAdSize(adSize);
        adView.setAdUnitId(currentItem.getPlacement());
        adView.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                removeHoldedBannerContext(options.getContext());
            }

            @Override
            public void onAdFailedToLoad(int error) {
                removeHoldedBannerContext(options.getContext());
                adFlowListener.fromUiThread().noAd();
            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdLoaded() {
                // A successful load hands back a one-element list holding the wrapping Ad; the
                // Context stays held until the banner is closed or destroyed.
                ArrayList<Ad> adList = new ArrayList<>();
                adList.add(googleAd);
                adFlowListener.fromUiThread().filled(adList);
            }

        });

        googleAd.setAdViewRepresenter(new AdViewRepresenter() {

            // Held weakly so the representer does not keep the view alive; each method checks for
            // a collected view.
            private WeakReference<AdView> viewRef = new WeakReference<>(adView);
            private VPAdView.Listener listener;

            @Override
            public void addViewToParent(VPAdView parent, VPAdView.Listener listener) {
                // The view wraps its content and is centered in the parent; the listener is stored
                // and told onLoaded even if the view was already collected.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);

                if (viewRef.get() != null) {
                    parent.addView(viewRef.get(), params);
                }
                this.listener = listener;
                if (listener != null) {
                    listener.onLoaded();
                }
            }

            @Override
            public void resume() {
                if (viewRef.get() != null) {
                    viewRef.get().resume();
                }
            }

            @Override
            public void pause() {
                if (viewRef.get() != null) {
                    viewRef.get().pause();
                }
            }

            @Override
            public void destroy() {
                if (viewRef.get() != null) {
                    // Releases the Context the AdView was built with, which is the request's
                    // Context, so the same screen can request another banner.
                    removeHoldedBannerContext(viewRef.get().getContext());
                    viewRef.get().destroy();
                }
                if (listener != null) {
                    listener.onClosed();
                }
            }

            @Override
            public int getWidth() {
                // Sizes come from the AdSize set on the view, or 0 once the view is collected.
                return viewRef.get() != null ? viewRef.get().getAdSize().getWidth() : 0;
            }

            @Override
            public int getHeight() {
                return viewRef.get() != null ? viewRef.get().getAdSize().getHeight() : 0;
            }

            @Override
            public VPAdView.Listener getAdViewListener() {
                return listener;
            }

        });

        AdRequest.Builder builder = getDefaultAdRequestBuilder(currentItem);
        try {
            // A synchronous load failure is reported like onAdFailedToLoad, posted to a later
            // main-loop turn.
            adView.loadAd(builder.build());
        } catch (Exception e){
            SdkUtils.runDelayedOnMainThread(new Runnable() {
                @Override
                public void run() {
                    removeHoldedBannerContext(options.getContext());
                    adFlowListener.fromUiThread().noAd();
                }
            }, 0);
        }
    }

}

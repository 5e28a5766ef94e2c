/*
 * Plugs AdColony interstitials into the SDK's passback chain for opening and pre-caching;
 * requestAd answers no fill at once. State is kept per original placement in interstitialAdMap. An
 * entry with no interstitial marks a pending request, one with an interstitial is ready, and a
 * NoFill entry makes the next call pass over this adapter. The AdColony SDK is configured on the
 * first call from the passback item's placement string, and rewards are routed per zone.
 * openInterstitial and cacheInterstitial move to the main thread, then show or report, hand off
 * through the PassbackController, or start a request.
 */
package com.elbelor.sdk.ad.adapter;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.adcolony.sdk.AdColonyZone;
import com.elbelor.sdk.AdManager;
import com.elbelor.sdk.Error.ErrorCode;
import com.elbelor.sdk.IdentifierManager;
import com.elbelor.sdk.VPReward;
import com.elbelor.sdk.ElbeLor;
import com.elbelor.sdk.ad.AdFlowListener;
import com.elbelor.sdk.ad.AdRequestOptions;
import com.elbelor.sdk.system.AppInfo;
import com.elbelor.sdk.util.SdkUtils;
import com.elbelor.sdk.util.StringUtils;
import com.elbelor.sdk.util.VPLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class AdColonyAdapter extends AdAdapter {
    private static final String TAG = "AdColonyAdapter";

    /**
     * Keyed by original placement. The interstitial is null while a request is pending or after a
     * no fill; status tells which path made a pending entry (Open or Cache) or that AdColony had
     * no fill.
     */
    private Map<String, AdInfo> interstitialAdMap = new HashMap<>();
    /**
     * Zone ids from the configured placement. It also acts as the configured flag, since configure
     * does nothing once it is non-empty.
     */
    private Set<String> checkingZones = new HashSet<>();
    /**
     * Keyed by zone id, so a later putRewardListener for the same zone replaces the earlier
     * handler.
     */
    private Map<String, AdColonyRewardListener> rewardListenerMap = new HashMap<>();

    private enum AdStatus {
        Open,
        NoFill,
        Cache,
    }

    /**
     * Each state change in this class stores a new AdInfo rather than editing the fields of an
     * existing one.
     */
    private static class AdInfo {
        @Nullable
        AdColonyInterstitial interstitial;
        AdStatus status;
        PassbackItem passbackItem;

        AdInfo(@Nullable AdColonyInterstitial interstitial, AdStatus status, PassbackItem passbackItem) {
            this.interstitial = interstitial;
            this.status = status;
            this.passbackItem = passbackItem;
        }
    }

    @Override
    @NonNull
    public String getName() {
        return "adcolony";
    }

    /**
     * Example: placement "app1/z1,z2" gives appId "app1" and zones {z1, z2}. A placement that does
     * not split into exactly two parts at "/" leaves checkingZones empty. Then callers drop their
     * entry and move on, and the next call tries to configure again.
     */
    private void configure(Context context, PassbackItem item) {
        if (checkingZones.isEmpty()) {
            // appId/zoneId[,zoneId...]
            String[] ids = item.getPlacement().split("/");
            if (ids.length == 2) {
                String appId = ids[0];
                String[] zoneIds = ids[1].split(",");

                checkingZones.clear();
                checkingZones.addAll(Arrays.asList(zoneIds));

                AdColonyAppOptions options = new AdColonyAppOptions();
                options.setAppVersion(AppInfo.getApplicationVersion());

                // A user id is set only when an advertising id exists, and the value is the one
                // from acquireDeviceId, not the ifa itself.
                String ifa = IdentifierManager.getInstance().getIfa();
                if (StringUtils.isNotEmpty(ifa)) {
                    options.setUserID(IdentifierManager.getInstance().acquireDeviceId());
                }
                // The SDK is configured with the Activity when given one, else with the
                // application.
                if (context instanceof Activity) {
                    AdColony.configure((Activity) context, options, appId, zoneIds);
                } else {
                    AdColony.configure((Application) context.getApplicationContext(), options, appId, zoneIds);
                }

                // A single global reward listener sends each reward to the listener stored for its
                // zone. That entry is removed after one use; each show stores the listener of the
                // placement it shows.
                AdColony.setRewardListener(new AdColonyRewardListener() {
                    @Override
                    public void onReward(AdColonyReward adColonyReward) {
                        String zoneId = adColonyReward.getZoneID();
                        AdColonyRewardListener listener = rewardListenerMap.get(zoneId);
                        if (listener!=null) {
                            listener.onReward(adColonyReward);
                        }
                        rewardListenerMap.remove(zoneId);
                    }
                });
            }
        }
    }

    /**
     * Takes the first zone in HashSet iteration order, which need not match the order in the
     * placement string, so with several zones any of them may be picked; null when none are
     * configured.
     */
    private String getAnyAvailableZone() {
        return checkingZones.isEmpty() ? null : checkingZones.iterator().next();
    }

    /**
     * A reward is reported only on success. The item's own name and amount are used when both are
     * set (non-empty name, amount above zero); otherwise AdColony's pair is used, so an item
     * "coins" with amount 0 falls back to AdColony's values. If the chosen pair still lacks a name
     * or a positive amount, nothing is reported.
     */
    private void putRewardListener(String zoneId, final PassbackItem currentItem) {
        rewardListenerMap.put(zoneId, new AdColonyRewardListener() {
            @Override
            public void onReward(AdColonyReward adColonyReward) {
                final ElbeLor vp = ElbeLor.getInstance();
                final ElbeLor.ElbeLorListener vpListener = vp.getListener();

                // The app listener is read when the reward arrives, not when the handler is
                // stored.
                if (vpListener != null) {
                    if (adColonyReward.success()) {
                        String rewardName;
                        int rewardAmount;
                        if (StringUtils.isNotEmpty(currentItem.getRewardName()) && currentItem.getRewardAmount() > 0) {
                            rewardName = currentItem.getRewardName();
                            rewardAmount = currentItem.getRewardAmount();
                        } else {
                            rewardName = adColonyReward.getRewardName();
                            rewardAmount = adColonyReward.getRewardAmount();
                        }

                        if (StringUtils.isNotEmpty(rewardName) && rewardAmount > 0) {
                            VPReward reward = new VPReward(VPReward.RewardType.Video, rewardName, rewardAmount, null);
                            ArrayList<VPReward> rewards = new ArrayList<>();
                            rewards.add(reward);
                            vpListener.onRequestedReward(vp, currentItem.getOriginalPlacement(), rewards);
                        }
                    }
                }
            }
        });
    }

    /**
     * Reporting noAd at once lets AdFlowController go straight on to its next passback or its
     * backup ads.
     */
    @Override
    @WorkerThread
    public void requestAd(@NonNull AdRequestOptions options, PassbackItem currentItem, @NonNull AdFlowListener listener) {
        // not implemented
        listener.noAd();
    }

    @Override
    public void openInterstitial(@NonNull final Activity activity, @NonNull final PassbackItem currentItem, @NonNull final PassbackController passbackController) {
        // SDK calls and interstitialAdMap updates below run on the main thread; a call from any
        // other thread re-enters this method there and returns.
        if (! SdkUtils.isMainThread()) {
            SdkUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    openInterstitial(activity, currentItem, passbackController);
                }
            });

            return;
        }

        final ElbeLor vp = ElbeLor.getInstance();
        final ElbeLor.ElbeLorListener vpListener = vp.getListener();
        final String originalPlacement = currentItem.getOriginalPlacement();

        AdInfo adInfo = interstitialAdMap.get(originalPlacement);
        if (adInfo != null) {
            if (adInfo.interstitial != null && ! adInfo.interstitial.isExpired()) {
                // A cancel from the app's handler is reported as a failed open. The stored ad is
                // kept for a later open.
                if (AdManager.getInstance().isInterstitialCancelled(activity, originalPlacement)) {
                    AdManager.getInstance().executeCallbackFailedToOpenInterstitial(activity, originalPlacement, ErrorCode.VPErrorTypeCanceledByHandler);
                } else {
                    AdManager.getInstance().executeCallbackReadyToOpenInterstitial(originalPlacement);

                    putRewardListener(getAnyAvailableZone(), currentItem);
                    adInfo.interstitial.show();
                }
            } else {
                // A NoFill or expired ad hands over to the next adapter, and its entry is dropped so
                // that the next open requests again. A pending request, with status Open and no
                // interstitial, instead reports "requested too soon" without passing on.
                if (adInfo.status == AdStatus.NoFill || (adInfo.interstitial != null && adInfo.interstitial.isExpired())) {
                    interstitialAdMap.remove(originalPlacement);
                    openInterstitialNext(activity, originalPlacement, passbackController);
                } else {
                    if (vpListener != null) {
                        try {
                            // Exceptions from the app's listener are swallowed so they cannot
                            // break the open flow.
                            vpListener.onFailedToOpenInterstitial(vp, originalPlacement, ErrorCode.VPErrorTypeRequestedTooSoon.getErrorMessage());
                        } catch (Exception ignored) {}
                    }
                }
            }
        } else {
            // The pending entry goes in before configure and the request, so a repeated open in
            // the meantime gets "requested too soon" rather than sending a second request.
            interstitialAdMap.put(originalPlacement, new AdInfo(null, AdStatus.Open, currentItem));

            configure(activity, currentItem);
            if (! checkingZones.isEmpty()) {
                String zoneId = getAnyAvailableZone();
                if (StringUtils.isEmpty(zoneId)) {
                    interstitialAdMap.remove(originalPlacement);
                    openInterstitialNext(activity, originalPlacement, passbackController);
                    return;
                }

                VPLog.d(TAG, "AdColony will request interstitial. (" + zoneId + ")");
                putRewardListener(zoneId, currentItem);
                requestNewInterstitial(zoneId, currentItem);
            } else {
                // No zone to ask, so nothing is pending.
                interstitialAdMap.remove(originalPlacement);
            }

            // The first open for a placement never shows an AdColony ad. It starts the request and
            // hands this open to the next adapter; a later open finds the filled entry and shows
            // it.
            openInterstitialNext(activity, originalPlacement, passbackController);
        }
    }

    /**
     * Keeps an ad preloaded for the open path. Fills and no fills are recorded with status Open.
     * After a close or expiry the entry goes back to pending and the same zone is asked again, so
     * the next open normally finds a fresh ad.
     */
    private void requestNewInterstitial(final String zoneId, final PassbackItem currentItem) {
        final ElbeLor vp = ElbeLor.getInstance();
        final ElbeLor.ElbeLorListener vpListener = vp.getListener();
        final String originalPlacement = currentItem.getOriginalPlacement();

        AdColony.requestInterstitial(zoneId, new AdColonyInterstitialListener() {
            @Override
            public void onRequestFilled(AdColonyInterstitial ad) {
                VPLog.d(TAG, "AdColony request is filled");
                interstitialAdMap.put(originalPlacement, new AdInfo(ad, AdStatus.Open, currentItem));
            }

            @Override
            public void onRequestNotFilled(AdColonyZone zone) {
                VPLog.d(TAG, "AdColony request is not filled");
                interstitialAdMap.put(originalPlacement, new AdInfo(null, AdStatus.NoFill, currentItem));
            }
            @Override
            public void onOpened(AdColonyInterstitial ad) {
                AdManager.getInstance().executeCallbackOpenedInterstitial(originalPlacement);
            }
            @Override
            public void onClosed(AdColonyInterstitial ad) {
                // The closed callback runs only if an app listener existed when this request was
                // made, and its exceptions are swallowed.
                if (vpListener != null) {
                    try {
                        AdManager.getInstance().executeCallbackClosedInterstitial(originalPlacement, AdColonyAdapter.this.getName());
                    } catch (Exception ignored) {}
                }

                interstitialAdMap.put(originalPlacement, new AdInfo(null, AdStatus.Open, currentItem));
                requestNewInterstitial(zoneId, currentItem);
            }
            @Override
            public void onExpiring(AdColonyInterstitial ad) {
                interstitialAdMap.put(originalPlacement, new AdInfo(null, AdStatus.Open, currentItem));
                requestNewInterstitial(zoneId, currentItem);
            }
        });
    }

    @Override
    public void cacheInterstitial(@NonNull final Context context, @NonNull final PassbackItem currentItem, @NonNull final PassbackController passbackController) {
        // Same main-thread hop as openInterstitial.
        if (! SdkUtils.isMainThread()) {
            SdkUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    cacheInterstitial(context, currentItem, passbackController);
                }
            });

            return;
        }

        ElbeLor vp = ElbeLor.getInstance();
        ElbeLor.ElbeLorListener vpListener = vp.getListener();
        final String originalPlacement = currentItem.getOriginalPlacement();

        // An unexpired ad already stored is reported as an error and is not replaced.
        AdInfo adInfo = interstitialAdMap.get(originalPlacement);
        if (adInfo != null) {
            if (adInfo.interstitial != null && ! adInfo.interstitial.isExpired()) {
                AdManager.getInstance().executeCallbackFailedToCacheInterstitial(originalPlacement, ErrorCode.VPErrorTypeCachedInterstitialExists);
            } else {
                // A NoFill or expired ad hands over to the next adapter, and its entry is dropped so
                // that the next cache requests again; a pending request reports "requested too
                // soon".
                if (adInfo.status == AdStatus.NoFill || (adInfo.interstitial != null && adInfo.interstitial.isExpired())) {
                    interstitialAdMap.remove(originalPlacement);
                    cacheInterstitialNext(context, originalPlacement, passbackController);
                } else {
                    AdManager.getInstance().executeCallbackFailedToCacheInterstitial(originalPlacement, ErrorCode.VPErrorTypeRequestedTooSoon);
                }
            }
        } else {
            // Status Cache marks an entry made by the cache path; as with Open, a null
            // interstitial means the request is still pending.
            interstitialAdMap.put(originalPlacement, new AdInfo(null, AdStatus.Cache, currentItem));

            configure(context, currentItem);
            if (! checkingZones.isEmpty()) {
                String zoneId = getAnyAvailableZone();
                if (StringUtils.isEmpty(zoneId)) {
                    interstitialAdMap.remove(originalPlacement);
                    cacheInterstitialNext(context, originalPlacement, passbackController);
                } else {
                    VPLog.d(TAG, "AdColony will request interstitial. (" + zoneId + ")");
                    putRewardListener(zoneId, currentItem);
                    AdColony.requestInterstitial(zoneId, new AdColonyInterstitialListener() {
                        @Override
                        public void onRequestFilled(AdColonyInterstitial ad) {
                            VPLog.d(TAG, "AdColony request is filled");
                            // Stamps the item when the fill arrives; hasCachedInterstitial also
                            // requires the item's isValidCache check to pass.
                            currentItem.setCacheTimestamp(System.currentTimeMillis());
                            interstitialAdMap.put(originalPlacement, new AdInfo(ad, AdStatus.Cache, currentItem));
                            // The selector learns of this adapter for the placement before the app
                            // is told the ad is cached.
                            AdAdapterSelector.getInstance().pushCachedInterstitialAdapter(originalPlacement, AdColonyAdapter.this);
                            AdManager.getInstance().executeCallbackToCachedInterstitial(originalPlacement);
                        }

                        @Override
                        public void onRequestNotFilled(AdColonyZone zone) {
                            VPLog.d(TAG, "AdColony request is not filled");
                            interstitialAdMap.put(originalPlacement, new AdInfo(null, AdStatus.NoFill, currentItem));

                            // The NoFill entry stays. The next cache call for this placement
                            // passes straight on and clears it, and the call after that requests
                            // again.
                            cacheInterstitialNext(context, originalPlacement, passbackController);
                        }
                        @Override
                        public void onOpened(AdColonyInterstitial ad) {
                            AdManager.getInstance().executeCallbackOpenedInterstitial(originalPlacement);
                        }
                        @Override
                        public void onClosed(AdColonyInterstitial ad) {
                            if (vpListener != null) {
                                try {
                                    AdManager.getInstance().executeCallbackClosedInterstitial(originalPlacement, AdColonyAdapter.this.getName());
                                } catch (Exception ignored) {}
                            }

                            // Unlike the open path, nothing is re-requested after a close or
                            // expiry. The entry is dropped and the next cacheInterstitial starts
                            // over.
                            interstitialAdMap.remove(originalPlacement);
                        }
                        @Override
                        public void onExpiring(AdColonyInterstitial ad) {
                            interstitialAdMap.remove(originalPlacement);
                        }
                    });
                }
            } else {
                // No zone to ask: nothing is pending, and the chain goes on.
                interstitialAdMap.remove(originalPlacement);
                cacheInterstitialNext(context, originalPlacement, passbackController);
            }
        }
    }

    @Override
    public boolean hasCachedInterstitial(String placement, String contentSeq) {
        // True only for an entry holding an unexpired interstitial whose passback item still
        // passes isValidCache; pending and NoFill entries give false.
        if (StringUtils.isNotEmpty(placement)) {
            if (interstitialAdMap.containsKey(placement)) {
                AdInfo adInfo = interstitialAdMap.get(placement);
                if (adInfo.interstitial != null && ! adInfo.interstitial.isExpired() && adInfo.passbackItem.isValidCache()) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public boolean cacheBackupAds(Context context, String placement, @NonNull PassbackController passbackController) {
        // Returns false for every input.
        return false;
    }

    @Override
    public PassbackItem getCachedPassbackItem(String placement, String contentSeq) {
        // Returns the item for any entry, including pending and NoFill ones, not just ready ads.
        AdInfo adInfo = interstitialAdMap.get(placement);
        return (adInfo != null) ? adInfo.passbackItem : null;
    }

    @Override
    public void removeCachedInterstitial(String placement, String contentSeq) {
        // Drops the entry whatever its state, so the next open or cache for this placement sends a
        // new request.
        interstitialAdMap.remove(placement);
    }
}

/*
 * Public face of the SDK: a process-wide singleton, created by init, holding the application
 * context, an ElbeLorCore built from the app's keys, and the app's listener. Interstitial opening
 * uses AdAdapterSelector's cached adapter when one exists; otherwise it and caching build a
 * PassbackController on a worker thread from the placement's chain, which the core fetches.
 * Tracking calls build an EventModel of string fields and post it to the server's "track" path.
 * User info sits in a static map that each setter writes while holding the map's lock. getInstance
 * returns null until init has run.
 */
package com.elbelor.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.elbelor.sdk.ad.Ad;
import com.elbelor.sdk.ad.adapter.AdAdapter;
import com.elbelor.sdk.ad.adapter.AdAdapterSelector;
import com.elbelor.sdk.ad.adapter.PassbackController;
import com.elbelor.sdk.event.EventModel;
import com.elbelor.sdk.push.PushHelper;
import com.elbelor.sdk.util.SdkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's entry point: ElbeLor.init once with the app's keys, then getInstance().
 */
public final class ElbeLor {

    /**
     * The app's callbacks, called on the main thread.
     */
    public interface ElbeLorListener {
        void onReadyToOpenInterstitial(ElbeLor vp, String placement);

        void onFailedToOpenInterstitial(ElbeLor vp, String placement, String error);

        void onFailedToCacheInterstitial(ElbeLor vp, String placement, String error);

        void onClosedInterstitial(ElbeLor vp, String placement);

        void onCachedInterstitial(ElbeLor vp, String placement);

        void onCompleteConversion(ElbeLor vp, String placement);

        void onRequestedOpen(ElbeLor vp, String placement, String uri);

        void onRequestedPurchase(ElbeLor vp, String placement, VPPurchase purchase);

        void onRequestedReward(ElbeLor vp, String placement, ArrayList<VPReward> vpRewards);
    }

    /**
     * Replaced on each init call, so a second init drops the earlier listener and core.
     */
    private static ElbeLor instance;
    /**
     * Static, so values set before init or across re-inits persist; UserInfo.copy locks on this
     * same map while copying it.
     */
    private static final Map<String, String> userInfo = new HashMap<>();

    private final Context context;
    private final ElbeLorCore core;
    private ElbeLorListener listener;

    private ElbeLor(Context context, String clientId, String secretKey) {
        this.context = context;
        this.core = new ElbeLorCore(context, clientId, secretKey);
    }

    public static void init(Context context, String clientId, String secretKey) {
        // The static instance keeps the application context rather than the one passed in, so it
        // does not hold an activity past that activity's life.
        instance = new ElbeLor(context.getApplicationContext(), clientId, secretKey);
    }

    /**
     * Null before init.
     */
    public static ElbeLor getInstance() {
        return instance;
    }

    /**
     * The application context given to init, or null before it.
     */
    public static Context getContext() {
        return instance == null ? null : instance.context;
    }

    public ElbeLorCore getCore() {
        return core;
    }

    public ElbeLorListener getListener() {
        return listener;
    }

    public void setListener(ElbeLorListener listener) {
        this.listener = listener;
    }

    /**
     * Caches an interstitial for the placement through its passback chain; the listener hears
     * onCachedInterstitial or onFailedToCacheInterstitial.
     */
    public void cacheInterstitial(final Context context, final String placement) {
        // Fetching the passback chain does network I/O in a worker-thread method, so the whole
        // chain starts off the caller's thread.
        SdkUtils.runOnWorkerThread(new SafeRunnable() {
            @Override
            protected void runInternal() {
                // Each chain gets a fresh empty Ad list. With an empty chain,
                // cacheInterstitialNext reports no fill at once.
                AdAdapter.cacheInterstitialNext(context, placement,
                        new PassbackController(core.getPassbackItems(placement), new ArrayList<Ad>()));
            }
        });
    }

    public boolean hasCachedInterstitial(String placement) {
        AdAdapter adapter = AdAdapterSelector.getInstance().getCachedInterstitialAdapter(placement);
        // A selector entry alone is not enough; the adapter itself must still report a cached ad
        // for the placement.
        return adapter != null && adapter.hasCachedInterstitial(placement, null);
    }

    /**
     * Shows the placement's cached interstitial; with none cached, loads one through the passback
     * chain and shows it.
     */
    public void openInterstitial(final Activity activity, final String placement) {
        // The cached path runs on the caller's thread and opens with a PassbackController built
        // without the placement's chain, unlike the uncached path below.
        if (hasCachedInterstitial(placement)) {
            AdAdapter adapter = AdAdapterSelector.getInstance().getCachedInterstitialAdapter(placement);
            adapter.openInterstitial(activity, adapter.getCachedPassbackItem(placement, null), new PassbackController());
        } else {
            SdkUtils.runOnWorkerThread(new SafeRunnable() {
                @Override
                protected void runInternal() {
                    AdAdapter.openInterstitialNext(activity, placement,
                            new PassbackController(core.getPassbackItems(placement), new ArrayList<Ad>()));
                }
            });
        }
    }

    public void trackEvent(String eventCategory, String eventName, String eventLabel, float eventValue) {
        EventModel event = event(eventCategory, eventName, eventLabel);
        // The value is sent as its decimal string; for example, 2.5f becomes "2.5".
        event.put("eventValue", String.valueOf(eventValue));
        core.post("track", event);
    }

    /**
     * Posts to the same track path as trackEvent, but revenueAmount takes the place of eventValue.
     * Null string arguments are stored as null map values.
     */
    public void trackPurchaseEvent(String eventCategory, String eventName, String eventLabel, float revenueAmount,
                                   String currency, String orderId, String productId, String campaignId, String contentId) {
        EventModel event = event(eventCategory, eventName, eventLabel);
        event.put("revenueAmount", String.valueOf(revenueAmount));
        event.put("currency", currency);
        event.put("orderId", orderId);
        event.put("productId", productId);
        event.put("campaignId", campaignId);
        event.put("contentId", contentId);
        core.post("track", event);
    }

    /**
     * Shared base of both track calls: the three naming fields that every event carries.
     */
    private static EventModel event(String eventCategory, String eventName, String eventLabel) {
        EventModel event = new EventModel();
        event.put("eventCategory", eventCategory);
        event.put("eventName", eventName);
        event.put("eventLabel", eventLabel);
        return event;
    }

    /**
     * Shows an ElbeLor push message as a notification; false when the message is not ElbeLor's.
     */
    public static boolean treatPushMessage(Context context, Bundle data) {
        return PushHelper.treatPushMessage(context, data);
    }

    /**
     * The user info, by key (userId, accountType, birth, friends, gender, level, serverId); the
     * setters lock it.
     */
    public static Map<String, String> getUserInfo() {
        // Returns the live map, not a copy; UserInfo.copy gives a snapshot taken under the map's
        // lock.
        return userInfo;
    }

    private static void setUserInfo(String key, String value) {
        synchronized (userInfo) {
            userInfo.put(key, value);
        }
    }

    public static void setUserId(String userId) {
        setUserInfo("userId", userId);
    }

    public static void setUserAccountType(String accountType) {
        setUserInfo("accountType", accountType);
    }

    /**
     * yyyyMMdd, e.g. 19850712.
     */
    public static void setUserBirth(String birth) {
        setUserInfo("birth", birth);
    }

    /**
     * The map holds only strings, so numbers are stored as decimal strings; for example, 12
     * becomes "12".
     */
    public static void setUserFriends(int friends) {
        setUserInfo("friends", String.valueOf(friends));
    }

    /**
     * M or F.
     */
    public static void setUserGender(String gender) {
        setUserInfo("gender", gender);
    }

    public static void setUserLevel(int level) {
        setUserInfo("level", String.valueOf(level));
    }

    public static void setUserServerId(String serverId) {
        setUserInfo("serverId", serverId);
    }
}

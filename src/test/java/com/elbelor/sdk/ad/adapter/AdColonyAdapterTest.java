/*
 * Robolectric tests of how AdColonyAdapter caches and opens interstitials and which ElbeLor
 * listener callbacks result. Three of the four tests attach a TestHost recorder that appends each
 * callback to calls as a line, then compare those lines in order after TestHost.settle().
 * Callbacks report an item's original placement, not the placement string given to AdColony.
 * Fallback runs through the PassbackController: an empty one leaves no next provider, while one
 * holding an adx item lets the last test check the hand-off.
 */
package com.elbelor.sdk.ad.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.elbelor.sdk.ElbeLor;
import com.elbelor.sdk.Error.ErrorCode;
import com.elbelor.sdk.TestHost;
import com.elbelor.sdk.VPReward;
import com.elbelor.sdk.ad.Ad;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdColonyAdapterTest {
    /**
     * %s receives the original placement, and the tail comes from ErrorCode, so the asserts follow
     * that message text.
     */
    private static final String NO_FILL = "onFailedToCacheInterstitial %s " + ErrorCode.VPErrorTypeNoFill.getErrorMessage();

    /**
     * JUnit builds a new instance for each test method, so each test gets a freshly set-up
     * activity, an empty calls list and its own adapter.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> calls = new ArrayList<>();
    /** An adapter of its own, which configures AdColony with the test's zones. */
    private final AdColonyAdapter adColony = new AdColonyAdapter();

    /**
     * With empty passback and ad lists, a failed cache has no further provider to go to.
     */
    private static PassbackController nothingNext() {
        return new PassbackController(new ArrayList<PassbackItem>(), new ArrayList<Ad>());
    }

    private PassbackItem item(String placement, String originalPlacement) {
        PassbackItem item = new PassbackItem(adColony, placement, null);
        item.setOriginalPlacement(originalPlacement);
        return item;
    }

    private void cache(PassbackItem item) throws Exception {
        adColony.cacheInterstitial(activity, item, nothingNext());
        TestHost.settle();
    }

    /** AdColony rewards the zone's last shown ad, as once it has been watched. */
    private static void earn(String zoneId) throws Exception {
        // It is invoked with a null receiver, so getRewardListener is static; setAccessible lets
        // the call through whatever its declared access.
        Method current = AdColony.class.getDeclaredMethod("getRewardListener");
        current.setAccessible(true);
        ((AdColonyRewardListener) current.invoke(null)).onReward(new AdColonyReward(zoneId, "coin", 5, true));
    }

    private void listen() {
        ElbeLor.init(activity, "client-1", "secret-1");
        ElbeLor.getInstance().setListener(TestHost.recorder(calls));
    }

    @Test
    public void aPlacementWithoutZonesOrWithoutFillHandsOnAndAsksAgainLater() throws Exception {
        listen();
        // The same zone-less item is cached twice and gives two failures, so a failure is not
        // remembered between requests.
        cache(item("no-zones", "colony_none"));
        cache(item("no-zones", "colony_none"));
        assertEquals(Arrays.asList(String.format(NO_FILL, "colony_none"), String.format(NO_FILL, "colony_none")), calls);

        // No app id: AdColony is not configured, so its zone has no fill until it is.
        calls.clear();
        PassbackItem late = item("/zone-late", "colony_late");
        cache(late);
        // Trace of the three cache calls on late: no fill before configure, still no fill on the
        // first call after it, and cached on the next.
        AdColony.configure(activity, new AdColonyAppOptions(), "app-test", "zone-late");
        cache(late);
        cache(late);
        assertEquals(Arrays.asList(String.format(NO_FILL, "colony_late"), String.format(NO_FILL, "colony_late"),
                "onCachedInterstitial colony_late"), calls);
    }

    @Test
    public void cachingWithTheApplicationsContextConfiguresAdColony() throws Exception {
        listen();
        // The application context is passed instead of the activity, and the placement carries the
        // app id app-test, so one call on a fresh adapter caches.
        adColony.cacheInterstitial(activity.getApplicationContext(), item("app-test/zone-app", "colony_app"), nothingNext());
        TestHost.settle();
        assertEquals(Arrays.asList("onCachedInterstitial colony_app"), calls);
    }

    @Test
    public void aRewardGoesToThePlacementShownAlsoForTheAdReloadedAfterIt() throws Exception {
        ElbeLor.init(activity, "client-1", "secret-1");
        List<String> rewarded = new ArrayList<>();
        ElbeLor.getInstance().setListener((ElbeLor.ElbeLorListener) Proxy.newProxyInstance(ElbeLor.class.getClassLoader(),
                new Class<?>[] {ElbeLor.ElbeLorListener.class}, (proxy, method, args) -> {
                    // Only onRequestedReward is recorded: args[1] is the placement and the first
                    // VPReward in args[2] gives the name and amount.
                    if (method.getName().equals("onRequestedReward")) {
                        VPReward reward = ((List<VPReward>) args[2]).get(0);
                        rewarded.add(args[1] + " " + reward.getName() + " " + reward.getAmount());
                    }
                    return null;
                }));
        // Both items share one zone and differ only in original placement, so only the item last
        // opened can decide which placement a reward is credited to.
        PassbackItem a = item("app-test/zone-reward", "colony_a");
        PassbackItem b = item("app-test/zone-reward", "colony_b");
        cache(b);
        // This open has no earn call, so it adds no reward line.
        adColony.openInterstitial(activity, a, nothingNext());
        TestHost.settle();
        // Each pass opens an item and then fires a zone reward: b gives colony_b coin 5, and the
        // two a passes give colony_a coin 5 twice.
        for (PassbackItem shown : Arrays.asList(b, a, a)) {
            adColony.openInterstitial(activity, shown, nothingNext());
            earn("zone-reward");
            TestHost.settle();
        }
        assertEquals(Arrays.asList("colony_b coin 5", "colony_a coin 5", "colony_a coin 5"), rewarded);
    }

    @Test
    public void cachingOverAnExpiredAdHandsOnToTheNextProvider() throws Exception {
        listen();
        AdAdapterSelector selector = AdAdapterSelector.getInstance();
        // This local shadows the field, so the test uses the selector's own adcolony adapter,
        // whose cache state is checked at the end.
        AdAdapter adColony = selector.getAdAdapter("adcolony");

        PassbackItem item = new PassbackItem(adColony, "app-test/zone-main", null);
        item.setOriginalPlacement("colony_full");
        adColony.cacheInterstitial(activity, item, new PassbackController(new ArrayList<PassbackItem>(), new ArrayList<Ad>()));
        TestHost.settle();
        ElbeLor.getInstance().openInterstitial(activity, "colony_full");

        // Shown, so expired, before it has reported closed.
        PassbackItem next = new PassbackItem(selector.getAdAdapter("adx"), "unit-next", null);
        next.setOriginalPlacement("colony_full");
        // The same item is re-cached with adx next in line; the fourth recorded line and the adx
        // name come from that hand-off.
        adColony.cacheInterstitial(activity, item, new PassbackController(new ArrayList<>(Arrays.asList(next)), new ArrayList<Ad>()));
        TestHost.settle();
        assertEquals(Arrays.asList("onCachedInterstitial colony_full", "onReadyToOpenInterstitial colony_full",
                "onClosedInterstitial colony_full", "onCachedInterstitial colony_full"), calls);
        assertEquals("adx", selector.getCachedInterstitialAdapter("colony_full").getName());
    }
}

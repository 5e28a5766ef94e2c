package com.elbelor.sdk.ad.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.elbelor.sdk.ElbeLor;
import com.elbelor.sdk.TestHost;
import com.elbelor.sdk.ad.Ad;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdColonyAdapterTest {

    @Test
    public void cachingOverAnExpiredAdHandsOnToTheNextProvider() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ElbeLor.init(activity, "client-1", "secret-1");
        List<String> calls = new ArrayList<>();
        ElbeLor.getInstance().setListener(TestHost.recorder(calls));
        AdAdapterSelector selector = AdAdapterSelector.getInstance();
        AdAdapter adColony = selector.getAdAdapter("adcolony");

        PassbackItem item = new PassbackItem(adColony, "app-test/zone-main", null);
        item.setOriginalPlacement("colony_full");
        adColony.cacheInterstitial(activity, item, new PassbackController(new ArrayList<PassbackItem>(), new ArrayList<Ad>()));
        TestHost.settle();
        ElbeLor.getInstance().openInterstitial(activity, "colony_full");

        // Shown, so expired, before it has reported closed.
        PassbackItem next = new PassbackItem(selector.getAdAdapter("adx"), "unit-next", null);
        next.setOriginalPlacement("colony_full");
        adColony.cacheInterstitial(activity, item, new PassbackController(new ArrayList<>(Arrays.asList(next)), new ArrayList<Ad>()));
        TestHost.settle();
        assertEquals(Arrays.asList("onCachedInterstitial colony_full", "onReadyToOpenInterstitial colony_full",
                "onClosedInterstitial colony_full", "onCachedInterstitial colony_full"), calls);
        assertEquals("adx", selector.getCachedInterstitialAdapter("colony_full").getName());
    }
}

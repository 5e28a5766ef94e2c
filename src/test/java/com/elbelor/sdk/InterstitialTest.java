/*
 * Tests caching and opening interstitials against placement settings served by StubServer.
 * startApp runs the real ControllerActivity and waits for its banner, so the app's own caching of
 * main_full is done. startSdk initialises the SDK on a plain activity with a listener that records
 * calls and throws after each. The asserts show that providers are tried in their listed order,
 * that failures reach the listener with an ErrorCode message, and that a shown ad frees its
 * placement.
 */
package com.elbelor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elbelor.sdk.Error.ErrorCode;
import com.mivavex.englishtest.ControllerActivity;
import com.mivavex.englishtest.LevelLoaderActivity;
import com.mivavex.englishtest.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InterstitialTest {
    /**
     * Served as ads.xml before the app starts, so the app reads this config at launch.
     */
    static final String ADS_2 = "<config><item><ads>2</ads><sbannerKey>unit-banner</sbannerKey></item></config>";

    static ControllerActivity startApp(String placements) throws Exception {
        TestHost.serve("ads.xml", ADS_2);
        TestHost.serve("placements.json", placements);
        ControllerActivity app = Robolectric.buildActivity(ControllerActivity.class).setup().get();
        LinearLayout banner = app.findViewById(R.id.adViewContainerMain);
        // A child in the banner container shows the ad config has arrived; settle then finishes
        // the work it started.
        TestHost.waitFor(() -> banner.getChildCount() > 0);
        TestHost.settle();
        return app;
    }

    static void tapFirstEntry(ControllerActivity app) {
        ListView list = app.findViewById(R.id.lstList);
        // Clicks the first row the way a tap would, using a fresh row view from the adapter.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
    }

    @Test
    public void theAppCachesThroughTheFirstProviderThatFillsAndOpensTheLevelListWhenTheAdCloses() throws Exception {
        // facebook with an empty placement does not fill, so caching falls through to adcolony,
        // which the selector then reports.
        ControllerActivity app = startApp("{\"main_full\": [{\"provider\": \"facebook\", \"placement\": \"\"},"
                + " {\"provider\": \"adcolony\", \"placement\": \"app-test/zone-main\"}]}");
        assertTrue(ElbeLor.getInstance().hasCachedInterstitial("main_full"));
        assertEquals("adcolony", com.elbelor.sdk.ad.adapter.AdAdapterSelector.getInstance()
                .getCachedInterstitialAdapter("main_full").getName());

        tapFirstEntry(app);
        // Nothing starts on the tap itself: the ad opens first, and the level list starts only
        // after settle lets it close.
        assertNull("the level list waits for the ad", shadowOf(app).getNextStartedActivity());
        TestHost.settle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(LevelLoaderActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(1, opened.getIntExtra("Level", 0));
        assertFalse("the shown ad is used up", ElbeLor.getInstance().hasCachedInterstitial("main_full"));
    }

    @Test
    public void whenNoProviderFillsTheListenerHearsItAndATappedEntryOpensAtOnce() throws Exception {
        // Neither listed provider fills here, so the explicit cache ends in a no-fill report.
        ControllerActivity app = startApp("{\"main_full\": [{\"provider\": \"facebook\", \"placement\": \"\"},"
                + " {\"provider\": \"adx\", \"placement\": \"\"}]}");
        List<String> calls = new ArrayList<>();
        // Set after startApp, so only this cache's outcome is recorded, and the later tap still
        // works though the listener threw.
        ElbeLor.getInstance().setListener(TestHost.recorder(calls));
        ElbeLor.getInstance().cacheInterstitial(app, "main_full");
        TestHost.settle();
        assertEquals(Arrays.asList("onFailedToCacheInterstitial main_full " + ErrorCode.VPErrorTypeNoFill.getErrorMessage()), calls);
        assertFalse(ElbeLor.getInstance().hasCachedInterstitial("main_full"));

        tapFirstEntry(app);
        assertEquals(LevelLoaderActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** The SDK alone, started on a plain activity with these placement settings; its listener records into calls. */
    private static Activity startSdk(String placements, List<String> calls) throws Exception {
        TestHost.serve("placements.json", placements);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ElbeLor.init(activity, "client-1", "secret-1");
        ElbeLor.getInstance().setListener(TestHost.recorder(calls));
        return activity;
    }

    @Test
    public void cachingAPlacementTwiceFailsUnderTheAppsPlacementAndUnknownProvidersAreSkipped() throws Exception {
        List<String> calls = new ArrayList<>();
        Activity activity = startSdk("{\"twice_full\": [{\"provider\": \"nowhere\", \"placement\": \"x\"},"
                + " {\"provider\": \"adx\", \"placement\": \"unit-twice\"}]}", calls);

        ElbeLor.getInstance().cacheInterstitial(activity, "twice_full");
        TestHost.settle();
        ElbeLor.getInstance().cacheInterstitial(activity, "twice_full");
        TestHost.settle();
        assertEquals(Arrays.asList("onCachedInterstitial twice_full",
                "onFailedToCacheInterstitial twice_full " + ErrorCode.VPErrorTypeCachedInterstitialExists.getErrorMessage()), calls);

        calls.clear();
        // The listener throws after each call, yet both ready and closed are reported.
        ElbeLor.getInstance().openInterstitial(activity, "twice_full");
        TestHost.settle();
        assertEquals(Arrays.asList("onReadyToOpenInterstitial twice_full", "onClosedInterstitial twice_full"), calls);
    }

    @Test
    public void aDismissedAppNexusInterstitialClosesAndFreesItsPlacement() throws Exception {
        List<String> calls = new ArrayList<>();
        Activity activity = startSdk("{\"nexus_full\": [{\"provider\": \"appnexus\", \"placement\": \"pl-nexus\"}]}", calls);

        ElbeLor.getInstance().cacheInterstitial(activity, "nexus_full");
        TestHost.settle();
        ElbeLor.getInstance().openInterstitial(activity, "nexus_full");
        TestHost.settle();
        // After the AppNexus interstitial closes, the placement caches again instead of failing as
        // already cached.
        ElbeLor.getInstance().cacheInterstitial(activity, "nexus_full");
        TestHost.settle();
        assertEquals(Arrays.asList("onCachedInterstitial nexus_full", "onReadyToOpenInterstitial nexus_full",
                "onClosedInterstitial nexus_full", "onCachedInterstitial nexus_full"), calls);
    }
}

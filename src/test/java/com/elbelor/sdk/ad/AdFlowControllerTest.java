/*
 * Tests AdFlowController, which asks an adapter for a banner and answers the AdListener with
 * either an AdContainer or adNotFound. request builds the options, runs the flow and collects each
 * answer into answers in order. QueueingAdapter gives the flow passback items and backup ads and
 * then reports no ad, which shows the order the flow tries them in. The first test also checks
 * that a filled ad's view representer puts its view into a VPAdView and reports loaded, then
 * closed.
 */
package com.elbelor.sdk.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.appnexus.opensdk.BannerAdView;
import com.elbelor.sdk.AdContainer;
import com.elbelor.sdk.AdDimension;
import com.elbelor.sdk.AdListener;
import com.elbelor.sdk.TestHost;
import com.elbelor.sdk.VPAdView;
import com.elbelor.sdk.ad.adapter.AdAdapter;
import com.elbelor.sdk.ad.adapter.AdAdapterSelector;
import com.elbelor.sdk.ad.adapter.PassbackController;
import com.elbelor.sdk.ad.adapter.PassbackItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdFlowControllerTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Each request's answer in order: its AdContainer on success, or the string "adNotFound".
     */
    private final List<Object> answers = new ArrayList<>();

    /** An adapter that queues what it is given for the flow, then has no ad itself. */
    private static class QueueingAdapter extends AdAdapter {
        private final ArrayList<PassbackItem> passbacks;
        private final ArrayList<Ad> backupAds;

        QueueingAdapter(ArrayList<PassbackItem> passbacks, ArrayList<Ad> backupAds) {
            this.passbacks = passbacks;
            this.backupAds = backupAds;
        }

        @Override
        public void requestAd(AdRequestOptions options, PassbackItem currentItem, AdFlowListener listener) {
            // Queued before noAd, and the tests show the flow then goes on to these items.
            listener.addPassbacks(passbacks);
            listener.addBackupAds(backupAds);
            listener.noAd();
        }

        @Override public String getName() { return "queueing"; }
        /**
         * The interstitial members do nothing, since only the banner path through requestAd is
         * used here.
         */
        @Override public void openInterstitial(Activity a, PassbackItem i, PassbackController c) { }
        @Override public void cacheInterstitial(Context x, PassbackItem i, PassbackController c) { }
        @Override public boolean hasCachedInterstitial(String p, String s) { return false; }
        @Override public boolean cacheBackupAds(Context x, String p, PassbackController c) { return false; }
        @Override public PassbackItem getCachedPassbackItem(String p, String s) { return null; }
        @Override public void removeCachedInterstitial(String p, String s) { }
    }

    private void request(AdAdapter adapter, PassbackItem item) throws Exception {
        // Each flow asks from a context of its own: the banner adapters hold one banner a context.
        AdRequestOptions options = new AdRequestOptions(new ContextWrapper(activity), "main_banner", AdDimension.BANNER,
                new AdListener() {
                    @Override
                    public void adPrepared(AdContainer adContainer) {
                        answers.add(adContainer);
                    }

                    @Override
                    public void adNotFound() {
                        answers.add("adNotFound");
                    }
                }, false);
        // The flow starts at the given item, and settle lets its worker and main-thread steps
        // finish before answers is read.
        new AdFlowController(options).requestAd(adapter, item);
        TestHost.settle();
    }

    private static PassbackItem item(String provider, String placement) throws Exception {
        return new PassbackItem(provider, placement, AdDimension.BANNER);
    }

    @Test
    public void anAdapterThatFillsPreparesAnAdWhoseViewGoesIntoAVPAdView() throws Exception {
        // adx with unit-banner fills, so the first answer is a main_banner container whose ad
        // passed its validity check.
        request(AdAdapterSelector.getInstance().getAdAdapter("adx"), item("adx", "unit-banner"));
        AdContainer container = (AdContainer) answers.get(0);
        assertEquals("main_banner", container.getPlacement());
        Ad ad = container.getAds().get(0);
        assertTrue(ad.isValidChecked());

        final List<String> events = new ArrayList<>();
        VPAdView frame = new VPAdView(activity);
        ad.getAdViewRepresenter().addViewToParent(frame, new VPAdView.Listener() {
            @Override
            public void onLoaded() {
                events.add("loaded");
            }

            @Override
            public void onClosed() {
                events.add("closed");
            }
        });
        // addViewToParent put one child into the frame and reported loaded; the banner is 320
        // wide, and destroy then reports closed.
        assertEquals(1, frame.getChildCount());
        assertEquals(320, ad.getAdViewRepresenter().getWidth());
        ad.getAdViewRepresenter().destroy();
        assertEquals(Arrays.asList("loaded", "closed"), events);
    }

    @Test
    public void aNoFillPassesOnToTheQueuedPassbacksThenToTheBackupAdsThenEndsInAdNotFound() throws Exception {
        // A queued passback that fills.
        request(new QueueingAdapter(new ArrayList<>(Arrays.asList(item("facebook", ""), item("appnexus", "unit-an"))),
                new ArrayList<Ad>()), null);
        // The facebook item gives nothing, so the queued appnexus item fills, and its view is an
        // AppNexus BannerAdView.
        VPAdView frame = new VPAdView(activity);
        ((AdContainer) answers.get(0)).getAds().get(0).getAdViewRepresenter().addViewToParent(frame, null);
        assertTrue(frame.getChildAt(0) instanceof BannerAdView);

        // Only backup ads are left.
        Ad backup = new Ad("main_banner", AdDimension.BANNER);
        request(new QueueingAdapter(new ArrayList<>(Arrays.asList(item("facebook", ""))),
                new ArrayList<>(Arrays.asList(backup))), null);
        // With the single passback failing, the answer holds the very backup Ad that was queued.
        assertSame(backup, ((AdContainer) answers.get(1)).getAds().get(0));

        // Nothing at all.
        request(new QueueingAdapter(new ArrayList<PassbackItem>(), new ArrayList<Ad>()), null);
        // With no passbacks and no backups, the flow ends in adNotFound.
        assertEquals("adNotFound", answers.get(2));
    }
}

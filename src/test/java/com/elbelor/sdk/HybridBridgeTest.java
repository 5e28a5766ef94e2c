package com.elbelor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elbelor.sdk.util.QueryParamMap;

import java.net.URLEncoder;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HybridBridgeTest {
    private Activity activity;
    private WebView webView;
    private WebViewClient client;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // ElbeLor is initialised before the bridge is built, with the client id that the track
        // test later finds in the posted form.
        ElbeLor.init(activity, "client-1", "secret-1");
        webView = new WebView(activity);
        client = new HybridBridge(activity, webView).getWebViewClient();
        // Starts StubServer on first use and empties its received queue, so posted reads only this
        // test's forms.
        TestHost.server();
    }

    /** The command, sent from a page of the ElbeLor server. */
    private void command(String command, String query) throws Exception {
        // The page is under the configured server URL, the only origin the asserts accept commands
        // from.
        commandFrom(activity.getString(com.mivavex.englishtest.R.string.elbelor_server_url) + "/offer.html", command, query);
    }

    private void commandFrom(String page, String command, String query) throws Exception {
        webView.loadUrl(page);
        // True means the client took the URL instead of letting the WebView load it; settle then
        // lets the main looper and the SDK worker finish the command.
        assertTrue(client.shouldOverrideUrlLoading(webView, "vpbridge://" + command + "?" + query));
        TestHost.settle();
    }

    private static String encoded(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    /** The form of the next POST to path. */
    private static QueryParamMap posted(String path) throws Exception {
        String line = TestHost.nextPost();
        assertTrue(line, line.startsWith("POST " + path + " "));
        // The received line reads "POST path rest", so the form is the text after the second
        // space; starting indexOf at 5 skips the space after "POST".
        return new QueryParamMap(line.substring(line.indexOf(' ', 5) + 1));
    }

    @Test
    public void initHandsThePageTheUserInfoSetBefore() throws Exception {
        ElbeLor.setUserId("user-7");
        ElbeLor.setUserGender("F");
        command("requestToInit", "");
        // requestToInit answers by loading a javascript: URL whose one argument is JSON, so the
        // prefix and closing parenthesis are cut off before parsing.
        String js = shadowOf(webView).getLastLoadedUrl();
        String prefix = "javascript:window.VP._initDoneFromBridge(";
        assertTrue(js, js.startsWith(prefix) && js.endsWith(")"));
        JSONObject userInfo = new JSONObject(js.substring(prefix.length(), js.length() - 1)).getJSONObject("userInfo");
        assertEquals("user-7", userInfo.getString("userId"));
        assertEquals("F", userInfo.getString("gender"));
    }

    @Test
    public void trackAndTrackAskReachTheServerWithTheirFields() throws Exception {
        // The p parameter holds a whole encoded query of event fields; the posted form also gains
        // clientId from init but no revenue fields.
        command("requestToTrack", "p=" + encoded("eventCategory=quiz&eventName=done&eventLabel=lesson 1&eventValue=3.5"));
        QueryParamMap event = posted("/track");
        assertEquals("quiz", event.get("eventCategory"));
        assertEquals("done", event.get("eventName"));
        assertEquals("lesson 1", event.get("eventLabel"));
        assertEquals("3.5", event.get("eventValue"));
        assertEquals("client-1", event.get("clientId"));
        assertFalse(event.containsKey("revenueAmount"));

        command("requestToTrack", "p=" + encoded("eventCategory=shop&eventName=buy&revenueAmount=1.99&currency=USD&orderId=o-1&productId=p-1"));
        QueryParamMap purchase = posted("/track");
        assertEquals("1.99", purchase.get("revenueAmount"));
        assertEquals("USD", purchase.get("currency"));
        assertEquals("o-1", purchase.get("orderId"));
        assertEquals("p-1", purchase.get("productId"));
        assertFalse(purchase.containsKey("eventValue"));

        command("requestToTrackAsk", "ask=" + encoded("ask 42"));
        assertEquals("ask 42", posted("/campaign").get("ask"));
    }

    @Test
    public void setUserInfoStoresTheValueAndIgnoresACountThatIsNotANumber() throws Exception {
        command("requestToSetUserInfo", "key=friends&val=12");
        // A count that is not a number leaves the earlier "12" in place, and an empty value leaves
        // level unset.
        command("requestToSetUserInfo", "key=friends&val=many");
        command("requestToSetUserInfo", "key=level&val=");
        command("requestToSetUserInfo", "key=birth&val=19850712");
        assertEquals("12", ElbeLor.getUserInfo().get("friends"));
        assertNull(ElbeLor.getUserInfo().get("level"));
        assertEquals("19850712", ElbeLor.getUserInfo().get("birth"));
    }

    @Test
    public void openUrlViewsTheUrlOrTheAltUrlWhenNothingOpensIt() throws Exception {
        String url = "https://example.org/a";
        String altUrl = "https://example.org/b";
        command("requestToOpenUrl", "url=" + encoded(url) + "&altUrl=" + encoded(altUrl));
        Intent viewed = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewed.getAction());
        assertEquals(Uri.parse(url), viewed.getData());

        // checkActivities(true) makes startActivity throw when nothing resolves the intent, and
        // only altUrl gets a resolver, so the market URL fails and altUrl opens.
        shadowOf(activity.getApplication()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(altUrl)), browser);
        command("requestToOpenUrl", "url=" + encoded("market://details?id=org.example") + "&altUrl=" + encoded(altUrl));
        assertEquals(Uri.parse(altUrl), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void aPageOfAnotherOriginCommandsNothing() throws Exception {
        ElbeLor.setUserId("user-7");
        // Each page differs from the configured server page, so none of the three commands may act
        // from it.
        for (String page : new String[] {"https://example.org/offer.html", "http://localhost:87650/offer.html"}) {
            commandFrom(page, "requestToSetUserInfo", "key=userId&val=other");
            commandFrom(page, "requestToOpenUrl", "url=" + encoded("https://example.org/a"));
            commandFrom(page, "requestToInit", "");
            // requestToInit loaded no javascript: URL, so the page is still the last URL loaded.
            assertEquals(page, shadowOf(webView).getLastLoadedUrl());
        }
        assertEquals("user-7", ElbeLor.getUserInfo().get("userId"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aUrlOfAnotherSchemeIsLeftToTheWebView() throws Exception {
        // Only the vpbridge scheme is taken; returning false leaves the URL to the WebView, and
        // nothing is loaded or started.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://example.org/page"));
        TestHost.settle();
        assertNull(shadowOf(webView).getLastLoadedUrl());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}

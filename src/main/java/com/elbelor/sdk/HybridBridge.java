/*
 * Connects a WebView to the SDK in two ways: pages on the SDK server send commands through
 * vpbridge URLs, and clicks that look like landing-page navigations are taken out of the WebView
 * and opened with UrlUtils. getWebViewClient returns the client that sends each
 * shouldOverrideUrlLoading call first to the bridge parser and then to the optional
 * UrlChangeDetector, while intercepted requests go only to the detector. Commands are dispatched
 * by name to handlers that call into ElbeLor and move between worker, main and UI threads, and one
 * handler answers the page by running JavaScript. Detection starts only after
 * setOpenLandingInBrowser has been called; until then the detector field is null and only bridge
 * URLs are handled.
 */
package com.elbelor.sdk;

import android.annotation.TargetApi;
import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elbelor.sdk.event.EventModel;
import com.elbelor.sdk.util.QueryParamMap;
import com.elbelor.sdk.util.SdkUtils;
import com.elbelor.sdk.util.StringUtils;
import com.elbelor.sdk.util.UrlUtils;
import com.elbelor.sdk.util.VPLog;

import java.lang.ref.WeakReference;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;

public final class HybridBridge {
    private static final String TAG = HybridBridge.class.getSimpleName();
    private static final String BRIDGE_SCHEME = "vpbridge";

    /**
     * Requests whose host is in this list, which holds a single host parsed from a fixed URL, are
     * never sent to the browser by canOpenUrlInBrowser.
     */
    private static final List<String> AD_REQUEST_HOSTS = Arrays.asList(Uri.parse("https://imp.adserver.example").getHost());

    /**
     * Both references are weak, so the bridge does not keep the activity or WebView alive; get()
     * can return null once either has been collected.
     */
    private final WeakReference<Activity> activityRef;
    private final WeakReference<WebView> webViewRef;
    /**
     * Null until setOpenLandingInBrowser runs, and the WebViewClient checks for null. Each call
     * replaces the detector and drops the timestamps the previous one had recorded.
     */
    private UrlChangeDetector urlChangeDetector;

    public HybridBridge(Activity activity, WebView webView) {
        activityRef = new WeakReference<>(activity);
        webViewRef = new WeakReference<>(webView);
    }

    /**
     * Chooses the detector from the running API level: 11 to 20 get the Honeycomb variant, 21 and
     * above the Lollipop variant, and anything older the variant that reacts only to
     * shouldOverrideUrlLoading. A null condition leaves the ad host list as the only filter on
     * which URLs may leave the WebView.
     */
    public void setOpenLandingInBrowser(@Nullable OpenLandingInBrowserCondition openLandingInBrowserCondition) {
        if (Build.VERSION_CODES.HONEYCOMB <= Build.VERSION.SDK_INT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            urlChangeDetector = new UrlChangeDetectorHoneycomb(activityRef, webViewRef, openLandingInBrowserCondition);
        } else if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT) {
            urlChangeDetector = new UrlChangeDetectorLollipop(activityRef, webViewRef, openLandingInBrowserCondition);
        } else {
            urlChangeDetector = new UrlChangeDetectorOld(activityRef, webViewRef, openLandingInBrowserCondition);
        }
    }

    /**
     * Lets the host app approve or refuse each landing URL; it is consulted only after the ad host
     * list has not rejected the URL.
     */
    public interface OpenLandingInBrowserCondition {
        boolean shouldOpenLandingInBrowser(Uri uri);
    }

    /**
     * Base detector whose hooks return false, so each subclass overrides only the callbacks its
     * API level delivers. The helpers compare event timestamps within a window of EVENT_TIME_GAP
     * milliseconds.
     */
    private static class UrlChangeDetector {
        /**
         * Width of the window used to decide whether two WebView callbacks come from the same
         * click.
         */
        protected final int EVENT_TIME_GAP = 10; // (msec)

        private WeakReference<Activity> activityRef;
        private final WeakReference<WebView> webViewRef;
        private OpenLandingInBrowserCondition openLandingInBrowserCondition;

        UrlChangeDetector(@NonNull WeakReference<Activity> activityRef,
                          @NonNull WeakReference<WebView> webViewRef,
                          @Nullable OpenLandingInBrowserCondition openLandingInBrowserCondition) {
            this.activityRef = activityRef;
            this.webViewRef = webViewRef;
            this.openLandingInBrowserCondition = openLandingInBrowserCondition;
        }

        /**
         * Returning false from any hook lets the WebView carry on with its normal handling.
         */
        boolean shouldOverrideUrlLoading(String url) {
            return false;
        }

        /**
         * API 21 or newer
         */
        boolean shouldInterceptRequest(Uri url, String method, boolean hasGesture, boolean forMainFrame) {
            return false;
        }

        /**
         * API 11 ~ 20
         */
        boolean shouldInterceptRequest(String url) {
            return false;
        }

        /**
         * True when a first event has been recorded and the second did not happen within
         * EVENT_TIME_GAP of it on either side. With first 1000 and second 0, 990 > 0 holds, so the
         * result is true; with second 1005 both tests fail, so it is false.
         */
        boolean firstOnlySecondNoExist(long firstTimestamp, long secondTimestamp) {
            return (
                    firstTimestamp != 0 &&
                            (
                                    firstTimestamp - EVENT_TIME_GAP > secondTimestamp ||
                                            secondTimestamp > firstTimestamp + EVENT_TIME_GAP
                            )
            );
        }

        /**
         * True when both events were recorded and the second came at the same time as the first or
         * up to EVENT_TIME_GAP after it. First 1000 with second 1004 gives true; second 999 or
         * 1011 gives false.
         */
        boolean bothInOrder(long firstTimestamp, long secondTimestamp) {
            return (
                    firstTimestamp != 0 &&
                            secondTimestamp != 0 &&
                            firstTimestamp <= secondTimestamp &&
                            secondTimestamp <= firstTimestamp + EVENT_TIME_GAP
            );
        }

        /**
         * True unless the timestamp lies within EVENT_TIME_GAP of the current time on either side,
         * so a timestamp of 0, meaning nothing recorded, counts as not recent.
         */
        boolean notExistsRecently(long timestamp) {
            long cur = System.currentTimeMillis();
            return !(
                    cur - EVENT_TIME_GAP <= timestamp && timestamp <= cur + EVENT_TIME_GAP
            );
        }

        /**
         * Rejects any URL whose host matches the ad host list, then defers to the app's condition
         * if one was given, and otherwise allows the URL.
         */
        boolean canOpenUrlInBrowser(String url) {
            Uri uri = Uri.parse(url);
            for (String host : AD_REQUEST_HOSTS) {
                if (StringUtils.isSame(uri.getHost(), host)) {
                    return false;
                }
            }

            if (openLandingInBrowserCondition != null) {
                return openLandingInBrowserCondition.shouldOpenLandingInBrowser(uri);
            }

            return true;
        }

        /**
         * Stops the WebView and sends it back one page on the UI thread so the click does not
         * leave it on the landing page, then opens the URL with no alternate. If the activity is
         * gone nothing happens; if only the WebView is gone, the URL is still opened.
         */
        void stopWebViewAndOpenUrl(String url) {
            final WebView webView = webViewRef.get();

            final Activity activity = activityRef.get();
            if (activity != null) {
                if (webView != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webView.stopLoading();
                            webView.goBack();
                        }
                    });
                }

                // openUrls runs on the calling thread straight away, so it can start before the
                // posted stopLoading and goBack have run.
                UrlUtils.openUrls(activity, url, null);
            }
        }

        void debug(String msg) {
            VPLog.d(TAG, msg);
        }
    }

    /**
     * Used below API 11, where only shouldOverrideUrlLoading is available: every http or https
     * link that passes the filter is opened outside at once.
     */
    private static class UrlChangeDetectorOld extends UrlChangeDetector {
        UrlChangeDetectorOld(@NonNull WeakReference<Activity> activityRef,
                             @NonNull WeakReference<WebView> webViewRef,
                             @Nullable OpenLandingInBrowserCondition openLandingInBrowserCondition) {
            super(activityRef, webViewRef, openLandingInBrowserCondition);
        }

        @Override
        boolean shouldOverrideUrlLoading(String url) {
            // The scheme test comes first, so links with other schemes stay in the WebView;
            // returning true stops the WebView from loading the URL itself.
            boolean canOpen = (url.startsWith("http://") || url.startsWith("https://")) && canOpenUrlInBrowser(url);
            if (canOpen) {
                stopWebViewAndOpenUrl(url);
                debug("UrlChangeDetectorOld : shouldOverrideUrlLoading (" + url + ")");
            }

            return canOpen;
        }
    }

    /**
     * Matches shouldOverrideUrlLoading against the WebResourceRequest form of
     * shouldInterceptRequest, which also carries the method, gesture and main-frame flags.
     */
    private static class UrlChangeDetectorLollipop extends UrlChangeDetector {
        /**
         * The SOUL fields hold the latest shouldOverrideUrlLoading call and the SIR fields the
         * latest shouldInterceptRequest call; a timestamp of 0 means no call has been recorded
         * yet.
         */
        private long latestSOULTimestamp = 0;
        private String latestSOULUrl;

        private long latestSIRTimestamp;
        private Uri latestSIRUri;
        private String latestSIRMethod;
        private boolean latestSIRHasGesture;
        private boolean latestSIRForMainFrame;

        UrlChangeDetectorLollipop(@NonNull WeakReference<Activity> activityRef,
                                  @NonNull WeakReference<WebView> webViewRef,
                                  @Nullable OpenLandingInBrowserCondition openLandingInBrowserCondition) {
            super(activityRef, webViewRef, openLandingInBrowserCondition);
        }

        /**
         * Synchronized with the intercept hook because WebView calls shouldInterceptRequest on a
         * thread other than the UI thread; recording and checking happen as one step, so check
         * never sees half an update.
         */
        @Override
        synchronized boolean shouldOverrideUrlLoading(String url) {
            latestSOULTimestamp = System.currentTimeMillis();
            latestSOULUrl = url;

            return check();
        }

        @Override
        synchronized boolean shouldInterceptRequest(Uri url, String method, boolean hasGesture, boolean forMainFrame) {
            latestSIRTimestamp = System.currentTimeMillis();
            latestSIRUri = url;
            latestSIRMethod = method;
            latestSIRHasGesture = hasGesture;
            latestSIRForMainFrame = forMainFrame;

            // Every intercepted request, including images and scripts, runs check, so the gesture,
            // method and main-frame tests narrow matches down to navigations the user started.
            return check();
        }

        /**
         * Decides from the two latest recorded events whether a click should leave the WebView. In
         * each case the timestamp test comes first, so the SIR fields are read only after a
         * request has been recorded.
         */
        boolean check() {
            // 1. opening another app would happen when user clicks on a new window
            final boolean caseA =
                    firstOnlySecondNoExist(latestSIRTimestamp, latestSOULTimestamp) &&
                            latestSIRHasGesture &&
                            !latestSIRForMainFrame &&
                            StringUtils.isSameIgnoreCase("GET", latestSIRMethod) &&
                            canOpenUrlInBrowser(latestSIRUri.toString());
            // Case A waits EVENT_TIME_GAP before acting because a matching
            // shouldOverrideUrlLoading may still arrive, and the delayed task reads
            // latestSOULTimestamp only when it runs. Trace: a gesture GET for a non-main frame at
            // 1000, with no override ever seen, posts a task for about 1010; notExistsRecently(0)
            // is true, so the URL opens. Returning false lets the request load in the meantime.
            if (caseA) {
                // Captured now because later requests overwrite latestSIRUri before the delayed
                // task runs.
                final Uri uri = latestSIRUri;
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (notExistsRecently(latestSOULTimestamp)) {
                            debug("UrlChangeDetectorLollipop : case A");
                            stopWebViewAndOpenUrl(uri.toString());
                        }
                    }
                }, EVENT_TIME_GAP);

                return false;
            }

            // 2. opening another app would happen when user clicks on a current content window
            final boolean caseB =
                    bothInOrder(latestSOULTimestamp, latestSIRTimestamp) &&
                            latestSIRHasGesture &&
                            latestSIRForMainFrame &&
                            StringUtils.isSameIgnoreCase("GET", latestSIRMethod) &&
                            StringUtils.isSame(latestSOULUrl, latestSIRUri.toString()) &&
                            canOpenUrlInBrowser(latestSOULUrl);
            // Case B trace: shouldOverrideUrlLoading for URL U at 1000, then a gesture main-frame
            // GET for the same U at 1004; bothInOrder(1000, 1004) holds, U is opened outside, and
            // true goes back to whichever hook called check.
            if (caseB) {
                debug("UrlChangeDetectorLollipop : case B");
                stopWebViewAndOpenUrl(latestSOULUrl);

                return true;
            }

            return false;
        }
    }

    /**
     * Used on API 11 to 20, where shouldInterceptRequest gives only the URL, so both cases rely on
     * timing and URL equality alone, without method, gesture or frame tests.
     */
    private static class UrlChangeDetectorHoneycomb extends UrlChangeDetector {
        private long latestSOULTimestamp = 0;
        private String latestSOULUrl;

        private long latestSIRTimestamp = 0;
        private String latestSIRUrl;

        UrlChangeDetectorHoneycomb(@NonNull WeakReference<Activity> activityRef,
                                   @NonNull WeakReference<WebView> webViewRef,
                                   @Nullable OpenLandingInBrowserCondition openLandingInBrowserCondition) {
            super(activityRef, webViewRef, openLandingInBrowserCondition);
        }

        @Override
        synchronized boolean shouldOverrideUrlLoading(String url) {
            latestSOULTimestamp = System.currentTimeMillis();
            latestSOULUrl = url;

            return check();
        }

        @Override
        synchronized boolean shouldInterceptRequest(String url) {
            latestSIRTimestamp = System.currentTimeMillis();
            latestSIRUrl = url;

            return check();
        }

        private boolean check() {
            // 1. opening another app would happen when user clicks on a new window
            final boolean caseA =
                    firstOnlySecondNoExist(latestSIRTimestamp, latestSOULTimestamp) &&
                            canOpenUrlInBrowser(latestSIRUrl);
            // As in the Lollipop variant, case A waits EVENT_TIME_GAP and opens the URL only if no
            // shouldOverrideUrlLoading lies within that window when the task runs. The URL is
            // copied first because later requests overwrite latestSIRUrl.
            if (caseA) {
                final String url = latestSIRUrl;
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (notExistsRecently(latestSOULTimestamp)) {
                            debug("UrlChangeDetectorHoneycomb : case A");
                            stopWebViewAndOpenUrl(url);
                        }
                    }
                }, EVENT_TIME_GAP);

                return false;
            }

            // 2. opening another app would happen when user clicks on a current content window
            final boolean caseB =
                    bothInOrder(latestSOULTimestamp, latestSIRTimestamp) &&
                            StringUtils.isSame(latestSOULUrl, latestSIRUrl) &&
                            canOpenUrlInBrowser(latestSOULUrl);
            // Case B needs the override call first, followed no more than EVENT_TIME_GAP later by
            // a request for exactly the same URL string.
            if (caseB) {
                debug("UrlChangeDetectorHoneycomb : case B");
                stopWebViewAndOpenUrl(latestSOULUrl);

                return true;
            }

            return false;
        }
    }

    public boolean shouldOverrideUrlLoading(String url) {
        URI uri;
        try {
            uri = new URI(url);
        } catch (URISyntaxException e) {
            VPLog.v(TAG, "URISyntaxException");
            VPExceptionHandler.report(e);
            return false;
        }

        String scheme = uri.getScheme();
        if (!BRIDGE_SCHEME.equals(scheme)) {
            return false;
        }

        String command = uri.getHost();
        // Only the SDK server's own pages may command the bridge.
        WebView webView = webViewRef.get();
        // A bridge URL from any other page, or one arriving after the WebView has been collected,
        // is consumed without running; the origin is judged by the WebView's current URL.
        if (webView == null || !ElbeLor.getInstance().getCore().isServerUrl(webView.getUrl())) {
            VPLog.v(TAG, "ignored from another origin : " + command);
            return true;
        }
        QueryParamMap param = new QueryParamMap(uri.getRawQuery());

        handleCommands(command, param);

        return true;
    }

    /**
     * Compares the command name exactly and reads each handler's parameters from the query; names
     * not listed here are ignored.
     */
    private void handleCommands(String command, QueryParamMap param) {
        if ("requestToInit".equals(command)) {
            requestToInit();
        } else if ("requestToTrack".equals(command)) {
            String p = param.get("p");
            requestToTrack(p);
        } else if ("requestToTrackAsk".equals(command)) {
            String ask = param.get("ask");
            requestToTrackAsk(ask);
        } else if ("requestToSetUserInfo".equals(command)) {
            String key = param.get("key");
            String val = param.get("val");
            requestToSetUserInfo(key, val);
        } else if ("requestToOpenUrl".equals(command)) {
            String url = param.get("url");
            String altUrl = param.get("altUrl");
            // Unlike the other commands, this one does not go through runOnUiThread; url and
            // altUrl are passed straight to UrlUtils.openUrls.
            UrlUtils.openUrls(activityRef.get(), url, altUrl);
        }
    }

    /**
     * Builds a new client on each call. The client reads the detector field at call time, so a
     * detector set later is also seen by clients returned earlier.
     */
    public WebViewClient getWebViewClient() {
        return new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Bridge URLs are checked first, so they never reach the detector.
                if (HybridBridge.this.shouldOverrideUrlLoading(url)) {
                    return true;
                }

                if (urlChangeDetector != null && urlChangeDetector.shouldOverrideUrlLoading(url)) {
                    return true;
                }

                return super.shouldOverrideUrlLoading(view, url);
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // Used on API 21 and above; returning null leaves the WebView to load the resource
                // itself, whether or not the detector acted.
                if (urlChangeDetector != null &&
                        urlChangeDetector.shouldInterceptRequest(request.getUrl(),
                                request.getMethod(),
                                request.hasGesture(),
                                request.isForMainFrame())) {
                    return null;
                }

                return super.shouldInterceptRequest(view, request);
            }

            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // The API-level test limits this overload to devices below API 21; on newer
                // devices the request form above feeds the detector.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP &&
                        urlChangeDetector != null &&
                        urlChangeDetector.shouldInterceptRequest(url)) {
                    return null;
                }
                return super.shouldInterceptRequest(view, url);
            }
        };
    }

    /**
     * Without an activity, the action runs at once on the calling thread instead of being dropped.
     */
    private void runOnUiThread(Runnable action) {
        Activity a = activityRef.get();
        if (a == null) {
            VPLog.v(TAG, "activity is null. so executing action right away...");
            action.run();
        } else {
            a.runOnUiThread(action);
        }
    }

    /**
     * Copies the user info and serializes it on a worker thread, then calls the page's
     * _initDoneFromBridge on the main thread. If serialization throws, params stays null and
     * String.format renders the call as window.VP._initDoneFromBridge(null).
     */
    private void requestToInit() {
        SdkUtils.runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                UserInfo userInfo = UserInfo.copy(ElbeLor.getUserInfo());

                String params = null;
                try {
                    params = new EventModel().toJsonEvent(userInfo).toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                final String finalParams = params;
                SdkUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        VPLog.v(TAG, "requestToInit");
                        runJavaScript(String.format("window.VP._initDoneFromBridge(%s)", finalParams));
                    }
                });
            }
        });
    }

    /**
     * Runs script by loading a javascript: URL; if the WebView has been collected, only a log line
     * is written.
     */
    private void runJavaScript(String js) {
        WebView wv = webViewRef.get();
        if (wv == null) {
            VPLog.v(TAG, "runJavaScript : webView is missing");
        } else {
            VPLog.v(TAG, "runJavaScript : " + js);
            wv.loadUrl(String.format("javascript:%s", js));
        }
    }

    /**
     * The p parameter is itself a query string and is parsed a second time here. If it has a
     * revenueAmount key, the event is sent as a purchase with the last two arguments null;
     * otherwise eventValue is read and a plain event is tracked.
     */
    private void requestToTrack(final String queryString) {
        runOnUiThread(new SafeRunnable() {
            @Override
            protected void runInternal() {
                VPLog.v(TAG, "requestToTrack : " + queryString);

                QueryParamMap p = new QueryParamMap(queryString);
                String eventCategory = p.get("eventCategory");
                String eventName = p.get("eventName");
                String eventLabel = p.get("eventLabel");
                if (p.containsKey("revenueAmount")) {
                    float revenueAmount = p.getFloat("revenueAmount");
                    String currency = p.get("currency");
                    String orderId = p.get("orderId");
                    String productId = p.get("productId");

                    ElbeLor.getInstance().trackPurchaseEvent(
                            eventCategory, eventName, eventLabel, revenueAmount, currency, orderId, productId, null, null
                    );
                } else {
                    float eventValue = p.getFloat("eventValue");

                    ElbeLor.getInstance().trackEvent(
                            eventCategory, eventName, eventLabel, eventValue
                    );
                }
            }
        });

    }

    /**
     * Passes the ask value unchanged to the core's campaign tracking on the UI thread.
     */
    private void requestToTrackAsk(final String ask) {
        runOnUiThread(new SafeRunnable() {
            @Override
            protected void runInternal() {
                VPLog.v(TAG, "requestToTrackAsk : " + ask);

                ElbeLor.getInstance().getCore().trackCampaign(ask);
            }
        });
    }

    /**
     * Maps each known key to its ElbeLor setter; unknown keys fall through to the default and are
     * ignored.
     */
    private void requestToSetUserInfo(final String key, final String val) {
        runOnUiThread(new SafeRunnable() {
            @Override
            protected void runInternal() {
                VPLog.v(TAG, "requestToSetUserInfo : " + key + ", " + val);

                switch (key) {
                    case "userId":
                        ElbeLor.setUserId(val);
                        break;
                    case "accountType":
                        ElbeLor.setUserAccountType(val);
                        break;
                    case "birth":
                        ElbeLor.setUserBirth(val);
                        break;
                    // Numeric keys are parsed with Integer.valueOf: a value of "12" sets 12, while
                    // "abc", an empty value or null throws NumberFormatException, and the break
                    // skips the setter.
                    case "friends": {
                        Integer friends;
                        try {
                            friends = Integer.valueOf(val);
                        } catch (NumberFormatException e) {
                            break;
                        }
                        ElbeLor.setUserFriends(friends.intValue());
                        break;
                    }
                    case "gender":
                        ElbeLor.setUserGender(val);
                        break;
                    case "level": {
                        Integer level;
                        try {
                            level = Integer.valueOf(val);
                        } catch (NumberFormatException e) {
                            break;
                        }
                        ElbeLor.setUserLevel(level.intValue());
                        break;
                    }
                    case "serverId":
                        ElbeLor.setUserServerId(val);
                        break;
                    default:
                        // do nothing
                }
            }
        });
    }
}

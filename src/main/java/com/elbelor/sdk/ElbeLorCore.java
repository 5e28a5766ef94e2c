package com.elbelor.sdk;

import android.content.Context;
import android.support.annotation.WorkerThread;

import com.elbelor.sdk.ad.adapter.PassbackItem;
import com.elbelor.sdk.util.SdkUtils;
import com.elbelor.sdk.util.VPLog;
import com.elbelor.sdk.util.vphttpclient.Request;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK's side of the ElbeLor server: placement settings, and the forms that tracking and push
 * post to it. The server is the app's string "elbelor_server_url" when the app has one.
 */
public final class ElbeLorCore {
    private static final String TAG = "ElbeLorCore";
    private static final String DEFAULT_SERVER_URL = "https://imp.adserver.example";

    private final String serverUrl;
    private final String clientId;
    private final String secretKey;

    /**
     * The keys are the app's, from ElbeLor.init; null where they are not known.
     */
    public ElbeLorCore(Context context, String clientId, String secretKey) {
        // getIdentifier returns 0 when the app defines no such string; the default server is used
        // then.
        int resId = context.getResources().getIdentifier("elbelor_server_url", "string", context.getPackageName());
        this.serverUrl = resId != 0 ? context.getString(resId) : DEFAULT_SERVER_URL;
        this.clientId = clientId;
        this.secretKey = secretKey;
    }

    /**
     * Whether the url is one of the server's pages.
     */
    boolean isServerUrl(String url) {
        return url != null && (url + "/").startsWith(serverUrl + "/");
    }

    /**
     * Tells the server that the user answered a campaign's ask.
     */
    public void trackCampaign(String ask) {
        Map<String, String> form = new HashMap<>();
        form.put("ask", ask);
        post("campaign", form);
    }

    /**
     * Posts the form, with the app's keys, to the server's path on the SDK's worker thread.
     */
    public void post(final String path, Map<String, String> form) {
        // This copies the form, so the caller's map is left untouched. The app's keys then
        // overwrite any clientId or secretKey the form held.
        final Map<String, String> params = new HashMap<>(form);
        params.put("clientId", clientId);
        params.put("secretKey", secretKey);
        SdkUtils.runOnWorkerThread(new SafeRunnable() {
            @Override
            protected void runInternal() throws Exception {
                // The response is only logged. A failure is reported by SafeRunnable and goes no
                // further.
                VPLog.v(TAG, "POST /" + path + " : " + Request.post(serverUrl + "/" + path, params));
            }
        });
    }

    /**
     * The placement's passback chain from the placement settings, in order: each item names the
     * network's placement and keeps the app's placement as its original one. Items of an unknown
     * provider are left out; an unreadable setting gives an empty chain.
     */
    @WorkerThread
    List<PassbackItem> getPassbackItems(String placement) {
        List<PassbackItem> items = new ArrayList<>();
        JSONArray chain;
        try {
            // The settings are fetched again on every call. optJSONArray gives null for a
            // placement that is missing or not an array, and the loop then adds nothing.
            chain = new JSONObject(Request.get(serverUrl + "/placements.json")).optJSONArray(placement);
        } catch (Exception e) {
            VPExceptionHandler.report(e);
            return items;
        }
        for (int i = 0; chain != null && i < chain.length(); i++) {
            // A bad item, such as one with no provider or an unknown dimension, is reported and
            // skipped; the rest keep their order.
            try {
                JSONObject setting = chain.getJSONObject(i);
                String dimension = setting.optString("dimension");
                PassbackItem item = new PassbackItem(setting.getString("provider"), setting.optString("placement"),
                        dimension.isEmpty() ? null : AdDimension.valueOf(dimension));
                // Adapters key their cache on the app's placement, not the network's.
                item.setOriginalPlacement(placement);
                items.add(item);
            } catch (Exception e) {
                VPExceptionHandler.report(e);
            }
        }
        return items;
    }
}

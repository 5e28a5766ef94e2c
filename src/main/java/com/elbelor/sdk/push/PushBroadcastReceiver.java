package com.elbelor.sdk.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elbelor.sdk.ElbeLor;
import com.elbelor.sdk.ElbeLorCore;
import com.elbelor.sdk.system.PreferenceHelper;
import com.elbelor.sdk.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Receives "com.elbelor.sdk.push.PushBroadcastReceiver.Register", which the push services send
 * after storing a new token, and registers the stored token with the ElbeLor server.
 */
public class PushBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String token = PreferenceHelper.getPushToken(context);
        // With no stored token there is nothing to register, and the broadcast is ignored.
        if (StringUtils.isNotEmpty(token)) {
            Map<String, String> form = new HashMap<>();
            form.put("pushToken", token);
            ElbeLor vp = ElbeLor.getInstance();
            // Before init, the post still goes out, but with a null clientId and secretKey.
            ElbeLorCore core = vp != null ? vp.getCore() : new ElbeLorCore(context, null, null);
            core.post("push", form);
        }
    }
}

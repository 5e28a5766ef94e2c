/*
 * Registers with GCM for a sender id, falling back to the app's gcm_defaultSenderId string
 * resource, and saves and broadcasts the token only when registration yields a new one; the intent
 * handler and the static method share this path.
 */
package com.elbelor.sdk.push;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.elbelor.sdk.system.PreferenceHelper;
import com.elbelor.sdk.util.StringUtils;

public class GcmRegistrationIntentService extends IntentService {
	private static final String TAG = "GcmRegistrationIntentService";

	public GcmRegistrationIntentService() {
		super(TAG);
	}

	public static void onHandleGcmIntent(Context context, String senderId) {
		if (StringUtils.isEmpty(senderId)) {
			// The resource is looked up by name, and getIdentifier returns 0 when it does not
			// exist, which leaves senderId empty.
			int defaultSenderIdResid = context.getResources().getIdentifier("gcm_defaultSenderId", "string", context.getPackageName());
			if (defaultSenderIdResid != 0) {
				senderId = context.getString(defaultSenderIdResid);
			}
		}

		if (StringUtils.isNotEmpty(senderId)) {
			// The id is read before initGCM so the check below can compare old and new; an
			// unchanged token is neither saved again nor broadcast.
			final String prevToken = PushManager.getRegistrationId();
			PushManager.initGCM(context, senderId);
			String token = PushManager.getRegistrationId();

			if (StringUtils.isNotEmpty(token) && StringUtils.isDifferent(token, prevToken)) {
				PreferenceHelper.setPushToken(context, token);

				Intent intent = new Intent("com.elbelor.sdk.push.PushBroadcastReceiver.Register");
				intent.setPackage(context.getPackageName());
				context.sendBroadcast(intent);
			}
		} else {
			Log.v("ElbeLor", "[ElbeLor] The sender Id is empty. GCM registration is failed.");
		}
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String senderId = intent.getStringExtra("senderId");

		onHandleGcmIntent(this, senderId);
	}
}

/*
 * Turns an incoming Firebase message into a Bundle for PushHelper.treatPushMessage, filling gaps
 * in the encoded "vp" entry from the notification payload; the service callbacks pass deletions
 * and send errors to PushManager.
 */
package com.elbelor.sdk.push;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.WorkerThread;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.elbelor.sdk.util.QueryParamMap;
import com.elbelor.sdk.util.StringUtils;
import com.elbelor.sdk.util.vphttpclient.Request;

import java.util.Map;

public class FcmMessagingService extends FirebaseMessagingService {

	public static boolean onFcmMessageReceived(Context context, RemoteMessage message) {
		final Map<String, String> data = message.getData();
		Bundle bundle = new Bundle();
		for (String key : data.keySet()) {
			String value = data.get(key);
			// Only the "vp" entry is rewritten: it is parsed as a parameter string, completed, and
			// serialized back, while every other key is copied unchanged.
			if ("vp".equals(key)) {
				Map<String, String> vpData = new QueryParamMap(value);

				// An explicit "t" in the data wins; the notification title is used only when "t"
				// is absent and the title is non-empty, and the same rule applies to "message" and
				// the body below.
				if (!vpData.containsKey("t") && message.getNotification() != null) {
					String title = message.getNotification().getTitle();
					if (StringUtils.isNotEmpty(title)) {
						vpData.put("t", title);
					}
				}

				if (!vpData.containsKey("message") && message.getNotification() != null) {
					String msg = message.getNotification().getBody();
					if (StringUtils.isNotEmpty(msg)) {
						vpData.put("message", msg);
					}
				}

				value = Request.generateParamString(vpData);
			}
			bundle.putString(key, value);
		}

		return PushHelper.treatPushMessage(context, bundle);
	}

	@Override
	@WorkerThread
	public void onMessageReceived(RemoteMessage remoteMessage) {
		onFcmMessageReceived(getApplicationContext(), remoteMessage);
	}

	@Override
	@WorkerThread
	public void onDeletedMessages() {
		PushManager.callOnDeletedMessages();
	}

	@Override
	@WorkerThread
	public void onMessageSent(String msgId) {
		
	}

	@Override
	@WorkerThread
	public void onSendError(String msgId, Exception exception) {
		PushManager.callOnSendError();
	}
}

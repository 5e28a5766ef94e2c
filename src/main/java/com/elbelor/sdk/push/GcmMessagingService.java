/*
 * Forwards GCM callbacks: message data goes unchanged to ElbeLor.treatPushMessage, while deletions
 * and send errors go to PushManager; the sender and message ids are not used.
 */
package com.elbelor.sdk.push;

import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;
import com.elbelor.sdk.ElbeLor;

public class GcmMessagingService extends GcmListenerService {

	@Override
	public void onMessageReceived(String from, Bundle data) {
		ElbeLor.treatPushMessage(getApplicationContext(), data);
	}

	@Override
	public void onDeletedMessages() {
		PushManager.callOnDeletedMessages();
	}

	@Override
	public void onMessageSent(String msgId) {
	}

	@Override
	public void onSendError(String msgId, String error) {
		PushManager.callOnSendError();
	}

}

/*
 * Saves a refreshed Firebase Instance ID token and announces it by broadcast; the static method
 * lets other code run the same steps with any Context, and the service callback just delegates to
 * it.
 */
package com.elbelor.sdk.push;

import android.content.Context;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.elbelor.sdk.system.PreferenceHelper;
import com.elbelor.sdk.util.StringUtils;
import com.elbelor.sdk.util.VPLog;

public class FcmInstanceIDService extends FirebaseInstanceIdService {
	private static final String TAG = "FcmInstanceIDService";

	public static void onFcmTokenRefresh(Context context) {
		String token = FirebaseInstanceId.getInstance().getToken();

		VPLog.d(TAG, "Refreshed token received");

		// Without a non-empty token nothing is saved or broadcast.
		if (StringUtils.isNotEmpty(token)) {
			PreferenceHelper.setPushToken(context, token);

			Intent intent = new Intent("com.elbelor.sdk.push.PushBroadcastReceiver.Register");
			intent.setPackage(context.getPackageName());
			context.sendBroadcast(intent);
		}
	}

	@Override
	public void onTokenRefresh() {
		onFcmTokenRefresh(this);
	}
}

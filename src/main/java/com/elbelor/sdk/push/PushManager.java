package com.elbelor.sdk.push;

import android.content.Context;

import com.google.android.gms.iid.InstanceID;
import com.elbelor.sdk.VPExceptionHandler;
import com.elbelor.sdk.util.VPLog;

import java.io.IOException;

public final class PushManager {
    private static final String TAG = "PushManager";

    /**
     * Held in memory only, so it is null again after a process restart until initGCM runs.
     */
    private static String registrationId;

    /**
     * Registers with GCM for the sender and keeps the token it gives.
     */
    public static void initGCM(Context context, String senderId) {
        try {
            // getToken blocks on the network, so call initGCM off the main thread. On failure the
            // earlier token stays.
            registrationId = InstanceID.getInstance(context).getToken(senderId, "GCM");
        } catch (IOException e) {
            VPExceptionHandler.report(e);
        }
    }

    /**
     * The GCM token of the last registration, or null.
     */
    public static String getRegistrationId() {
        return registrationId;
    }

    public static void callOnDeletedMessages() {
        VPLog.d(TAG, "Push messages were deleted on the server before they could be delivered.");
    }

    public static void callOnSendError() {
        VPLog.d(TAG, "An upstream push message could not be sent.");
    }
}

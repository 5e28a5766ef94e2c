package com.elbelor.sdk.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.elbelor.sdk.util.QueryParamMap;

public final class PushHelper {
    private static final String CHANNEL_ID = "elbelor";

    /**
     * Counts up from 1 within the process, so each message gets its own notification instead of
     * replacing the last. It starts over when the process restarts.
     */
    private static int lastNotificationId;

    /**
     * A message whose "vp" entry holds ElbeLor's parameters ("t", the title, and "message") is
     * posted as a notification that opens the app; any other message is left to the app.
     *
     * @return true when the message was ElbeLor's
     */
    public static boolean treatPushMessage(Context context, Bundle data) {
        String vp = data == null ? null : data.getString("vp");
        if (vp == null) {
            return false;
        }
        QueryParamMap params = new QueryParamMap(vp);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // Notification channels exist from Android 8.0 (API 26). Creating one again with the same
        // id is allowed, so this runs for every message.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Notices", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The app's own icon is used as the small icon.
        builder.setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(params.get("t"))
                .setContentText(params.get("message"))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_IMMUTABLE));
        manager.notify(++lastNotificationId, builder.build());
        return true;
    }
}

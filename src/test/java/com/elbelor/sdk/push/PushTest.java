/*
 * Robolectric tests of the push services. The FCM and GCM messaging services turn data messages
 * that carry a vp entry into notifications, and the token-refresh services store the token in
 * PreferenceHelper and POST it to TestHost's server at /push. Deleted-message and send-error
 * callbacks are checked through the log lines written under the ElbeLor tag. Notifications are
 * read back from the shadow NotificationManager, in the order they were posted.
 */
package com.elbelor.sdk.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;

import com.elbelor.sdk.TestHost;
import com.elbelor.sdk.system.PreferenceHelper;
import com.elbelor.sdk.util.QueryParamMap;
import com.google.android.gms.iid.InstanceID;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.mivavex.englishtest.ControllerActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * The shared test application: notifications, preferences and InstanceID tokens are all read
     * through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Each notification posted so far as "title / text". */
    private List<String> notifications() {
        List<String> shown = new ArrayList<>();
        // Each posted notification must have a content intent that opens ControllerActivity, or
        // the helper fails.
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            assertEquals(ControllerActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
            shown.add(n.extras.getCharSequence(Notification.EXTRA_TITLE) + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        return shown;
    }

    private static String registeredToken() throws Exception {
        // The next recorded request must be POST /push; its remainder is parsed as query
        // parameters, and pushToken is returned.
        String line = TestHost.nextPost();
        assertTrue(line, line.startsWith("POST /push "));
        return new QueryParamMap(line.substring("POST /push ".length())).get("pushToken");
    }

    @Test
    public void anFcmMessageWithAVpEntryPostsANotificationWhoseOwnTitleAndTextWin() {
        FcmMessagingService service = Robolectric.buildService(FcmMessagingService.class).create().get();
        // With t and message in vp, the decoded values (the + signs become spaces) replace the
        // message's own Title and Body.
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("vp", "t=New+lessons&message=Try+level+2"), "Title", "Body"));
        // When vp has no t or message, the notification falls back to the message's own title and
        // body.
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("vp", "id=3"), "Daily quiz", "Ready"));
        // A message without a vp key posts nothing, which is why only two notifications are
        // expected.
        service.onMessageReceived(new RemoteMessage(Collections.singletonMap("other", "t=x&message=y"), "Not", "ours"));
        assertEquals(List.of("New lessons / Try level 2", "Daily quiz / Ready"), notifications());
    }

    @Test
    public void aGcmMessageIsTreatedTheSameWay() {
        Bundle data = new Bundle();
        data.putString("vp", "t=Grammar&message=A+new+lesson");
        Robolectric.buildService(GcmMessagingService.class).create().get().onMessageReceived("sender", data);
        // An empty bundle has no vp entry, so the second service posts nothing.
        Robolectric.buildService(GcmMessagingService.class).create().get().onMessageReceived("sender", new Bundle());
        assertEquals(List.of("Grammar / A new lesson"), notifications());
    }

    @Test
    public void anFcmTokenRefreshStoresTheTokenAndRegistersItWithTheServer() throws Exception {
        // The server is started first so that registeredToken has a POST to read.
        TestHost.server();
        Robolectric.buildService(FcmInstanceIDService.class).create().get().onTokenRefresh();
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, PreferenceHelper.getPushToken(app));
        assertEquals(token, registeredToken());
    }

    @Test
    public void aGcmTokenRefreshRegistersWithTheAppsSenderAndNothingWithoutASender() throws Exception {
        TestHost.server();
        // No sender at all: a context whose package has no gcm_defaultSenderId.
        GcmRegistrationIntentService.onHandleGcmIntent(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "org.example.nosender";
            }
        }, null);
        assertNull(PreferenceHelper.getPushToken(app));

        GcmInstanceIDService idService = Robolectric.buildService(GcmInstanceIDService.class).create().get();
        idService.onTokenRefresh();
        // onTokenRefresh does not register by itself; it starts GcmRegistrationIntentService, and
        // the test then runs that service by hand with the started intent.
        Intent started = shadowOf(idService).getNextStartedService();
        assertEquals(GcmRegistrationIntentService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(GcmRegistrationIntentService.class, started).create().get().onHandleIntent(started);

        // The expected token is asked of InstanceID with the same sender and the GCM scope, and it
        // must match PushManager, the stored preference and the posted token.
        String token = InstanceID.getInstance(app).getToken("100000000001", "GCM");
        assertEquals(token, PushManager.getRegistrationId());
        assertEquals(token, PreferenceHelper.getPushToken(app));
        assertEquals(token, registeredToken());
    }

    @Test
    public void deletedMessagesAndSendErrorsAreReportedThroughPushManager() {
        FcmMessagingService fcm = Robolectric.buildService(FcmMessagingService.class).create().get();
        GcmMessagingService gcm = Robolectric.buildService(GcmMessagingService.class).create().get();
        // Clearing the log first means the counts include only the four calls below, so each
        // message appears twice, once per service.
        ShadowLog.clear();
        fcm.onDeletedMessages();
        gcm.onDeletedMessages();
        fcm.onSendError("m-1", new Exception("offline"));
        gcm.onSendError("m-2", "offline");
        List<String> reported = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ElbeLor")) {
            reported.add(item.msg);
        }
        assertEquals(2, Collections.frequency(reported, "[PushManager] Push messages were deleted on the server before they could be delivered."));
        assertEquals(2, Collections.frequency(reported, "[PushManager] An upstream push message could not be sent."));
    }
}

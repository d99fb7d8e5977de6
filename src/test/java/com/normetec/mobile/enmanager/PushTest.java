/*
 * Drives push handling through Robolectric by calling the messaging and instance-ID services
 * directly with hand-built messages. One test follows a notification from posting, through its tap
 * intent into the splash screen with saved auto-login, to the web view loading the pushed URL,
 * then checks that a second splash closes at once. The others check that a message without a
 * notification part posts nothing, and that a token refresh registers the device with the saved
 * consent and login id.
 */
package com.normetec.mobile.enmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.normetec.mobile.enmanager.activity.EnManagerSplashActivity;
import com.normetec.mobile.enmanager.activity.EnManagerWebviewActivity;
import com.normetec.mobile.enmanager.common.EnManagerSharedData;
import com.normetec.mobile.enmanager.fcm.service.EnManagerFirebaseInstanceIDService;
import com.normetec.mobile.enmanager.fcm.service.EnManagerFirebaseMessagingService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.concurrent.Callable;

/** J11 push message, J12 push token refresh. Each test plays Firebase's part. */
public class PushTest extends EnManagerTestBase {

    private static final String URL = "https://m.webapp.example/notice.do?no=7";

    private final Context app = RuntimeEnvironment.getApplication();

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Every received message carries the same url and serviceType data; only the notification part
     * varies, and null makes the message data-only.
     */
    private void receive(RemoteMessage.Notification notification) {
        HashMap<String, String> data = new HashMap<>();
        data.put("url", URL);
        data.put("serviceType", "NOTICE");
        Robolectric.setupService(EnManagerFirebaseMessagingService.class).onMessageReceived(new RemoteMessage("sender", data, notification));
    }

    @Test
    public void pushMessageNotifiesAndItsTapOpensTheUrl() throws Exception {
        receive(new RemoteMessage.Notification("공지", "새 공지가 있습니다."));
        Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("공지", shadowOf(notification).getContentTitle().toString());
        assertEquals("새 공지가 있습니다.", shadowOf(notification).getContentText().toString());
        assertEquals(R.drawable.mmanger_main_icon, notification.getSmallIcon().getResId());
        // The saved intent is what a tap would launch: it must target the splash screen with the
        // boolean extra set to true.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(EnManagerSplashActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra("key_push_is_foreground", false));

        // Saved auto-login lets the splash log in and go on to the web view; the push-first-agree
        // flag is stored as well before launch.
        saveAutoLogin("pass1234!");
        EnManagerSharedData.setPushFirstAgree(app, true);
        // The tap intent is reused as the splash's launch intent, so its extras reach the splash
        // as they would from a real tap.
        EnManagerSplashActivity splash = Robolectric.buildActivity(EnManagerSplashActivity.class, tap).setup().get();
        Intent next = waitForStart(splash);
        EnManagerWebviewActivity web = Robolectric.buildActivity(EnManagerWebviewActivity.class, next).setup().get();
        // The pushed url travels from the notification data through the splash into the web view,
        // which loads it.
        assertEquals(URL, shadowOf((WebView) web.findViewById(R.id.enmanager_webview)).getLastLoadedUrl());

        // with the app already running, the splash closes at once
        splash = Robolectric.buildActivity(EnManagerSplashActivity.class, tap).setup().get();
        assertTrue(splash.isFinishing());
        // Nothing is started by the second splash.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void dataOnlyMessagePostsNothing() {
        receive(null);
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }

    @Test
    public void tokenRefreshRegistersDeviceWithSavedConsentAndLogin() throws Exception {
        EnManagerSharedData.setPushAgree(app, "true");
        EnManagerSharedData.setLoginId(app, "manager02");
        // Called directly as Firebase would after a new token; registration then happens in the
        // background, hence the wait.
        Robolectric.setupService(EnManagerFirebaseInstanceIDService.class).onTokenRefresh();
        final String token = FirebaseInstanceId.getInstance().getToken();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The test's backend server keys registered devices by their token.
                return server.devices.containsKey(token);
            }
        });
        JsonObject device = server.devices.get(token);
        assertTrue(device.get("allowAd").getAsBoolean());
        assertEquals("manager02", device.get("userId").getAsString());
        // Saving the token locally may land after the server sees the device, so it is awaited on
        // its own.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return token.equals(EnManagerSharedData.getFcmRegisterKey(app));
            }
        });
    }
}

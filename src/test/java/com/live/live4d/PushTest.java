/*
 * Checks push handling. A received data message must become an auto-cancelling notification that
 * opens MainActivity, and new push tokens must reach both the server and the stored token
 * preference. The token tests read the server's record for this device through AppRun.server's
 * jlive and noti paths, keyed by AppState.machineUid. This lets the result be checked from the
 * server's side rather than the app's. Two cases clear AppState.mainActivity and prefs so the
 * services must run with no screen and no loaded settings.
 */
package com.live.live4d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void messagePostsNotificationOpeningMain() {
        Bundle data = new Bundle();
        data.putString("title", "Draw today");
        data.putString("message", "Results at 6.30pm");
        // setupService creates and attaches the service, so onMessageReceived runs as for a
        // delivered message carrying title and message data.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));

        Context app = RuntimeEnvironment.getApplication();
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals("noti_chn_01", n.getChannelId());
        assertEquals("Draw today", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Results at 6.30pm", n.extras.getString(Notification.EXTRA_TEXT));
        // With auto-cancel set, the notification is removed once it is tapped.
        assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertEquals(MainActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void newTokensAreRegisteredAtServer() throws Exception {
        AppRun.start(true);
        String startToken = FirebaseMessaging.getInstance().getToken().getResult();
        // Waits until the token send made at start-up has finished and the stored token equals the
        // Firebase token.
        assertTrue(AppRun.runUntil(() -> !AppState.tokenSendPending
                && startToken.equals(AppState.prefs.getString("token", "0"))));
        assertEquals(startToken, serverToken());

        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onNewToken("tok-renewed");
        assertEquals("tok-renewed", serverToken());
        assertEquals("tok-renewed", AppState.prefs.getString("token", "0"));
        // The server keeps another token; an equal token sends nothing to change it.
        ask("noti?tok=elsewhere&");
        service.onNewToken("tok-renewed");
        assertEquals("elsewhere", serverToken());
        // With no screen running the service finds the settings itself.
        AppState.mainActivity = null;
        AppState.prefs = null;
        service.onNewToken("tok-later");
        assertEquals("tok-later", serverToken());
    }

    @Test
    public void huaweiTokenIsTaken() {
        AppRun.start(true);
        // Clearing prefs makes the service run without the app's loaded settings.
        AppState.prefs = null;
        Robolectric.setupService(HWPushService.class).onNewToken("hw-token");
        assertEquals("hw-token", AppState.pushToken);
    }

    /** The push token the server keeps for this device. */
    private static String serverToken() throws Exception {
        // The reply's info object holds the token the server keeps for this muid.
        return new JSONObject(ask("jlive?")).getJSONObject("info").getString("tok");
    }

    private static String ask(String path) throws Exception {
        // The path ends with ? or &, so muid follows as the next query parameter. The \\A
        // delimiter makes next() return the whole body.
        return new Scanner(new URL(AppRun.server.url() + path + "muid=" + AppState.machineUid)
                .openStream(), "UTF-8").useDelimiter("\\A").next();
    }
}

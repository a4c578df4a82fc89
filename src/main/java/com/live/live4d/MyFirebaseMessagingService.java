/*
 * Turns incoming push data messages into a tapped-to-open notification and keeps the app's push
 * token in step with the one the messaging service issues. When a message arrives, its "title" and
 * "message" data fields become a notification on a default-importance channel, and tapping it
 * brings MainActivity forward. When a new token arrives, it is compared with the token stored in
 * shared preferences, and registration through MainActivity is triggered only if it differs and no
 * send is already pending.
 */
package com.live.live4d;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Random;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // Only the data payload is read, so a message with just a notification block yields null
        // title and text here.
        String title = remoteMessage.getData().get("title");
        String message = remoteMessage.getData().get("message");

        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT means every notification reuses one
        // PendingIntent slot, and FLAG_ONE_SHOT lets it fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT
                        | PendingIntent.FLAG_IMMUTABLE);

        final String CHANNEL_ID = "noti_chn_01";
        NotificationChannel channel = new NotificationChannel(
                CHANNEL_ID,
                "notification channel 01",
                NotificationManager.IMPORTANCE_DEFAULT);

        NotificationManager manager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(channel);

        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(message)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setSmallIcon(R.drawable.simplewhite)
                .setChannelId("noti_chn_01")
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .build();

        // A fixed id of 0 makes each new message replace the previous notification instead of
        // stacking beside it.
        int notificationID = 0;
        manager.notify(notificationID, notification);
    }

    @Override
    public void onNewToken(String token){
        super.onNewToken(token);

        try {
            // Prefs may still be null when the service starts before any activity has set them up,
            // so they are loaded here first.
            if (AppState.prefs == null)
                AppState.prefs = PreferenceManager.getDefaultSharedPreferences(this);

            // The stored value defaults to "0", so a fresh install always counts as a changed
            // token; the new token is kept in AppState but not written back to prefs here.
            AppState.pushToken = AppState.prefs.getString("token", "0");
            if (AppState.pushToken == null || !AppState.pushToken.equals(token)) {
                AppState.pushToken = token;

                // Skipping this while tokenSendPending is set stops a second registration from
                // starting while one is still in flight.
                if (AppState.tokenSendPending == false)
                    MainActivity.registerPushToken();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static final Random random = new Random();
}

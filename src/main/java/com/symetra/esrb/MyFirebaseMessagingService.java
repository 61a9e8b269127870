/*
 * Turns incoming Firebase Cloud Messaging messages that carry a notification payload into system
 * notifications; data-only messages produce none. sendNotification builds a notification whose tap
 * reopens LandingActivity with the received message as an extra, and creates the default channel
 * first on Android 8 and later.
 */
package com.symetra.esrb;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Random;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Only messages with a notification payload go on to sendNotification; entries in getData
        // do not trigger a notification on their own.
        super.onMessageReceived(remoteMessage);
        System.out.println("MMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMMM");
        System.out.println(remoteMessage.getData().get("url"));
        System.out.println(remoteMessage.getData().get("topic"));
        System.out.println(remoteMessage);
        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d("ESRB", "Message Notification Body: " + remoteMessage.getNotification().getBody());
            sendNotification(remoteMessage);
        }
    }

    private void sendNotification(RemoteMessage remoteMessage) {
        // CLEAR_TOP with SINGLE_TOP reuses a LandingActivity already at the top of its task
        // instead of stacking another one. The whole RemoteMessage travels as a Parcelable extra.
        Intent intent = new Intent(this, LandingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("message", remoteMessage);
        // The fixed request code combined with FLAG_UPDATE_CURRENT means every notification shares
        // one PendingIntent, and each new message replaces its extras.
        int requestCode = 0;
        PendingIntent pendingIntent = PendingIntent.getActivity(this, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        System.out.println(remoteMessage.getData().get("url"));
        System.out.println(remoteMessage.getData().get("type"));
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, "fcm_default_channel")
                        .setSmallIcon(R.drawable.ic_stat_onesignal_default)
                        .setContentTitle(remoteMessage.getNotification().getTitle())
                        .setContentText(remoteMessage.getNotification().getBody())
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);


        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android 8 and later a notification needs an existing channel. Creating one that
            // already exists with the same values does nothing, so calling this for every message
            // is harmless.
            String channelId = "fcm_default_channel";

            NotificationChannel channel = new NotificationChannel(channelId,
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // The id is drawn at random from 0 to 9999, so a new notification usually appears
        // alongside earlier ones instead of replacing them.
        notificationManager.notify((new Random()).nextInt(10000), notificationBuilder.build());
    }
}

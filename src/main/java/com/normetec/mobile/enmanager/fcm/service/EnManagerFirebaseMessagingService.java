/*
 * Handles incoming FCM messages by logging them and reading a URL and a service type from the data
 * payload. Only a message with a notification part is shown: showNotification posts a system
 * notification that opens the splash activity, carrying the URL, the type and a foreground flag as
 * extras. Data-only messages are logged but produce no notification.
 */
package com.normetec.mobile.enmanager.fcm.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.normetec.mobile.enmanager.R;
import com.normetec.mobile.enmanager.activity.EnManagerSplashActivity;
import com.normetec.mobile.enmanager.common.EnManagerConstants;
import com.normetec.mobile.enmanager.utils.Log;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class EnManagerFirebaseMessagingService extends FirebaseMessagingService {

  private static final String TAG = EnManagerFirebaseMessagingService.class.getSimpleName();

  @Override
  public void onMessageReceived(RemoteMessage remoteMessage) {
    super.onMessageReceived(remoteMessage);

    Log.d(TAG, "From: " + remoteMessage.getFrom());
    Log.d(TAG, "Message data payload: " + remoteMessage.getData());
    if (remoteMessage.getNotification() != null) {
      Log.d(TAG, "Message title: " + remoteMessage.getNotification().getTitle());
      Log.d(TAG, "Message body: " + remoteMessage.getNotification().getBody());
    }

    // Either value is null when its key is missing from the data map, and is then passed on as a
    // null extra.
    String url = remoteMessage.getData().get(EnManagerConstants.PUSH_RECIEVE_URL);

    String serviceType = remoteMessage.getData().get(EnManagerConstants.PUSH_RECIEVE_TYPE);

    if (remoteMessage.getNotification() != null) {
      showNotification(remoteMessage.getNotification().getTitle(),
          remoteMessage.getNotification().getBody(),
          url,
          serviceType);
    }
  }

  private void showNotification(String title, String body, String url, String serviceType) {
    Intent intent = new Intent(this, EnManagerSplashActivity.class);
    // CLEAR_TOP with SINGLE_TOP reuses a splash activity already at the top of the task instead of
    // stacking a new one.
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    intent.putExtra(EnManagerConstants.PUSH_RECIEVE_URL, url);
    intent.putExtra(EnManagerConstants.PUSH_RECIEVE_TYPE, serviceType);
    intent.putExtra(EnManagerConstants.KEY_PUSH_IS_FOREGROUND, true);
    // Request code 0 with FLAG_UPDATE_CURRENT makes all these notifications share one
    // PendingIntent, whose extras are replaced by those of the newest message.
    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
        PendingIntent.FLAG_UPDATE_CURRENT);

    Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
        .setSmallIcon(R.drawable.mmanger_main_icon)
        .setContentTitle(title)
        .setContentText(body)
        .setAutoCancel(true)
        .setSound(defaultSoundUri)
        .setContentIntent(pendingIntent);

    NotificationManager notificationManager =
        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

    // The fixed id 0 makes each new notification replace the previous one instead of adding
    // another.
    notificationManager.notify(0, notificationBuilder.build());
  }
}

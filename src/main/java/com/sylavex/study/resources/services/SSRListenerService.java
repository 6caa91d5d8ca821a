/*
 * Turns each incoming Firebase data message into a system notification. onMessageReceived reads
 * the title and content entries and passes them to showNotification. That method builds a
 * notification which opens ViewNotificationsActivity with the same title and content as extras. On
 * Android O and later a channel is created before posting, and the builder refers to it by
 * channelId. A message missing title or content throws inside the try, and the error is only
 * printed, so no notification appears.
 */
package com.sylavex.study.resources.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.text.Html;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.sylavex.study.resources.R;
import com.sylavex.study.resources.activities.ViewNotificationsActivity;

import java.util.Calendar;
import java.util.Map;

public class SSRListenerService extends FirebaseMessagingService {

    /**
     * This id must match the channel created on O and later, because the builder names its channel
     * only by this string.
     */
    public String channelId = "channel_01";  // The id of the channel.
    public String channelName = "General";
    public NotificationChannel channel;
    public Resources resources;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();

        // Must be set before showNotification, which uses it to decode the large icon.
        resources = this.getResources();

        try {
            showNotification(data.get("title").toString(), data.get("content").toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showNotification(String title, String content) {
        Intent viewNotificationIntent = new Intent(this, ViewNotificationsActivity.class);

        viewNotificationIntent.putExtra("title", title);
        viewNotificationIntent.putExtra("content", content);

        // The cast keeps only the low 32 bits of the millisecond time, so the value may be
        // negative. Used as both request code and notification id, it gives each notification its
        // own PendingIntent and extras instead of FLAG_UPDATE_CURRENT overwriting an earlier
        // one's. Two messages in the same millisecond would share one.
        int id = (int) Calendar.getInstance().getTimeInMillis();
        PendingIntent contentIntent = PendingIntent.getActivity(this, id, viewNotificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // The field is only assigned on O and later; the createNotificationChannel call below
            // checks the same condition, so it never receives a null channel.
            channel = new NotificationChannel(channelId, channelName, importance);
        }

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, channelId);
        mBuilder.setSmallIcon(R.drawable.ic_app_notification_curved_edges);
        mBuilder.setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher));
        // Title and content are rendered as HTML, so markup in the message is formatted, not shown
        // literally.
        mBuilder.setContentTitle(Html.fromHtml(title));
        mBuilder.setContentText(Html.fromHtml(content));
        mBuilder.setAutoCancel(true);
        mBuilder.setContentIntent(contentIntent);
        // The light blinks on for 500 ms and off for 3000 ms.
        mBuilder.setLights(92057, 500, 3000);
        mBuilder.setVibrate(new long[0]);
        mBuilder.setSound(soundUri);
        mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(Html.fromHtml(content));
        mBuilder.setStyle(bigTextStyle);

        NotificationManager mNotificationManager = (NotificationManager) SSRListenerService.this.getSystemService(Context.NOTIFICATION_SERVICE);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // Re-creating a channel that already has this id does not duplicate it, so calling
            // this for every message is harmless.
            mNotificationManager.createNotificationChannel(channel);
        }

        mNotificationManager.notify(id, mBuilder.build());
    }
}

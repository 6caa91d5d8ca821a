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

import b.i.e.h_2;
import b.i.e.i_2;

import c.g.d.s.p;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.sylavex.study.resources.R;
import com.sylavex.study.resources.activities.ViewNotificationsActivity;

import java.util.Calendar;
import java.util.Map;

public class SSRListenerService extends FirebaseMessagingService {

    public String channelId = "channel_01";  // The id of the channel.
    public String channelName = "General";
    public NotificationChannel channel;
    public Resources resources;

    @Override
    public void e(p remoteMessage) {
        String from = remoteMessage.b_4.getString("from");

        String body = "Notification Message Body: " + remoteMessage.g();

        Map<String, String> data = remoteMessage.g();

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

        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, viewNotificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            channel = new NotificationChannel(channelId, channelName, importance);
        }

        i_2 mBuilder = new i_2(this, channelId);
        mBuilder.u.icon = R.drawable.ic_app_notification_curved_edges;
        mBuilder.f(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher));
        mBuilder.e(Html.fromHtml(title));
        mBuilder.d(Html.fromHtml(content));
        mBuilder.c(true);
        mBuilder.f = contentIntent;
        mBuilder.g(92057, 500, 3000);
        mBuilder.u.vibrate = new long[0];
        mBuilder.h(soundUri);
        mBuilder.i = 2;

        h_2 bigTextStyle = new h_2();
        bigTextStyle.b(Html.fromHtml(content));
        mBuilder.i(bigTextStyle);

        NotificationManager mNotificationManager = (NotificationManager) SSRListenerService.this.getSystemService(Context.NOTIFICATION_SERVICE);
        int id = (int) Calendar.getInstance().getTimeInMillis();

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            mNotificationManager.createNotificationChannel(channel);
        }

        mNotificationManager.notify(id, mBuilder.a());
    }
}

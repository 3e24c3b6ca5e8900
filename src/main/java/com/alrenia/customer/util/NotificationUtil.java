/*
 * Posts a status-bar notification that always uses id 1, so each call replaces the previous one.
 * On Android 8 and later it first registers the "message" channel, with ticker as the channel's
 * visible name. Tapping the notification launches intent through a PendingIntent.
 */
package com.alrenia.customer.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * A status-bar notification that opens intent when tapped.
 */
public class NotificationUtil {
    /**
     * Registering an existing channel id again only updates its name, so calling this on every
     * post is harmless.
     */
    private static final String CHANNEL = "message";

    public static void setNotification(Context context, Intent intent, String title, String ticker, String content) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, ticker, NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        // With request code 0 every call reuses the same PendingIntent, and FLAG_UPDATE_CURRENT
        // puts the newest intent's extras into it.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Android 12 and later require a mutability flag, and FLAG_IMMUTABLE is available from
            // API 23.
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        // Uses the app's own launcher icon as the small icon.
        builder.setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(title)
                .setTicker(ticker)
                .setContentText(content)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, 0, intent, flags));
        manager.notify(1, builder.build());
    }
}

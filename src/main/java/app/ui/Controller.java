/*
 * Posts a system notification for a Play services error code, using the error text and resolution
 * intent that the inherited availability methods supply. On Android 8 and later a notification can
 * only be posted to an existing channel, so the channel is registered before the notification is
 * built.
 */
package app.ui;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

/**
 * GoogleApiAvailability with the error notification
 */
public class Controller extends GoogleApiAvailability
{
    /**
     * Posts a notification naming the error; tapping it opens the resolution, when the code has
     * one.
     */
    public void showErrorNotification(final Context context, final int errorCode) {
        final NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Registering a channel id that already exists adds no second channel, so each call may
        // register it again.
        manager.createNotificationChannel(new NotificationChannel("com.google.android.gms.availability", "Google Play services", NotificationManager.IMPORTANCE_DEFAULT));
        // The builder's channel id must match the id registered just above, or the notification is
        // not shown on Android 8 and later.
        final Notification notification = new Notification.Builder(context, "com.google.android.gms.availability")
                .setSmallIcon(AvailabilityConstants.resourceId)
                .setContentTitle("Google Play services")
                .setContentText(this.getErrorString(errorCode))
                .setContentIntent(this.getErrorResolutionPendingIntent(context, errorCode, 0))
                .setAutoCancel(true)
                .build();
        // The id is fixed at 10436, so a later error replaces the notification already shown
        // instead of adding another.
        manager.notify(10436, notification);
    }
}

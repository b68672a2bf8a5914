/*
 * Posts and removes the ongoing notification shown while the light is on; tapping it starts
 * FlashlightIntentService with the turn-off action. notify builds the notification from string
 * resources and hands it to a private overload, and cancel removes it with the same tag and id, so
 * the two must keep that pair in step. FlashlightAppWidget.updateAppWidget calls notify when
 * drawing the on state and cancel when drawing the off state.
 */
package com.quavavel.lightcontrol;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

public class FlashlightNotification
{
    /**
     * Paired with id 0 in both notify and cancel; changing it in only one place leaves a
     * notification that cannot be removed.
     */
    private static final String NOTIFICATION_TAG = "Flashlight";

    public static void notify(Context context)
    {
        final Resources res = context.getResources();

        // Ticker and body text come from the same resource.
        final String ticker = res.getString(R.string.flashlight_notification_placeholder_text_template);
        final String title = res.getString(R.string.flashlight_notification_title_template);
        final String text = res.getString(R.string.flashlight_notification_placeholder_text_template);

        // Request code 0 differs from the widget's 1, so this is a separate PendingIntent even
        // though the action is the same.
        Intent underlyingIntent = new Intent(context, FlashlightIntentService.class);
        underlyingIntent.setAction(FlashlightIntentService.ACTION_TURN_OFF);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)

                .setDefaults(Notification.DEFAULT_ALL)
                .setSmallIcon(R.drawable.ic_stat_flashlight)
                .setContentTitle(title)
                .setContentText(text)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setTicker(ticker)
                .setContentIntent(PendingIntent
                        .getService(context, 0, underlyingIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT))
                .setOngoing(true)
                .setAutoCancel(true);



        // Clears the DEFAULT_ALL set above, so repeated posts on each widget redraw make no sound,
        // vibration or default light.
        builder.setDefaults(0);

        notify(context, builder.build());
    }

    @TargetApi(Build.VERSION_CODES.ECLAIR)
    private static void notify(final Context context, final Notification notification)
    {
        final NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The tag-and-id form exists from API level 5; older systems fall back to the tag's
        // hashCode as a plain id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR)
        {
            nm.notify(NOTIFICATION_TAG, 0, notification);
        }
        else
        {
            nm.notify(NOTIFICATION_TAG.hashCode(), notification);
        }
    }

    @TargetApi(Build.VERSION_CODES.ECLAIR)
    public static void cancel(final Context context)
    {
        final NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Must mirror the branches in notify, or cancel would look for a different key than the
        // one posted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR)
        {
            nm.cancel(NOTIFICATION_TAG, 0);
        }
        else
        {
            nm.cancel(NOTIFICATION_TAG.hashCode());
        }
    }
}

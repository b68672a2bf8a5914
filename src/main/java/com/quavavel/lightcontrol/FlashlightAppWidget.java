/*
 * Draws each home-screen widget as an on or off button from the shared static flag lightOn, and
 * wires the button to start FlashlightIntentService with the opposite action.
 * FlashlightIntentService writes the flag and then calls updateAppWidget for each widget id, while
 * onUpdate does the same when the system asks for a refresh. Drawing the on state also posts the
 * ongoing notification, and drawing the off state cancels it, so the notification follows the
 * widget.
 */
package com.quavavel.lightcontrol;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.RemoteViews;

/**
 * Implementation of App Widget functionality.
 */
public class FlashlightAppWidget extends AppWidgetProvider
{
    /**
     * Lives only in process memory, so after the process is recreated it reads false and widgets
     * draw as off until the service sets it again.
     */
    public static boolean lightOn = false;
    //---
    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
        int appWidgetId)
    {
        // Construct the RemoteViews object
        RemoteViews views = new RemoteViews(context.getPackageName(),
                R.layout.app_widget_flashlight);

        if(lightOn)
        {
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.flashlighton);
            views.setImageViewBitmap(R.id.button_switch_widget, bitmap);

            // Tapping the lit button sends the opposite action, turning the light off.
            Intent underlyingIntent = new Intent(context, FlashlightIntentService.class);
            underlyingIntent.setAction(FlashlightIntentService.ACTION_TURN_OFF);

            // Runs on every redraw while on, including onUpdate; posting again with the same tag
            // and id replaces the notification rather than adding another.
            FlashlightNotification.notify(context);

            // Request code 1 is shared with the off branch, but the two stay distinct
            // PendingIntents because intent matching compares the action.
            PendingIntent pendingIntent = PendingIntent.getService
                    (context, 1,
                            underlyingIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);

            views.setOnClickPendingIntent(R.id.button_switch_widget, pendingIntent);
        }
        else
        {
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.flashlightoff);
            views.setImageViewBitmap(R.id.button_switch_widget, bitmap);

            Intent underlyingIntent = new Intent(context, FlashlightIntentService.class);
            underlyingIntent.setAction(FlashlightIntentService.ACTION_TURN_ON);

            // Cancelling when nothing is posted does nothing, so this is harmless on the first
            // draw.
            FlashlightNotification.cancel(context);

            PendingIntent pendingIntent = PendingIntent.getService
                    (context,
                            1,
                            underlyingIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);

            views.setOnClickPendingIntent(R.id.button_switch_widget, pendingIntent);
        }

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }
    //---
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds)
        {
            // Redraws from the static flag only; the camera state is not consulted.
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
    }
}

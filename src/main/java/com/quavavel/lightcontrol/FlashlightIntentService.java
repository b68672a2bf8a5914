/*
 * Carries out turn-on and turn-off requests from the widget and the notification on the
 * IntentService worker thread, one intent at a time. Each intent first runs fillFields, which
 * checks for a flash feature, caches the current widget ids and opens the shared MyCamera in torch
 * mode if it is closed. alter then starts the preview or closes the camera, stores the result in
 * FlashlightAppWidget.lightOn and redraws every cached widget. Failures post a fixed notification
 * asking the user to close background apps, or, for exceptions inside alter, show a toast with the
 * exception message.
 */
package com.quavavel.lightcontrol;

import android.app.IntentService;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

public class FlashlightIntentService extends IntentService
{
    /**
     * These strings must match the actions set by the widget and the notification intents.
     */
    public static final String ACTION_TURN_OFF = "TURN_OFF";
    public static final String ACTION_TURN_ON = "TURN_ON";
    /**
     * Refreshed on every intent, so widgets added since the last request are redrawn too.
     */
    private static int[] ids;
    private static boolean canWork = false;
    public FlashlightIntentService()
    {
        super("FlashlightIntentService");
    }
    //---
    private void fillFields()
    {
        // Re-queried on every intent; when false, both fillFields and alter post the failure
        // notification.
        canWork = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);

        ids = AppWidgetManager.getInstance(this).
                getAppWidgetIds(
                        new ComponentName(this,
                                FlashlightAppWidget.class));

        if(canWork)
        {

            // The camera stays open between intents while the light is on, because only a turn-off
            // closes it; an off request also passes here, so a closed camera is opened just before
            // alter closes it.
            if(!MyCamera.getInstance().isOpen())
            {
                try
                {
                    // openCamera catches its own failure and leaves the camera closed;
                    // setFlashModeTorch then meets a null parameter and throws, which lands in the
                    // catch below.
                    MyCamera.getInstance().openCamera();
                    MyCamera.getInstance().setFlashModeTorch();
                }

                catch (Exception ex)
                {
                    notifyUser();
                }


            }
        }
        else
        {
            notifyUser();
        }

    }
    //---
    @Override
    protected void onHandleIntent(Intent intent)
    {
        fillFields();

        // Any other action fails both tests, so only fillFields runs.
        if(intent.getAction().equals(FlashlightIntentService.ACTION_TURN_OFF))
        {
            alter(false);
        }
        else
        if(intent.getAction().equals(FlashlightIntentService.ACTION_TURN_ON))
        {
            alter(true);
        }
    }
    //---
    private void alter(boolean on)
    {
        if(canWork)
        {
            if(on)
            {
                try
                {
                    // fillFields already sets torch on a freshly opened camera, so this only
                    // matters for a camera that was left open.
                    if(!MyCamera.getInstance().isFlashModeTorch())
                    {
                        MyCamera.getInstance().setFlashModeTorch();
                    }

                    // With torch mode set, running the preview is what lights the flash.
                    MyCamera.getInstance().getCamera().startPreview();

                    // Set only after startPreview returns without throwing; on an exception the
                    // flag and widgets keep their previous state.
                    FlashlightAppWidget.lightOn = true;

                    notifyWidgets();

                }
                catch(Exception ex)
                {
                    Toast.makeText(this, ex.getMessage(),
                            Toast.LENGTH_SHORT).show();
                }
            }
            else
            {
                try
                {
                    // closeCamera stops the preview and releases the camera, which turns the light
                    // off; no flash-mode change is needed first.
                    MyCamera.getInstance().closeCamera();

                    FlashlightAppWidget.lightOn = false;

                    notifyWidgets();
                }
                catch(Exception ex)
                {
                    Toast.makeText(this, ex.getMessage(),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
        else
        {
            // When canWork is false, fillFields has already posted this; posting again under the
            // same id replaces it.
            notifyUser();
        }
    }
    //---
    private void notifyWidgets()
    {
        // Empty when no widget is placed, in which case only the flag changes.
        if(ids != null && ids.length > 0)
        {
            for(int id : ids)
            {
                FlashlightAppWidget.updateAppWidget(this,
                        AppWidgetManager.getInstance(this), id);
            }
        }
    }
    //---
    private void notifyUser()
    {
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_stat_flashlight)
                        .setContentTitle("Cannot access flashlight")
                        .setContentText("Check and close background applications.");

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // The fixed id 1234 without a tag keeps this separate from FlashlightNotification's tagged
        // notification, so neither replaces the other.
        mNotificationManager.notify(1234 , mBuilder.build());
    }
}

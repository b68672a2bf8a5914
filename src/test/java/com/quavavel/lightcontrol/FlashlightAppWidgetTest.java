/*
 * Runs the flashlight widget through Robolectric's widget host and checks the camera, the widget
 * icons and the notifications afterwards. placeWidget returns an id whose view the provider's own
 * update code drew. tap clicks that widget's switch and returns the service intent the click
 * started. handle passes that intent straight to FlashlightIntentService on the test thread. The
 * camera and the light flag are static and outlive a test, so setUp clears them first; it also
 * declares a camera flash, which only the no-flash test takes away.
 */
package com.quavavel.lightcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

/** The widget, the service its taps start and the notifications, as the widget host joins them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FlashlightAppWidgetTest
{
    private Application app;
    private ShadowAppWidgetManager widgets;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp()
    {
        // Both are static state that outlives a test; without this reset, a camera left open or a
        // light left on by an earlier test would change what a new widget shows.
        MyCamera.getInstance().closeCamera();
        FlashlightAppWidget.lightOn = false;
        app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        notifications = shadowOf((NotificationManager) app.getSystemService(NotificationManager.class));
    }

    private int placeWidget()
    {
        // createWidget inflates the layout and calls the provider's onUpdate, so the icon checked
        // afterwards is the one the provider chose.
        return widgets.createWidget(FlashlightAppWidget.class, R.layout.app_widget_flashlight);
    }

    private boolean shows(int widgetId, int drawable)
    {
        // The root of the widget view is taken to be the icon itself, and its bitmap is compared
        // pixel for pixel with the decoded drawable; the native graphics mode on the class makes
        // that comparison meaningful.
        ImageView icon = (ImageView) widgets.getViewFor(widgetId);
        return ((BitmapDrawable) icon.getDrawable()).getBitmap()
                .sameAs(BitmapFactory.decodeResource(app.getResources(), drawable));
    }

    private Intent tap(int widgetId)
    {
        widgets.getViewFor(widgetId).findViewById(R.id.button_switch_widget).performClick();
        // getNextStartedService takes the oldest recorded start off the list, so each tap's intent
        // is returned once; it is null if the click started nothing.
        return shadowOf(app).getNextStartedService();
    }

    private void handle(Intent intent)
    {
        // Calling onHandleIntent directly runs the work on the test thread, so its effects can be
        // asserted right after this returns.
        Robolectric.buildIntentService(FlashlightIntentService.class, intent).create().get()
                .onHandleIntent(intent);
    }

    private Notification lightOnNotification()
    {
        // The light-on notification is looked up by tag and id; null means it was cancelled or
        // never posted.
        return notifications.getNotification("Flashlight", 0);
    }

    @Test
    public void placedWidgetIsDarkAndItsTapTurnsTheLightOn()
    {
        int widget = placeWidget();
        assertTrue(shows(widget, R.drawable.flashlightoff));
        Intent intent = tap(widget);
        assertEquals(FlashlightIntentService.ACTION_TURN_ON, intent.getAction());
        assertEquals(FlashlightIntentService.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void turnOnLightsTheTorchWidgetsAndNotification()
    {
        int first = placeWidget();
        int second = placeWidget();
        handle(tap(first));

        Camera camera = MyCamera.getInstance().getCamera();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        assertTrue(shadowOf(camera).isPreviewing());
        assertTrue(shows(first, R.drawable.flashlighton));
        assertTrue(shows(second, R.drawable.flashlighton));
        // A tap on the other widget now asks to turn off, so the service redrew every placed
        // widget, not only the tapped one.
        assertEquals(FlashlightIntentService.ACTION_TURN_OFF, tap(second).getAction());
        // No toast means the service took its normal path and reported no error.
        assertNull(ShadowToast.getLatestToast());

        Notification ongoing = lightOnNotification();
        assertTrue((ongoing.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(FlashlightIntentService.ACTION_TURN_OFF,
                shadowOf(ongoing.contentIntent).getSavedIntent().getAction());
    }

    @Test
    public void turnOffFromTheNotificationReleasesTheCameraAndDarkensWidgets()
    {
        int widget = placeWidget();
        handle(tap(widget));
        // Kept before turning off, since only the shadow of this camera can show afterwards that
        // it was released.
        Camera camera = MyCamera.getInstance().getCamera();

        // Runs the notification's own content intent, which is the path a user tapping the
        // notification takes.
        handle(shadowOf(lightOnNotification().contentIntent).getSavedIntent());
        assertFalse(MyCamera.getInstance().isOpen());
        assertTrue(shadowOf(camera).isReleased());
        assertTrue(shows(widget, R.drawable.flashlightoff));
        assertNull(lightOnNotification());
    }

    @Test
    public void withoutFlashTheServiceTellsTheUser()
    {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
        int widget = placeWidget();
        // Without a flash the service is expected to leave the camera closed and report through a
        // separate notification with id 1234, not the light-on one.
        handle(tap(widget));

        assertFalse(MyCamera.getInstance().isOpen());
        assertTrue(shows(widget, R.drawable.flashlightoff));
        assertEquals("Cannot access flashlight",
                notifications.getNotification(1234).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }
}

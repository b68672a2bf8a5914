/*
 * Drives MainActivity through its lifecycle with Robolectric's ActivityController and checks the
 * screen through views, tags and the shared camera singleton. start sets the flash feature and the
 * camera permission before setup, because the activity reads both while it is created. It also
 * keeps the controller so tests can pause, stop, restart or destroy the activity. The colour,
 * blink and hide threads run in real time and post to the main looper, so tests that watch them
 * poll with waitFor. The After method stops those threads so they cannot touch a later test.
 */
package com.quavavel.lightcontrol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;

import com.google.android.gms.ads.AdView;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    /**
     * The texts the activity shows on a colour button that is in the cycle and on one that is not.
     */
    private static final String CHECKED = "\u2713";
    private static final String CROSSED = "\u2717";

    private Application app;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void resetSingletons()
    {
        MyCamera.getInstance().closeCamera();
        FlashlightAppWidget.lightOn = false;
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopThreads() throws InterruptedException
    {
        if (activity != null) {
            // Zero on the speed and blink sliders stops the colour cycle and the blinking, as the
            // tests below show for each slider.
            seekBar(R.id.seekBarSpeed).setProgress(0);
            seekBar(R.id.seekBarFlashlight).setProgress(0);
            // Lets a toggle posted just before the interrupt run now, not in the next test.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            // The hide thread ends only at destroy; with its controls already gone it never hides
            // them and so never starts to spin.
            view(R.id.linearLayoutFeatures).setVisibility(View.GONE);
        }
        // Closed last, after every thread that might still toggle the torch has been stopped.
        MyCamera.getInstance().closeCamera();
    }

    private MainActivity start(boolean flash, boolean cameraAllowed)
    {
        // Set before setup because the activity checks the flash feature and the permission while
        // it is created and resumed.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, flash);
        if (cameraAllowed) {
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        return activity;
    }

    private <T extends View> T view(int id)
    {
        return activity.findViewById(id);
    }

    private Button button(int id)
    {
        return view(id);
    }

    private SeekBar seekBar(int id)
    {
        return view(id);
    }

    private void click(int id)
    {
        view(id).performClick();
    }

    private int background()
    {
        // The background is expected to be a plain ColorDrawable; any other drawable makes this
        // cast throw.
        return ((ColorDrawable) view(R.id.relativeLayoutBackground).getBackground()).getColor();
    }

    private Object icon()
    {
        // The icon is read from the tag, so these tests rely on the activity storing the drawable
        // id there each time it changes the icon.
        return view(R.id.buttonFlashlight).getTag();
    }

    private String flashMode()
    {
        // Throws if the camera is not open, so use it only after a test has opened the camera.
        return MyCamera.getInstance().getCamera().getParameters().getFlashMode();
    }

    /** The colour and blink threads sleep in real time and post to the main looper. */
    private boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException
    {
        // Idles the main looper on each round so that updates posted by the threads are applied
        // before the check. With 10 ms sleeps, a 3000 ms limit gives roughly 300 checks. On
        // timeout it returns false, so the assert fails instead of the test hanging.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    @Test
    public void startsBlackAndOpensTheCameraOnceAllowed()
    {
        // Started without the camera permission, so the camera stays closed until the request is
        // answered.
        start(true, false);
        assertEquals(Color.BLACK, background());
        assertEquals("ON", button(R.id.buttonOnOff).getText().toString());
        assertEquals(View.VISIBLE, view(R.id.linearLayoutFeatures).getVisibility());

        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.CAMERA}, asked.requestedPermissions);
        // Granted in the shadow as well as in the result array, so a fresh permission check by the
        // activity also succeeds.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});

        assertTrue(MyCamera.getInstance().isOpen());
        assertEquals(View.VISIBLE, view(R.id.buttonFlashlight).getVisibility());
        assertEquals(View.GONE, view(R.id.buttonFlashlightBlock).getVisibility());
        assertEquals(R.drawable.flashlight_2, icon());
    }

    @Test
    public void withoutFlashTheBlockedIconFollowsTheScreenMode()
    {
        start(false, true);
        assertFalse(MyCamera.getInstance().isOpen());
        assertEquals(View.GONE, view(R.id.buttonFlashlight).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.buttonFlashlightBlock).getVisibility());
        assertEquals(R.drawable.flashlight_2_block, icon());

        // Switching to the white screen swaps the blocked icon for its black variant, so the icon
        // follows the screen mode even without a flash.
        click(R.id.buttonOnOff);
        assertEquals(R.drawable.flashlight_2_block_black, icon());
    }

    @Test
    public void torchAlreadyOnShowsTheBlockedIcon()
    {
        // The torch is lit before the activity exists, as the widget would leave it; the activity
        // is then expected to show the blocked button.
        MyCamera.getInstance().openCamera();
        MyCamera.getInstance().setFlashModeTorch();
        start(true, true);
        assertEquals(View.GONE, view(R.id.buttonFlashlight).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.buttonFlashlightBlock).getVisibility());
    }

    @Test
    public void aCameraThatReportsNoFlashModeStillOffersTheTorch()
    {
        // Removes the flash-mode key from the camera's parameters before the activity starts; the
        // test expects the torch button to show anyway.
        Camera.open().getParameters().remove("flash-mode");
        start(true, true);
        assertEquals(View.VISIBLE, view(R.id.buttonFlashlight).getVisibility());
    }

    @Test
    public void onOffSwitchesBetweenBlackAndWhiteScreens()
    {
        start(true, true);
        // A value of 30 on the black screen's slider is expected to carry over to the white
        // screen's slider.
        seekBar(R.id.seekBarBrightness1).setProgress(30);

        click(R.id.buttonOnOff);
        assertEquals("OFF", button(R.id.buttonOnOff).getText().toString());
        assertEquals(Color.BLACK, button(R.id.buttonOnOff).getCurrentTextColor());
        assertEquals(Color.WHITE, background());
        assertEquals(R.drawable.flashlight_2_black, icon());
        assertEquals(View.GONE, view(R.id.buttonColors).getVisibility());
        assertEquals(View.GONE, view(R.id.seekBarSpeed).getVisibility());
        assertEquals(View.GONE, view(R.id.seekBarFlashlight).getVisibility());
        assertEquals(View.GONE, view(R.id.seekBarBrightness1).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.seekBarBrightness2).getVisibility());
        assertEquals(30, seekBar(R.id.seekBarBrightness2).getProgress());

        click(R.id.buttonOnOff);
        assertEquals("ON", button(R.id.buttonOnOff).getText().toString());
        assertEquals(Color.BLACK, background());
        assertEquals(R.drawable.flashlight_2, icon());
        assertEquals(View.VISIBLE, view(R.id.buttonColors).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.seekBarBrightness1).getVisibility());
    }

    @Test
    public void brightnessSliderSetsTheWindowBrightness() throws Exception
    {
        start(true, true);
        seekBar(R.id.seekBarBrightness1).setProgress(40);
        // Progress is read as a fraction of 100, so 40 gives a window brightness of 0.4.
        assertEquals(0.4f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        // Setting the brightness also switches the system brightness mode to manual.
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL,
                Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE));
    }

    @Test
    public void colourButtonsToggleColoursInTheCycle()
    {
        start(true, true);
        click(R.id.buttonColors);
        assertEquals(View.VISIBLE, view(R.id.linearLayoutColors).getVisibility());

        // Black and white start in the cycle, as the reset at zero speed shows in a later test.
        // Amethyst is added here and black then removed, leaving white and amethyst.
        click(R.id.colorAmethyst);
        assertEquals(CHECKED, button(R.id.colorAmethyst).getText().toString());
        click(R.id.colorBlack);
        assertEquals(CROSSED, button(R.id.colorBlack).getText().toString());

        click(R.id.buttonColors);
        assertEquals(View.GONE, view(R.id.linearLayoutColors).getVisibility());
    }

    @Test
    public void theLastColourIsNeverRemoved()
    {
        start(true, true);
        // Black is removed, leaving white alone; the click on white is then refused, so one colour
        // always stays in the cycle.
        click(R.id.colorBlack);
        click(R.id.colorWhite);
        assertEquals(CROSSED, button(R.id.colorBlack).getText().toString());
        assertEquals(CHECKED, button(R.id.colorWhite).getText().toString());
    }

    @Test
    public void speedSliderCyclesTheChosenColoursAndResetsAtZero() throws Exception
    {
        start(true, true);
        // These clicks leave amethyst as the only colour: amethyst is added, black is removed, and
        // white is removed because amethyst remains.
        click(R.id.colorAmethyst);
        click(R.id.colorBlack);
        click(R.id.colorWhite);

        // A non-zero speed starts the colour thread and hides the on/off button; with one colour
        // left, the background must settle on amethyst.
        seekBar(R.id.seekBarSpeed).setProgress(100);
        assertEquals(View.GONE, view(R.id.buttonOnOff).getVisibility());
        int amethyst = app.getResources().getColor(R.color.colorAmethyst);
        assertTrue(waitFor(() -> background() == amethyst, 3000));

        // Zero stops the cycling and restores the default cycle of black and white on the black
        // screen.
        seekBar(R.id.seekBarSpeed).setProgress(0);
        assertEquals(View.VISIBLE, view(R.id.buttonOnOff).getVisibility());
        assertEquals(Color.BLACK, background());
        assertEquals(CHECKED, button(R.id.colorBlack).getText().toString());
        assertEquals(CHECKED, button(R.id.colorWhite).getText().toString());
        assertEquals(CROSSED, button(R.id.colorAmethyst).getText().toString());
    }

    @Test
    public void flashlightButtonTurnsTheTorchOnAndOff()
    {
        start(true, true);
        click(R.id.buttonFlashlight);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode());
        // The torch needs the preview running as well as the torch flash mode.
        assertTrue(shadowOf(MyCamera.getInstance().getCamera()).isPreviewing());
        assertEquals(R.drawable.flashlight_3, icon());
        // The blink slider is offered only while the torch is lit.
        assertEquals(View.VISIBLE, view(R.id.seekBarFlashlight).getVisibility());

        click(R.id.buttonFlashlight);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode());
        assertEquals(R.drawable.flashlight_2, icon());
        assertEquals(View.GONE, view(R.id.seekBarFlashlight).getVisibility());
    }

    @Test
    public void torchOnTheWhiteScreenOffersNoBlinking()
    {
        start(true, true);
        click(R.id.buttonOnOff);
        click(R.id.buttonFlashlight);
        // On the white screen the lit torch uses the black icon and the blink slider stays hidden;
        // going back to the black screen brings both back.
        assertEquals(R.drawable.flashlight_3_black, icon());
        assertEquals(View.GONE, view(R.id.seekBarFlashlight).getVisibility());

        click(R.id.buttonOnOff);
        assertEquals(R.drawable.flashlight_3, icon());
        assertEquals(View.VISIBLE, view(R.id.seekBarFlashlight).getVisibility());
    }

    @Test
    public void blinkSliderTogglesTheTorchAndLeavesItLitAtZero() throws Exception
    {
        start(true, true);
        click(R.id.buttonFlashlight);
        seekBar(R.id.seekBarFlashlight).setProgress(100);
        // Full blink speed must turn the torch off at some point; the wait allows for the thread's
        // real-time sleeps.
        assertTrue(waitFor(() -> Camera.Parameters.FLASH_MODE_OFF.equals(flashMode()), 3000));

        seekBar(R.id.seekBarFlashlight).setProgress(0);
        // Zero stops the blinking and leaves the torch lit, whatever state the last toggle left it
        // in.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode());
    }

    @Test
    public void flashlightButtonTurnsTheTorchOffWhileBlinking() throws Exception
    {
        start(true, true);
        click(R.id.buttonFlashlight);
        seekBar(R.id.seekBarFlashlight).setProgress(50);

        // A tap while the blink thread runs must still end with the torch off and the unlit icon.
        click(R.id.buttonFlashlight);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode());
        assertEquals(R.drawable.flashlight_2, icon());
    }

    @Test
    public void controlsHideWhenIdleAndComeBackOnATap() throws Exception
    {
        start(true, true);
        // The hide thread hides the controls after some idle time, and this 9-second limit must be
        // longer than that time.
        assertTrue(waitFor(() -> view(R.id.linearLayoutFeatures).getVisibility() == View.GONE, 9000));

        // A tap on the background shows the controls again at once, without idling the looper.
        click(R.id.relativeLayoutBackground);
        assertEquals(View.VISIBLE, view(R.id.linearLayoutFeatures).getVisibility());
    }

    @Test
    public void leavingTheScreenTurnsTheTorchOffAndReleasesTheCamera()
    {
        start(true, true);
        click(R.id.buttonFlashlight);
        seekBar(R.id.seekBarFlashlight).setProgress(50);
        // Held before leaving, since only the shadow of this camera can report the release
        // afterwards.
        Camera camera = MyCamera.getInstance().getCamera();

        controller.pause().stop();
        // Stopping the activity resets the blink slider to zero, turns the torch off and releases
        // the camera.
        assertEquals(0, seekBar(R.id.seekBarFlashlight).getProgress());
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        assertFalse(MyCamera.getInstance().isOpen());
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void leavingTheScreenReleasesAnUnusedCameraButNotTheWidgetsTorch()
    {
        start(true, true);
        Camera camera = MyCamera.getInstance().getCamera();
        controller.pause().stop();
        assertTrue(shadowOf(camera).isReleased());
        // Coming back to the screen opens the camera again.
        controller.restart().resume();
        assertTrue(MyCamera.getInstance().isOpen());

        Intent turnOn = new Intent(app, FlashlightIntentService.class)
                .setAction(FlashlightIntentService.ACTION_TURN_ON);
        // The service lights the torch as a widget tap would, and the stop that follows must leave
        // it on.
        Robolectric.buildIntentService(FlashlightIntentService.class, turnOn).create().get()
                .onHandleIntent(turnOn);
        controller.pause().stop();
        assertTrue(MyCamera.getInstance().isFlashModeTorch());
    }

    @Test
    public void leavingForGoodEndsTheHideAndColourThreads() throws Exception
    {
        start(true, true);
        seekBar(R.id.seekBarSpeed).setProgress(50);
        // Reads private fields by name, so renaming them in MainActivity makes this test fail at
        // run time.
        Thread hide = ReflectionHelpers.getField(activity, "timeToHideThread");
        Thread colours = ReflectionHelpers.getField(activity, "myThread");

        controller.pause().stop().destroy();
        // Joins with a time limit so that a thread that does not end fails the asserts below
        // instead of hanging the run.
        hide.join(2000);
        colours.join(2000);
        assertFalse(hide.isAlive());
        assertFalse(colours.isAlive());
    }

    @Test
    public void adBannerLoadsAndFollowsTheActivity()
    {
        start(true, true);
        AdView ad = view(R.id.ad_view);
        // The ad stub records the request, pause and destroy calls, so these asserts check that
        // the activity loads an ad and passes its own lifecycle on to the banner.
        assertNotNull(ad.getRequest());
        assertFalse(ad.isPaused());

        controller.pause();
        assertTrue(ad.isPaused());
        controller.resume();
        assertFalse(ad.isPaused());
        controller.pause().stop().destroy();
        assertTrue(ad.isDestroyed());
    }
}

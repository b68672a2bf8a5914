/*
 * Runs a full-screen light: a background that is black, white, or cycled through a user-chosen
 * list of color resources, plus the camera flash used as a steady or blinking torch and screen
 * brightness set through the window. onCreate finds the views and wires the listeners in a fixed
 * order. onStart gets camera permission, and then forOnStart opens the camera and picks the
 * flashlight icon. onStop and onDestroy stop the workers and release the camera. Three worker
 * threads share fields with the UI thread: one hides the control panel after a delay, one steps
 * through the colors, and one toggles the flash. Each sleeps off the UI thread and posts its
 * effect back with runOnUiThread, while the flashlight button's tag records which icon is shown so
 * that mode switches can pick the matching variant.
 */
package com.quavavel.lightcontrol;

import android.Manifest;
import android.content.ContentResolver;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.List;

/**
 * The worker threads read seek bar progress and the hide flags directly from their own threads and
 * make every view change through runOnUiThread; canWork is static, so its value is shared by every
 * instance of this activity.
 */
public class MainActivity extends AppCompatActivity {

    /** List of colors that user want to screen display */
    private List<Integer> mColorsList;

    /** Do user have a flashlight; true if user have flashlight */
    private static boolean canWork = false;

    /** Users system time of waiting between colors changing */
    private int wait;

    /** Users system time of waiting between opening and closing using flashlight */
    private int flashlightWait;

    /** number of actually displaying color (index of mColorsList) */
    private int actualColor;

    /** Time after which the features get hidden; <br>
     * in milliseconds */
    private static final int TIME_TO_HIDE = 4000;

    /** Variable to hide/show features from screen - cleared by startFadeInAnimation() */
    private boolean hideFeatures = true;

    /** True while the features are hidden from screen */
    private boolean featuresHidden = false;

    /** Allow us to check if flashlight icon on the main window is on, syncs with isFlashlightTurnOn */
    private boolean isFlashlightOn = false;

    /** Allow us to check if flashlight is turn on or not, syncs with isFlashlightOn */
    private boolean isFlashlightTurnOn = false;

    /** Object of thread that modifies background color */
    private Thread myThread;

    /** Object of thread that modifies flashlight operation */
    private Thread flashLightThread;

    /** Object of thread that hides the features after TIME_TO_HIDE */
    private Thread timeToHideThread;

    /** Linear layout that contain colors of the background */
    private LinearLayout mLinearLayoutColors;

    /** Linear layout that contain all the features (temporary hidden) */
    private LinearLayout mLinearLayoutFeatures;

    /** Relative layout whose color is the displayed background color */
    private RelativeLayout mRelativeLayoutBackground;

    /** The button that shows or hides the background colors */
    private Button mButtonColors;

    /** The button that user wants to use to allow (or not) using flashlight */
    private ImageButton mButtonFlashlight;

    /** Shown instead of buttonFlashlight when the flashlight can't be used */
    private ImageButton mButtonFlashlightBlock;

    /** The button that switches between black and white background */
    private Button mButtonOnOff;

    /** Toggles black in the colors list */
    private Button mButtonColorBlack;

    /** Toggles white in the colors list */
    private Button mButtonColorWhite;

    /** Toggles amethyst in the colors list */
    private Button mButtonColorAmethyst;

    /** Toggles turquoise in the colors list */
    private Button mButtonColorTurquoise;

    /** Toggles esmerald in the colors list */
    private Button mButtonColorEsmerald;

    /** Toggles peter river in the colors list */
    private Button mButtonColorPeterRiver;

    /** Toggles sun flower in the colors list */
    private Button mButtonColorSunFlower;

    /** Toggles carrot in the colors list */
    private Button mButtonColorCarrot;

    /** Toggles alizarin in the colors list */
    private Button mButtonColorAlizarin;

    /** The ADS object of the layout */
    private AdView mAdView;

    /** Screen brightness control shown while the background is black */
    private SeekBar mSeekBarBrightness1;

    /** Screen brightness control shown while the background is white */
    private SeekBar mSeekBarBrightness2;

    /** Modifies background color change speed */
    private SeekBar mSeekBarSpeed;

    /** Modifies the speed of flashlight blinking */
    private SeekBar mSeekBarFlashlight;

    /** {@link ContentResolver} is used to change system brightness settings */
    private ContentResolver cResolver;

    /** The {@link Window} is used to modify brightness level of the screen */
    private Window window;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mRelativeLayoutBackground = findViewById(R.id.relativeLayoutBackground);

        // Order matters: initializeOthers must set canWork before setControlButonsClick reads it.
        // initializeColorsList must find mLinearLayoutColors before the ON/OFF listener can hide
        // it.
        initializeAds();
        initializeColorsList();
        initializeOthers();
        // The hide thread starts counting at once, so the panel fades about four seconds after
        // launch unless the user touches something.
        startHideThread();
        // These two calls only create the color and flash threads without starting them; the
        // slider listeners and onStop call isAlive on them, so both must exist before any progress
        // change or stop.
        newSeekBarSpeed();
        newSeekBarFlashlight();
        setControlButonsClick();
        setSeekBarsChange();
        setColorButtonsClick();

        // show features when user taps the background
        mRelativeLayoutBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Besides showing the panel, the tap clears hideFeatures, so the next tick of the
                // hide thread skips hiding once.
                startFadeInAnimation();
            }
        });
    }

    // ask for camera permission
    @Override
    protected void onStart() {
        super.onStart();

        // The list can hold at most the camera permission, the only one checked here.
        List<String> listPermissionsNeeded = new ArrayList<>();

        int permissionCameraCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);

        if (permissionCameraCheck == PackageManager.PERMISSION_DENIED) {
             listPermissionsNeeded.add(Manifest.permission.CAMERA);
        }
        String[] arrayPermissionsNeeded = listPermissionsNeeded.toArray(new String[0]);
        if (permissionCameraCheck == PackageManager.PERMISSION_DENIED) {
            // Request code 1 is the value onRequestPermissionsResult checks; when permission is
            // missing, forOnStart runs from that callback instead of from here.
            ActivityCompat.requestPermissions(this, arrayPermissionsNeeded, 1);
        } else {
            // Permission is already held, so the camera can be opened right away.
            forOnStart();
        }
    }

    /**
     * Opens the camera if possible and shows the matching flashlight icon.
     */
    public void forOnStart() {
        // The isOpen check keeps repeated onStart calls from opening the camera twice, and canWork
        // skips devices without a flash.
        if (canWork && !MyCamera.getInstance().isOpen())
            MyCamera.getInstance().openCamera();

        // The usable icon is shown only when the camera opened and the torch is not already on;
        // otherwise the block icon replaces it.
        if (canWork && MyCamera.getInstance().isOpen() && !MyCamera.getInstance().isFlashModeTorch()) {
            mButtonFlashlight.setVisibility(View.VISIBLE);
            mButtonFlashlightBlock.setVisibility(View.GONE);

            // The text "ON" goes with the black background (see the ON/OFF listener), so the plain
            // drawables are used there and the _black variants go with the white background.
            if (mButtonOnOff.getText().equals("ON")) {
                mButtonFlashlight.setImageResource(R.drawable.flashlight_2);
                mButtonFlashlight.setTag(R.drawable.flashlight_2);
            }
            else {
                mButtonFlashlight.setImageResource(R.drawable.flashlight_2_black);
                mButtonFlashlight.setTag(R.drawable.flashlight_2_black);
            }
        }
        else {
            mButtonFlashlight.setVisibility(View.GONE);
            mButtonFlashlightBlock.setVisibility(View.VISIBLE);

            if (mButtonOnOff.getText().equals("ON")) {
                mButtonFlashlightBlock.setImageResource(R.drawable.flashlight_2_block);
                // The block icon's name is stored on mButtonFlashlight's tag, not on the block
                // button, because setFlashlightIconColor reads only that tag to recolor either
                // button.
                mButtonFlashlight.setTag(R.drawable.flashlight_2_block);
            }
            else {
                mButtonFlashlightBlock.setImageResource(R.drawable.flashlight_2_block_black);
                mButtonFlashlight.setTag(R.drawable.flashlight_2_block_black);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            // The ad view is forwarded the activity's resume and pause so it can restart or halt
            // its own work.
            mAdView.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mAdView != null) {
            mAdView.pause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // stop flashLightThread and turn off flashlight
        if (flashLightThread.isAlive()) {
            flashLightThread.interrupt();
            mSeekBarFlashlight.setProgress(0);
        }
        // isFlashlightOn tracks the user's torch toggle; turnOffTheFlash(true) also hides the
        // slider, restores the off icon and clears that flag.
        if (isFlashlightOn){
            turnOffTheFlash(true);
        }
        // release the camera for other uses, unless the widget keeps the torch on; onStart opens
        // it again
        if (canWork && MyCamera.getInstance().isOpen() && !MyCamera.getInstance().isFlashModeTorch()) {
            MyCamera.getInstance().closeCamera();
        }
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        // onDestroy can run without onCreate having finished only if setup failed, hence the null
        // check on the ad view.
        if (mAdView != null) {
            mAdView.destroy();
        }
        // stop the hide and color threads, which would otherwise keep this activity alive
        timeToHideThread.interrupt();
        myThread.interrupt();
        super.onDestroy();
    }

    private void initializeAds() {
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        mAdView = findViewById(R.id.ad_view);
        // The emulator is registered as a test device for this request.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
        mAdView.loadAd(adRequest);
    }

    private void initializeColorsList() {
        actualColor = 0;    // set current displaying color to zero and create ColorsList with colors
        mColorsList = new ArrayList<>();
        // The list holds color resource IDs, not color values; switchColors resolves each one with
        // ContextCompat.getColor when painting.
        mColorsList.add(R.color.colorBlack);
        mColorsList.add(R.color.colorWhite);

        mLinearLayoutColors = findViewById(R.id.linearLayoutColors);
        // The palette stays hidden until the Colors button toggles it.
        mLinearLayoutColors.setVisibility(View.GONE);
    }

    private void initializeOthers() {
        // canWork guards every camera call in this class, so a device without a flash never
        // touches MyCamera through those paths.
        canWork = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        mLinearLayoutFeatures = findViewById(R.id.linearLayoutFeatures);
        mButtonFlashlightBlock = findViewById(R.id.buttonFlashlightBlock);
    }

    private void startHideThread() {
        Runnable timeToHideRunnable = new Runnable() {
            public void run() {
                // The loop ends only when onDestroy interrupts the thread, or when an interrupt
                // during sleep is re-raised below.
                while (!Thread.currentThread().isInterrupted()) {
                    // While the panel is hidden, the loop does no work and keeps rechecking
                    // featuresHidden until startFadeInAnimation clears it.
                    if (!featuresHidden) {    // start hiding
                        try {
                            // Each round waits TIME_TO_HIDE (4000 ms) and then decides on the UI
                            // thread whether to hide.
                            Thread.sleep(TIME_TO_HIDE);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A touch during the wait clears hideFeatures, so this round
                                    // only re-arms the flag. For example, a tap at 3 s skips the
                                    // hide at 4 s, and the panel fades at 8 s if nothing else is
                                    // touched. The visibility check also re-arms instead of fading
                                    // a panel that is already gone.
                                    if (hideFeatures && mLinearLayoutFeatures.getVisibility() != View.GONE) {
                                        startFadeOutAnimation();
                                    } else {
                                        hideFeatures = true;
                                    }
                                }
                            });
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            // keep the interrupt so the loop ends
                            Thread.currentThread().interrupt();
                        }
                    }
                }
            }
        };
        timeToHideThread = new Thread(timeToHideRunnable);
        timeToHideThread.start();
    }

    /**
     * This method creates the thread that switches background colors while seekBarSpeed is bigger than 0
     */
    private void newSeekBarSpeed() {
        Runnable myRunnable = new Runnable() {
            public void run() {
                // Stops only on interrupt; the speed listener interrupts it when the slider
                // returns to 0.
                while (!Thread.currentThread().isInterrupted()) {
                    // At progress 0 the loop does not sleep and keeps polling the slider until it
                    // moves.
                    if (mSeekBarSpeed.getProgress() != 0) {
                        // get time of waiting between users set colors/frames
                        wait = mSeekBarSpeed.getProgress() * -5 + 550;     // waiting time (in milliseconds)
                        try {
                            Thread.sleep(wait);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                   // switchColors checks the slider again, so a step queued just
                                   // as the slider reached 0 paints nothing.
                                   MainActivity.this.switchColors();
                                }
                            });
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            // keep the interrupt so the loop ends
                            Thread.currentThread().interrupt();
                        }
                    }
                }
            }
        };
        // The thread is only created here. A Java thread cannot be started twice, so the speed
        // listener calls this method again to get a fresh one each time cycling restarts.
        myThread = new Thread(myRunnable);
    }

    /**
     * This method creates the thread that blinks the flashlight while seekBarFlashlight is bigger than 0
     */
    private void newSeekBarFlashlight() {
        Runnable flashlightRunnable = new Runnable() {
            public void run() {
                while (!Thread.currentThread().isInterrupted()) {
                    if (mSeekBarFlashlight.getProgress() != 0) {
                        // get time of waiting between turning the flashlight on and off
                        flashlightWait = mSeekBarFlashlight.getProgress() * -5 + 550;     // waiting time (in milliseconds)
                        try {
                            Thread.sleep(flashlightWait);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // isFlashlightTurnOn flips on every tick, so the torch
                                    // alternates. Passing false leaves the slider and the button
                                    // icon unchanged while blinking.
                                    if (isFlashlightTurnOn)
                                        turnOffTheFlash(false);
                                    else
                                        turnOnTheFlash(false);
                                }
                            });
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            // keep the interrupt so the loop ends
                            Thread.currentThread().interrupt();
                        }
                    }
                }
            }
        };
        // Like the color thread, it is recreated by the flashlight listener each time blinking
        // starts.
        flashLightThread = new Thread(flashlightRunnable);
    }

    private void startFadeOutAnimation() {
        // Setting the flag first stops the hide thread from starting new rounds until the panel is
        // shown again.
        featuresHidden = true;
        Animation startFadeOutAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out_animation);
        mLinearLayoutFeatures.startAnimation(startFadeOutAnimation);
        // The panel leaves the layout as soon as the fade-out starts.
        mLinearLayoutFeatures.setVisibility(View.GONE);
    }

    private void startFadeInAnimation() {
        hideFeatures = false;       // turn off hiding features
        // Only a hidden panel is animated, so repeated taps on a visible panel just postpone the
        // next hide.
        if (featuresHidden) {       // if features are hidden
            Animation startFadeInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_animation);
            // Clearing first cancels any fade-out still attached to the panel before the fade-in
            // starts.
            mLinearLayoutFeatures.clearAnimation();
            mLinearLayoutFeatures.startAnimation(startFadeInAnimation);
            mLinearLayoutFeatures.setVisibility(View.VISIBLE);
            featuresHidden = false;
        }
    }

    private void setControlButonsClick() {
        mButtonOnOff = findViewById(R.id.buttonOnOff);
        mButtonColors = findViewById(R.id.buttonColors);
        mButtonFlashlight = findViewById(R.id.buttonFlashlight);
        mButtonFlashlight.setTag(R.drawable.flashlight_2);  // in tags I can track the current flashlight icon
        // set onClick for ON/OFF button
        mButtonOnOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startFadeInAnimation();
                // The branch depends on the button text being exactly "ON", which also means
                // R.string.ON must resolve to that text.
                if (mButtonOnOff.getText().equals("ON")) {  // change status - set it to OFF
                    mButtonOnOff.setText(R.string.OFF);
                    mButtonOnOff.setTextColor(Color.parseColor("black"));
                    mButtonColors.setVisibility(View.GONE);
                    mLinearLayoutColors.setVisibility(View.GONE);
                    // White mode hides the Colors button and palette and forces both the speed
                    // slider and the flashlight slider to 0.
                    mRelativeLayoutBackground.setBackgroundColor(Color.parseColor("white"));
                    setFlashlightIconColor(true);
                    mSeekBarFlashlight.setVisibility(View.GONE);
                    // Resetting to 0 fires the flashlight listener, which stops any blinking and
                    // leaves the torch steadily on if it was lit.
                    mSeekBarFlashlight.setProgress(0);
                    mSeekBarSpeed.setVisibility(View.GONE);
                    mSeekBarSpeed.setProgress(0);
                    // The brightness is copied into the slider that is about to be shown, and that
                    // setProgress fires its listener, so the window keeps the same level across
                    // the switch.
                    mSeekBarBrightness2.setProgress(mSeekBarBrightness1.getProgress());
                    mSeekBarBrightness1.setVisibility(View.GONE);
                    mSeekBarBrightness2.setVisibility(View.VISIBLE);
                } else {                                    // change status - set it to ON
                    mButtonOnOff.setText(R.string.ON);
                    mButtonOnOff.setTextColor(Color.parseColor("white"));
                    mButtonColors.setVisibility(View.VISIBLE);
                    mRelativeLayoutBackground.setBackgroundColor(Color.parseColor("black"));
                    setFlashlightIconColor(false);
                    // The flashlight slider comes back only if the user has the torch toggled on;
                    // otherwise it stays hidden until turnOnTheFlash shows it.
                    if (isFlashlightOn)
                        mSeekBarFlashlight.setVisibility(View.VISIBLE);
                    mSeekBarSpeed.setVisibility(View.VISIBLE);
                    mSeekBarBrightness1.setProgress(mSeekBarBrightness2.getProgress());
                    mSeekBarBrightness2.setVisibility(View.GONE);
                    mSeekBarBrightness1.setVisibility(View.VISIBLE);
                }
            }
        });
        // set onClick for change colours button
        mButtonColors.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startFadeInAnimation();
                if (mLinearLayoutColors.getVisibility() == View.GONE) {
                    mLinearLayoutColors.setVisibility(View.VISIBLE);
                } else {
                    mLinearLayoutColors.setVisibility(View.GONE);
                }
            }
        });
        // set flash button
        boolean deviceHasFlash = getApplication().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        if (!deviceHasFlash) {           // does device have a flashlight?
            mButtonFlashlight.setVisibility(View.GONE);
        } else {
            // Opening here as well as in forOnStart is harmless because of the isOpen check.
            if (canWork && !MyCamera.getInstance().isOpen())
                MyCamera.getInstance().openCamera();
            mButtonFlashlight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startFadeInAnimation();
                    // isFlashlightOn also gets cleared inside turnOffTheFlash(true); here it is
                    // the flag that decides which way the button toggles.
                    if (isFlashlightOn) {
                        turnOffTheFlash(true);
                        isFlashlightOn = false;
                    } else {    // if flashlight isn't on
                        turnOnTheFlash(true);
                        isFlashlightOn = true;
                    }
                }
            });
        }
    }

    private void setSeekBarsChange() {
        // The sliders are looked up here, after the ON/OFF listener that refers to them was
        // registered; this works because clicks can only arrive after onCreate returns.
        mSeekBarBrightness1 = findViewById(R.id.seekBarBrightness1);
        mSeekBarBrightness2 = findViewById(R.id.seekBarBrightness2);
        mSeekBarSpeed = findViewById(R.id.seekBarSpeed);
        mSeekBarFlashlight = findViewById(R.id.seekBarFlashlight);

        this.window = getWindow();
        cResolver   = getContentResolver();

        mSeekBarBrightness1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
                startFadeInAnimation();
                try{
                    // If writing the system setting throws (for example without permission to
                    // write settings), the window brightness below is skipped too, since both
                    // share one try block.
                    Settings.System.putInt(cResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                    WindowManager.LayoutParams layoutParams = window.getAttributes();
                    // Progress maps to the window's 0..1 brightness: 50 becomes 0.5f and 0 becomes
                    // 0.0f. The value affects only this window.
                    layoutParams.screenBrightness = mSeekBarBrightness1.getProgress()/100f;

                    window.setAttributes(layoutParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        mSeekBarBrightness2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
                // This is the same handling as the first brightness slider, used while the
                // background is white.
                startFadeInAnimation();
                try{
                    Settings.System.putInt(cResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                    WindowManager.LayoutParams layoutParams = window.getAttributes();
                    layoutParams.screenBrightness = mSeekBarBrightness2.getProgress()/100f;
                    window.setAttributes(layoutParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        mSeekBarSpeed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                startFadeInAnimation();
                // While colors cycle, the ON/OFF button is hidden, so the mode cannot be switched
                // mid-cycle.
                if (mSeekBarSpeed.getProgress() != 0) {
                    mButtonOnOff.setVisibility(View.GONE);
                    // A fresh thread is created only when none is running, so moving the slider
                    // between non-zero values only changes the wait computed in the loop.
                    if (!myThread.isAlive()) { // if not color changer (background color change speed) is running

                        newSeekBarSpeed();
                        myThread.start();
                    }
                }
                else {
                    mButtonOnOff.setVisibility(View.VISIBLE);
                    // Returning to 0 stops cycling, resets the palette to black and white with
                    // matching check marks and crosses on the buttons, and paints the background
                    // black. actualColor is left as is, and switchColors wraps it on the next run.
                    if (myThread.isAlive()) {
                        myThread.interrupt();
                        mColorsList = new ArrayList<>();
                        mColorsList.add(R.color.colorBlack);
                        mColorsList.add(R.color.colorWhite);
                        mButtonColorBlack.setText("\u2713");
                        mButtonColorWhite.setText("\u2713");
                        mButtonColorAmethyst.setText("\u2717");
                        mButtonColorTurquoise.setText("\u2717");
                        mButtonColorEsmerald.setText("\u2717");
                        mButtonColorPeterRiver.setText("\u2717");
                        mButtonColorSunFlower.setText("\u2717");
                        mButtonColorCarrot.setText("\u2717");
                        mButtonColorAlizarin.setText("\u2717");
                        mRelativeLayoutBackground.setBackgroundColor(Color.parseColor("black"));
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        mSeekBarFlashlight.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                startFadeInAnimation();
                if (mSeekBarFlashlight.getProgress() != 0) {
                    // This is the same start-once rule as the speed slider, with a new thread each
                    // time blinking resumes.
                    if (!flashLightThread.isAlive()) {
                        newSeekBarFlashlight();
                        flashLightThread.start();
                    }
                }
                else {
                    if (flashLightThread.isAlive()) {
                        flashLightThread.interrupt();
                        // After blinking stops, the torch is left steadily on rather than in
                        // whatever state the last tick left it.
                        turnOnTheFlash(false);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    private void setColorButtonsClick() {
        mButtonColorBlack = findViewById(R.id.colorBlack);
        mButtonColorWhite = findViewById(R.id.colorWhite);
        mButtonColorAmethyst = findViewById(R.id.colorAmethyst);
        mButtonColorTurquoise = findViewById(R.id.colorTurquoise);
        mButtonColorEsmerald = findViewById(R.id.colorEsmerald);
        mButtonColorPeterRiver = findViewById(R.id.colorPeterRiver);
        mButtonColorSunFlower = findViewById(R.id.colorSunFlower);
        mButtonColorCarrot = findViewById(R.id.colorCarrot);
        mButtonColorAlizarin = findViewById(R.id.colorAlizarin);

        mButtonColorBlack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startFadeInAnimation();
                // Each button's text is its selection state: a check mark means its color is in
                // mColorsList, a cross means it is not.
                if (mButtonColorBlack.getText().equals("\u2713")) {
                    // Removal is refused when only one color is left, so the list is never empty;
                    // switchColors divides by its size. For example, with the list holding only
                    // black, tapping black does nothing.
                    if (mColorsList.size() > 1) {
                        mButtonColorBlack.setText("\u2717");
                        // Wrapping the ID in an Integer selects List.remove(Object), which removes
                        // the value; a plain int would be taken as an index.
                        mColorsList.remove(new Integer(R.color.colorBlack));
                    }
                }
                else {
                    mButtonColorBlack.setText("\u2713");
                    // New colors are appended, so the cycle follows the order in which colors were
                    // selected.
                    mColorsList.add(R.color.colorBlack);
                }
            }
        });

        mButtonColorWhite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startFadeInAnimation();
                if (mButtonColorWhite.getText().equals("\u2713")) {
                    if (mColorsList.size() > 1) {
                        mButtonColorWhite.setText("\u2717");
                        // Each remaining color button repeats the same toggle pattern, keeping its
                        // mark and the list in step.
                        mColorsList.remove(new Integer(R.color.colorWhite));
                    }
                }
                else {
                    mButtonColorWhite.setText("\u2713");
                    mColorsList.add(R.color.colorWhite);
                }
            }
        });

        mButtonColorAmethyst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startFadeInAnimation();
                if (mButtonColorAmethyst.getText().equals("\u2713")) {
                    if (mColorsList.size() > 1) {
                        mButtonColorAmethyst.setText("\u2717");
                        // As with black and white, the last remaining color cannot be removed.
                        mColorsList.remove(new Integer(R.color.colorAmethyst));
                    }
                }
                else {
                    mButtonColorAmethyst.setText("\u2713");
                    mColorsList.add(R.color.colorAmethyst);
                }
            }
        });

        mButtonColorTurquoise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startFadeInAnimation();
                if (mButtonColorTurquoise.getText().equals("\u2713")) {
                    if (mColorsList.size() > 1) {
                        mButtonColorTurquoise.setText("\u2717");
                        mColorsList.remove(new Integer(R.color.colorTurquoise));
                    }
                }
                else {
                    mButtonColorTurquoise.setText("\u2713");
                    mColorsList.add(R.color.colorTurquoise);
                }
            }
        });

        mButtonColorEsmerald.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startFadeInAnimation();
                if (mButtonColorEsmerald.getText().equals("\u2713")) {
                    if (mColorsList.size() > 1) {
                        mButtonColorEsmerald.setText("\u2717");
                        mColorsList.remove(new Integer(R.color.colorEsmerald));
                    }
                }
                else {
                    mButtonColorEsmerald.setText("\u2713");
                    mColorsList.add(R.color.colorEsmerald);
                }
            }
        });

        mButtonColorPeterRiver.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startFadeInAnimation();
                if (mButtonColorPeterRiver.getText().equals("\u2713")) {
                    if (mColorsList.size() > 1) {
                        mButtonColorPeterRiver.setText("\u2717");
                        mColorsList.remove(new Integer(R.color.colorPeterRiver));
                    }
                }
                else {
                    mButtonColorPeterRiver.setText("\u2713");
                    mColorsList.add(R.color.colorPeterRiver);
                }
            }
        });

        mButtonColorSunFlower.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startFadeInAnimation();
                if (mButtonColorSunFlower.getText().equals("\u2713")) {
                    if (mColorsList.size() > 1) {
                        mButtonColorSunFlower.setText("\u2717");
                        mColorsList.remove(new Integer(R.color.colorSunFlower));
                    }
                }
                else {
                    mButtonColorSunFlower.setText("\u2713");
                    mColorsList.add(R.color.colorSunFlower);
                }
            }
        });

        mButtonColorCarrot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startFadeInAnimation();
                if (mButtonColorCarrot.getText().equals("\u2713")) {
                    if (mColorsList.size() > 1) {
                        mButtonColorCarrot.setText("\u2717");
                        mColorsList.remove(new Integer(R.color.colorCarrot));
                    }
                }
                else {
                    mButtonColorCarrot.setText("\u2713");
                    mColorsList.add(R.color.colorCarrot);
                }
            }
        });

        mButtonColorAlizarin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startFadeInAnimation();
                if (mButtonColorAlizarin.getText().equals("\u2713")) {
                    if (mColorsList.size() > 1) {
                        mButtonColorAlizarin.setText("\u2717");
                        mColorsList.remove(new Integer(R.color.colorAlizarin));
                    }
                }
                else {
                    mButtonColorAlizarin.setText("\u2713");
                    mColorsList.add(R.color.colorAlizarin);
                }
            }
        });
    }

    /** Set background next color (return if colorSpeed is equal 0) */
    private void switchColors () {
        if (mSeekBarSpeed.getProgress() != 0) {
            // The list may have shrunk since the last step. For example, index 3 with only 2
            // colors left restarts at 0.
            if (actualColor >= mColorsList.size()) {
                actualColor = 0;
            }
            mRelativeLayoutBackground.setBackgroundColor(ContextCompat.getColor(getBaseContext(), mColorsList.get(actualColor)));
            // The index advances modulo the size: with black, white and carrot selected, index 2
            // paints carrot and the next step returns to 0.
            actualColor = (actualColor + 1) % mColorsList.size();
        }
    }

    private void turnOffTheFlash(boolean hideSeekbar){
        if (canWork && MyCamera.getInstance().isOpen()) {
            // true means the user pressed the torch button; false is a blink tick, which must not
            // touch the slider or the icon.
            if (hideSeekbar) {
                // This fires the flashlight slider listener, which stops blinking if the thread is
                // still alive.
                mSeekBarFlashlight.setProgress(0);
                mSeekBarFlashlight.setVisibility(View.GONE);
                if (mButtonOnOff.getText().equals("ON")) {
                    mButtonFlashlight.setImageResource(R.drawable.flashlight_2);
                    mButtonFlashlight.setTag(R.drawable.flashlight_2);
                } else {
                    mButtonFlashlight.setImageResource(R.drawable.flashlight_2_black);
                    mButtonFlashlight.setTag(R.drawable.flashlight_2_black);
                }
                // This keeps the user toggle flag in step even when the torch is turned off from
                // onStop.
                isFlashlightOn = false;
            }
            // After the slider reset above, whose listener lights the torch again while the blink
            // thread is still alive.
            MyCamera.getInstance().setFlashModeOff();
            isFlashlightTurnOn = false;
        }
    }

    private void turnOnTheFlash(boolean hideSeekbar) {
        if (canWork && MyCamera.getInstance().isOpen()) {
            // The torch is set before the preview starts on the user path; blink ticks only switch
            // the mode.
            MyCamera.getInstance().setFlashModeTorch();
            if (hideSeekbar) {
                // The preview is started only on a user toggle, not on every blink tick.
                MyCamera.getInstance().getCamera().startPreview();
                if (mButtonOnOff.getText().equals("ON")) {
                    // The blink slider is offered only on the black background; in white mode it
                    // stays hidden.
                    mSeekBarFlashlight.setVisibility(View.VISIBLE);
                    mButtonFlashlight.setImageResource(R.drawable.flashlight_3);
                    mButtonFlashlight.setTag(R.drawable.flashlight_3);
                } else {
                    mButtonFlashlight.setImageResource(R.drawable.flashlight_3_black);
                    mButtonFlashlight.setTag(R.drawable.flashlight_3_black);
                }
            }
            // isFlashlightTurnOn reflects the actual flash state, which the blink thread reads to
            // decide the next switch.
            isFlashlightTurnOn = true;
        }
    }

    private void setFlashlightIconColor(boolean toBlack) {
        // The tag is set in setControlButonsClick before any call here, so it always holds one of
        // the six drawable IDs used below.
        Integer tag = (Integer) mButtonFlashlight.getTag();
        // Each group swaps to the variant that matches the new background. For example,
        // flashlight_3 with toBlack becomes flashlight_3_black. The checks read the saved tag, not
        // the updated one, so only one group runs.
        if (tag.equals(R.drawable.flashlight_2) || tag.equals(R.drawable.flashlight_2_black)) {
            if (toBlack) {
                mButtonFlashlight.setImageResource(R.drawable.flashlight_2_black);
                mButtonFlashlight.setTag(R.drawable.flashlight_2_black);
            } else {
                mButtonFlashlight.setImageResource(R.drawable.flashlight_2);
                mButtonFlashlight.setTag(R.drawable.flashlight_2);
            }
        }
        // The block icon is recolored on mButtonFlashlightBlock, but its state is still kept in
        // mButtonFlashlight's tag.
        if (tag.equals(R.drawable.flashlight_2_block) || tag.equals(R.drawable.flashlight_2_block_black)) {
            if (toBlack) {
                mButtonFlashlightBlock.setImageResource(R.drawable.flashlight_2_block_black);
                mButtonFlashlight.setTag(R.drawable.flashlight_2_block_black);
            } else {
                mButtonFlashlightBlock.setImageResource(R.drawable.flashlight_2_block);
                mButtonFlashlight.setTag(R.drawable.flashlight_2_block);
            }
        }
        if (tag.equals(R.drawable.flashlight_3) || tag.equals(R.drawable.flashlight_3_black)) {
            if (toBlack) {
                mButtonFlashlight.setImageResource(R.drawable.flashlight_3_black);
                mButtonFlashlight.setTag(R.drawable.flashlight_3_black);
            } else {
                mButtonFlashlight.setImageResource(R.drawable.flashlight_3);
                mButtonFlashlight.setTag(R.drawable.flashlight_3);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only request code 1, sent from onStart, is handled here.
        if (requestCode == 1) {
            // Exactly one result is expected because only the camera permission is ever requested.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                forOnStart();
            } else {
                // Without camera permission, the activity finishes and System.exit ends the whole
                // process.
                this.finish(); // if permission isn't received don't let app run
                System.exit(0);
            }
        }
    }
}

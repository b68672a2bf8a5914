/*
 * Wraps one shared legacy android.hardware.Camera instance that the service keeps between intents
 * to switch torch mode. openCamera sets the camera and its cached Parameters together, and
 * closeCamera clears them together, so isOpen shows whether the flash-mode methods may be used;
 * they need an open camera.
 */
package com.quavavel.lightcontrol;

import android.hardware.Camera;
import android.hardware.Camera.Parameters;

public class MyCamera
{
    private static final MyCamera myCamera = new MyCamera();
    private Camera camera = null;
    private Parameters parameter = null;
    //---
    private MyCamera() {}
    //---
    public static MyCamera getInstance(){
        return myCamera;
    }
    //---
    public void openCamera()
    {
        if (!isOpen()) {
            try {
                // Throws a RuntimeException when the camera is busy or unavailable, which the
                // catch below handles.
                camera = Camera.open();
                parameter = camera.getParameters();
            } catch (RuntimeException e) {
                // The failure is only printed; the camera stays null, so callers see it through
                // isOpen.
                System.out.println("Error: Failed to Open: " + e.getMessage());
            }
        }
    }
    //---
    public void closeCamera()
    {
        if (isOpen()) {
            // Stopping the preview before release is what turns the torch off.
            camera.stopPreview();
            camera.release();
            camera = null;
            parameter = null;
        }
    }
    //---
    public Camera getCamera(){
        return this.camera;
    }
    //---
    public boolean isOpen(){
        return camera != null;
    }
    //---
    public boolean isFlashModeTorch(){
        // Requires an open camera, because parameter is null otherwise. A camera without a flash
        // unit reports no flash mode, which is not torch.
        return Parameters.FLASH_MODE_TORCH.equals(parameter.getFlashMode());
    }
    //---
    public void setFlashModeOff()
    {
        // The parameters are a cached copy and take effect only when written back with
        // setParameters.
        parameter.setFlashMode(Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameter);
    }
    //---
    public void setFlashModeTorch()
    {
        parameter.setFlashMode(Parameters.FLASH_MODE_TORCH);
        camera.setParameters(parameter);
    }
}

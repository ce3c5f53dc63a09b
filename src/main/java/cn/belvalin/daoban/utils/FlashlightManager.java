/*
 * Turns the camera flash on as a torch and off again through the legacy Camera API, using one
 * camera opened in the constructor.
 */
package cn.belvalin.daoban.utils;

import android.content.Context;
import android.hardware.Camera;

public class FlashlightManager {

    private Camera camera;

    public FlashlightManager(Context context) {
        try {
            // If opening fails, camera stays null and every later call does nothing.
            this.camera = Camera.open();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The argument is the current state: true switches the light off, and false switches it on.
     */
    public void toggleFlash(boolean isFlashlightOn) {
        if (isFlashlightOn) {
            // 关闭手电筒
            turnOffFlash();
        } else {
            // 打开手电筒
            turnOnFlash();
        }
    }

    private void turnOnFlash() {
        if (camera != null) {
            try {
                // The light is shown by starting the camera preview with the flash mode set to
                // torch.
                Camera.Parameters parameters = camera.getParameters();
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(parameters);
                camera.startPreview();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void turnOffFlash() {
        if (camera != null) {
            try {
                // Switching off only stops the preview; the flash mode stays torch and the camera
                // stays open.
                camera.stopPreview();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

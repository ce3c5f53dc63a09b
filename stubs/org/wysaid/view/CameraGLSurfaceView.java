// Stand-in for gpuimage-plus's camera preview view (not the real library). The camera is a device:
// the "preview" is a solid frame drawn by this plain view, and a shot is a Bitmap of the recording
// size (the view's size when none was set) filled with that frame, handed over on the main thread.
// Flash mode and camera facing keep their state.
package org.wysaid.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import org.wysaid.camera.CameraInstance;

public class CameraGLSurfaceView extends View {
    public static final int PREVIEW_COLOR = Color.rgb(40, 60, 80);

    public interface TakePictureCallback {
        void takePictureOK(Bitmap bmp);
    }

    protected int mRecordWidth;
    protected int mRecordHeight;
    protected boolean mIsCameraBackForward = true;
    protected boolean mFitFullView;
    protected String mFlashLightMode = "off";

    public CameraGLSurfaceView(Context context) {
        super(context);
    }

    public CameraGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CameraInstance cameraInstance() {
        return CameraInstance.getInstance();
    }

    public void presetCameraForward(boolean isBackForward) {
        mIsCameraBackForward = isBackForward;
        cameraInstance().setFront(!isBackForward);
    }

    public void presetRecordingSize(int width, int height) {
        mRecordWidth = width;
        mRecordHeight = height;
        // the sensor is landscape: its preview size is the recording size turned
        cameraInstance().setPreferPreviewSize(height, width);
    }

    public void setFitFullView(boolean fit) {
        mFitFullView = fit;
    }

    /**
     * Always returns true, unlike the library, which returns false when the device has no flash or
     * rejects the mode.
     */
    public boolean setFlashLightMode(String mode) {
        mFlashLightMode = mode;
        return true;
    }

    public String getFlashLightMode() {
        return mFlashLightMode;
    }

    public void switchCamera() {
        presetCameraForward(!mIsCameraBackForward);
    }

    public boolean isCameraBackForward() {
        return mIsCameraBackForward;
    }

    public void resumePreview() {
        cameraInstance().startPreview();
        invalidate();
    }

    /**
     * Reports success at once with a null Camera and ignores the point, unlike the library, which
     * focuses the camera there.
     */
    public void focusAtPoint(float x, float y, final Camera.AutoFocusCallback callback) {
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onAutoFocus(true, null);
                }
            }
        });
    }

    public void takePicture(final TakePictureCallback callback, Camera.ShutterCallback shutterCallback,
                            String config, float intensity, boolean isFrontMirror) {
        if (shutterCallback != null) {
            shutterCallback.onShutter();
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                int w = mRecordWidth > 0 ? mRecordWidth : getWidth();
                int h = mRecordHeight > 0 ? mRecordHeight : getHeight();
                Bitmap bmp = null;
                if (w > 0 && h > 0) {
                    bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                    bmp.eraseColor(PREVIEW_COLOR);
                }
                callback.takePictureOK(bmp);
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(PREVIEW_COLOR);
    }
}

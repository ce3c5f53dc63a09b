// Stand-in for gpuimage-plus's camera holder (not the real library): the camera is a device, so
// this keeps only the state the app reads and sets (preferred preview size, focus mode, facing).
package org.wysaid.camera;

public class CameraInstance {
    private static CameraInstance instance;

    public int mPreferPreviewWidth = 640;
    public int mPreferPreviewHeight = 640;
    private String focusMode;
    private boolean front;
    private boolean started;

    public static synchronized CameraInstance getInstance() {
        if (instance == null) {
            instance = new CameraInstance();
        }
        return instance;
    }

    public void setPreferPreviewSize(int w, int h) {
        mPreferPreviewWidth = w;
        mPreferPreviewHeight = h;
    }

    public void setFocusMode(String focusMode) {
        this.focusMode = focusMode;
    }

    public String getFocusMode() {
        return focusMode;
    }

    public void setFront(boolean front) {
        this.front = front;
    }

    public boolean isCameraFront() {
        return front;
    }

    /**
     * Only sets a flag, unlike the library, where this starts the camera preview.
     */
    public void startPreview() {
        started = true;
    }

    public boolean isPreviewing() {
        return started;
    }

    public void stopCamera() {
        started = false;
    }
}

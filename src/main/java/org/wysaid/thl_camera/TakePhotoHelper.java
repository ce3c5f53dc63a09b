/*
 * Drives photo capture on a CameraRecordGLSurfaceView: a builder supplies the view, shutter button
 * and starting flags, and the helper wires the button to takePhoto. Toggle methods flip flash,
 * camera, shutter sound and full-window state and report each new value through TakeCallBack.
 * onResume restarts preview, records the view size and installs tap-to-focus. A capture is cropped
 * to the preferred preview ratio, then to the view's ratio, then, outside full mode, trimmed by
 * the top and bottom margins, recycling intermediate bitmaps.
 */
package org.wysaid.thl_camera;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import org.wysaid.camera.CameraInstance;
import org.wysaid.nativePort.CGENativeLibrary;
import org.wysaid.view.CameraGLSurfaceView;
import org.wysaid.view.CameraRecordGLSurfaceView;

public class TakePhotoHelper {
    private View btTakePhoto;
    private CameraRecordGLSurfaceView cameraView;
    private boolean flash;
    private boolean voice;
    private boolean isFull;
    /**
     * Filled in onResume with the view's width and height swapped; see the crop in takePhoto.
     */
    private int windowHeight;
    private int windowWidth;
    /**
     * Read by presetCameraForward only in setWindowSize, so setDefaultFront must be called before
     * that to take effect.
     */
    private boolean isFistCamera = true;
    private AppCompatActivity activity;
    TakeCallBack callBack;
    private int screenWidth;
    private int screenHeight;
    /**
     * Screen-pixel strips cut from the top and bottom of the photo when not in full mode.
     */
    private int topMargin;
    private int heightMargin;
    private String cameraFilter;
    ShutterSound shutterSound;


    /**
     * btTakePhoto must be set on the builder because a listener is attached to it here. A tap
     * disables the button until takePhoto's result path re-enables it, which blocks repeat taps
     * during a capture.
     */
    public TakePhotoHelper(AppCompatActivity activity, PhotoBuilder builder){

        this.activity = activity;
        btTakePhoto = builder.btTakePhoto;
        cameraView = builder.cameraView;
        flash = builder.flash;
        isFull = builder.isFull;
        voice = builder.voice;
        btTakePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 设置按钮不能控制
                btTakePhoto.setEnabled(false);
                takePhoto();
            }
        });
    }


    public void setWindowSize(int w, int h){
        screenWidth = w;
        screenHeight = h;
        // Registers the asset image loader with the native library, then applies the facing flag,
        // recording size and full-view fitting.
        CGENativeLibrary.setLoadImageCallback(new LoadAssetsImageCallback(activity), null);
        cameraView.presetCameraForward(isFistCamera);
        // 设置全屏预览
        cameraView.presetRecordingSize(w, h);
        cameraView.setFitFullView(true);
        if (voice){
            shutterSound = new ShutterSound();
        }else {
            shutterSound = null;
        }
    }





    // 设置初始化相机设置
    public void setCameraConfig(boolean flash, boolean isFull, boolean voice){
        this.flash = flash;
        cameraView.setFlashLightMode(flash ? "on" : "off");
        // callBack is used without a null check here and in every toggle, so setCallBack must come
        // first.
        callBack.onChangeFlash(this.flash);

        this.isFull = isFull;
        callBack.onChangeWindow(this.isFull);

        this.voice = voice;
        if (voice){
            shutterSound = new ShutterSound();
        }else {
            shutterSound = null;
        }
        callBack.onChangeVoice(this.voice);
    }

    // 切换闪光灯
    public void switchFlash(){
        flash = !flash;
        cameraView.setFlashLightMode(flash ? "on" : "off");
        callBack.onChangeFlash(this.flash);
    }

    // 切换相机
    public void switchCamera(){
        isFistCamera = !isFistCamera;
        cameraView.switchCamera();
        callBack.onChangeCamera(isFistCamera);
    }

    // 设置默认为前/后置
    public void setDefaultFront(boolean isFront){
        // Stored inverted: isFistCamera is true when isFront is false.
        isFistCamera = !isFront;
    }

    // 切换声音
    public void switchVoice(){
        voice = !voice;
        if (voice){
            shutterSound = new ShutterSound();
        }else {
            shutterSound = null;
        }
        callBack.onChangeVoice(this.voice);
    }

    public boolean isFull(){
        return isFull;
    }

    // 切换窗口
    public void switchWindow(){
        isFull = !isFull;
        callBack.onChangeWindow(isFull);
    }


    public void onResume(){
        if (cameraView == null){
            return;
        }
        cameraView.resumePreview();
        cameraView.post(new Runnable() {
            @Override
            public void run() {
                // Swapped because CropUtils reads widthR/heightR as the result's height/width. A
                // 1080x1920 view stores 1920 and 1080, giving ratioDest 1.78, so the photo crop
                // takes the view's own shape.
                windowWidth = cameraView.getHeight();
                windowHeight = cameraView.getWidth();
                cameraView.setFlashLightMode(flash ? "on" : "off");
            }
        });
        cameraView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        // Tap position as a 0..1 fraction of the view's width and height.
                        float midX = event.getX() / cameraView.getWidth();
                        float midY = event.getY() / cameraView.getHeight();
                        cameraView.focusAtPoint(midX, midY, new Camera.AutoFocusCallback() {
                            @Override
                            public void onAutoFocus(boolean success, Camera camera) {
                                if (!success) {
                                    // 不成功则一直持续聚焦
                                    cameraView.cameraInstance().setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                                }
                            }
                        });
                }
                // Every touch is consumed, but only ACTION_DOWN starts focusing.
                return true;
            }
        });
    }

    public void onDestroy(){
        // Stop errors are only logged. cameraView is then nulled, so a later onResume returns
        // early.
        try {
            CameraInstance.getInstance().stopCamera();
        }catch (Exception e){
            e.printStackTrace();
        }
        cameraView = null;
    }

    public String getCameraFilter() {
        return cameraFilter;
    }

    public void setCameraFilter(String cameraFilter) {
        this.cameraFilter = cameraFilter;
    }

    public void setCallBack(TakeCallBack callBack) {
        this.callBack = callBack;
    }

    public TakePhotoHelper setMargin(int top, int height) {
        this.topMargin = top;
        this.heightMargin = height;
        return this;
    }

    /**
     * Empty callback; takePhoto passes this instance, or null when voice is off.
     */
    public class ShutterSound implements Camera.ShutterCallback{
        @Override
        public void onShutter() {

        }

    }

    protected void takePhoto(){
        cameraView.takePicture(new CameraGLSurfaceView.TakePictureCallback() {
            @Override
            public void takePictureOK(Bitmap bmp) {
                // Each path below, including null input, success and any exception, re-enables the
                // button before reporting to callBack.
                if (bmp == null){
                    btTakePhoto.setEnabled(true);
                    callBack.takeFailed(new NullPointerException("拍照失败"));
                    return;
                }
                Bitmap windowBmp = null;
                Bitmap afterCutBmp = null;
                Bitmap originBmp = null;
                try {
                    // 按照摄像头的尺寸对拍出来的图片进行裁剪
                    originBmp = CropUtils.cropBitmap(cameraView.cameraInstance().mPreferPreviewWidth,
                            cameraView.cameraInstance().mPreferPreviewHeight, bmp);
                    // 回收原图片
                    if (!bmp.isRecycled() && originBmp != bmp){
                        // Skipped when the crop returned bmp itself, which createBitmap can do
                        // when the region is the whole bitmap.
                        bmp.recycle();
                    }
                    // 按照当前窗口尺寸对图片进行裁剪
                    windowBmp = CropUtils.cropBitmap(windowWidth, windowHeight, originBmp);
                    // 回收
                    if (!originBmp.isRecycled() && windowBmp != originBmp){
                        originBmp.recycle();
                    }

                    if (isFull){
                        afterCutBmp = windowBmp;
                    }else {
                        // Maps screen-pixel margins onto bitmap pixels. A 2160-wide bitmap on a
                        // 1080-wide screen gives scale 2, so topMargin 100 and heightMargin 150
                        // remove 200 rows at the top and 300 at the bottom.
                        double scale = windowBmp.getWidth() * 1.0 / screenWidth;
                        int t = (int) (topMargin * scale);
                        int h = (int) (heightMargin * scale);
                        afterCutBmp = Bitmap.createBitmap(windowBmp, 0, t, windowBmp.getWidth(), windowBmp.getHeight() - t - h);
                    }
                    btTakePhoto.setEnabled(true);
                    callBack.takeSuccess(afterCutBmp);
                }catch (Exception e){
                    // Margins that leave no rows make createBitmap throw, and that failure is
                    // reported here as well.
                    e.printStackTrace();
                    btTakePhoto.setEnabled(true);
                    callBack.takeFailed(e);
                }
                // 裁剪过程中有中间经过处理的bitmap
                if (windowBmp != null && !windowBmp.isRecycled() && windowBmp != afterCutBmp){
                    windowBmp.recycle();
                }
            }
        }, shutterSound, cameraFilter, 1.0f, true);
    }

    /**
     * Its values are copied once by the TakePhotoHelper constructor, so later builder changes do
     * not reach an existing helper.
     */
    public static class PhotoBuilder{
        View btTakePhoto;
        CameraRecordGLSurfaceView cameraView;
        boolean flash;
        boolean voice;
        boolean isFull;

        public PhotoBuilder(CameraRecordGLSurfaceView cameraView){
            this.cameraView = cameraView;
        }

        public PhotoBuilder setBtTakePhoto(View btTakePhoto) {
            this.btTakePhoto = btTakePhoto;
            return this;
        }

        public PhotoBuilder setCameraView(CameraRecordGLSurfaceView cameraView) {
            this.cameraView = cameraView;
            return this;
        }

        public PhotoBuilder setFlash(boolean flash) {
            this.flash = flash;
            return this;
        }

        public PhotoBuilder setFull(boolean full) {
            isFull = full;
            return this;
        }

        public PhotoBuilder setVoice(boolean voice) {
            this.voice = voice;
            return this;
        }
    }
}

/*
 * Lets a user place rectangular marks over a picture and writes a copy of it with each marked area
 * blurred. Marks are Rects created by a SimpleCropImageView child, kept in eraseRects and exposed
 * as ids equal to their identity hash codes. The crop view's touch callbacks are matched against
 * that list by reference and forwarded as focus or corner-button events. Callers register
 * listeners and the output path, supply the image, add marks, then call startProcess, which
 * reloads eraseRects from the crop view and runs ComposeThread in the background. Results reach
 * OnProcessStateListener on the main thread.
 */
package com.selnelor.mediaedit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.vellatro.mediaeditbase.ImageManager;
import com.vellatro.mediaeditbase.util.BitmapUtil;
import com.vellatro.mediaeditbase.view.SimpleCropImageView;
import com.vellatro.mediaeditbase.view.SimpleCropOverlayView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import net.qiujuer.genius.blur.StackBlur;

public class ImageMarkEraseLayout extends FrameLayout {
    /**
     * Every result handler checks for this code before calling back. Each outcome, success or
     * failure, posts this same code to a handler bound to the main looper.
     */
    private final static int MSG_WHAT_COMPOSE_FINISH = 0x1210;
    /**
     * Cleared by startProcess and set by stop from the caller's thread while ComposeThread reads
     * it, hence the atomic flag.
     */
    public AtomicBoolean stopRequested = new AtomicBoolean(false);
    /**
     * A mark id is the identity hash code of its Rect here. Lookups match the Rect the view hands back by
     * reference.
     */
    public List<Rect> eraseRects = new ArrayList<Rect>();

    /**
     * startProcess requires this to name an existing regular file, although the pixels actually
     * blurred come from previewBitmap.
     */
    public String inputImagePath;
    /**
     * ComposeThread saves the result here. Both paths are read again when a callback is delivered,
     * so a later change shows up in the callbacks.
     */
    public String outputImagePath;

    public OnLayerFocusChangeListener focusChangeListener;
    public OnLayerButtonClickListener buttonClickListener;
    public OnProcessStateListener processStateListener;

    /**
     * Source pixels for composing. ComposeThread copies it rather than drawing on it.
     */
    public Bitmap previewBitmap;
    /**
     * Keeps setPreviewImageSource from adding a default mark more than once across calls.
     */
    public boolean eraseLayerAdded;
    public SimpleCropImageView cropImageView;
    /**
     * Set by startProcess and reset to null in the worker's finally block.
     */
    public ComposeThread composeThread;

    public final void setupCropListener() {
        cropImageView.setOnCropRectTouchEventListener(new SimpleCropOverlayView.OnCropRectTouchEventListener() {
            // A null rect means the tap missed every mark and goes to onBlankClicked. Otherwise
            // the touched corner is mapped to an EMarkClickType, with ENone mapping to
            // EClickBlank. Nothing is reported when no button listener is set.
            @Override
            public void onClick(Rect clickedRect, float fClickX, float fClickY, SimpleCropOverlayView.ETouchedEdgeType touchedEdgeType) {
                if (buttonClickListener != null) {
                    if (clickedRect == null) {
                        buttonClickListener.onBlankClicked(fClickX, fClickY);
                        return;
                    }

                    // A touched type outside the five checked stays null and is passed on as null.
                    EMarkClickType clickedButtonType = null;
                    if(touchedEdgeType == SimpleCropOverlayView.ETouchedEdgeType.ELeftTop) {
                        clickedButtonType = EMarkClickType.EClickButtonLeftTop;
                    } else if(touchedEdgeType == SimpleCropOverlayView.ETouchedEdgeType.ETopRight) {
                        clickedButtonType = EMarkClickType.EClickButtonTopRight;
                    } else if(touchedEdgeType == SimpleCropOverlayView.ETouchedEdgeType.ERightBottom) {
                        clickedButtonType = EMarkClickType.EClickButtonRightBottom;
                    } else if(touchedEdgeType == SimpleCropOverlayView.ETouchedEdgeType.EBottomLeft) {
                        clickedButtonType = EMarkClickType.EClickButtonBottomLeft;
                    } else if(touchedEdgeType == SimpleCropOverlayView.ETouchedEdgeType.ENone) {
                        clickedButtonType = EMarkClickType.EClickBlank;
                    }
                    // Searched newest first by reference, so a rect not held in eraseRects
                    // produces no callback.
                    for (int i = eraseRects.size() - 1; i >= 0; i--) {
                        Rect tempEraseRect = eraseRects.get(i);
                        if (tempEraseRect == clickedRect) {
                            buttonClickListener.onLayerButtonClicked(System.identityHashCode(tempEraseRect), clickedButtonType);
                            break;
                        }
                    }
                }
            }

            // Reports only gaining focus, with the mark's id; no path in this class reports false.
            @Override
            public void onDown(Rect touchedRect, int fTouchX, int fTouchY) {
                if (touchedRect == null) {
                    return;
                }
                for (int i = eraseRects.size() - 1; i >= 0; i--) {
                    Rect tempEraseRect = eraseRects.get(i);
                    if (tempEraseRect != touchedRect) {
                        continue;
                    }
                    // Read into a local once so the null check and the call use the same listener.
                    OnLayerFocusChangeListener tempFocusChangeListener = focusChangeListener;
                    if (tempFocusChangeListener != null) {
                        tempFocusChangeListener.onLayerFocusChanged(System.identityHashCode(tempEraseRect), true);
                    }
                    break;
                }
            }

            // Release and drag events are ignored here.
            @Override
            public void onUp(Rect clickedRect, boolean isTouchInGivenCrop,
                             int fTouchX, int fTouchY) {
            }

            @Override
            public void onMove(Rect touchedRect, int fTouchX, int fTouchY, int fMoveOffsetX, int fMoveOffsetY) {
            }
        });
    }

    /**
     * add new mark on UI display, while do not update image data
     *
     * @return mark id, 0 means failed
     */
    public int addEraseLayer() {
        // The crop view creates and places the rect; null means it declined, and 0 is returned.
        Rect cropRect = cropImageView.addCropRect();
        if (cropRect == null) {
            return 0;
        }
        cropImageView.refreshOverlayView();
        eraseRects.add(cropRect);
        // The id stays valid only while this exact Rect remains in eraseRects, since
        // removeEraseLayer and the click callbacks compare against it.
        return System.identityHashCode(cropRect);
    }

    /**
     * add mark, and set mark center point
     *
     * @return mark id, 0 means failed
     */
    public int addEraseLayer(float fCenterX, float fCenterY){
        Rect addedRect = cropImageView.addCropRectWithCenterPoint(fCenterX, fCenterY);
        if(addedRect == null){
            return 0;
        }
        cropImageView.refreshOverlayView();
        eraseRects.add(addedRect);
        return System.identityHashCode(addedRect);
    }

    /**
     * Like the other constructors, this one creates the crop view and registers the touch
     * listener.
     */
    public ImageMarkEraseLayout(Context context) {
        super(context);
        // initCropView must run before setupCropListener, which registers on cropImageView.
        initCropView();
        setupCropListener();
    }

    public ImageMarkEraseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initCropView();
        setupCropListener();
    }

    public ImageMarkEraseLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initCropView();
        setupCropListener();
    }

    public final void initCropView() {
        // Added as a full-size child, so the crop view covers the whole layout.
        cropImageView = new SimpleCropImageView(getContext());
        LayoutParams imageViewLayoutParams = new LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
        addView(cropImageView, imageViewLayoutParams);
    }

    /**
     * get mark layer count
     */
    public int getMarkLayerCount(){
        return eraseRects.size();
    }

    /**
     * set mark id, and you can remove target mark on UI display
     */
    public void removeEraseLayer(int markId) {
        // Searched from the end. An unknown id changes nothing, and only the first match is
        // removed, from both the list and the crop view.
        for (int i = eraseRects.size() - 1; i >= 0; i--) {
            Rect tempRect = eraseRects.get(i);
            if (tempRect == null) {
                continue;
            }
            if (System.identityHashCode(tempRect) != markId) {
                continue;
            }
            eraseRects.remove(i);
            cropImageView.removeCropRect(tempRect);
            cropImageView.refreshOverlayView();
            break;
        }
    }

    /**
     * set source image path and load it as preview; decode failures are reported through OnProcessStateListener.onProcessFailed
     *
     * @return result of starting the image load
     */
    public boolean setInputImagePath(String sourceImagePath) {
        // Stored before loading so the failure callbacks can report it. Unlike
        // setPreviewImageSource, a successful load here adds no mark.
        inputImagePath = sourceImagePath;
        // The return value only tells whether loading started. The decoded bitmap or the error
        // arrives later through the callbacks below.
        boolean bSuccess = ImageManager.getInstance().loadImage(inputImagePath, false, null, new ImageManager.OnImageStateChangeListener() {
            @Override
            public void onDecodeSuccess(String imagePath, Bitmap bitmap, Bitmap thumbnail,
                                        Object loadImageObj) {
                // A successful decode that yields a null bitmap is still reported as a failure.
                if(bitmap != null){
                    previewBitmap = bitmap;
                    cropImageView.setImageBitmap(previewBitmap);
                    cropImageView.refreshOverlayView();
                } else {
                    if(processStateListener != null){
                        processStateListener.onProcessFailed(inputImagePath, outputImagePath, "input image file decode fail!");
                    }
                }
            }

            @Override
            public void onDecodeFail(String imagePath, String err, Object loadImageObj) {
                if(processStateListener != null){
                    processStateListener.onProcessFailed(inputImagePath, outputImagePath, err);
                }
            }
        });
        return bSuccess;
    }

    /**
     * set button bitmap on corner when mark layer get focus
     */
    public void setLayerButtonBitmap(Bitmap btmLeftTop, Bitmap btmTopRight, Bitmap btmRightBottom, Bitmap btmBottomLeft){
        if(cropImageView == null){
            return;
        }
        cropImageView.setCropOverlayCornerBitmap(btmLeftTop, btmTopRight, btmRightBottom, btmBottomLeft);
    }

    public void setOnLayerButtonClickListener(OnLayerButtonClickListener layerButtonClickListener){
        buttonClickListener = layerButtonClickListener;
    }

    public void setOnLayerFocusChangeListener(OnLayerFocusChangeListener layerFocusChangeListener) {
        focusChangeListener = layerFocusChangeListener;
    }

    public void setOnProcessStateListener(OnProcessStateListener listener) {
        processStateListener = listener;
    }

    /**
     * set path where the composed image is saved
     */
    public void setOutputImagePath(String outputImagePath) {
        this.outputImagePath = outputImagePath;
    }

    /**
     * set preview image source, which is the image to compose; the first erase layer is added once a bitmap is set
     */
    public void setPreviewImageSource(Bitmap bitmap) {
        // A null bitmap still clears previewBitmap but leaves the view showing the old image.
        previewBitmap = bitmap;
        if(previewBitmap == null){
            return;
        }
        cropImageView.setImageBitmap(bitmap);
        // addEraseLayer runs only while no default mark has been added. A failed add leaves the
        // flag false, so the next call retries.
        if(!eraseLayerAdded && addEraseLayer()!=0){
            eraseLayerAdded = true;
        }
    }

    /**
     * start to process compose task, if no path set by setInputImagePath method, or no mask layer added, return false
     */
    public boolean startProcess(){
        // The path must exist and be a regular file; otherwise false is returned and no thread
        // starts.
        if(inputImagePath == null || !new File(inputImagePath).exists() ||
                !new File(inputImagePath).isFile()){
            return false;
        }

        // The crop view's list is the source of truth. eraseRects is replaced with its Rects, so
        // every Rect the crop view holds is processed, including any not added through
        // addEraseLayer.
        List<Rect> tempCropRects = cropImageView.getCropRectList();
        if(tempCropRects == null || tempCropRects.size() <= 0){
            return false;
        }
        eraseRects.clear();
        eraseRects.addAll(tempCropRects);
        // Reset before starting so an earlier stop() doesn't cancel the new run.
        stopRequested.set(false);
        composeThread = new ComposeThread();
        composeThread.start();
        return true;
    }

    /**
     * stop process, it will ask the process thread to stop as soon as possible
     */
    public void stop() {
        // Only sets the flag. The worker checks it before each mark, after the loop and after
        // saving, so a save in progress still finishes, and a stopped run posts no callback.
        stopRequested.getAndSet(true);
    }

    /**
     * Runs the blur-and-save job off the main thread. Every outcome except a stop is posted back
     * to the main looper.
     */
    public class ComposeThread extends Thread{
        @Override
        public void run() {
            try{
                // A missing or recycled preview, or no marks, is reported as "Invalid parameters!"
                // before any bitmap is allocated.
                if (previewBitmap == null || previewBitmap.isRecycled() || eraseRects.size() <= 0) {
                    new Handler(Looper.getMainLooper()){
                        @Override
                        public void handleMessage(Message msg) {
                            if(msg == null){
                                return;
                            }
                            switch (msg.what) {
                                case MSG_WHAT_COMPOSE_FINISH:
                                    OnProcessStateListener tempListener = processStateListener;
                                    if (tempListener != null) {
                                        tempListener.onProcessFailed(inputImagePath, outputImagePath, "Invalid parameters!");
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    }.sendEmptyMessage(MSG_WHAT_COMPOSE_FINISH);
                    return;
                }
                // A full-size ARGB_8888 copy keeps the preview bitmap unchanged. For large images
                // this allocation may raise the OutOfMemoryError handled below.
                Bitmap generatedBmp = Bitmap.createBitmap(previewBitmap.getWidth(), previewBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas generatedBmpCanvas = new Canvas(generatedBmp);
                generatedBmpCanvas.drawBitmap(previewBitmap, 0, 0, null);
                for(Rect tempCropRect : eraseRects){
                    if (stopRequested.get()) {
                        return;
                    }
                    // The crop view converts the stored rect into the rect used on the bitmap; a
                    // null result skips this mark.
                    Rect realRect = cropImageView.getActualCropRect(tempCropRect);
                    if(realRect == null){
                        continue;
                    }
                    // Bitmap.createBitmap throws IllegalArgumentException if the rect leaves the
                    // bitmap, which ends the run through the Exception branch.
                    Bitmap tempBmp = Bitmap.createBitmap(previewBitmap, realRect.left, realRect.top, realRect.width(), realRect.height());
                    // The radius is one sixth of the shorter side: a 120 x 90 region gets 15. A
                    // side under 6 px gives 0, and that region is drawn back unblurred.
                    int blurRadius = tempBmp.getWidth()>tempBmp.getHeight()?tempBmp.getHeight():tempBmp.getWidth();
                    blurRadius = blurRadius/6;
                    if(blurRadius>0) {
                        tempBmp = StackBlur.blurNatively(tempBmp, blurRadius, true);
                    }
                    // Drawn at the same origin over the copy, so later marks paint over earlier
                    // ones where they overlap.
                    generatedBmpCanvas.drawBitmap(tempBmp, realRect.left, realRect.top, null);
                }
                if (stopRequested.get()) {
                    return;
                }
                // The save happens before the success message is posted, and a stop requested
                // during the save still suppresses the callback.
                BitmapUtil.saveBitmap(generatedBmp, outputImagePath);
                if (stopRequested.get()) {
                    return;
                }
                new Handler(Looper.getMainLooper()){
                    @Override
                    public void handleMessage(Message msg) {
                        if(msg == null){
                            return;
                        }
                        switch (msg.what) {
                            case MSG_WHAT_COMPOSE_FINISH:
                                OnProcessStateListener tempListener = processStateListener;
                                if (tempListener != null) {
                                    tempListener.onProcessFinished(inputImagePath, outputImagePath);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }.sendEmptyMessage(MSG_WHAT_COMPOSE_FINISH);

            }catch(OutOfMemoryError error){
                // Reported with the error's localized message, which may be null.
                error.printStackTrace();
                new Handler(Looper.getMainLooper()){
                    @Override
                    public void handleMessage(Message msg) {
                        if(msg == null){
                            return;
                        }
                        switch (msg.what) {
                            case MSG_WHAT_COMPOSE_FINISH:
                                OnProcessStateListener tempListener = processStateListener;
                                if (tempListener != null) {
                                    tempListener.onProcessFailed(inputImagePath, outputImagePath, error.getLocalizedMessage());
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }.sendEmptyMessage(MSG_WHAT_COMPOSE_FINISH);
                return;
            }catch(Exception e){
                // Any exception, including one from the bitmap calls above, is reported the same
                // way.
                e.printStackTrace();
                new Handler(Looper.getMainLooper()){
                    @Override
                    public void handleMessage(Message msg) {
                        if(msg == null){
                            return;
                        }
                        switch (msg.what) {
                            case MSG_WHAT_COMPOSE_FINISH:
                                OnProcessStateListener tempListener = processStateListener;
                                if (tempListener != null) {
                                    tempListener.onProcessFailed(inputImagePath, outputImagePath, e.getLocalizedMessage());
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }.sendEmptyMessage(MSG_WHAT_COMPOSE_FINISH);
                return;
            }finally{
                // Runs on every exit, including stops, so composeThread is null once the worker
                // ends.
                composeThread = null;
            }
        }
    }

    /**
     * Both methods are invoked on the main thread through handlers on the main looper. They
     * receive the paths as they are when the message is handled.
     */
    public interface OnProcessStateListener {
        /**
         * called when processing fails
         *
         * @param desc description of the failure
         */
        void onProcessFailed(String inputImagePath, String outputImagePath, String desc);

        /**
         * called when the composed image has been saved to the output path
         */
        void onProcessFinished(String inputImagePath, String outputImagePath);
    }

    /**
     * moveLayerId is the mark's identity-hash id, and bFocused is true for every call made by this
     * class.
     */
    public interface OnLayerFocusChangeListener {
        void onLayerFocusChanged(int moveLayerId, boolean bFocused);
    }

    /**
     * onBlankClicked receives a tap that missed every mark. onLayerButtonClicked receives the mark
     * id and the mapped corner, or EClickBlank.
     */
    public interface OnLayerButtonClickListener {
        void onBlankClicked(float fClickX, float fClickY);

        void onLayerButtonClicked(int clickedLayerId, EMarkClickType clickedButtonId);
    }

    /**
     * setupCropListener produces the four corner values and EClickBlank.
     */
    public enum EMarkClickType {
        EClickBlank,//click blank
        EClickInBounds, //click in bounds of mark layer
        EClickButtonLeftTop,
        EClickButtonTopRight,
        EClickButtonRightBottom,
        EClickButtonBottomLeft,
    }
}

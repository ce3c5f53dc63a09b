/*
 * Puts movable text, image and freehand-paint marks over a loaded picture, then flattens them into
 * an output file on a worker thread. The layout hosts one CropImageView. Each touch, rotate,
 * scale, edge and draw callback from that view carries a Rect, and the handler finds its layer by
 * comparing that Rect by reference against each cropRect, newest first. The public getters and
 * setters find a layer the same way, through the identity hash code of its cropRect. Callers set
 * listeners, call setInputImagePath so inputBitmap gets decoded, set the output path, add and edit
 * marks, and then call startProcess. stop only sets a cancel flag, which ComposeThread checks
 * between layers and around saving.
 */
package com.selnelor.mediaedit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Layout.Alignment;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.vellatro.mediaeditbase.ImageManager;
import com.vellatro.mediaeditbase.ImageManager.OnImageStateChangeListener;
import com.vellatro.mediaeditbase.util.BitmapUtil;
import com.vellatro.mediaeditbase.view.CropImageView;
import com.vellatro.mediaeditbase.view.CropOverlayView;
import com.vellatro.mediaeditbase.view.CropOverlayView.ETouchedEdgeType;
import com.vellatro.mediaeditbase.view.CropOverlayView.OnCropRectDrawListener;
import com.vellatro.mediaeditbase.view.CropOverlayView.OnCropRectTouchEventListener;
import com.vellatro.mediaeditbase.view.CropOverlayView.OnEdgeExpandListener;
import com.vellatro.mediaeditbase.view.CropOverlayView.OnRotateListener;
import com.vellatro.mediaeditbase.view.CropOverlayView.OnScaleListener;
import com.vellatro.mediaeditbase.util.DisplayUtil;
import com.selnelor.mediaedit.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Editing layer that puts marks over one picture. Text, image and paint layers live in
 * markAddDataList, and each one is tied to a Rect in cropImageView. External layers live in
 * markExternalList and are only drawn when the picture is composed. A layer's public ID is the
 * identity hash code of its cropRect, or the hashCode of its MarkExternal container, and 0 is
 * returned when no layer was made or found.
 */
public class ImageMarkAddLayout extends FrameLayout{

    /**
     * Kind of a layer, as passed to listeners and returned by getLayerType. EPaintFullCoverLayer
     * is the freehand layer, and addMark allows at most one of it.
     */
    public static enum EMarkLayerType
    {
        EExternalLayer,
        ETextLayer,
        EImageLayer,
        EPaintFullCoverLayer,
    }
    
    /**
     * Where a touch on a text or image layer landed. A finger lift inside the box is reported as
     * EClickInBounds. A tap on one of the four corners is reported as the matching button value.
     */
    public static enum EMarkClickType
    {
        EClickBlank,
        EClickInBounds,
        EClickButtonLeftTop,
        EClickButtonTopRight,
        EClickButtonRightBottom,
        EClickButtonBottomLeft,
    }
    
    /**
     * Receives the layer ID and type when a text or image layer is touched down. Every call made
     * in this class passes isFocusIn as true.
     */
    public static interface OnLayerFocusChangeListener
    {
        public void 
        onLayerFocusChanged(int layerID, EMarkLayerType layerType, boolean isFocusIn);
    }
    
    /**
     * Receives lifts inside a text or image box and taps on its corners. The layer ID is
     * System.identityHashCode of the layer's cropRect.
     */
    public static interface OnLayerButtonClickListener
    {
        public void 
        onLayerButtonClicked(int layerID, EMarkLayerType layerType, EMarkClickType clickType);
    }
    
    /**
     * Called with the new Path each time a stroke starts on the paint layer, whether the stroke
     * starts in onDown or in the first onMove after a stroke was closed.
     */
    public static interface OnPaintLayerChangeListener
    {
        public void onPaintPathChanged(Path path);
    }
    
    /**
     * onGetExternalLayerCanvasBitmap is called synchronously on ComposeThread, not on the main
     * thread, once for each external layer whose bitmap is null. The finish and fail results from
     * ComposeThread are posted to the main looper before these callbacks run.
     */
    public static interface OnProcessStateListener
    {
        public Bitmap onGetExternalLayerCanvasBitmap(String inputPicturePath, String outputPicturePath, int layerID);
        public void onProcessFinished(String inputPicturePath, String outputPicturePath);
        public void onProcessFailed(String inputPicturePath, String outputPicturePath, String errorInfo);
    }
    
    /**
     * Caller-drawn layer with no on-screen box. bitmap is filled from
     * onGetExternalLayerCanvasBitmap during compose, and bounds is that bitmap's size passed
     * through getActualCropRectWithCenterAnchor. startProcess clears bitmap, so each run asks the
     * listener again.
     */
    public class MarkExternal
    {
        public Bitmap bitmap;
        public Rect bounds;
    }
    
    /**
     * text is what the user typed, and hint stands in whenever text is empty. displayText is
     * whichever of the two was laid out, cut down to the lines that fit the box, and staticLayout
     * is its layout at the box width. textColor, textAlpha and textSize keep the values last set
     * through the setters.
     */
    public class MarkText
    {
        public String text;
        public String hint;
        public String displayText;
        public int textColor;
        public float textSize;
        public String typefacePath;
        public TextPaint textPaint;
        public StaticLayout staticLayout;
        public int textAlpha;
        public boolean bold;
    }
    
    /**
     * bitmap is what gets drawn. sourcePath only records the last path given to the String
     * overload of setMarkImageLayerSource, and setting a Bitmap directly leaves it unchanged.
     */
    public class MarkImage
    {
        public Bitmap bitmap;
        public String sourcePath;
    }
    
    /**
     * Freehand strokes. undoPaths holds every visible stroke in draw order, and redoPaths holds
     * strokes taken off by undo. currentPath is the open stroke, which is also the last entry of
     * undoPaths until a lift or cancel inside the box sets it to null.
     */
    public class MarkPaint
    {
        public Paint paint;
        public Path currentPath;
        public ArrayList<Path> undoPaths;
        public ArrayList<Path> redoPaths;
        public int offsetX;
        public int offsetY;
    }
    
    /**
     * One overlay layer. cropRect is the same Rect object the overlay holds and reports in its
     * callbacks, so it is both the on-screen box and the lookup key. addMark and copyAndAddMark
     * each set only one of textMark, imageMark or paintMark. layerBitmap is the offscreen render
     * made during compose.
     */
    public class ImageMarkAddData
    {
        public Rect cropRect;
        public float rotateAngle;
        /**
         * Last ratio received in onScaled, with 1 meaning no scale has been reported yet.
         * copyAndAddMark also hands it back to the overlay.
         */
        public float scaleRatio = 1;
        public MarkText textMark;
        public MarkImage imageMark;
        public MarkPaint paintMark;
        public Bitmap layerBitmap;
    }

    public CropImageView cropImageView;
    public OnLayerFocusChangeListener layerFocusChangeListener;
    public OnLayerButtonClickListener layerButtonClickListener;
    public OnPaintLayerChangeListener paintLayerChangeListener;
    public OnProcessStateListener processStateListener;
    /**
     * Layers in creation order. Callbacks search from the end, and compose draws from the start,
     * so later layers end up on top of earlier ones in the output.
     */
    public List<ImageMarkAddData> markAddDataList = new ArrayList<ImageMarkAddData>();
    /**
     * External layers are composed after every entry of markAddDataList, so they always sit above
     * the text, image and paint layers.
     */
    public ArrayList<MarkExternal> markExternalList = new ArrayList<MarkExternal>();
    public String inputImagePath;
    public String outputImagePath;
    /**
     * Set only when the decode in setInputImagePath succeeds. ComposeThread reports a failure if
     * this is still null or has been recycled.
     */
    public Bitmap inputBitmap;
    /**
     * -1 means no layer has focus. Layer IDs handed out by addMark and copyAndAddMark are cropRect
     * identity hash codes.
     */
    public int currentFocusLayerId = -1;
    /**
     * stop sets this, and startProcess clears it. ComposeThread reads it before each layer and
     * before and after saving.
     */
    public AtomicBoolean cancelled = new AtomicBoolean(false);
    /**
     * Reference to the running compose thread. The thread sets it back to null in its finally
     * block.
     */
    public ComposeThread composeThread;

    /**
     * These three defaults are copied into a paint layer's Paint only when addMark creates that
     * layer, so changing them later leaves existing layers as they are. 0xD8 is 216 of 255.
     */
    public String paintColor = "#FFFFFF";//默认画笔为白色
    public int paintAlpha = 0xD8;//默认画笔透明度
    public int paintWidth = 12;//默认画笔宽度
    
    /**
     * Each constructor creates the child CropImageView before registering the listeners, because
     * initCropListeners calls methods on cropImageView.
     */
    public ImageMarkAddLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initCropImageView();
        this.initCropListeners();
    }

    public ImageMarkAddLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initCropImageView();
        this.initCropListeners();
    }
    
    public ImageMarkAddLayout(Context context) {
        super(context);
        this.initCropImageView();
        this.initCropListeners();
    }

    /**
     * Creates the only child view and makes it fill this layout. Every mark is drawn by this
     * child, and every touch reaches this class through its listeners.
     */
    private void initCropImageView()
    {
        this.cropImageView = new CropImageView(this.getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.addView(this.cropImageView, params);
    }
    
    /**
     * Registers every CropImageView callback. Each handler compares the reported Rect by reference
     * (==) rather than with equals, so two boxes with the same coordinates remain separate layers.
     */
    private void initCropListeners()
    {
        this.cropImageView.setOnCropRectTouchEventListener(new OnCropRectTouchEventListener() {
            
            // Finger lift. On a text or image layer, a lift inside the box reports EClickInBounds,
            // and a lift outside it is ignored. On the paint layer in drawing mode, the open
            // stroke is closed at the lift point. currentPath is then cleared so the next move
            // inside the box starts a new stroke.
            @Override
            public void onUp(Rect cropRegion, boolean isTouchOut, int x, int y) {
                if(cropRegion == null)
                    return;
                
                ImageMarkAddData convertedData = null;
                for(int i = markAddDataList.size() - 1; i >= 0; i--)
                {
                    ImageMarkAddData data = markAddDataList.get(i);
                    // The overlay reports the very Rect object that was registered with it, so
                    // reference equality is enough to find the layer.
                    if(data.cropRect == cropRegion)
                    {
                        convertedData = data;
                        break;
                    }
                }
                if(convertedData == null)
                {
                    return;
                }
                
                // Text and image layers are handled the same way. A layer with none of the three
                // marks falls through and nothing happens.
                if((convertedData.textMark != null) || (convertedData.imageMark != null))
                {
                    //文字/图片
                    if(isTouchOut)
                        return;
                    if(layerButtonClickListener != null)
                    {
                        EMarkLayerType layerType = null;
                        if(convertedData.textMark != null)
                        {
                            layerType = EMarkLayerType.ETextLayer;
                        }else if(convertedData.imageMark != null)
                        {
                            layerType = EMarkLayerType.EImageLayer;
                        }
                        // The layer ID sent here is the same value addMark returned for this
                        // layer.
                        layerButtonClickListener.onLayerButtonClicked(System.identityHashCode(convertedData.cropRect), layerType, EMarkClickType.EClickInBounds);
                    }
                }else if(convertedData.paintMark != null)
                {
                    //画笔
                    if(convertedData.cropRect.contains(x, y))
                    {
                        // Extends the stroke only when strokes are being drawn rather than moved,
                        // and only when a stroke is still open.
                        if((!cropImageView.getIsCropRectCanMove()) && (convertedData.paintMark.currentPath != null))
                        {
                            convertedData.paintMark.currentPath.lineTo(x, y);
                            cropImageView.refreshOverlayView();
                        }
                        // With currentPath null, the next onMove inside the box starts a fresh
                        // Path instead of extending this one.
                        convertedData.paintMark.currentPath = null;
                    }
                }                
            }
            
            // Drag. Text and image boxes are moved by the overlay itself, so nothing is done for
            // them here. On the paint layer, only points inside the full-cover box count. In move
            // mode every stroke in undoPaths is offset by the drag delta. In drawing mode the open
            // stroke is extended, or a new stroke is started if none is open.
            @Override
            public void onMove(Rect cropRegion, int x, int y, int dx, int dy) {
                if(cropRegion == null)
                    return;
                
                ImageMarkAddData convertedData = null;
                for(int i = markAddDataList.size() - 1; i >= 0; i--)
                {
                    ImageMarkAddData data = markAddDataList.get(i);
                    if(data.cropRect == cropRegion)
                    {
                        convertedData = data;
                        break;
                    }
                }
                if(convertedData == null)
                {
                    return;
                }
                
                if((convertedData.textMark != null) || (convertedData.imageMark != null))
                {
                    //文字/图片
                    //do nothing...
                }else if(convertedData.paintMark != null)
                {
                    //画笔
                    if((convertedData.cropRect.contains(x, y))) {
                        // getIsCropRectCanMove picks between moving all strokes and drawing.
                        // onDown on a paint layer sets it to false, so drawing is the normal case
                        // after a touch down.
                        if (cropImageView.getIsCropRectCanMove()) {
                            //移动笔画
                            ArrayList<Path> paths = convertedData.paintMark.undoPaths;
                            if (paths == null) {
                                return;
                            }
                            for (Path p1 : paths) {
                                p1.offset(convertedData.paintMark.offsetX + dx, convertedData.paintMark.offsetX + dy);
                            }
                        }else
                        {
                            // A null currentPath means no stroke is open. A stroke is started at
                            // this point and pushed onto undoPaths so it shows at once. redoPaths
                            // is cleared because a new stroke ends the redo history.
                            if(convertedData.paintMark.currentPath == null)
                            {
                                convertedData.paintMark.currentPath = new Path();
                                convertedData.paintMark.currentPath.moveTo(x, y);//第一次按下需要move
                                if(convertedData.paintMark.undoPaths == null)
                                {
                                    convertedData.paintMark.undoPaths = new ArrayList<Path>();
                                }
                                convertedData.paintMark.undoPaths.add(convertedData.paintMark.currentPath);
                                if(paintLayerChangeListener != null)
                                {
                                    paintLayerChangeListener.onPaintPathChanged(convertedData.paintMark.currentPath);
                                }
                                if(convertedData.paintMark.redoPaths != null)
                                {
                                    convertedData.paintMark.redoPaths.clear();
                                }
                            }else
                            {
                                convertedData.paintMark.currentPath.lineTo(x, y);
                            }
                        }
                        // Redraws only after a change made inside the box.
                        cropImageView.refreshOverlayView();
                    }
                }
            }
            
            // Touch down picks the mode. A text or image layer becomes movable, the external focus
            // rect is removed and focus is reported. The paint layer turns box moving off and
            // starts a stroke at the touch point, so a tap without any movement still leaves a
            // single-point Path in undoPaths.
            @Override
            public void onDown(Rect cropRegion, int x, int y) {
                if(cropRegion == null)
                    return;
                for(int i = markAddDataList.size() - 1; i >= 0; i--)
                {
                    ImageMarkAddData data = markAddDataList.get(i);
                    if(data.cropRect == cropRegion)
                    {
                        if(data.textMark != null || (data.imageMark != null))
                        {
                            //文字/图片
                            cropImageView.setIsCropRectCanMove(true);
                            cropImageView.setExternalFocusRect(null);
                            if(layerFocusChangeListener != null)
                            {
                                EMarkLayerType layerType = null;
                                if(data.textMark != null)
                                {
                                    layerType = EMarkLayerType.ETextLayer;
                                }else if(data.imageMark != null)
                                {
                                    layerType = EMarkLayerType.EImageLayer;
                                }
                                // Only the listener learns of the focus change here.
                                // currentFocusLayerId is set only by addMark, removeMark and
                                // setIsFullScreenActionMode.
                                layerFocusChangeListener.onLayerFocusChanged(System.identityHashCode(data.cropRect), layerType, true);
                            }
                        }else if(data.paintMark != null)
                        {
                            //画笔
                            cropImageView.setIsCropRectCanMove(false);
                            // getIsCropRectCanMove was set to false just above, so in practice
                            // this test only checks that the point is inside the box.
                            if ((data.cropRect.contains(x, y)) && (!cropImageView.getIsCropRectCanMove())) {
                                if(data.paintMark.undoPaths == null)
                                {
                                    data.paintMark.undoPaths = new ArrayList<Path>();
                                }
                                data.paintMark.currentPath = new Path();
                                data.paintMark.undoPaths.add(data.paintMark.currentPath);
                                data.paintMark.currentPath.moveTo(x, y);
                                if (paintLayerChangeListener != null) {
                                    paintLayerChangeListener.onPaintPathChanged(data.paintMark.currentPath);
                                }
                                // Starting any new stroke empties the redo list, the same rule
                                // that onMove follows.
                                if(data.paintMark.redoPaths != null)
                                {
                                    data.paintMark.redoPaths.clear();
                                }
                            }
                        }
                        break;
                    }
                }
            }
            
            // Tap on a text or image box. The touched corner is mapped to the matching button type
            // and sent with the layer ID. If touchEdge is none of the four corners, clickType
            // stays null and the listener is still called with it.
            @Override
            public void onClick(Rect cropRegion, float x, float y, ETouchedEdgeType touchEdge) {
                if(cropRegion == null)
                    return;
                
                ImageMarkAddData convertedData = null;
                for(int i = markAddDataList.size() - 1; i >= 0; i--)
                {
                    ImageMarkAddData data = markAddDataList.get(i);
                    if(data.cropRect == cropRegion)
                    {
                        convertedData = data;
                        break;
                    }
                }
                if(convertedData == null)
                {
                    return;
                }
                
                if((convertedData.textMark != null) || (convertedData.imageMark != null))
                {
                    //文字/图片
                    if(layerButtonClickListener != null)
                    {
                        EMarkLayerType layerType = null;
                        if(convertedData.textMark != null)
                        {
                            layerType = EMarkLayerType.ETextLayer;
                        }else if(convertedData.imageMark != null)
                        {
                            layerType = EMarkLayerType.EImageLayer;
                        }
                        EMarkClickType clickType = null;
                        if(touchEdge == ETouchedEdgeType.ELeftTop)
                        {
                            clickType = EMarkClickType.EClickButtonLeftTop;
                        }else if(touchEdge == ETouchedEdgeType.ETopRight)
                        {
                            clickType = EMarkClickType.EClickButtonTopRight;
                        }else if(touchEdge == ETouchedEdgeType.ERightBottom)
                        {
                            clickType = EMarkClickType.EClickButtonRightBottom;
                        }else if(touchEdge == ETouchedEdgeType.EBottomLeft)
                        {
                            clickType = EMarkClickType.EClickButtonBottomLeft;
                        }
                        layerButtonClickListener.onLayerButtonClicked(System.identityHashCode(convertedData.cropRect), layerType, clickType);
                    }
                }else if(convertedData.paintMark != null)
                {
                    //画笔
                    //nothing to...
                }
            }
            
            // Gesture cancelled. For a paint layer in drawing mode with the point inside the box,
            // the open stroke is closed as in onUp. cropRegion is not checked for null here, but a
            // null never matches because every stored cropRect is a non-null Rect.
            @Override
            public void onCancel(Rect cropRegion, boolean isTouchOut, int x, int y) {
                for(int i = markAddDataList.size() - 1; i >= 0; i--)
                {
                    ImageMarkAddData data = markAddDataList.get(i);
                    if(data.cropRect == cropRegion)
                    {
                        if(data.textMark != null || (data.imageMark != null))
                        {
                            //文字/图片
                            //nothing to do...
                        }else if(data.paintMark != null)
                        {
                            //画笔
                            if ((data.cropRect.contains(x, y)) && (!cropImageView.getIsCropRectCanMove())) {
                                if (data.paintMark.currentPath != null) {
                                    data.paintMark.currentPath.lineTo(x, y);
                                    cropImageView.refreshOverlayView();
                                }
                                data.paintMark.currentPath = null;
                            }
                        }
                        break;
                    }
                }
            }
        });
        
        this.cropImageView.setOnRotateListener(new OnRotateListener() {
            
            // Stores the overlay's angle on the layer. onDraw and ComposeThread both pass it to
            // Canvas.rotate, which reads it as degrees.
            @Override
            public void onRotated(Rect cropRegion, float angle) {
                if(cropRegion == null)
                    return;
                for(int i = markAddDataList.size() - 1; i >= 0; i--)
                {
                    ImageMarkAddData data = markAddDataList.get(i);
                    if(data.cropRect == cropRegion)
                    {
                        data.rotateAngle = angle;
                        break;
                    }
                }
            }
        });
        
        this.cropImageView.setOnEdgeExpandListener(new OnEdgeExpandListener() {
            
            // After a box is resized by an edge, its text is laid out again at the new width and
            // trimmed to the new height. Image and paint layers need no work here because they are
            // fitted when drawn.
            @Override
            public void onEdgeExpand(Rect cropRegion) {
                if(cropRegion == null)
                    return;
                for(int i = markAddDataList.size() - 1; i >= 0; i--)
                {
                    ImageMarkAddData data = markAddDataList.get(i);
                    if(data.cropRect == cropRegion)
                    {
                        if(data.textMark != null)
                        {
                            //文字
                            String markText;
                            // Typed text takes priority over the hint. If both are empty, an empty
                            // layout is built.
                            if ((data.textMark.text != null) && (data.textMark.text.length() > 0)) {
                                markText = data.textMark.text;
                            } else if ((data.textMark.hint != null) && (data.textMark.hint.length() > 0)) {
                                markText = data.textMark.hint;
                            } else {
                                markText = "";
                            }

                            //计算得出要显示的文字，以及静态layout
                            StaticLayout staticLayout = new StaticLayout(markText, 0, markText.length(), 
                                    data.textMark.textPaint, data.cropRect.width(), 
                                    Alignment.ALIGN_NORMAL, 1f, 0f, false);
                            data.textMark.staticLayout = staticLayout;
                            int totalHeight = staticLayout.getHeight();
                            
                            //对文字进行处理，使得文字内容能恰好显示在文字框内
                            int maxWidth = data.cropRect.width();
                            int maxHeight = data.cropRect.height();
                            if (totalHeight > maxHeight) {
                                for(int index = staticLayout.getLineCount() - 1; index >= 0; index--)
                                {
                                    totalHeight -= (staticLayout.getLineBottom(index) - staticLayout.getLineTop(index));
                                    if (totalHeight < maxHeight) {
                                        if(index > 0)
                                        {
                                            markText = markText.substring(0, staticLayout.getLineEnd(index - 1));
                                        }else
                                        {
                                            //至少保留一个字
                                            markText = markText.substring(0, 1);
                                        }
                                        staticLayout = new StaticLayout(markText, 0, markText.length(), 
                                                data.textMark.textPaint, maxWidth, 
                                                Alignment.ALIGN_NORMAL, 1f, 0f, false);
                                        data.textMark.staticLayout = staticLayout;
                                        break;
                                    }
                                }
                            }
                            // displayText must hold the trimmed text and not the full one, because
                            // onScaled lays out displayText again.
                            data.textMark.displayText = markText;
                        }else if(data.imageMark != null)
                        {
                            //图片处理
                            
                        }else if(data.paintMark != null)
                        {
                            //画笔处理
                        }
                        break;
                    }
                }
            }
        });
        
        this.cropImageView.setOnScaleListener(new OnScaleListener() {
            
            // Scaling keeps the box and changes the font. The current paint size times scaleRatio
            // is tried first, then the size is reduced by 1px per pass until the layout fits the
            // box's width and height. Example: a size of 40 and a ratio of 1.5 give 60, and if 60
            // is too tall the loop tries 59, 58 and so on. The resulting size stays on textPaint,
            // while the textSize field is not touched here.
            @Override
            public void onScaled(Rect cropRegion, float scaleRatio) {
                if(cropRegion == null)
                    return;
                for(int i = markAddDataList.size() - 1; i >= 0; i--)
                {
                    ImageMarkAddData data = markAddDataList.get(i);
                    if(data.cropRect == cropRegion)
                    {
                        data.scaleRatio = scaleRatio;
                        if(data.textMark != null)
                        {
                            //文字处理
                            //改变字体大小，同时保证大小文字框大小不改变
                            float textSize = data.textMark.textPaint.getTextSize() * data.scaleRatio;
                            // Lays out displayText, the text already trimmed to fit, rather than
                            // text or hint.
                            String displayText = (data.textMark.displayText != null) ? data.textMark.displayText : "";
                            while(true)
                            {
                                data.textMark.textPaint.setTextSize(textSize);
                                StaticLayout staticLayout = new StaticLayout(displayText, 0, displayText.length(), 
                                        data.textMark.textPaint, data.cropRect.width(), 
                                        Alignment.ALIGN_NORMAL, 1f, 0f, false);
                                int width = staticLayout.getWidth();
                                int height = staticLayout.getHeight();
                                data.textMark.staticLayout = staticLayout;
                                if((width <= data.cropRect.width()) && (height <= data.cropRect.height()))
                                {
                                    break;
                                }else
                                {
                                    textSize = data.textMark.textPaint.getTextSize() - 1.0f;
                                }
                            }
                        }else if(data.imageMark != null)
                        {
                            //图片处理
                            
                        }else if(data.paintMark != null)
                        {
                            //画笔处理
                        }
                        break;
                    }
                }
            }
        });
        
        this.cropImageView.setOnCropRectDrawListener(new OnCropRectDrawListener() {
            
            // Draws one box's content on the overlay canvas. The canvas is rotated about the box
            // centre by the layer angle. Text is then drawn from the box's top-left corner, an
            // image is fitted inside the box, and paint strokes are drawn at their own view
            // coordinates. save and restore keep the rotation and translation from carrying over
            // to the next layer.
            @Override
            public void onDraw(Rect cropRegion, Canvas canvas) {
                if(cropRegion == null)
                    return;
                for(int i = markAddDataList.size() - 1; i >= 0; i--)
                {
                    ImageMarkAddData data = markAddDataList.get(i);
                    if(data.cropRect == cropRegion)
                    {
                        canvas.save();
                        canvas.rotate(data.rotateAngle, data.cropRect.centerX(), data.cropRect.centerY());//将图片文本框旋转成一定的角度
                        if(data.textMark != null)
                        {
                            //文字处理
                            if(data.textMark.staticLayout != null){
                                canvas.translate(data.cropRect.left, data.cropRect.top);
                                data.textMark.staticLayout.draw(canvas);
                            }                            
                        }else if(data.imageMark != null)
                        {
                            //图片处理
                            if(data.imageMark.bitmap != null)
                            {
                                int tempWidth = data.imageMark.bitmap.getWidth();
                                int tempHeight = data.imageMark.bitmap.getHeight();
                                
                                //对图片进行缩放处理
                                int maxWidth = data.cropRect.width();
                                int maxHeight = data.cropRect.height();
                                float zoomout;
                                // Fits the bitmap inside the box with its aspect ratio kept, then
                                // centres it. Example: for a box of 200x100 and a bitmap of
                                // 400x100, the first zoom is 100/100 = 1. Since 400 is wider than
                                // 200, the zoom becomes 200/400 = 0.5, giving a 200x50 image
                                // placed 25px below the box top.
                                if((maxWidth > maxHeight))
                                {
                                    //向高拉伸，适应宽度
                                    zoomout = (float)maxHeight / (float)tempHeight;
                                    if((float)tempWidth * zoomout > (float)maxWidth)
                                    {
                                        zoomout = (float)maxWidth / (float)tempWidth;
                                    }
                                }else
                                {
                                    //想宽拉伸，适应高度
                                    zoomout = (float)maxWidth / (float)tempWidth;
                                    if((float)tempHeight * zoomout > (float)maxHeight)
                                    {
                                        zoomout = (float)maxHeight / (float)tempHeight;
                                    }
                                }
                                int newWidth = (int)((float)tempWidth * zoomout);
                                int newHeight = (int)((float)tempHeight * zoomout);
                                Rect dest = new Rect();
                                dest.left = data.cropRect.left + (maxWidth - newWidth) / 2;
                                dest.top = data.cropRect.top + (maxHeight - newHeight) / 2;
                                dest.right = dest.left + newWidth;
                                dest.bottom = dest.top + newHeight;
                                // With a null source rect the whole bitmap is scaled into dest,
                                // and a null Paint draws it with default settings.
                                canvas.drawBitmap(data.imageMark.bitmap, null, dest, null);
                            }
                        }else if(data.paintMark != null)
                        {
                            //画笔处理
                            if((data.paintMark.paint != null) && (data.paintMark.undoPaths != null))
                            {
                                // Only undoPaths is drawn, so undone strokes stay hidden until
                                // they are redone.
                                for(Path p : data.paintMark.undoPaths)
                                {
                                    canvas.drawPath(p, data.paintMark.paint);
                                }
                            }
                        }
                        canvas.restore();
                        break;
                    }
                }
            }
        });
    }
    
    /**
     * Hands the four corner button images to the overlay. Taps on these corners are what onClick
     * turns into the EMarkClickType button values.
     */
    public void setLayerButtonBitmap(Bitmap buttonLeftTop, Bitmap buttonTopRight,
            Bitmap buttonRightBottom, Bitmap buttonBottomLeft)
    {
        if(this.cropImageView == null)
            return;
        this.cropImageView.setCropOverlayCornerBitmap(buttonLeftTop, buttonTopRight, 
                buttonRightBottom, buttonBottomLeft);
    }
    
    public void setOnLayerFocusChangeListener(OnLayerFocusChangeListener listener)
    {
        this.layerFocusChangeListener = listener;
    }
    
    public void setOnLayerButtonClickListener(OnLayerButtonClickListener listener)
    {
        this.layerButtonClickListener = listener;
    }

    public void setOnPaintLayerChangeListener(OnPaintLayerChangeListener listener)
    {
        this.paintLayerChangeListener = listener;
    }
    
    /**
     * Without this listener there is no way to learn the compose result. External layers are also
     * skipped, because their bitmaps come only from onGetExternalLayerCanvasBitmap.
     */
    public void setOnProcessStateListener(OnProcessStateListener listener)
    {
        this.processStateListener = listener;
    }
    
    /**
     * Stores the path and asks ImageManager to decode it, returning whatever loadImage returns. On
     * success, the bitmap becomes inputBitmap and is shown in the overlay. A null bitmap or a
     * decode failure is reported through onProcessFailed with the current input and output paths.
     * Compose cannot succeed until this decode has delivered a bitmap.
     */
    public boolean setInputImagePath(String inputPicturePath)
    {
        this.inputImagePath = inputPicturePath;
        return ImageManager.getInstance().loadImage(inputPicturePath, false, null, new OnImageStateChangeListener() {
            
            @Override
            public void onDecodeSuccess(String imagePath, Bitmap bitmap, Bitmap thumbnail,
                    Object loadImageObj) {
                if(bitmap != null)
                {
                    inputBitmap = bitmap;
                    cropImageView.setImageBitmap(bitmap);
                    cropImageView.refreshOverlayView();
                }else
                {
                    if(processStateListener != null)
                    {
                        processStateListener.onProcessFailed(inputImagePath, outputImagePath, "input image file decode fail!");
                    }
                }
            }
            
            @Override
            public void onDecodeFail(String imagePath, String info, Object loadImageObj) {
                if(processStateListener != null)
                {
                    processStateListener.onProcessFailed(inputImagePath, outputImagePath, info);
                }
            }
        });
    }
    
    public void setOutputImagePath(String outputPicturePath)
    {
        this.outputImagePath = outputPicturePath;
    }
    
    /**
     * Checks that the input path is an existing regular file and that at least one layer exists,
     * and returns false without starting anything if either check fails. Otherwise it drops every
     * cached layerBitmap and external bitmap so they are rebuilt, resets the cancel flag, and
     * starts a new ComposeThread. The file check reads inputImagePath, while the thread itself
     * draws from inputBitmap.
     */
    public boolean startProcess()
    {
        if(inputImagePath == null || (new File(inputImagePath).exists() == false) || (new File(inputImagePath).isFile() == false))
        {
            return false;
        }
        
        if((this.markAddDataList.size() <= 0) && (this.markExternalList.size() <= 0))
        {
            return false;
        }
        
        for(int i = 0; i < this.markAddDataList.size(); i++)
        {
            ImageMarkAddData data = this.markAddDataList.get(i);
            if(data == null)
                continue;
            data.layerBitmap = null;
        }
        
        for(MarkExternal external: this.markExternalList)
        {
            if(external == null)
                continue;
            external.bitmap = null;
        }
        
        // Must be reset before the thread starts, or a stop from an earlier run would end this run
        // at its first layer.
        this.cancelled.set(false);
        composeThread = new ComposeThread();
        composeThread.start();
        
        return true;
    }
    
    
    /**
     * This setter and the two below it pass the four edge flags to the overlay unchanged. They do
     * nothing if no overlay exists.
     */
    public void setEdgeExpandMode(boolean left, boolean top, boolean right, boolean bottom)
    {
        if(this.cropImageView == null)
            return;
        this.cropImageView.setEdgeExpandMode(left, top, right, bottom);
    }
    
    public void setEdgeScaleMode(boolean left, boolean top, boolean right, boolean bottom)
    {
        if(this.cropImageView == null)
            return;
        this.cropImageView.setEdgeScaleMode(left, top, right, bottom);
    }
    
    public void setEdgeRotateMode(boolean left, boolean top, boolean right, boolean bottom)
    {
        if(this.cropImageView == null)
            return;
        this.cropImageView.setEdgeRotateMode(left, top, right, bottom);
    }
    
    /**
     * 取消合成
     */
    public void stop()
    {
        // Only raises the flag, and the thread stops at its next check. A save already in progress
        // still finishes writing the file. No finish or fail callback is sent for a run stopped
        // this way.
        this.cancelled.getAndSet(true);
    }
    
    /**
     * Counts both lists. External layers are counted even before they have a bitmap.
     */
    public int getMarkLayerCount()
    {
        return this.markAddDataList.size() + this.markExternalList.size();
    }
    
    /**
     * Reflects only what addMark, removeMark and setIsFullScreenActionMode have set. Touching a
     * layer in the overlay does not change it.
     */
    public int getCurrentFocusLayerID()
    {
        return currentFocusLayerId;
    }
    
    /**
     * Looks up internal layers by the identity hash of cropRect first, then external layers by
     * hashCode, and returns null if neither matches. An ID that matched in both lists would
     * resolve to the internal layer because that list is searched first.
     */
    public EMarkLayerType getLayerType(int layerID)
    {
        ImageMarkAddData targetData = null;
        for(ImageMarkAddData data : this.markAddDataList)
        {
            if(data == null)
                continue;
            if((data.cropRect != null) && (System.identityHashCode(data.cropRect) == layerID))
            {
                targetData = data;
                break;
            }
        }
        
        if(targetData == null)
        {
            //如果没有找到在查找外部添加的mark
            boolean find = false;
            for(MarkExternal external: this.markExternalList)
            {
                if(external.hashCode() == layerID)
                {
                    find = true;
                    break;
                }
            }
            if(find)
            {
                return EMarkLayerType.EExternalLayer;
            }
            return null;
        }
        
        if(targetData.textMark != null)
        {
            return EMarkLayerType.ETextLayer;
        }else if(targetData.imageMark != null)
        {
            return EMarkLayerType.EImageLayer;
        }else if(targetData.paintMark != null)
        {
            return EMarkLayerType.EPaintFullCoverLayer;
        }
        return null;
    }
    
    /**
     * Turning the mode on gives focus to the first paint layer in the list, and leaves the current
     * focus unchanged if there is none. Turning it off sets focus back to -1.
     */
    public void setIsFullScreenActionMode(boolean isFullScreenActionMode)
    {
        this.cropImageView.setIsFixFullScreenActionMode(isFullScreenActionMode);
        if(isFullScreenActionMode)
        {
            //寻找已存在的画笔图层作为活动图层
            for(ImageMarkAddData data : this.markAddDataList)
            {
                if((data == null) || (data.paintMark == null))
                    continue;
                if(data.cropRect == null)
                    continue;
                //找到了画笔
                this.currentFocusLayerId = System.identityHashCode(data.cropRect);
                return;
            }
            //未找到画笔时保持当前活动图层不变
        }else
        {
            this.currentFocusLayerId = -1;
        }
    }
    
    /**
     * Creates a layer and returns its ID. It returns 0 when layerType is null, when a second paint
     * layer is requested, or when the overlay returns no new box. An external layer gets only a
     * list entry, with no box, and clears focus. The other three types get a box from addCropRect
     * (full cover for paint) plus the matching mark with default styling.
     */
    public int addMark(EMarkLayerType layerType)
    {
        if(layerType == null)
        {
            return 0;
        }
        if(layerType == EMarkLayerType.EExternalLayer)
        {
            MarkExternal external = new MarkExternal();
            this.markExternalList.add(external);
            this.currentFocusLayerId = -1;
            // External IDs come from Object.hashCode of the container. getLayerType, removeMark
            // and ComposeThread compare against the same value.
            return external.hashCode();
        }else if((layerType == EMarkLayerType.ETextLayer) || (layerType == EMarkLayerType.EImageLayer) || (layerType == EMarkLayerType.EPaintFullCoverLayer))
        {
            //只允许整个区域最多一个单一标记层
            if(layerType == EMarkLayerType.EPaintFullCoverLayer)
            {
                boolean isFound = false;
                for(ImageMarkAddData data: this.markAddDataList)
                {
                    if(data.paintMark != null)
                    {
                        isFound = true;
                        break;
                    }
                }
                if(isFound)
                {
                    return 0;
                }
            }
            boolean isFullCover = false;
            if(layerType == EMarkLayerType.EPaintFullCoverLayer)
            {
                isFullCover = true;
            }
            Rect cropRect = this.cropImageView.addCropRect(isFullCover);
            if(cropRect == null)
            {
                return 0;
            }
            this.cropImageView.refreshOverlayView();
            ImageMarkAddData newData = new ImageMarkAddData();
            // The Rect stored here must be the object that addCropRect returned, because every
            // callback matches layers by reference.
            this.markAddDataList.add(newData);
            newData.cropRect = cropRect;
            
            if(layerType == EMarkLayerType.ETextLayer)
            {
                //创建TextMark
                newData.textMark = new MarkText();
                // No layout is built at this point. The box shows nothing until
                // setMarkTextLayerText, setMarkTextLayerTextHint or an edge resize builds
                // staticLayout.
                newData.textMark.hint = "请输入文本文字";
                newData.textMark.textColor = Color.WHITE;
                newData.textMark.typefacePath = "";
                newData.textMark.textAlpha = 255;
                // 18sp converted to pixels. getMarkTextLayerTextSize returns the same value for
                // IDs it does not find.
                newData.textMark.textSize = DisplayUtil.sp2px(getContext(), 18.0f);
                newData.textMark.textPaint = new TextPaint();
                newData.textMark.textPaint.setAntiAlias(true);
                newData.textMark.textPaint.setColor(newData.textMark.textColor);
                newData.textMark.textPaint.setAlpha(newData.textMark.textAlpha);
                newData.textMark.textPaint.setTextSize(newData.textMark.textSize);
            }else if(layerType == EMarkLayerType.EImageLayer)
            {
                //创建ImageMark
                newData.imageMark = new MarkImage();
            }else if(layerType == EMarkLayerType.EPaintFullCoverLayer)
            {
                //创建PaintMark
                newData.paintMark = new MarkPaint();
                newData.paintMark.paint = new Paint();
                newData.paintMark.paint.setAntiAlias(true);
                newData.paintMark.paint.setStrokeCap(Cap.ROUND);
                newData.paintMark.paint.setStrokeJoin(Join.ROUND);
                newData.paintMark.paint.setStyle(Style.STROKE);
                // Color.parseColor expects a string such as #RRGGBB and throws
                // IllegalArgumentException for one it cannot parse. The alpha is applied after the
                // color because setColor also replaces the alpha.
                newData.paintMark.paint.setColor(Color.parseColor(this.paintColor));
                newData.paintMark.paint.setAlpha(paintAlpha);
                newData.paintMark.paint.setStrokeWidth(paintWidth);
            }
            // The new layer takes focus. Its ID is the identity hash code of the Rect the overlay
            // returned.
            this.currentFocusLayerId = System.identityHashCode(cropRect);
            return System.identityHashCode(cropRect);
        }
        return 0;
    }
    
    /**
     * Duplicates a layer into a new box with the same angle and scale, shifted right and down, and
     * returns the new ID. It returns 0 for ID 0 or when no layer matches. Unlike addMark, this
     * method creates the Rect itself and passes it to the overlay, and focus does not move. Only
     * internal layers can be copied, so an external ID finds nothing.
     */
    public int copyAndAddMark(int sourceLayerID)
    {
        int result = 0;
        if(sourceLayerID == 0)
        {
            return result;
        }
        ImageMarkAddData sourceData = null;
        
        for(int i = this.markAddDataList.size() - 1; i >= 0; i--)
        {
            ImageMarkAddData tempData = this.markAddDataList.get(i);
            if((tempData.cropRect == null) || (System.identityHashCode(tempData.cropRect) != sourceLayerID))
            {
                continue;
            }
            sourceData = tempData;
            break;
        }
        if(sourceData == null)
        {
            return result;
        }
        ImageMarkAddData newData = new ImageMarkAddData();
        this.markAddDataList.add(newData);
        newData.cropRect = new Rect(sourceData.cropRect);
        // The same offset is added to all four edges, so the copy keeps the source box's size and
        // only its position changes.
        int offset = Utils.dip2px(getContext(), 10.0f);
        newData.cropRect.left += offset;
        newData.cropRect.top += offset;
        newData.cropRect.right += offset;
        newData.cropRect.bottom += offset;
        newData.rotateAngle = sourceData.rotateAngle;
        newData.scaleRatio = sourceData.scaleRatio;
        this.cropImageView.addCropRect(newData.cropRect);
        this.cropImageView.setCropRectRotateAngle(newData.cropRect, newData.rotateAngle);
        this.cropImageView.setCropRectScaleRatio(newData.cropRect, newData.scaleRatio);
        
        if(sourceData.textMark != null)
        {
            //复制textMark
            newData.textMark = new MarkText();
            if(sourceData.textMark.text != null)
            {
                newData.textMark.text = new String(sourceData.textMark.text);
            }
            if(sourceData.textMark.hint != null)
            {
                newData.textMark.hint = new String(sourceData.textMark.hint);
            }
            if(sourceData.textMark.typefacePath != null)
            {
                newData.textMark.typefacePath = new String(sourceData.textMark.typefacePath);
            }
            if(sourceData.textMark.textPaint != null)
            {
                // The TextPaint copy keeps the source's typeface, size, color and fake bold, so
                // the copy looks the same but can be restyled separately.
                newData.textMark.textPaint = new TextPaint(sourceData.textMark.textPaint);
            }
            newData.textMark.textColor = sourceData.textMark.textColor;
            newData.textMark.textAlpha = sourceData.textMark.textAlpha;
            newData.textMark.textSize = sourceData.textMark.textSize;
            newData.textMark.bold = sourceData.textMark.bold;
            
            // Text is laid out and trimmed the same way setMarkTextLayerText does it, because the
            // copy has its own box and its own layout.
            String markText;
            if ((newData.textMark.text != null) && (newData.textMark.text.length() > 0)) {
                markText = newData.textMark.text;
            } else if ((newData.textMark.hint != null) && (newData.textMark.hint.length() > 0)) {
                markText = newData.textMark.hint;
            } else {
                markText = "";
            }
            //计算得出要显示的文字，以及静态layout
            StaticLayout staticLayout = new StaticLayout(markText, 0, markText.length(), 
                    newData.textMark.textPaint, newData.cropRect.width(), 
                    Alignment.ALIGN_NORMAL, 1f, 0f, false);
            newData.textMark.staticLayout = staticLayout;
            int totalHeight = staticLayout.getHeight();
            
            //对文字进行处理，使得文字内容能恰好显示在文字框内
            int maxWidth = newData.cropRect.width();
            int maxHeight = newData.cropRect.height();
            if (totalHeight > maxHeight) {
                for(int index = staticLayout.getLineCount() - 1; index >= 0; index--)
                {
                    totalHeight -= (staticLayout.getLineBottom(index) - staticLayout.getLineTop(index));
                    if (totalHeight < maxHeight) {
                        if(index > 0)
                        {
                            markText = markText.substring(0, staticLayout.getLineEnd(index - 1));
                        }else
                        {
                            //至少保留一个字
                            markText = markText.substring(0, 1);
                        }
                        staticLayout = new StaticLayout(markText, 0, markText.length(), 
                                newData.textMark.textPaint, maxWidth, 
                                Alignment.ALIGN_NORMAL, 1f, 0f, false);
                        newData.textMark.staticLayout = staticLayout;
                        break;
                    }
                }
            }
            newData.textMark.displayText = markText;
        }else if(sourceData.imageMark != null)
        {
            //复制imageMark
            newData.imageMark = new MarkImage();
            // The bitmap object is shared with the source layer, not duplicated.
            newData.imageMark.bitmap = sourceData.imageMark.bitmap;
            newData.imageMark.sourcePath = sourceData.imageMark.sourcePath;
        }else if(sourceData.paintMark != null)
        {
            //复制paintMark
            newData.paintMark = new MarkPaint();
            if(sourceData.paintMark.currentPath != null)
            {
                // The new lists below hold the same Path objects as the source's lists. Only
                // currentPath is built as a new Path.
                newData.paintMark.currentPath = new Path(sourceData.paintMark.currentPath);
            }
            if(sourceData.paintMark.paint != null)
            {
                newData.paintMark.paint = new Paint(sourceData.paintMark.paint);
            }
            if(sourceData.paintMark.undoPaths != null)
            {
                newData.paintMark.undoPaths = new ArrayList<Path>(sourceData.paintMark.undoPaths);
            }
            if(sourceData.paintMark.redoPaths != null)
            {
                newData.paintMark.redoPaths = new ArrayList<Path>(sourceData.paintMark.redoPaths);
            }
            newData.paintMark.offsetX = sourceData.paintMark.offsetX;
            newData.paintMark.offsetY = sourceData.paintMark.offsetY;
        }
        
        // This new Rect is the key for later lookups and also for the overlay callbacks, since it
        // was the object passed to addCropRect.
        result = System.identityHashCode(newData.cropRect);
        return result;
    }
    
    /**
     * External layers are matched by hashCode and removed from their list only. For internal
     * layers, layerType is not checked: the ID alone picks the entry. That entry's box is also
     * removed from the overlay, and focus is cleared if the layer held it.
     */
    public void removeMark(int layerID, EMarkLayerType layerType)
    {
        //处理外部标记层
        if(layerType == EMarkLayerType.EExternalLayer)
        {
            for(int i = this.markExternalList.size() - 1; i >= 0; i--)
            {
                MarkExternal external = this.markExternalList.get(i);
                if(external == null)
                    continue;
                if(external.hashCode() == layerID)
                {
                    //在外部标记层的list中找到该容器，删除
                    this.markExternalList.remove(i);
                    break;
                }
            }
            return;
        }
        for(int i = this.markAddDataList.size() - 1;i >= 0; i--)
        {
            ImageMarkAddData data = this.markAddDataList.get(i);
            if(data == null)
                continue;
            if((data.cropRect == null) || (System.identityHashCode(data.cropRect) != layerID))
            {
                continue;
            }
            
            //如果找到了该标记层，删除
            if(this.currentFocusLayerId == System.identityHashCode(data.cropRect))
            {
                this.currentFocusLayerId = -1;
            }
            this.markAddDataList.remove(i);
            this.cropImageView.removeCropRect(data.cropRect);
            this.cropImageView.refreshOverlayView();
            break;
        }
    }
    
    /**
     * The text getters and setters below share one lookup. Only entries with a textMark whose
     * cropRect identity hash equals layerID match. When nothing matches, they return null, false,
     * 0 or a default value, depending on the method.
     */
    public String getMarkTextLayerTextTypeface(int layerID)
    {
        ImageMarkAddData targetData = null;
        for(ImageMarkAddData data : this.markAddDataList)
        {
            if((data == null) || (data.textMark == null))
                continue;
            if((data.cropRect != null) && (System.identityHashCode(data.cropRect) == layerID))
            {
                targetData = data;
                break;
            }
        }
        if(targetData == null)
        {
            return null;
        }
        return targetData.textMark.typefacePath;
    }
    
    /**
     * A null or empty path puts the default typeface back. A non-empty path is loaded from the app
     * assets with Typeface.createFromAsset, which throws if the font cannot be loaded.
     * staticLayout is not rebuilt, so line breaks stay as measured with the old font until the
     * next layout.
     */
    public boolean setMarkTextLayerTextTypeface(int layerID, String typefacePath)
    {
        ImageMarkAddData targetData = null;
        for(ImageMarkAddData data : this.markAddDataList)
        {
            if((data == null) || (data.textMark == null))
                continue;
            if((data.cropRect != null) && (System.identityHashCode(data.cropRect) == layerID))
            {
                targetData = data;
                break;
            }
        }
        if(targetData == null)
        {
            return false;
        }
        targetData.textMark.typefacePath = typefacePath;
        Typeface typeface = null;
        if((typefacePath != null) && (typefacePath.length() > 0))
        {
            typeface = Typeface.createFromAsset(getContext().getAssets(), typefacePath);
        }
        // A null typeface sets the paint back to the default font.
        targetData.textMark.textPaint.setTypeface(typeface);
        this.cropImageView.refreshOverlayView();
        return true;
    }
    
    public String getMarkTextLayerTextHint(int layerID)
    {
        ImageMarkAddData targetData = null;
        for(ImageMarkAddData data : this.markAddDataList)
        {
            if((data == null) || (data.textMark == null))
                continue;
            if((data.cropRect != null) && (System.identityHashCode(data.cropRect) == layerID))
            {
                targetData = data;
                break;
            }
        }
        if(targetData == null)
        {
            return null;
        }
        return targetData.textMark.hint;
    }
    
    /**
     * Stores the hint. Only when the hint is non-empty and the layer has no typed text does it lay
     * the hint out and trim it to the box, as setMarkTextLayerText does. A null or empty hint
     * leaves the old displayText and layout in place.
     */
    public boolean setMarkTextLayerTextHint(int layerID, String hintText)
    {
        ImageMarkAddData targetData = null;
        for(ImageMarkAddData data : this.markAddDataList)
        {
            if((data == null) || (data.textMark == null))
                continue;
            if((data.cropRect != null) && (System.identityHashCode(data.cropRect) == layerID))
            {
                targetData = data;
                break;
            }
        }
        if(targetData == null)
        {
            return false;
        }
        targetData.textMark.hint = hintText;
        
        targetData.textMark.hint = hintText;
        if((targetData.textMark.hint != null) && (targetData.textMark.hint.length() > 0))
        {
            if((targetData.textMark.text != null) && (targetData.textMark.text.length() > 0))
            {
                //如果已经有输入文字，暂时不改变显示文字
                return true;
            }
            String markText;
            if ((targetData.textMark.text != null) && (targetData.textMark.text.length() > 0)) {
                markText = targetData.textMark.text;
            } else {
                markText = targetData.textMark.hint;
            }
            
            //计算得出要显示的文字，以及静态layout
            StaticLayout staticLayout = new StaticLayout(markText, 0, markText.length(), 
                    targetData.textMark.textPaint, targetData.cropRect.width(), 
                    Alignment.ALIGN_NORMAL, 1f, 0f, false);
            targetData.textMark.staticLayout = staticLayout;
            int totalHeight = staticLayout.getHeight();
            
            //对文字进行处理，使得文字内容能恰好显示在文字框内
            int maxWidth = targetData.cropRect.width();
            int maxHeight = targetData.cropRect.height();
            if (totalHeight > maxHeight) {
                for(int index = staticLayout.getLineCount() - 1; index >= 0; index--)
                {
                    totalHeight -= (staticLayout.getLineBottom(index) - staticLayout.getLineTop(index));
                    if (totalHeight < maxHeight) {
                        if(index > 0)
                        {
                            markText = markText.substring(0, staticLayout.getLineEnd(index - 1));
                        }else
                        {
                            //至少显示一个字
                            markText = markText.substring(0, 1);
                        }
                        staticLayout = new StaticLayout(markText, 0, markText.length(), 
                                targetData.textMark.textPaint, maxWidth, 
                                Alignment.ALIGN_NORMAL, 1f, 0f, false);
                        targetData.textMark.staticLayout = staticLayout;
                        break;
                    }
                }
            }
            targetData.textMark.displayText = markText;
            this.cropImageView.refreshOverlayView();
        }
        return true;
    }
    
    public boolean getMarkTextLayerTextBold(int layerID)
    {
        ImageMarkAddData targetData = null;
        for(ImageMarkAddData data : this.markAddDataList)
        {
            if((data == null) || (data.textMark == null))
                continue;
            if((data.cropRect != null) && (System.identityHashCode(data.cropRect) == layerID))
            {
                targetData = data;
                break;
            }
        }
        if(targetData == null)
        {
            return false;
        }
        return targetData.textMark.bold;
    }
    
    public void setMarkTextLayerTextBold(int layerID, boolean textBold)
    {
        ImageMarkAddData targetData = null;
        for(ImageMarkAddData data : this.markAddDataList)
        {
            if((data == null) || (data.textMark == null))
                continue;
            if((data.cropRect != null) && (System.identityHashCode(data.cropRect) == layerID))
            {
                targetData = data;
                break;
            }
        }
        if(targetData == null)
        {
            return;
        }
        targetData.textMark.bold = textBold;
        // Fake bold is set on the paint instead of choosing a bold typeface, so it works together
        // with any font set through setMarkTextLayerTextTypeface. staticLayout holds this same
        // TextPaint, so the change appears at the next draw.
        targetData.textMark.textPaint.setFakeBoldText(textBold);
        this.cropImageView.refreshOverlayView();
    }
    
    public int getMarkTextLayerTextColor(int layerID)
    {
        ImageMarkAddData targetData = null;
        for(ImageMarkAddData data : this.markAddDataList)
        {
            if((data == null) || (data.textMark == null))
                continue;
            if((data.cropRect != null) && (System.identityHashCode(data.cropRect) == layerID))
            {
                targetData = data;
                break;
            }
        }
        if(targetData == null)
        {
            return 0;
        }
        return targetData.textMark.textColor;
    }
    
    /**
     * Paint.setColor also takes the alpha from the color, so the paint's earlier alpha is replaced
     * while the textAlpha field keeps its old value. Set the alpha after the color to keep it.
     */
    public boolean setMarkTextLayerTextColor(int layerID, int textColor)
    {
        ImageMarkAddData targetData = null;
        for(ImageMarkAddData data : this.markAddDataList)
        {
            if((data == null) || (data.textMark == null))
                continue;
            if((data.cropRect != null) && (System.identityHashCode(data.cropRect) == layerID))
            {
                targetData = data;
                break;
            }
        }
        if(targetData == null)
        {
            return false;
        }
        targetData.textMark.textColor = textColor;
        targetData.textMark.textPaint.setColor(textColor);
        this.cropImageView.refreshOverlayView();
        return true;
    }
    
    /**
     * IDs that are not found report 255, which is fully opaque.
     */
    public int getMarkTextLayerTextAlpha(int layerID)
    {
        ImageMarkAddData targetData = null;
        for(ImageMarkAddData data : this.markAddDataList)
        {
            if((data == null) || (data.textMark == null))
                continue;
            if((data.cropRect != null) && (System.identityHashCode(data.cropRect) == layerID))
            {
                targetData = data;
                break;
            }
        }
        if(targetData == null)
        {
            return 255;
        }
        return targetData.textMark.textAlpha;
    }
    
    /**
     * Expects a value from 0 to 255, the range that Paint.setAlpha uses.
     */
    public boolean setMarkTextLayerTextAlpha(int layerID, int textAlpha)
    {
        ImageMarkAddData targetData = null;
        for(ImageMarkAddData data : this.markAddDataList)
        {
            if((data == null) || (data.textMark == null))
                continue;
            if((data.cropRect != null) && (System.identityHashCode(data.cropRect) == layerID))
            {
                targetData = data;
                break;
            }
        }
        if(targetData == null)
        {
            return false;
        }
        targetData.textMark.textAlpha = textAlpha;
        targetData.textMark.textPaint.setAlpha(textAlpha);
        this.cropImageView.refreshOverlayView();
        return true;
    }
    
    public float getMarkTextLayerTextSize(int layerID)
    {
        ImageMarkAddData targetData = null;
        for(ImageMarkAddData data : this.markAddDataList)
        {
            if((data == null) || (data.textMark == null))
                continue;
            if((data.cropRect != null) && (System.identityHashCode(data.cropRect) == layerID))
            {
                targetData = data;
                break;
            }
        }
        if(targetData == null)
        {
            return DisplayUtil.sp2px(getContext(), 18.0f);
        }
        return targetData.textMark.textSize;
    }
    
    /**
     * Stores the size, then calls setMarkTextLayerText with the current text so the layout is
     * rebuilt and trimmed at the new size. A redraw is requested both there and here.
     */
    public boolean setMarkTextLayerTextSize(int layerID, float textSize)
    {
        ImageMarkAddData targetData = null;
        for(ImageMarkAddData data : this.markAddDataList)
        {
            if((data == null) || (data.textMark == null))
                continue;
            if((data.cropRect != null) && (System.identityHashCode(data.cropRect) == layerID))
            {
                targetData = data;
                break;
            }
        }
        if(targetData == null)
        {
            return false;
        }
        
        targetData.textMark.textSize = textSize;
        targetData.textMark.textPaint.setTextSize(textSize);
        setMarkTextLayerText(layerID, targetData.textMark.text);
        this.cropImageView.refreshOverlayView();
        return true;
    }
    
    public String getMarkTextLayerText(int layerID)
    {
        ImageMarkAddData targetData = null;
        for(ImageMarkAddData data : this.markAddDataList)
        {
            if((data == null) || (data.textMark == null))
                continue;
            if((data.cropRect != null) && (System.identityHashCode(data.cropRect) == layerID))
            {
                targetData = data;
                break;
            }
        }
        if(targetData == null)
        {
            return null;
        }
        return targetData.textMark.text;
    }
    
    /**
     * Main layout path. The text, or the hint when the text is empty, is laid out at the box width
     * and trimmed to the whole lines that fit the height. The result becomes displayText and
     * staticLayout, which onDraw, onScaled and ComposeThread use. A null text is stored as null
     * and the hint is shown in its place.
     */
    public boolean setMarkTextLayerText(int layerID, String text)
    {
        ImageMarkAddData targetData = null;
        for(ImageMarkAddData data : this.markAddDataList)
        {
            if((data == null) || (data.textMark == null))
                continue;
            if((data.cropRect != null) && (System.identityHashCode(data.cropRect) == layerID))
            {
                targetData = data;
                break;
            }
        }
        if(targetData == null)
        {
            return false;
        }
        
        targetData.textMark.text = text;
        String markText;
        if ((targetData.textMark.text != null) && (targetData.textMark.text.length() > 0)) {
            markText = targetData.textMark.text;
        } else if ((targetData.textMark.hint != null) && (targetData.textMark.hint.length() > 0)) {
            markText = targetData.textMark.hint;
        } else {
            markText = "";
        }
        
        //计算得出要显示的文字，以及静态layout
        StaticLayout staticLayout = new StaticLayout(markText, 0, markText.length(), 
                targetData.textMark.textPaint, targetData.cropRect.width(), 
                Alignment.ALIGN_NORMAL, 1f, 0f, false);
        targetData.textMark.staticLayout = staticLayout;
        int totalHeight = staticLayout.getHeight();
        
        //对文字进行处理，使得文字内容能恰好显示在文字框内
        int maxWidth = targetData.cropRect.width();
        int maxHeight = targetData.cropRect.height();
        if (totalHeight > maxHeight) {
            for(int index = staticLayout.getLineCount() - 1; index >= 0; index--)
            {
                totalHeight -= (staticLayout.getLineBottom(index) - staticLayout.getLineTop(index));
                if (totalHeight < maxHeight) {
                    if(index > 0)
                    {
                        markText = markText.substring(0, staticLayout.getLineEnd(index - 1));
                    }else
                    {
                        //至少显示一个字
                        markText = markText.substring(0, 1);
                    }
                    staticLayout = new StaticLayout(markText, 0, markText.length(), 
                            targetData.textMark.textPaint, maxWidth, 
                            Alignment.ALIGN_NORMAL, 1f, 0f, false);
                    targetData.textMark.staticLayout = staticLayout;
                    break;
                }
            }
        }
        targetData.textMark.displayText = markText;
        this.cropImageView.refreshOverlayView();
        return true;
    }
    
    /**
     * Moves the newest stroke from undoPaths to redoPaths, so it stops being drawn but can be
     * brought back. Does nothing when there are no strokes.
     */
    public void undoMarkPaintLayer(int layerID)
    {
        ImageMarkAddData targetData = null;
        for(ImageMarkAddData data : this.markAddDataList)
        {
            if((data == null) || (data.paintMark == null))
                continue;
            if((data.cropRect != null) && (System.identityHashCode(data.cropRect) == layerID))
            {
                targetData = data;
                break;
            }
        }
        if(targetData == null)
        {
            return;
        }
        if((targetData.paintMark.undoPaths == null) || (targetData.paintMark.undoPaths.size() <= 0))
        {
            return;
        }
        Path p = targetData.paintMark.undoPaths.remove(targetData.paintMark.undoPaths.size() - 1);//remove last path
        if(targetData.paintMark.redoPaths == null)
        {
            targetData.paintMark.redoPaths = new ArrayList<Path>();
        }
        targetData.paintMark.redoPaths.add(p);
        this.cropImageView.refreshOverlayView();
    }
    
    /**
     * Moves the most recently undone stroke back to the end of undoPaths. redoPaths is emptied
     * whenever a new stroke starts, so redo only works until the next drawing.
     */
    public void redoMarkPaintLayer(int layerID)
    {
        ImageMarkAddData targetData = null;
        for(ImageMarkAddData data : this.markAddDataList)
        {
            if((data == null) || (data.paintMark == null))
                continue;
            if((data.cropRect != null) && (System.identityHashCode(data.cropRect) == layerID))
            {
                targetData = data;
                break;
            }
        }
        if(targetData == null)
        {
            return;
        }
        if((targetData.paintMark.redoPaths == null) || (targetData.paintMark.redoPaths.size() <= 0))
        {
            return;
        }
        Path p = targetData.paintMark.redoPaths.remove(targetData.paintMark.redoPaths.size() - 1);//remove last path
        if(targetData.paintMark.undoPaths == null)
        {
            targetData.paintMark.undoPaths = new ArrayList<Path>();
        }
        targetData.paintMark.undoPaths.add(p);
        this.cropImageView.refreshOverlayView();
    }
    
    /**
     * IDs that are not found fall back to the layout default paintWidth rather than an error
     * value.
     */
    public float getMarkPaintLayerPaintWidth(int layerID)
    {
        ImageMarkAddData targetData = null;
        for(ImageMarkAddData data : this.markAddDataList)
        {
            if((data == null) || (data.paintMark == null))
                continue;
            if((data.cropRect != null) && (System.identityHashCode(data.cropRect) == layerID))
            {
                targetData = data;
                break;
            }
        }
        if(targetData == null)
        {
            return paintWidth;
        }
        return targetData.paintMark.paint.getStrokeWidth();
    }

    /**
     * Changes the width on the layer's only Paint. All strokes, old and new, are drawn with that
     * Paint, so the new width applies to all of them.
     */
    public boolean setMarkPaintLayerPaintWidth(int layerID, int width)
    {
        ImageMarkAddData targetData = null;
        for(ImageMarkAddData data : this.markAddDataList)
        {
            if((data == null) || (data.paintMark == null))
                continue;
            if((data.cropRect != null) && (System.identityHashCode(data.cropRect) == layerID))
            {
                targetData = data;
                break;
            }
        }
        if(targetData == null)
        {
            return false;
        }
        targetData.paintMark.paint.setStrokeWidth(width);
        this.cropImageView.refreshOverlayView();
        return true;
    }
    
    /**
     * Returns the full ARGB color from the Paint, so its alpha byte is the same value
     * getMarkPaintLayerAlpha returns.
     */
    public int getMarkPaintLayerColor(int layerID)
    {
        ImageMarkAddData targetData = null;
        for(ImageMarkAddData data : this.markAddDataList)
        {
            if((data == null) || (data.paintMark == null))
                continue;
            if((data.cropRect != null) && (System.identityHashCode(data.cropRect) == layerID))
            {
                targetData = data;
                break;
            }
        }
        if(targetData == null)
        {
            return 0;
        }
        return targetData.paintMark.paint.getColor();
    }
    
    /**
     * Paint.setColor also replaces the paint's alpha with the color's alpha, so call
     * setMarkPaintLayerAlpha after this method to keep a separate alpha.
     */
    public boolean setMarkPaintLayerColor(int layerID, int color)
    {
        ImageMarkAddData targetData = null;
        for(ImageMarkAddData data : this.markAddDataList)
        {
            if((data == null) || (data.paintMark == null))
                continue;
            if((data.cropRect != null) && (System.identityHashCode(data.cropRect) == layerID))
            {
                targetData = data;
                break;
            }
        }
        if(targetData == null)
        {
            return false;
        }
        targetData.paintMark.paint.setColor(color);
        this.cropImageView.refreshOverlayView();
        return true;
    }
    
    /**
     * IDs that are not found report 0xFF, while new paint layers start at paintAlpha.
     */
    public int getMarkPaintLayerAlpha(int layerID)
    {
        ImageMarkAddData targetData = null;
        for(ImageMarkAddData data : this.markAddDataList)
        {
            if((data == null) || (data.paintMark == null))
                continue;
            if((data.cropRect != null) && (System.identityHashCode(data.cropRect) == layerID))
            {
                targetData = data;
                break;
            }
        }
        if(targetData == null)
        {
            return 0xFF;//返回默认alpha
        }
        return targetData.paintMark.paint.getAlpha();
    }
    
    public boolean setMarkPaintLayerAlpha(int layerID, int alpha)
    {
        ImageMarkAddData targetData = null;
        for(ImageMarkAddData data : this.markAddDataList)
        {
            if((data == null) || (data.paintMark == null))
                continue;
            if((data.cropRect != null) && (System.identityHashCode(data.cropRect) == layerID))
            {
                targetData = data;
                break;
            }
        }
        if(targetData == null)
        {
            return false;
        }
        targetData.paintMark.paint.setAlpha(alpha);
        this.cropImageView.refreshOverlayView();
        return true;
    }
    
    /**
     * Uses the same condition that undoMarkPaintLayer checks before acting, so true means an undo
     * will change something.
     */
    public boolean isMarkPaintLayerCanUndo(int layerID)
    {
        ImageMarkAddData targetData = null;
        for(ImageMarkAddData data : this.markAddDataList)
        {
            if((data == null) || (data.paintMark == null))
                continue;
            if((data.cropRect != null) && (System.identityHashCode(data.cropRect) == layerID))
            {
                targetData = data;
                break;
            }
        }
        if(targetData == null)
        {
            return false;
        }
        if((targetData.paintMark != null) && (targetData.paintMark.undoPaths != null) && 
                (targetData.paintMark.undoPaths.size() > 0))
        {
            return true;
        }else
        {
            return false;
        }
    }
    
    /**
     * Uses the same condition that redoMarkPaintLayer checks, so true means a redo will bring back
     * a stroke.
     */
    public boolean isMarkPaintLayerCanRedo(int layerID)
    {
        ImageMarkAddData targetData = null;
        for(ImageMarkAddData data : this.markAddDataList)
        {
            if((data == null) || (data.paintMark == null))
                continue;
            if((data.cropRect != null) && (System.identityHashCode(data.cropRect) == layerID))
            {
                targetData = data;
                break;
            }
        }
        if(targetData == null)
        {
            return false;
        }
        if((targetData.paintMark != null) && (targetData.paintMark.redoPaths != null) && 
                (targetData.paintMark.redoPaths.size() > 0))
        {
            return true;
        }else
        {
            return false;
        }
    }
    
    /**
     * Records the path and returns true as soon as the decode is requested. The bitmap is
     * attached, and the overlay redrawn, later in the decode callback. A failed decode leaves the
     * previous bitmap in place and reports nothing. markData is final so the anonymous listener
     * can capture it.
     */
    public boolean setMarkImageLayerSource(int layerID, String sourcePicturePath)
    {
        if(sourcePicturePath == null)
        {
            return false;
        }
        ImageMarkAddData targetData = null;
        for(ImageMarkAddData data : this.markAddDataList)
        {
            if((data == null) || (data.imageMark == null))
                continue;
            if((data.cropRect != null) && (System.identityHashCode(data.cropRect) == layerID))
            {
                targetData = data;
                break;
            }
        }
        if(targetData == null)
        {
            return false;
        }
        targetData.imageMark.sourcePath = sourcePicturePath;
        final ImageMarkAddData markData = targetData;
        ImageManager.getInstance().loadImage(sourcePicturePath, false, null, new OnImageStateChangeListener() {
            
            @Override
            public void onDecodeSuccess(String imagePath, Bitmap bitmap, Bitmap thumbnail,
                    Object loadImageObj) {
                markData.imageMark.bitmap = bitmap;
                cropImageView.refreshOverlayView();
            }
            
            @Override
            public void onDecodeFail(String imagePath, String info, Object loadImageObj) {
                return;
            }
        });
        return true;
    }
    
    /**
     * Attaches the given bitmap immediately and leaves sourcePath as it was.
     */
    public boolean setMarkImageLayerSource(int layerID, Bitmap sourceBitmap)
    {
        if(sourceBitmap == null)
        {
            return false;
        }
        ImageMarkAddData targetData = null;
        for(ImageMarkAddData data : this.markAddDataList)
        {
            if((data == null) || (data.imageMark == null))
                continue;
            if((data.cropRect != null) && (System.identityHashCode(data.cropRect) == layerID))
            {
                targetData = data;
                break;
            }
        }
        if(targetData == null)
        {
            return false;
        }
        targetData.imageMark.bitmap = sourceBitmap;
        this.cropImageView.refreshOverlayView();
        return true;
    }
    
    public Bitmap getMarkImageLayerSourceBitmap(int layerID)
    {
        ImageMarkAddData targetData = null;
        Bitmap result = null;
        for(ImageMarkAddData data : this.markAddDataList)
        {
            if((data == null) || (data.imageMark == null))
                continue;
            if((data.cropRect != null) && (System.identityHashCode(data.cropRect) == layerID))
            {
                targetData = data;
                break;
            }
        }
        if(targetData == null)
        {
            return result;
        }
        result = targetData.imageMark.bitmap;
        return result;
    }
    
    /**
     * Returns null for IDs that are not found, and also for layers whose bitmap was only ever set
     * directly.
     */
    public String getMarkImageLayerSourcePath(int layerID)
    {
        ImageMarkAddData targetData = null;
        String result = null;
        for(ImageMarkAddData data : this.markAddDataList)
        {
            if((data == null) || (data.imageMark == null))
                continue;
            if((data.cropRect != null) && (System.identityHashCode(data.cropRect) == layerID))
            {
                targetData = data;
                break;
            }
        }
        if(targetData == null)
        {
            return result;
        }
        result = targetData.imageMark.sourcePath;
        return result;
    }
    
    /**
     * Composes on a background thread. It copies inputBitmap into a new ARGB_8888 bitmap of the
     * same size, then renders each internal layer into its own bitmap and stretches that onto the
     * picture. External layers are drawn on top, the result is saved to outputImagePath, and the
     * outcome is posted to the main thread.
     */
    public class ComposeThread extends Thread
    {

        @Override
        public void run() {
            try
            {
                try
                {
                    // The check is repeated here because inputBitmap is set only by the
                    // asynchronous decode, which may have failed, or not finished, by the time
                    // startProcess runs.
                    if ((inputBitmap == null) || (inputBitmap.isRecycled())
                            || ((markAddDataList.size() <= 0) && (markExternalList.size() <= 0))) {
                        // Listener callbacks go through a Handler on the main looper so that
                        // listeners may touch views. The message code only has to be the same in
                        // sendEmptyMessage and handleMessage.
                        Handler mHandler = new Handler(Looper.getMainLooper()) {

                            @Override
                            public void handleMessage(Message msg) {
                                if (msg != null && msg.what == 5888) {
                                    if (processStateListener != null) {
                                        processStateListener.onProcessFailed(inputImagePath, outputImagePath, "not any mark add!");
                                    }
                                }
                            }

                        };
                        mHandler.sendEmptyMessage(5888);
                        return;
                    }

                    // The output has the picture's full pixel size, not the size of the view.
                    Bitmap composeBitmap = Bitmap.createBitmap(inputBitmap.getWidth(),
                            inputBitmap.getHeight(), Config.ARGB_8888);
                    Canvas bitmapCanvas = new Canvas(composeBitmap);
                    bitmapCanvas.drawBitmap(inputBitmap, 0, 0, null);
                    //画图片/文字
                    for (ImageMarkAddData data : markAddDataList) {
                        if (cancelled.get()) {
                            composeBitmap = null;
                            return;
                        }
                        // Each layer bitmap takes the size of the Rect that
                        // calculateCentralRotateMapRect returns for the box and its angle. The
                        // content is drawn centred inside it.
                        Rect maxRotateRect = CropOverlayView.calculateCentralRotateMapRect(data.cropRect, data.rotateAngle);
                        data.layerBitmap = Bitmap.createBitmap(maxRotateRect.width(), 
                                maxRotateRect.height(), Config.ARGB_8888);
                        Canvas canvas = new Canvas(data.layerBitmap);
                        int tempWidth = maxRotateRect.width();//标记层最大矩形区域宽
                        int tempHeight = maxRotateRect.height();//标记层最大矩形区域高
                        int maxWidth = data.cropRect.width();//标记内容实际宽度
                        int maxHeight = data.cropRect.height();//标记内容实际高度
                        canvas.save();
                        // Rotates about the centre of the layer bitmap. This matches onDraw, which
                        // rotates about the centre of the box.
                        canvas.rotate(data.rotateAngle, tempWidth / 2, tempHeight / 2);
                        // Unlike onDraw, a text layer that shows only its hint draws nothing into
                        // the output.
                        if (data.textMark != null) {
                            //文字，无输入文字时不绘制
                            //水印宽为tempWidth，高为tempHeight
                            if ((data.textMark.text != null) && (data.textMark.text.length() > 0)
                                    && (data.textMark.staticLayout != null)) {
                                // Centres the box inside the larger layer bitmap. Example: a
                                // 140x120 layer and a 100x80 box give a shift of (20, 20).
                                canvas.translate((tempWidth - maxWidth) / 2, (tempHeight - maxHeight) / 2);//这个平移是预留中心的点
                                data.textMark.staticLayout.draw(canvas);
                            }
                        } else if ((data.imageMark != null) && (data.imageMark.bitmap != null)) {
                            //图片
                            int tempWidth2 = data.imageMark.bitmap.getWidth();
                            int tempHeight2 = data.imageMark.bitmap.getHeight();

                            //对图片进行缩放处理
                            float zoomout;
                            if (maxWidth > maxHeight) {
                                //向高拉伸，适应宽度
                                zoomout = (float) maxHeight / (float) tempHeight2;
                                if ((float) tempWidth2 * zoomout > (float) maxWidth) {
                                    zoomout = (float) maxWidth / (float) tempWidth2;
                                }
                            } else {
                                //想宽拉伸，适应高度
                                zoomout = (float) maxWidth / (float) tempWidth2;
                                if ((float) tempHeight2 * zoomout > (float) maxHeight) {
                                    zoomout = (float) maxHeight / (float) tempHeight2;
                                }
                            }
                            int newWidth = (int) ((float) tempWidth2 * zoomout);
                            int newHeight = (int) ((float) tempHeight2 * zoomout);
                            Rect dest = new Rect();
                            // Same aspect-ratio fit as in onDraw, but centred in the layer bitmap
                            // instead of on the box.
                            dest.left = (tempWidth - newWidth) / 2;
                            dest.top = (tempHeight - newHeight) / 2;
                            dest.right = dest.left + newWidth;
                            dest.bottom = dest.top + newHeight;
                            canvas.drawBitmap(data.imageMark.bitmap, null, dest,
                                    null);
                        } else if ((data.paintMark != null) && (data.paintMark.paint != null)
                                && (data.paintMark.undoPaths != null)) {
                            //画笔处理
                            //坐标转换
                            int transX = (tempWidth - maxWidth) / 2 - maxRotateRect.left;
                            int transY = (tempHeight - maxHeight) / 2 - maxRotateRect.top;
                            // Strokes are stored in view coordinates. Subtracting maxRotateRect's
                            // left and top moves them to the bitmap origin, and the centring shift
                            // places the box inside the layer. Example: a layer width of 140, a
                            // box width of 100 and a left of 30 give transX = 20 - 30 = -10.
                            canvas.translate(transX, transY);
                            for (Path p : data.paintMark.undoPaths) {
                                canvas.drawPath(p, data.paintMark.paint);
                            }
                        }
                        canvas.restore();//需要将此标记层绘制到画布中去了
                        // The Rect that getActualCropRect returns for maxRotateRect is where the
                        // layer bitmap is stretched onto the composed picture.
                        Rect clipRect = cropImageView.getActualCropRect(maxRotateRect);
                        //将此标记层绘制到最终的画布中去
                        bitmapCanvas.drawBitmap(data.layerBitmap, null, clipRect, null);
                    }

                    //画外部标记层
                    for (MarkExternal external : markExternalList) {
                        if (cancelled.get()) {
                            composeBitmap = null;
                            return;
                        }
                        // An external bitmap is requested only when it is null. startProcess
                        // clears each one, so each run asks the listener again, synchronously on
                        // this thread, with the layer's hashCode as its ID.
                        if (external.bitmap == null) {
                            Bitmap extenalBitmap = null;
                            if (processStateListener != null) {
                                extenalBitmap = processStateListener.onGetExternalLayerCanvasBitmap(inputImagePath,
                                        outputImagePath, external.hashCode());
                            }
                            if (extenalBitmap != null) {
                                external.bitmap = extenalBitmap;
                                int tempWidth = external.bitmap.getWidth();
                                int tempHeight = external.bitmap.getHeight();
                                Rect originRect = new Rect(0, 0, tempWidth, tempHeight);
                                // bounds is the result of passing the bitmap's own size, anchored
                                // at the origin, to getActualCropRectWithCenterAnchor.
                                Rect actualRect = cropImageView.getActualCropRectWithCenterAnchor(originRect);
                                external.bounds = actualRect;
                            }
                        }
                        if ((external.bitmap != null) && (external.bounds != null)) {
                            bitmapCanvas.drawBitmap(external.bitmap, null, external.bounds,
                                    null);
                        }
                    }
                    // The flag is checked both before and after saving. A stop that arrives during
                    // saveBitmap still leaves the file written, but onProcessFinished is not sent.
                    if (cancelled.get()) {
                        composeBitmap = null;
                        return;
                    }
                    BitmapUtil.saveBitmap(composeBitmap, outputImagePath);
                    if (cancelled.get()) {
                        composeBitmap = null;
                        return;
                    }

                    Handler mHandler = new Handler(Looper.getMainLooper()) {

                        @Override
                        public void handleMessage(Message msg) {
                            if (msg != null && msg.what == 5888) {
                                if (processStateListener != null) {
                                    processStateListener.onProcessFinished(inputImagePath, outputImagePath);
                                }
                            }
                        }

                    };
                    mHandler.sendEmptyMessage(5888);
                    composeBitmap = null;
                } catch (OutOfMemoryError e) {
                    // The composed bitmap plus the layer bitmaps can use up memory on large
                    // pictures. The layer bitmaps stay referenced from each layer until the next
                    // startProcess. The error is reported as a failure, and getLocalizedMessage
                    // may be null.
                    e.printStackTrace();
                    final OutOfMemoryError error = e;
                    Handler mHandler = new Handler(Looper.getMainLooper()) {

                        @Override
                        public void handleMessage(Message msg) {
                            if (msg != null && msg.what == 5888) {
                                if (processStateListener != null) {
                                    processStateListener.onProcessFailed(inputImagePath, outputImagePath, error.getLocalizedMessage());
                                }
                            }
                        }

                    };
                    mHandler.sendEmptyMessage(5888);
                } catch (Exception e) {
                    // Any other exception, including one from saveBitmap or from a listener called
                    // on this thread, is reported in the same way.
                    e.printStackTrace();
                    final Exception error = e;
                    Handler mHandler = new Handler(Looper.getMainLooper()) {

                        @Override
                        public void handleMessage(Message msg) {
                            if (msg != null && msg.what == 5888) {
                                if (processStateListener != null) {
                                    processStateListener.onProcessFailed(inputImagePath, outputImagePath, error.getLocalizedMessage());
                                }
                            }
                        }

                    };
                    mHandler.sendEmptyMessage(5888);
                }
            }finally {
                // Runs on every exit path, including cancellation and early failure, so
                // composeThread is null after the thread ends.
                composeThread = null;
            }
        }

    }
}

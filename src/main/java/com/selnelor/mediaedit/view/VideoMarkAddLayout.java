/*
 * Hosts a full-size CropImageView that shows a preview bitmap and lets the user place text, image
 * and freehand-paint layers as movable, rotatable rects on its overlay, then burns those layers
 * into a video through VideoBaseMarkComposer. Each layer is a VideoMarkAddData in
 * processData.marks and is identified by the identity hash code of its cropRect. External layers
 * are MarkExternal entries in a separate list, identified by hashCode, and the
 * OnProcessStateListener supplies their bitmaps while composing. The crop view's touch, rotate,
 * scale, edge-expand and draw callbacks find the affected mark by comparing rect references, then
 * edit its transform, text layout or stroke list. composeVideo renders each mark per frame into a
 * rotated offscreen bitmap, reusing it unless processData.dirty marks a gif layer. Gif frames come
 * from background threads: one posts frames to the overlay, the other fills a one-slot queue that
 * the compose callback takes from.
 */
package com.selnelor.mediaedit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.vellatro.mediaeditbase.ImageManager;
import com.vellatro.mediaeditbase.RenderFilter;
import com.vellatro.mediaeditbase.gif.player.GifImageHandleUtil;
import com.vellatro.mediaeditbase.view.CropImageView;
import com.vellatro.mediaeditbase.view.CropOverlayView;
import com.selnelor.mediaedit.tool.VideoBaseMarkComposer;
import com.vellatro.mediaeditbase.util.DisplayUtil;
import com.selnelor.mediaedit.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Public state is read and written both from UI callbacks and from the composer's callbacks, so
 * the atomic flags below are the only cross-thread signals; the plain fields are shared without
 * locking.
 */
public class VideoMarkAddLayout extends FrameLayout {
    /**
     * Created in initCropView and added as the only child, filling this layout; every mark's
     * cropRect is registered with its overlay, and all on-screen layer drawing goes through the
     * draw listener set in setupListeners.
     */
    public CropImageView cropImageView;

    /**
     * Becomes true on detach, in stopGifPlay and after a compose starts; the overlay gif thread
     * checks it before each frame and ends when it is set, so playback resumes only after it is
     * cleared and a redraw calls startGifExtract again.
     */
    public AtomicBoolean gifPaused = new AtomicBoolean(false);
    /**
     * Cleared when a compose extractor thread is created and set in onFinish and onInterrupt; the
     * compose extractor reads it before each frame and stops decoding once it is true.
     */
    public AtomicBoolean composeDone = new AtomicBoolean(false);
    /**
     * Handed to the composer as its cancel flag; stop() sets it, and composeVideo resets it to
     * false right before starting a run.
     */
    public AtomicBoolean stopRequested = new AtomicBoolean(false);
    /**
     * Receives results, failures and progress on the main looper, and is asked synchronously from
     * the frame callback for external layer bitmaps.
     */
    public OnProcessStateListener processStateListener = null;

    /**
     * addMark enforces the single paint layer by returning 0 when any existing mark already has a
     * paintLayer; EExternalLayer entries never get a crop rect on the overlay.
     */
    public static enum EMarkLayerType {
        EExternalLayer,
        ETextLayer,
        EImageLayer,
        EPaintFullCoverLayer,  // at most one layer allow.
    }

    /**
     * EClickInBounds is reported from onUp when a text or image rect is released without cancel;
     * the four button values come from onClick, which maps the overlay's corner edge types onto
     * them.
     */
    public static enum EMarkClickType {
        EClickBlank,
        EClickInBounds,
        EClickButtonLeftTop,
        EClickButtonTopRight,
        EClickButtonRightBottom,
        EClickButtonBottomLeft,
    }

    /**
     * Only ever called with getFocus true, from onDown when a text or image rect is touched; paint
     * and external layers never trigger it.
     */
    public static interface OnLayerFocusChangeListener {
        public void onLayerFocusChanged(int layerID, EMarkLayerType type, boolean getFocus);
    }

    /**
     * Left null unless setOnLayerFocusChangeListener is called; every caller checks for null
     * first.
     */
    public OnLayerFocusChangeListener layerFocusChangeListener = null;

    /**
     * The layerID passed is the identity hash code of the mark's cropRect, the same value addMark
     * returned for that layer.
     */
    public static interface OnLayerButtonClickListener {
        public void onLayerButtonClicked(int layerID, EMarkLayerType type, EMarkClickType clickType);
    }

    /**
     * Checked for null before each call; onClick returns early without it, onUp simply skips the
     * report.
     */
    public OnLayerButtonClickListener layerButtonClickListener = null;

    /**
     * -1 means no layer has focus; addMark, onDown and setIsFullScreenActionMode set it, and
     * removeMark resets it to -1 when the focused layer is removed; adding an external layer also
     * clears it.
     */
    public int focusLayerID = -1;

    /**
     * Receives the Path object as each stroke begins; later move and up events extend that same
     * object, so a listener holding it sees the stroke grow.
     */
    public static interface OnPaintLayerChangeListener {
        public void onPaintPathChanged(Path path);
    }

    /**
     * Called only when a new stroke Path is created, in onDown or in onMove when no stroke was
     * open.
     */
    public OnPaintLayerChangeListener paintLayerChangeListener = null;

    /**
     * onProcessFailed, onProcessFinished and onProgress are posted to the main looper, while
     * onGetExternalLayerCanvasBitmap is called directly from the composer's frame callback and
     * must return without waiting on the main thread.
     */
    public static interface OnProcessStateListener {
        public void onProcessFailed(String inputVideoPath, String outputVideoPath, String errDesc);
        public void onProcessFinished(String inputVideoPath, String outputVideoPath);
        public void onProgress(String inputVideoPath, String outputVideoPath, int fProgress);
        public Bitmap onGetExternalLayerCanvasBitmap(String inputVideoPath, String outputVideoPath, int externalLayerID);
    }

    /**
     * Holds the state the frame callback shares with the UI: the mark list, a paint reused to
     * clear each frame canvas, and a flag that forces layers to be rerendered instead of reused.
     */
    public class VideoProcessData {
        /**
         * Created lazily by addMark; null means no text, image or paint layer was ever added, and
         * each lookup method returns its default for that case.
         */
        public ArrayList<VideoMarkAddData> marks = null;
        /**
         * Built on the first frame that has marks, with PorterDuff CLEAR, and kept for all later
         * frames and composes.
         */
        public Paint clearPaint = null;
        /**
         * Set by the path overload of setMarkImageLayerSource when the file is a gif; removeMark
         * recomputes it, keeping it true only while some remaining image layer is a gif.
         */
        public boolean dirty = false;

        /**
         * Private so only this layout creates the single instance held in processData.
         */
        private VideoProcessData() {
        }
    }
    /**
     * One instance for the life of the view; both the UI callbacks and the compose callbacks reach
     * marks through it.
     */
    public VideoProcessData processData = new VideoProcessData();

    // ****************** External Layer START ******************
    public class MarkExternal {
        /**
         * Compared with currentFrameMs; the external bitmap is drawn only on frames at or after
         * this time.
         */
        public long startFrame = 0;
        /**
         * Both rects are set together from the bitmap's natural size, mapped through
         * getActualCropRectWithCenterAnchor the first time the listener returns a bitmap.
         */
        public Rect sourceRect = null;
        public Rect drawRect = null;
        /**
         * Cleared at the start of each compose, so the listener is asked again; while it stays
         * null the listener is asked on every frame.
         */
        public Bitmap bitmap = null;
    }

    /**
     * MarkExternal does not override hashCode, so each entry's ID is Object.hashCode; removeMark
     * and getLayerType look entries up by that value.
     */
    public ArrayList<MarkExternal> externalLayers =
            new ArrayList<MarkExternal>();
    // ****************** External Layer END ******************

    // ****************** Text Layer START ******************
    public class MarkText {
        /**
         * When text is non-empty it is laid out, otherwise hint, otherwise an empty string;
         * displayText records the string actually laid out, which may be cut down to the lines
         * that fit the rect.
         */
        public String text = null;
        public String hint = null;
        public String displayText = null;
        /**
         * Kept in step with textPaint by the colour setter; addMark starts it at -1, which as an
         * ARGB int is opaque white.
         */
        public int color = 0;
        public int alpha = 0;
        public float textSize = 0.0f;
        public boolean bold = false;
        /**
         * Asset path passed to Typeface.createFromAsset; null or empty selects the default
         * typeface.
         */
        public String typefacePath = null;
        /**
         * The paint actually used for layout and drawing; onScaled changes its size without
         * touching the textSize field, so the two can differ after a pinch.
         */
        public TextPaint textPaint = null;
        /**
         * Rebuilt when text, hint, rect width or scale change; addMark leaves it null, so a new
         * text layer draws nothing until one of those rebuilds it.
         */
        public StaticLayout textLayout = null;
    }
    // ****************** Text Layer END ******************

    // ****************** Image Layer START ******************
    public class MarkImage {
        /**
         * For a still image the decoded bitmap; for a gif the latest frame, replaced on the main
         * thread by the overlay thread and by the compose callback while composing.
         */
        public Bitmap frameBitmap = null;
        public String path = null;

        /**
         * Set from GifImageHandleUtil.isFileGifImage when a path is assigned; it decides whether
         * the draw and compose paths start extractor threads.
         */
        public boolean gif = false;
        /**
         * -1 means the compose loop has not taken a gif frame yet, so the next compose frame takes
         * one immediately.
         */
        public long lastFrameTime = -1;
        /**
         * Set to the gif frame's duration times 1000 when a frame is taken during compose and
         * compared with the time elapsed since lastFrameTime.
         */
        public long frameDuration = -1;

        /**
         * uiExtracting claims the single overlay thread for this layer; extractStopped tells that
         * thread to quit and is set by removeMark and by the thread itself when it ends.
         */
        public AtomicBoolean uiExtracting = new AtomicBoolean(false);
        public AtomicBoolean extractStopped = new AtomicBoolean(false);
        /**
         * Capacity one, so the compose extractor's put blocks until the compose callback takes the
         * previous frame, pacing decoding to frame use.
         */
        public LinkedBlockingDeque<GifFrame> frameQueue = new LinkedBlockingDeque<GifFrame>(1);
        /**
         * Each thread field is null while no such thread runs; each thread nulls its field when it
         * ends, which lets the next draw or compose frame start a fresh one.
         */
        public GIFFrameExtract2ComposerThread composerExtractor = null;
        public GIFFrameExtract2UIThread uiExtractor = null;
    }
    // ****************** Image Layer END ******************

    // ****************** Paint Layer START ******************
    public class MarkPaint {
        /**
         * Stroke style with round caps and joins, configured from paintColor, paintAlpha and
         * paintWidth when the layer is created.
         */
        public Paint paint = null;
        /**
         * Non-null only while a finger stroke is open; onUp and onCancel set it back to null.
         */
        public Path currentPath = null;
        /**
         * undoPaths are the visible strokes in drawing order; redoPaths hold undone strokes with
         * the most recently undone last, and starting a new stroke empties redoPaths.
         */
        public ArrayList<Path> undoPaths = null;
        public ArrayList<Path> redoPaths = null;
        /**
         * Read in the drag branch of onMove and copied by copyAndAddMark; nothing else here
         * assigns them, so they stay 0 on a fresh layer.
         */
        public int offsetX = 0;
        public int offsetY = 0;
    }
    // ****************** Paint Layer END ******************

    public class VideoMarkAddData {
        // layer bounds on the overlay, its identity hash code is used as the layer ID
        public Rect cropRect = null;
        /**
         * Filled once from getActualCropRect on the first compose frame that reaches this mark and
         * kept afterwards.
         */
        public Rect baseRect = null;
        /**
         * Rotation in degrees and scale as last reported by the overlay's rotate and scale
         * listeners; both are carried over by copyAndAddMark.
         */
        public float rotation = 0.0f;
        public float scale = 1.0f;
        /**
         * A mark is skipped on compose frames whose time is below this value; it is taken from
         * markStartFrame when the mark is created.
         */
        public long startFrame = 0;
        /**
         * Offscreen ARGB render of the rotated layer, reused on later frames unless
         * processData.dirty is set; composeVideo clears it so each run renders afresh.
         */
        public Bitmap layerBitmap = null;
        /**
         * addMark sets exactly one of these three; the type checks everywhere test textLayer, then
         * imageLayer, then paintLayer in that order.
         */
        public MarkText textLayer = null;
        public MarkImage imageLayer = null;
        public MarkPaint paintLayer = null;
        /**
         * Both are set to the mapped render rect after a layer is rendered; drawRect is where a
         * reused layerBitmap is drawn.
         */
        public Rect cachedRect = null;
        public Rect drawRect = null;
    }

    /**
     * Passed unchanged to the composer when a run starts.
     */
    public RenderFilter inputVideoFilter = null;
    /**
     * Must name an existing file before composeVideo is called, since a null path makes the File
     * constructor throw and a missing file ends the call with false.
     */
    public String inputVideoPath = null;
    public String outputVideoPath = null;
    /**
     * Copied into each new mark and overwritten on all layers by setMarkFrameStartFrame.
     */
    public long markStartFrame = 0;
    /**
     * Shown by the crop view and required during compose; the frame callback fails the run if it
     * is null.
     */
    public Bitmap previewImage = null;
    /**
     * Parsed with Color.parseColor only when a paint layer is created, so changing these later
     * affects new layers, not existing ones.
     */
    public String paintColor = "#FFFFFF";
    public int paintAlpha = 216;
    /**
     * Also the fallback returned by getMarkPaintLayerPaintWidth when no paint layer matches.
     */
    public int paintWidth = 12;

    /**
     * Each constructor creates the crop view before setupListeners, which registers on
     * cropImageView and would fail on a null view.
     */
    public VideoMarkAddLayout(Context context) {
        super(context);
        initCropView();
        setupListeners();
    }

    public VideoMarkAddLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initCropView();
        setupListeners();
    }

    public VideoMarkAddLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initCropView();
        setupListeners();
    }

    /**
     * Kept in a field so the detach callback can unregister this same instance.
     */
    public View.OnAttachStateChangeListener attachStateListener = null;

    /**
     * Each listener finds its mark by scanning processData.marks from the end and comparing
     * references, so the Rect the overlay passes must be the very object stored as cropRect; a
     * copy with equal bounds matches nothing.
     */
    public final void setupListeners() {
        // Because the detach callback removes this listener, after the first detach later attaches
        // are no longer seen here and gif playback must be resumed through startGifPlay.
        attachStateListener = new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // Clearing the pause and redrawing makes onDraw call startGifExtract for gif
                // layers, which starts a new overlay thread.
                gifPaused.getAndSet(false);
                cropImageView.refreshOverlayView();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                gifPaused.getAndSet(true);
                cropImageView.removeOnAttachStateChangeListener(attachStateListener);
            }
        };
        // Registered on the crop view rather than on this layout, so attach and detach follow the
        // child view.
        cropImageView.addOnAttachStateChangeListener(attachStateListener);

        cropImageView.setOnCropRectTouchEventListener(new CropOverlayView.OnCropRectTouchEventListener() {
            // A touch-down on a text or image rect gives it focus and lets the overlay move it; on
            // the paint layer it starts a new stroke at the touch point.
            @Override
            public void onDown(Rect rect, int downX, int downY) {
                if(rect == null) {
                    return;
                }
                ArrayList<VideoMarkAddData> marks = processData.marks;
                if(marks == null) {
                    return;
                }
                VideoMarkAddData markData = null;
                // Searching from the newest mark has no effect on the result because a rect
                // reference belongs to exactly one mark.
                for(int i = marks.size() - 1; i >= 0; i --) {
                    VideoMarkAddData temp = processData.marks.get(i);
                    if(temp.cropRect == rect) {
                        markData = temp;
                        break;
                    }
                }
                if(markData == null) {
                    return;
                }
                // Text and image rects become movable, and any external focus rect on the overlay
                // is cleared before focus moves to this layer.
                if(markData.textLayer != null || markData.imageLayer != null) {
                    cropImageView.setIsCropRectCanMove(true);
                    cropImageView.setExternalFocusRect(null);
                    // A layer ID is the identity hash code of its cropRect, so it stays the same
                    // while the rect is moved or resized.
                    focusLayerID = System.identityHashCode(markData.cropRect);
                    if(layerFocusChangeListener != null) {
                        layerFocusChangeListener.onLayerFocusChanged(
                                System.identityHashCode(markData.cropRect),
                                markData.textLayer != null ? EMarkLayerType.ETextLayer : EMarkLayerType.EImageLayer,
                                true
                        );
                    }
                    return;
                }
                // On the paint layer, rect moving is turned off so finger motion draws strokes
                // rather than dragging the rect.
                if(markData.paintLayer != null) {
                     // In PAINT DRAW mode
                    cropImageView.setIsCropRectCanMove(false);
                    // A down outside the rect opens no stroke; onMove then starts one when the
                    // finger enters the rect.
                    if(!markData.cropRect.contains(downX, downY)) {
                        return;
                    }
                    if(cropImageView.getIsCropRectCanMove()) {
                        return;
                    }
                    // The stroke list is created on first use, since a fresh MarkPaint leaves it
                    // null.
                    if(markData.paintLayer.undoPaths == null) {
                        markData.paintLayer.undoPaths = new ArrayList<Path>();
                    }
                    // The new Path goes into undoPaths before any lineTo, so every overlay redraw
                    // during the stroke already includes it.
                    markData.paintLayer.currentPath = new Path();
                    markData.paintLayer.undoPaths.add(markData.paintLayer.currentPath);
                    markData.paintLayer.currentPath.moveTo(downX, downY);
                    // A new stroke discards redo history: with undo [A] and redo [B], drawing C
                    // leaves undo [A, C] and redo empty.
                    if(markData.paintLayer.redoPaths != null) {
                        markData.paintLayer.redoPaths.clear();
                    }
                    // The listener gets the same Path object that later move events extend.
                    if(paintLayerChangeListener != null) {
                        paintLayerChangeListener.onPaintPathChanged(markData.paintLayer.currentPath);
                    }
                    return;
                }
            }

            // Move events only affect paint layers: text and image rects are left to the overlay,
            // and on the paint layer a move either shifts all strokes or extends the open stroke.
            @Override
            public void onMove(Rect rect, int moveX, int moveY, int deltaX, int deltaY) {
                if(rect == null) {
                    return;
                }
                ArrayList<VideoMarkAddData> marks = processData.marks;
                if(marks == null) {
                    return;
                }
                VideoMarkAddData markData = null;
                for(int i = marks.size() - 1; i >= 0; i --) {
                    VideoMarkAddData temp = processData.marks.get(i);
                    if(temp.cropRect == rect) {
                        markData = temp;
                        break;
                    }
                }
                if(markData == null) {
                    return;
                }
                // Nothing to do for text and image layers here.
                if(markData.textLayer != null || markData.imageLayer != null) {
                    return;
                }
                if(markData.paintLayer != null) {
                    // Points outside the rect are dropped, so a stroke that leaves the rect stops
                    // growing until the finger comes back.
                    if(!markData.cropRect.contains(moveX, moveY)) {
                        return;
                    }
                    // Taken only when the overlay allows moving the rect; each recorded stroke is
                    // shifted in place with Path.offset and the overlay redrawn, while currentPath
                    // is not extended.
                    if(cropImageView.getIsCropRectCanMove()) {
                        // Move
                        if(markData.paintLayer.undoPaths == null) {
                            return;
                        }
                        // Each stroke object is offset in place; strokes shared with a copied
                        // layer through copyAndAddMark move in both.
                        for(Path p : markData.paintLayer.undoPaths) {
                            p.offset(markData.paintLayer.offsetX + deltaX,
                                    markData.paintLayer.offsetX + deltaY);
                        }
                        cropImageView.refreshOverlayView();
                        return;
                    }
                    // No open stroke means the down landed outside the rect or a stroke just
                    // ended, so one is started at this point and registered as onDown would.
                    if(markData.paintLayer.currentPath == null) {
                        markData.paintLayer.currentPath = new Path();
                        markData.paintLayer.currentPath.moveTo(moveX, moveY);
                        if(markData.paintLayer.undoPaths == null) {
                            markData.paintLayer.undoPaths = new ArrayList<Path>();
                        }
                        markData.paintLayer.undoPaths.add(markData.paintLayer.currentPath);
                        if(paintLayerChangeListener != null) {
                            paintLayerChangeListener.onPaintPathChanged(markData.paintLayer.currentPath);
                        }
                        if(markData.paintLayer.redoPaths != null) {
                            markData.paintLayer.redoPaths.clear();
                        }
                    } else {
                        // An open stroke is extended by a straight segment to each reported point.
                        markData.paintLayer.currentPath.lineTo(moveX, moveY);
                    }
                    cropImageView.refreshOverlayView();
                }
            }

            // Releasing a text or image rect reports an in-bounds click unless the gesture was
            // cancelled; on the paint layer the release closes the stroke.
            @Override
            public void onUp(Rect rect, boolean isCanceled, int upX, int upY) {
                if(rect == null) {
                    return;
                }
                ArrayList<VideoMarkAddData> marks = processData.marks;
                if(marks == null) {
                    return;
                }
                VideoMarkAddData markData = null;
                for(int i = marks.size() - 1; i >= 0; i --) {
                    VideoMarkAddData temp = processData.marks.get(i);
                    if(temp.cropRect == rect) {
                        markData = temp;
                        break;
                    }
                }
                if(markData == null) {
                    return;
                }
                if(markData.textLayer != null || markData.imageLayer != null) {
                    // The overlay passes isCanceled for aborted gestures; those must not count as
                    // a click.
                    if(isCanceled) {  // CANCEL
                        return;
                    }
                    if(layerButtonClickListener != null) {
                        layerButtonClickListener.onLayerButtonClicked(
                                System.identityHashCode(markData.cropRect),
                                markData.textLayer != null ? EMarkLayerType.ETextLayer : EMarkLayerType.EImageLayer,
                                EMarkClickType.EClickInBounds);
                    }
                    return;
                }
                if(markData.paintLayer != null) {
                    // A release outside the rect returns before currentPath is cleared, so that
                    // stroke stays open until the next down replaces it.
                    if(!markData.cropRect.contains(upX, upY)) {
                        return;
                    }
                    // In drawing mode the release point is added as the final segment.
                    if(!cropImageView.getIsCropRectCanMove()) {
                        if(markData.paintLayer.currentPath != null) {
                            markData.paintLayer.currentPath.lineTo(upX, upY);
                            cropImageView.refreshOverlayView();
                        }
                    }
                    // Closing the stroke makes the next move or down start a new Path instead of
                    // extending this one.
                    markData.paintLayer.currentPath = null;
                    return;
                }
            }

            // Same stroke-closing steps as onUp, but a cancel while the rect may move changes
            // nothing.
            @Override
            public void onCancel(Rect rect, boolean isNormalTouch, int upX, int upY) {
                ArrayList<VideoMarkAddData> marks = processData.marks;
                if(marks == null) {
                    return;
                }
                VideoMarkAddData markData = null;
                for(int i = marks.size() - 1; i >= 0; i --) {
                    VideoMarkAddData temp = processData.marks.get(i);
                    if(temp.cropRect == rect) {
                        markData = temp;
                        break;
                    }
                }
                if(markData == null) {
                    return;
                }
                if(markData.textLayer != null || markData.imageLayer != null) {
                    return;
                }
                // Only the paint layer reacts; the release point inside the rect ends the open
                // stroke.
                if(markData.paintLayer != null) {
                    if(!markData.cropRect.contains(upX, upY)) {
                        return;
                    }
                    if(cropImageView.getIsCropRectCanMove()) {
                        return;
                    }
                    // The cancel point is still added to the stroke before it is closed.
                    if(markData.paintLayer.currentPath != null) {
                        markData.paintLayer.currentPath.lineTo(upX, upY);
                        cropImageView.refreshOverlayView();
                    }
                    markData.paintLayer.currentPath = null;
                    return;
                }
            }

            // Taps on the overlay's corner buttons of a text or image rect are forwarded with the
            // matching EMarkClickType.
            @Override
            public void onClick(Rect rect, float upX, float upY, CropOverlayView.ETouchedEdgeType clickType) {
                if(rect == null) {
                    return;
                }
                ArrayList<VideoMarkAddData> marks = processData.marks;
                if(marks == null) {
                    return;
                }
                VideoMarkAddData markData = null;
                for(int i = marks.size() - 1; i >= 0; i --) {
                    VideoMarkAddData temp = processData.marks.get(i);
                    if(temp.cropRect == rect) {
                        markData = temp;
                        break;
                    }
                }
                if(markData == null) {
                    return;
                }
                // Paint layers have no corner buttons to report.
                if(markData.textLayer == null && markData.imageLayer == null) {
                    return;
                }
                if(layerButtonClickListener == null) {
                    return;
                }
                EMarkLayerType type = null;
                if(markData.textLayer != null) {
                    type = EMarkLayerType.ETextLayer;
                } else if(markData.imageLayer != null) {
                    type = EMarkLayerType.EImageLayer;
                }
                // Any edge type other than the four corners leaves markClickType null, and the
                // listener still receives the click with that null value.
                EMarkClickType markClickType = null;
                if(clickType == CropOverlayView.ETouchedEdgeType.ELeftTop) {
                    markClickType = EMarkClickType.EClickButtonLeftTop;
                } else if(clickType == CropOverlayView.ETouchedEdgeType.ETopRight) {
                    markClickType = EMarkClickType.EClickButtonTopRight;
                } else if(clickType == CropOverlayView.ETouchedEdgeType.ERightBottom) {
                    markClickType = EMarkClickType.EClickButtonRightBottom;
                } else if(clickType == CropOverlayView.ETouchedEdgeType.EBottomLeft) {
                    markClickType = EMarkClickType.EClickButtonBottomLeft;
                }
                // The layer ID sent is the same identity hash code addMark returned.
                layerButtonClickListener.onLayerButtonClicked(
                        System.identityHashCode(markData.cropRect),
                        type,
                        markClickType
                );
            }
        });
        cropImageView.setOnRotateListener(new CropOverlayView.OnRotateListener() {
            // Stores the overlay's angle for the mark; onDraw and the compose callback rotate by
            // this value around the rect centre.
            @Override
            public void onRotated(Rect rect, float rotate) {
                if(rect == null) {
                    return;
                }
                ArrayList<VideoMarkAddData> marks = processData.marks;
                if(marks == null) {
                    return;
                }
                VideoMarkAddData markData = null;
                for(int i = marks.size() - 1; i >= 0; i --) {
                    VideoMarkAddData temp = processData.marks.get(i);
                    if(temp.cropRect == rect) {
                        markData = temp;
                        break;
                    }
                }
                if(markData == null) {
                    return;
                }
                markData.rotation = rotate;
            }
        });
        cropImageView.setOnEdgeExpandListener(new CropOverlayView.OnEdgeExpandListener() {
            // After an edge drag resizes a text rect, its layout is rebuilt at the new width and
            // trimmed to the lines that fit the new height; image and paint layers need no work.
            @Override
            public void onEdgeExpand(Rect rect) {
                if(rect == null) {
                    return;
                }
                ArrayList<VideoMarkAddData> marks = processData.marks;
                if(marks == null) {
                    return;
                }
                VideoMarkAddData markData = null;
                for(int i = marks.size() - 1; i >= 0; i --) {
                    VideoMarkAddData temp = processData.marks.get(i);
                    if(temp.cropRect == rect) {
                        markData = temp;
                        break;
                    }
                }
                if(markData == null) {
                    return;
                }
                // The string laid out is the text if non-empty, else the hint, else an empty
                // string.
                if(markData.textLayer != null) {  // rebuild text layout
                    String textSource = null;
                    if(markData.textLayer.text != null && markData.textLayer.text.length() > 0) {
                        textSource = markData.textLayer.text;
                    } else if(markData.textLayer.hint != null && markData.textLayer.hint.length() > 0) {
                        textSource = markData.textLayer.hint;
                    } else {
                        textSource = "";
                    }
                    // Layout width equals the rect width, so lines wrap at the rect edge; only the
                    // height can overflow.
                    StaticLayout staticLayout = new StaticLayout(
                            textSource,
                            0,
                            textSource.length(),
                            markData.textLayer.textPaint,
                            markData.cropRect.width(),
                            Layout.Alignment.ALIGN_NORMAL,
                            1.0f, 0.0f, false);
                    markData.textLayer.textLayout = staticLayout;

                    // cut off the lines that do not fit
                    int textHeight = staticLayout.getHeight();
                    int textViewWidth = markData.cropRect.width();
                    int textViewHeight = markData.cropRect.height();
                    if(textHeight > textViewHeight) {
                        int lines = staticLayout.getLineCount();
                        // The loop stops at the first height strictly below the rect, so a
                        // remaining height exactly equal to the rect height still drops another
                        // line.
                        for (int i = lines - 1; i >= 0; i--) {
                            int lineHeight = staticLayout.getLineBottom(i) -
                                    staticLayout.getLineTop(i);
                            textHeight -= lineHeight;
                            if (textHeight < textViewHeight) {
                                // If even the first line alone is too tall, only the first
                                // character is kept.
                                if(i <= 0) {
                                    textSource =
                                            textSource.substring(0, 1);
                                } else {
                                    textSource =
                                            textSource.substring(0, staticLayout.getLineEnd(i - 1));
                                }
                                staticLayout = new StaticLayout(textSource,
                                        0,
                                        textSource.length(),
                                        markData.textLayer.textPaint,
                                        textViewWidth,
                                        Layout.Alignment.ALIGN_NORMAL,
                                        1.0f,
                                        0.0f,
                                        false);
                                markData.textLayer.textLayout = staticLayout;
                                break;
                            }
                        }
                    }
                    markData.textLayer.displayText = textSource;
                    return;
                }
                if(markData.imageLayer != null) {
                    return;
                }
                if(markData.paintLayer != null) {
                    return;
                }
            }
        });
        cropImageView.setOnScaleListener(new CropOverlayView.OnScaleListener() {
            // Stores the overlay's scale and, for a text layer, multiplies the paint's current
            // text size by it, then shrinks the size one pixel at a time until the layout fits the
            // rect.
            @Override
            public void onScaled(Rect rect, float scale) {
                if(rect == null) {
                    return;
                }
                ArrayList<VideoMarkAddData> marks = processData.marks;
                if(marks == null) {
                    return;
                }
                VideoMarkAddData markData = null;
                for(int i = marks.size() - 1; i >= 0; i --) {
                    VideoMarkAddData temp = processData.marks.get(i);
                    if(temp.cropRect == rect) {
                        markData = temp;
                        break;
                    }
                }
                if(markData == null) {
                    return;
                }
                // The multiplication uses the paint's current size, so repeated scale events
                // compound: 20 px scaled by 1.5 becomes 30 px, and a second 1.5 gives 45 px.
                markData.scale = scale;
                if(markData.textLayer != null) {  // rebuild text layout
                    // change text size
                    float originalTextSize = markData.textLayer.textPaint.getTextSize() * markData.scale;
                    // Only the paint changes; the textSize field keeps the value last set through
                    // setMarkTextLayerTextSize.
                    markData.textLayer.textPaint.setTextSize(originalTextSize);

                    // displayText is replaced with the full text or hint, undoing any earlier
                    // trim; if both are empty it keeps its previous value.
                    if(markData.textLayer.text != null && markData.textLayer.text.length() > 0) {
                        markData.textLayer.displayText = markData.textLayer.text;
                    } else if(markData.textLayer.hint != null && markData.textLayer.hint.length() > 0) {
                        markData.textLayer.displayText = markData.textLayer.hint;
                    }
                    if(markData.textLayer.displayText != null) {
                        // Each pass rebuilds the layout and stores it before testing, so the
                        // layout left behind is the first one that fits.
                        while(true) {
                            StaticLayout staticLayout = new StaticLayout(
                                    markData.textLayer.displayText,
                                    0,
                                    markData.textLayer.displayText.length(),
                                    markData.textLayer.textPaint,
                                    markData.cropRect.width(),
                                    Layout.Alignment.ALIGN_NORMAL,
                                    1.0f, 0.0f, false);
                            // StaticLayout.getWidth returns the width it was built with, which is
                            // the rect width, so only the height test can keep the loop going.
                            int textWidth = staticLayout.getWidth();
                            int textHeight = staticLayout.getHeight();
                            markData.textLayer.textLayout = staticLayout;
                            // Example: a 60 px layout three lines high in a 150 px rect is rebuilt
                            // at 59, 58 and so on until its height is at most 150.
                            if(textWidth > markData.cropRect.width() || textHeight > markData.cropRect.height()) { // adjust text size
                                float textSize = markData.textLayer.textPaint.getTextSize() - 1;
                                markData.textLayer.textPaint.setTextSize(textSize);
                            } else {
                                break;
                            }
                        }
                    }
                    return;
                }
                if(markData.imageLayer != null) {
                    return;
                }
                if(markData.paintLayer != null) {
                    return;
                }
            }
        });
        cropImageView.setOnCropRectDrawListener(new CropOverlayView.OnCropRectDrawListener() {
            // Draws a mark's content on the overlay inside its rect, rotated about the rect
            // centre; save and restore keep the rotation and translation from leaking into other
            // marks.
            @Override
            public void onDraw(Rect rect, Canvas canvas) {
                if(rect == null) {
                    return;
                }
                ArrayList<VideoMarkAddData> marks = processData.marks;
                if(marks == null) {
                    return;
                }
                VideoMarkAddData markData = null;
                for(int i = marks.size() - 1; i >= 0; i --) {
                    VideoMarkAddData temp = processData.marks.get(i);
                    if(temp.cropRect == rect) {
                        markData = temp;
                        break;
                    }
                }
                if(markData == null) {
                    return;
                }
                canvas.save();
                canvas.rotate(
                        markData.rotation,
                        markData.cropRect.centerX(),
                        markData.cropRect.centerY());
                // Text is drawn with its layout origin at the rect's top-left corner.
                if(markData.textLayer != null) {
                    if(markData.textLayer.textLayout != null) {
                        canvas.translate(
                                markData.cropRect.left,
                                markData.cropRect.top);
                        markData.textLayer.textLayout.draw(canvas);
                    }
                } else if(markData.imageLayer != null) {
                    // The bitmap is scaled to fit inside the rect with its aspect ratio kept and
                    // centred.
                    if(markData.imageLayer.frameBitmap != null) {
                        int bitmapWidth = markData.imageLayer.frameBitmap.getWidth();
                        int bitmapHeight = markData.imageLayer.frameBitmap.getHeight();
                        int viewWidth = markData.cropRect.width();
                        int viewHeight = markData.cropRect.height();

                        // calculate drawing size
                        int newWidth;
                        int newHeight;
                        float scale; // 缩放系数
                        // Example: a 300x200 rect and a 400x400 bitmap give scale 200/400 = 0.5
                        // and a 200x200 result 50 px in from the left; an 800x200 bitmap first
                        // gets scale 1, is too wide, so scale becomes 300/800 = 0.375 and the
                        // result is 300x75.
                        if(viewWidth > viewHeight) { // 调整较小的值以适应缩放后较大的值
                            scale = (float)viewHeight / (float)bitmapHeight;
                            if(bitmapWidth * scale > viewWidth) {
                                scale = (float)viewWidth / (float)bitmapWidth;
                            }
                        } else {
                            scale = (float)viewWidth / (float)bitmapWidth;
                            if(bitmapHeight * scale > viewHeight) {
                                scale = (float)viewHeight / (float)bitmapHeight;
                            }
                        }
                        // Casting truncates, so the drawn size can be up to one pixel smaller than
                        // the exact scaled size.
                        newWidth = (int)(bitmapWidth * scale);
                        newHeight = (int)(bitmapHeight * scale);
                        Rect dst = new Rect();
                        // Integer halves of the leftover space centre the image; an odd leftover
                        // puts the extra pixel on the right or bottom.
                        dst.left = markData.cropRect.left + (viewWidth - newWidth) / 2;
                        dst.top = markData.cropRect.top + (viewHeight - newHeight) / 2;
                        dst.right = dst.left + newWidth;
                        dst.bottom = dst.top + newHeight;
                        canvas.drawBitmap(markData.imageLayer.frameBitmap, null, dst, null);
                    }
                    // Called on every draw of a gif layer; the uiExtracting flag makes all but the
                    // first call return at once, and this is how playback restarts after a pause
                    // or after the thread finishes.
                    if(markData.imageLayer.gif) {
                        startGifExtract(markData.imageLayer);
                    }
                } else if(markData.paintLayer != null) {
                    // Strokes are stored in overlay coordinates, so they are drawn directly,
                    // rotated with the rect.
                    if(markData.paintLayer.paint != null && markData.paintLayer.undoPaths != null) {
                        for(Path p : markData.paintLayer.undoPaths) {
                            canvas.drawPath(p, markData.paintLayer.paint);
                        }
                    }
                }
                canvas.restore();
            }
        });
    }

    /**
     * Must run before setupListeners; the crop view is added as a MATCH_PARENT child so it covers
     * the whole layout.
     */
    public final void initCropView() {
        cropImageView = new CropImageView(getContext());
        LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        addView(cropImageView, layoutParams);
    }

    /**
     * The four flags are forwarded unchanged to the crop view; each of these pass-through setters
     * returns silently when the crop view is missing.
     */
    public void setEdgeExpandMode(boolean enable1, boolean enable2, boolean enable3, boolean enable4) {
        if(cropImageView == null) {
            return;
        }
        cropImageView.setEdgeExpandMode(enable1, enable2, enable3, enable4);
    }

    public void setEdgeScaleMode(boolean enable1, boolean enable2, boolean enable3, boolean enable4) {
        if(cropImageView == null) {
            return;
        }
        cropImageView.setEdgeScaleMode(enable1, enable2, enable3, enable4);
    }

    public void setEdgeRotateMode(boolean enable1, boolean enable2, boolean enable3, boolean enable4) {
        if(cropImageView == null) {
            return;
        }
        cropImageView.setEdgeRotateMode(enable1, enable2, enable3, enable4);
    }

    public void setLayerButtonBitmap(Bitmap bmp1, Bitmap bmp2, Bitmap bmp3, Bitmap bmp4) {
        if(cropImageView == null) {
            return;
        }
        cropImageView.setCropOverlayCornerBitmap(bmp1, bmp2, bmp3, bmp4);
    }

    /**
     * Turning the mode on gives focus to the first paint layer found; turning it off clears the
     * focus.
     */
    public void setIsFullScreenActionMode(boolean bEnable) {
        cropImageView.setIsFixFullScreenActionMode(bEnable);

        ArrayList<VideoMarkAddData> marks = processData.marks;
        if(marks == null) {
            return;
        }

        // in full screen mode the (only) paint layer gets the focus
        int onePaintLayerID;
        // If no paint layer exists, the method returns from inside the loop and leaves
        // focusLayerID unchanged.
        if(bEnable) {
            Iterator<VideoMarkAddData> iterator = marks.iterator();
            while(true) {
                if(!iterator.hasNext()) {
                    return;
                }
                VideoMarkAddData m = iterator.next();
                // Entries without a paint layer or rect are skipped.
                if(m == null || m.paintLayer == null || m.cropRect == null) {
                    continue;
                }
                onePaintLayerID = System.identityHashCode(m.cropRect);
                break;
            }
        } else {
            // Also reached only when processData.marks is non-null; with no marks list the focus
            // is left as it was.
            onePaintLayerID = -1;
        }
        focusLayerID = onePaintLayerID;
    }

    /**
     * Returns the new layer's ID, or 0 when the type is null or unsupported, a second paint layer
     * is requested, or the crop view refuses a rect.
     */
    public int addMark(EMarkLayerType type) {
        if(type == null) {
            return 0;
        }
        // External layers get no overlay rect; their ID is the entry's hashCode and adding one
        // clears the current focus.
        if(type == EMarkLayerType.EExternalLayer) {
            MarkExternal markExternal = new MarkExternal();
            externalLayers.add(markExternal);
            focusLayerID = -1;
            return markExternal.hashCode();
        }
        if(type != EMarkLayerType.ETextLayer && type != EMarkLayerType.EImageLayer
                && type != EMarkLayerType.EPaintFullCoverLayer) {
            return 0;
        }
        // Enforces a single paint layer by scanning every mark for an existing paintLayer.
        if(type == EMarkLayerType.EPaintFullCoverLayer) {
            ArrayList<VideoMarkAddData> marks = processData.marks;
            if(marks != null) {
                for(VideoMarkAddData m : marks) {
                    if(m.paintLayer != null) {
                        return 0;
                    }
                }
            }
        }
        boolean fullCover = type == EMarkLayerType.EPaintFullCoverLayer;
        // fullCover is true only for the paint layer; the overlay creates and owns the Rect whose
        // identity becomes the layer ID.
        Rect cropRect = cropImageView.addCropRect(fullCover);
        if(cropRect == null) {
            return 0;
        }
        cropImageView.refreshOverlayView();
        // The mark is appended last, so it is the newest entry the reverse searches reach first.
        VideoMarkAddData markData = new VideoMarkAddData();
        if(processData.marks == null) {
            processData.marks = new ArrayList<VideoMarkAddData>();
        }
        processData.marks.add(markData);
        markData.cropRect = cropRect;
        // New layers start at the current markStartFrame.
        markData.startFrame = markStartFrame;
        if(type == EMarkLayerType.ETextLayer) {
            MarkText markText = new MarkText();
            markData.textLayer = markText;
            // Default hint shown until text is set; textLayout is not built here.
            markText.hint = "\u8bf7\u8f93\u5165\u6587\u672c\u6587\u5b57";
            markText.color = -1;
            markText.typefacePath = "";
            markText.alpha = 255;
            // 18 sp converted to pixels for this display; getMarkTextLayerTextSize returns the
            // same value when no layer matches.
            markText.textSize = DisplayUtil.sp2px(getContext(), 18.0f);
            markText.textPaint = new TextPaint();
            markText.textPaint.setAntiAlias(true);
            markText.textPaint.setColor(markText.color);
            markText.textPaint.setAlpha(markText.alpha);
            markText.textPaint.setTextSize(markText.textSize);
        } else if(type == EMarkLayerType.EImageLayer) {
            markData.imageLayer = new MarkImage();
        } else if(type == EMarkLayerType.EPaintFullCoverLayer) {
            MarkPaint markPaint = new MarkPaint();
            markData.paintLayer = markPaint;
            markPaint.paint = new Paint();
            markPaint.paint.setAntiAlias(true);
            markPaint.paint.setStrokeCap(Paint.Cap.ROUND);
            markPaint.paint.setStrokeJoin(Paint.Join.ROUND);
            markPaint.paint.setStyle(Paint.Style.STROKE);
            markPaint.paint.setColor(Color.parseColor(paintColor));
            markPaint.paint.setAlpha(paintAlpha);
            markPaint.paint.setStrokeWidth(paintWidth);
        }
        // The new layer takes focus and its ID is returned; both use the same identity hash.
        focusLayerID = System.identityHashCode(cropRect);
        return System.identityHashCode(cropRect);
    }

    /**
     * Duplicates an existing text, image or paint layer, offset 10 dp right and down, and returns
     * the copy's ID or 0 when the source is not found.
     */
    public int copyAndAddMark(int layerID) {
        if(layerID == 0) {
            return 0;
        }
        ArrayList<VideoMarkAddData> marks = processData.marks;
        if(marks == null) {
            return 0;
        }
        VideoMarkAddData sourceData = null;
        for(int i = marks.size() - 1; i >= 0; i --) {
            VideoMarkAddData temp = processData.marks.get(i);
            // The source is matched by ID, not by rect reference, since the caller only holds the
            // hash.
            if(temp.cropRect != null && System.identityHashCode(temp.cropRect) == layerID) {
                sourceData = temp;
                break;
            }
        }
        if(sourceData == null) {
            return 0;
        }
        // The copy is appended last and its rect is a new Rect object, so it gets its own identity
        // hash as ID.
        VideoMarkAddData markData = new VideoMarkAddData();
        processData.marks.add(markData);
        markData.cropRect = new Rect(sourceData.cropRect);
        markData.startFrame = sourceData.startFrame;
        // the copy is placed slightly below and right of its source
        int offset = Utils.dip2px(getContext(), 10.0f);
        // Example: with an offset of 20 px, a source at (100,100)-(300,200) becomes
        // (120,120)-(320,220).
        markData.cropRect.left += offset;
        markData.cropRect.top += offset;
        markData.cropRect.right += offset;
        markData.cropRect.bottom += offset;
        markData.rotation = sourceData.rotation;
        markData.scale = sourceData.scale;
        // The copy's rect is registered and given the source's angle and scale, so the overlay
        // shows it transformed like the source.
        cropImageView.addCropRect(markData.cropRect);
        cropImageView.setCropRectRotateAngle(markData.cropRect, markData.rotation);
        cropImageView.setCropRectScaleRatio(markData.cropRect, markData.scale);
        // Strings are copied and the paint is cloned, so later style changes on one text layer do
        // not affect the other.
        if(sourceData.textLayer != null) {
            MarkText markText = new MarkText();
            markData.textLayer = markText;
            if(sourceData.textLayer.text != null) {
                markText.text = new String(sourceData.textLayer.text);
            }
            if(sourceData.textLayer.hint != null) {
                markText.hint = new String(sourceData.textLayer.hint);
            }
            if(sourceData.textLayer.typefacePath != null) {
                markText.typefacePath = new String(sourceData.textLayer.typefacePath);
            }
            if(sourceData.textLayer.textPaint != null) {
                // A null source paint leaves the copy's paint null.
                markText.textPaint = new TextPaint(sourceData.textLayer.textPaint);
            }
            markText.color = sourceData.textLayer.color;
            markText.alpha = sourceData.textLayer.alpha;
            markText.textSize = sourceData.textLayer.textSize;
            markText.bold = sourceData.textLayer.bold;
            // The copy's layout is rebuilt with the same text-then-hint fallback and bottom-line
            // trimming used elsewhere.
            String textSource;
            if(markText.text != null && markText.text.length() > 0) {
                textSource = markText.text;
            } else if(markText.hint != null && markText.hint.length() > 0) {
                textSource = markText.hint;
            } else {
                textSource = "";
            }
            StaticLayout staticLayout = new StaticLayout(
                    textSource,
                    0,
                    textSource.length(),
                    markText.textPaint,
                    markData.cropRect.width(),
                    Layout.Alignment.ALIGN_NORMAL,
                    1.0f, 0.0f, false);
            markText.textLayout = staticLayout;
            int textHeight = staticLayout.getHeight();
            int textViewWidth = markData.cropRect.width();
            int textViewHeight = markData.cropRect.height();
            if(textHeight > textViewHeight) {
                for(int i = staticLayout.getLineCount() - 1; i >= 0; i --) {
                    textHeight -= staticLayout.getLineBottom(i) - staticLayout.getLineTop(i);
                    if(textHeight < textViewHeight) {
                        if(i <= 0) {
                            textSource = textSource.substring(0, 1);
                        } else {
                            textSource = textSource.substring(0, staticLayout.getLineEnd(i - 1));
                        }
                        markText.textLayout = new StaticLayout(textSource,
                                0,
                                textSource.length(),
                                markText.textPaint,
                                textViewWidth,
                                Layout.Alignment.ALIGN_NORMAL,
                                1.0f,
                                0.0f,
                                false);
                        break;
                    }
                }
            }
            markText.displayText = textSource;
        }
        if(sourceData.imageLayer != null) {
            MarkImage markImage = new MarkImage();
            markData.imageLayer = markImage;
            // The frame bitmap object is shared with the source rather than copied.
            markImage.frameBitmap = sourceData.imageLayer.frameBitmap;
            markImage.path = sourceData.imageLayer.path;
            markImage.gif = sourceData.imageLayer.gif;
            // A gif copy starts its own overlay thread with its own queue and flags; this does not
            // change processData.dirty.
            if(markImage.gif) {
                startGifExtract(markImage);
            }
        }
        // The stroke lists are new ArrayLists holding the same Path objects as the source, so
        // offsetting a stroke on one layer moves it on the other too.
        if(sourceData.paintLayer != null) {
            MarkPaint markPaint = new MarkPaint();
            markData.paintLayer = markPaint;
            if(sourceData.paintLayer.currentPath != null) {
                markPaint.currentPath = new Path(sourceData.paintLayer.currentPath);
            }
            if(sourceData.paintLayer.paint != null) {
                markPaint.paint = new Paint(sourceData.paintLayer.paint);
            }
            if(sourceData.paintLayer.undoPaths != null) {
                // currentPath is copied as a new Path, while the listed strokes are shared
                // references.
                markPaint.undoPaths = new ArrayList<Path>(sourceData.paintLayer.undoPaths);
            }
            if(sourceData.paintLayer.redoPaths != null) {
                markPaint.redoPaths = new ArrayList<Path>(sourceData.paintLayer.redoPaths);
            }
            markPaint.offsetX = sourceData.paintLayer.offsetX;
            markPaint.offsetY = sourceData.paintLayer.offsetY;
        }
        // The copy does not take focus; focusLayerID is unchanged.
        return System.identityHashCode(markData.cropRect);
    }

    /**
     * Removes one layer by ID; the type argument only selects between the external list and the
     * mark list.
     */
    public void removeMark(int layerID, EMarkLayerType type) {
        if(type == EMarkLayerType.EExternalLayer) {
            for(int i = externalLayers.size() - 1; i >= 0; i --) {
                MarkExternal markExternal = externalLayers.get(i);
                // External entries are matched by hashCode and removed without touching the
                // overlay.
                if(markExternal != null && markExternal.hashCode() == layerID) {
                    externalLayers.remove(i);
                    return;
                }
            }
            return;
        }
        ArrayList<VideoMarkAddData> marks = processData.marks;
        if(marks == null) {
            return;
        }
        for(int i = marks.size() - 1; i >= 0; i --) {
            VideoMarkAddData m = processData.marks.get(i);
            // Entries are skipped unless their rect's identity hash equals the ID.
            if(m == null || m.cropRect == null || System.identityHashCode(m.cropRect) != layerID) {
                continue;
            }
            // Removing the focused layer leaves no layer focused.
            if(focusLayerID == System.identityHashCode(m.cropRect)) {
                focusLayerID = -1;
            }
            // The mark is removed from the list before the overlay forgets its rect, so a draw
            // callback for that rect no longer finds a mark.
            processData.marks.remove(i);
            cropImageView.removeCropRect(m.cropRect);
            // Signals the overlay gif thread of this layer to end at its next frame.
            if(m.imageLayer != null) {
                m.imageLayer.extractStopped.getAndSet(true);
            }
            cropImageView.refreshOverlayView();
            break;
        }
        // keep the flag only while a gif image layer is left
        if(processData.dirty) {
            // dirty is recomputed from scratch, staying true only while some remaining mark is a
            // gif image layer.
            processData.dirty = false;
            for(int i = processData.marks.size() - 1; i >= 0; i --) {
                VideoMarkAddData m = processData.marks.get(i);
                if(m != null && m.imageLayer != null && m.imageLayer.gif) {
                    processData.dirty = true;
                    break;
                }
            }
        }
    }

    /**
     * Looks in the mark list first and then in the external list; returns null when neither has
     * the ID or the mark has no content set.
     */
    public EMarkLayerType getLayerType(int layerID) {
        ArrayList<VideoMarkAddData> marks = processData.marks;
        VideoMarkAddData markLayer = null;
        if(marks != null) {
            for(VideoMarkAddData m : marks) {
                if(m == null) {
                    continue;
                }
                if(m.cropRect == null || System.identityHashCode(m.cropRect) != layerID) {
                    continue;
                }
                markLayer = m;
                break;
            }
        }
        // External IDs are Object.hashCode values, compared against the same int.
        if(markLayer == null) {
            for(MarkExternal markExternal : externalLayers) {
                if(markExternal.hashCode() == layerID) {
                    return EMarkLayerType.EExternalLayer;
                }
            }
            return null;
        }
        // Layer kind is decided by which content field is non-null, checked in a fixed order.
        if(markLayer.textLayer != null) {
            return EMarkLayerType.ETextLayer;
        }
        if(markLayer.imageLayer != null) {
            return EMarkLayerType.EImageLayer;
        }
        if(markLayer.paintLayer != null) {
            return EMarkLayerType.EPaintFullCoverLayer;
        }
        return null;
    }

    /**
     * Sets the start time both for future marks and for every existing mark and external layer,
     * overwriting per-layer values.
     */
    public void setMarkFrameStartFrame(long startFrame) {
        markStartFrame = startFrame;
        ArrayList<VideoMarkAddData> marks = processData.marks;
        if(marks != null) {
            for(VideoMarkAddData m : marks) {
                m.startFrame = startFrame;
            }
        }
        for(MarkExternal markExternal : externalLayers) {
            markExternal.startFrame = startFrame;
        }
    }

    /**
     * Sets a ready bitmap on an image layer; path and gif flag are left unchanged.
     */
    public boolean setMarkImageLayerSource(int layerID, Bitmap bitmap) {
        if(bitmap == null) {
            return false;
        }
        ArrayList<VideoMarkAddData> marks = processData.marks;
        if(marks == null) {
            return false;
        }

        VideoMarkAddData markLayer = null;
        for(VideoMarkAddData m : marks) {
            if(m == null || m.imageLayer == null) {
                continue;
            }
            if(m.cropRect == null || System.identityHashCode(m.cropRect) != layerID) {
                continue;
            }
            markLayer = m;
            break;
        }
        if(markLayer == null) {
            return false;
        }
        // The bitmap reference is stored as is and shown on the next overlay draw.
        markLayer.imageLayer.frameBitmap = bitmap;
        cropImageView.refreshOverlayView();
        return true;
    }

    /**
     * Assigns an image file to an image layer: a gif is left to the extractor threads, any other
     * image is decoded asynchronously.
     */
    public boolean setMarkImageLayerSource(int layerID, String path) {
        if(path == null) {
            return false;
        }
        ArrayList<VideoMarkAddData> marks = processData.marks;
        if(marks == null) {
            return false;
        }

        VideoMarkAddData markLayer = null;
        for(VideoMarkAddData m : marks) {
            if(m == null || m.imageLayer == null) {
                continue;
            }
            if(m.cropRect == null || System.identityHashCode(m.cropRect) != layerID) {
                continue;
            }
            markLayer = m;
            break;
        }
        if(markLayer == null) {
            return false;
        }
        markLayer.imageLayer.path = path;
        // The gif flag is decided from the file itself.
        markLayer.imageLayer.gif = GifImageHandleUtil.isFileGifImage(path);
        if(markLayer.imageLayer.gif) {
            // Any gif layer forces per-frame rerendering during compose; no frame is loaded here,
            // since the next overlay draw starts the extractor.
            processData.dirty = true;
        } else {
            final VideoMarkAddData target = markLayer;
            // Returns true before decoding finishes; the bitmap replaces frameBitmap only on
            // success.
            ImageManager.getInstance().loadImage(path, false, null,
                    new ImageManager.OnImageStateChangeListener() {
                @Override
                public void onDecodeSuccess(String imagePath, Bitmap bitmap, Bitmap thumbnail, Object loadImageObj) {
                    target.imageLayer.frameBitmap = bitmap;
                    cropImageView.refreshOverlayView();
                }

                // On failure the layer keeps whatever frameBitmap it had, possibly null.
                @Override
                public void onDecodeFail(String imagePath, String err, Object loadImageObj) {
                }
            });
        }
        // True means the layer was found and the path recorded, not that an image loaded.
        return true;
    }

    /**
     * Returns the image layer's current frame bitmap or null when the ID matches no image layer;
     * for a gif it is the most recent frame.
     */
    public Bitmap getMarkImageLayerSourceBitmap(int layerID) {
        ArrayList<VideoMarkAddData> marks = processData.marks;
        if(marks == null) {
            return null;
        }

        VideoMarkAddData markLayer = null;
        for(VideoMarkAddData m : marks) {
            if(m == null || m.imageLayer == null) {
                continue;
            }
            if(m.cropRect == null || System.identityHashCode(m.cropRect) != layerID) {
                continue;
            }
            markLayer = m;
            break;
        }
        if(markLayer == null) {
            return null;
        }
        return markLayer.imageLayer.frameBitmap;
    }

    /**
     * Returns the stored path, or null when the ID matches no image layer or only a bitmap was
     * set.
     */
    public String getMarkImageLayerSourcePath(int layerID) {
        ArrayList<VideoMarkAddData> marks = processData.marks;
        if(marks == null) {
            return null;
        }

        VideoMarkAddData markLayer = null;
        for(VideoMarkAddData m : marks) {
            if(m == null || m.imageLayer == null) {
                continue;
            }
            if(m.cropRect == null || System.identityHashCode(m.cropRect) != layerID) {
                continue;
            }
            markLayer = m;
            break;
        }
        if(markLayer == null) {
            return null;
        }
        return markLayer.imageLayer.path;
    }

    /**
     * Sets or clears the text; an empty or null text falls back to the hint for display.
     */
    public boolean setMarkTextLayerText(int layerID, String text) {
        ArrayList<VideoMarkAddData> marks = processData.marks;
        if(marks == null) {
            return false;
        }

        VideoMarkAddData markLayer = null;
        for(VideoMarkAddData m : marks) {
            if(m == null || m.textLayer == null) {
                continue;
            }
            if(m.cropRect == null || System.identityHashCode(m.cropRect) != layerID) {
                continue;
            }
            markLayer = m;
            break;
        }
        if(markLayer == null) {
            return false;
        }
        // The raw text is stored even when empty, so getMarkTextLayerText returns what was passed.
        markLayer.textLayer.text = text;
        String textSource;
        // Display source order is text, then hint, then an empty string.
        if(text != null && text.length() > 0) {
            textSource = markLayer.textLayer.text;
        } else if(markLayer.textLayer.hint != null && markLayer.textLayer.hint.length() > 0) {
            textSource = markLayer.textLayer.hint;
        } else {
            textSource = "";
        }
        StaticLayout staticLayout = new StaticLayout(
                textSource,
                0,
                textSource.length(),
                markLayer.textLayer.textPaint,
                markLayer.cropRect.width(),
                Layout.Alignment.ALIGN_NORMAL,
                1.0f, 0.0f, false);
        markLayer.textLayer.textLayout = staticLayout;
        int textHeight = staticLayout.getHeight();
        int textViewWidth = markLayer.cropRect.width();
        int textViewHeight = markLayer.cropRect.height();
        // Overflowing lines are cut from the bottom as in onEdgeExpand: four 40 px lines in a 100
        // px rect keep the first two.
        if(textHeight > textViewHeight) {
            for(int i = staticLayout.getLineCount() - 1; i >= 0; i --) {
                textHeight -= staticLayout.getLineBottom(i) - staticLayout.getLineTop(i);
                if(textHeight < textViewHeight) {
                    if(i <= 0) {
                        textSource = textSource.substring(0, 1);
                    } else {
                        textSource = textSource.substring(0, staticLayout.getLineEnd(i - 1));
                    }
                    markLayer.textLayer.textLayout = new StaticLayout(textSource,
                            0,
                            textSource.length(),
                            markLayer.textLayer.textPaint,
                            textViewWidth,
                            Layout.Alignment.ALIGN_NORMAL,
                            1.0f,
                            0.0f,
                            false);
                    break;
                }
            }
        }
        markLayer.textLayer.displayText = textSource;
        cropImageView.refreshOverlayView();
        return true;
    }

    /**
     * Returns the raw text as last set, not the possibly trimmed displayText.
     */
    public String getMarkTextLayerText(int layerID) {
        ArrayList<VideoMarkAddData> marks = processData.marks;
        if(marks == null) {
            return null;
        }

        VideoMarkAddData markLayer = null;
        for(VideoMarkAddData m : marks) {
            if(m == null || m.textLayer == null) {
                continue;
            }
            if(m.cropRect == null || System.identityHashCode(m.cropRect) != layerID) {
                continue;
            }
            markLayer = m;
            break;
        }
        if(markLayer == null) {
            return null;
        }
        return markLayer.textLayer.text;
    }

    /**
     * Stores the hint and, when it is non-empty and no text is present, lays it out for display.
     */
    public boolean setMarkTextLayerTextHint(int layerID, String hint) {
        ArrayList<VideoMarkAddData> marks = processData.marks;
        if(marks == null) {
            return false;
        }

        VideoMarkAddData markLayer = null;
        for(VideoMarkAddData m : marks) {
            if(m == null || m.textLayer == null) {
                continue;
            }
            if(m.cropRect == null || System.identityHashCode(m.cropRect) != layerID) {
                continue;
            }
            markLayer = m;
            break;
        }
        if(markLayer == null) {
            return false;
        }
        // A null or empty hint is stored but the current layout is left as it was.
        markLayer.textLayer.hint = hint;
        // With non-empty text present, the hint is saved and nothing is redrawn.
        if(hint != null && hint.length() > 0) {
            // the hint is only shown while there is no text
            if(markLayer.textLayer.text != null && markLayer.textLayer.text.length() > 0) {
                return true;
            }
            String textSource = markLayer.textLayer.hint;
            StaticLayout staticLayout = new StaticLayout(
                    textSource,
                    0,
                    textSource.length(),
                    markLayer.textLayer.textPaint,
                    markLayer.cropRect.width(),
                    Layout.Alignment.ALIGN_NORMAL,
                    1.0f, 0.0f, false);
            markLayer.textLayer.textLayout = staticLayout;
            int textHeight = staticLayout.getHeight();
            int textViewWidth = markLayer.cropRect.width();
            int textViewHeight = markLayer.cropRect.height();
            if(textHeight > textViewHeight) {
                for(int i = staticLayout.getLineCount() - 1; i >= 0; i --) {
                    textHeight -= staticLayout.getLineBottom(i) - staticLayout.getLineTop(i);
                    if(textHeight < textViewHeight) {
                        if(i <= 0) {
                            textSource = textSource.substring(0, 1);
                        } else {
                            textSource = textSource.substring(0, staticLayout.getLineEnd(i - 1));
                        }
                        markLayer.textLayer.textLayout = new StaticLayout(textSource,
                                0,
                                textSource.length(),
                                markLayer.textLayer.textPaint,
                                textViewWidth,
                                Layout.Alignment.ALIGN_NORMAL,
                                1.0f,
                                0.0f,
                                false);
                        break;
                    }
                }
            }
            markLayer.textLayer.displayText = textSource;
            cropImageView.refreshOverlayView();
        }
        return true;
    }

    /**
     * Returns the stored hint or null when the ID matches no text layer.
     */
    public String getMarkTextLayerTextHint(int layerID) {
        ArrayList<VideoMarkAddData> marks = processData.marks;
        if(marks == null) {
            return null;
        }

        VideoMarkAddData markLayer = null;
        for(VideoMarkAddData m : marks) {
            if(m == null || m.textLayer == null) {
                continue;
            }
            if(m.cropRect == null || System.identityHashCode(m.cropRect) != layerID) {
                continue;
            }
            markLayer = m;
            break;
        }
        if(markLayer == null) {
            return null;
        }
        return markLayer.textLayer.hint;
    }

    /**
     * Updates both the stored colour and the paint, so the next draw uses it without a layout
     * rebuild.
     */
    public boolean setMarkTextLayerTextColor(int layerID, int color) {
        ArrayList<VideoMarkAddData> marks = processData.marks;
        if(marks == null) {
            return false;
        }

        VideoMarkAddData markLayer = null;
        for(VideoMarkAddData m : marks) {
            if(m == null || m.textLayer == null) {
                continue;
            }
            if(m.cropRect == null || System.identityHashCode(m.cropRect) != layerID) {
                continue;
            }
            markLayer = m;
            break;
        }
        if(markLayer == null) {
            return false;
        }
        markLayer.textLayer.color = color;
        // Paint.setColor also sets the paint's alpha from the colour's top byte, so an alpha set
        // earlier lasts only until the next colour change.
        markLayer.textLayer.textPaint.setColor(color);
        cropImageView.refreshOverlayView();
        return true;
    }

    /**
     * Returns 0 when no text layer matches.
     */
    public int getMarkTextLayerTextColor(int layerID) {
        ArrayList<VideoMarkAddData> marks = processData.marks;
        if(marks == null) {
            return 0;
        }

        VideoMarkAddData markLayer = null;
        for(VideoMarkAddData m : marks) {
            if(m == null || m.textLayer == null) {
                continue;
            }
            if(m.cropRect == null || System.identityHashCode(m.cropRect) != layerID) {
                continue;
            }
            markLayer = m;
            break;
        }
        if(markLayer == null) {
            return 0;
        }
        return markLayer.textLayer.color;
    }

    /**
     * Changes only the paint's alpha and the stored field; the colour's RGB is kept.
     */
    public boolean setMarkTextLayerTextAlpha(int layerID, int alpha) {
        ArrayList<VideoMarkAddData> marks = processData.marks;
        if(marks == null) {
            return false;
        }

        VideoMarkAddData markLayer = null;
        for(VideoMarkAddData m : marks) {
            if(m == null || m.textLayer == null) {
                continue;
            }
            if(m.cropRect == null || System.identityHashCode(m.cropRect) != layerID) {
                continue;
            }
            markLayer = m;
            break;
        }
        if(markLayer == null) {
            return false;
        }
        markLayer.textLayer.alpha = alpha;
        markLayer.textLayer.textPaint.setAlpha(alpha);
        cropImageView.refreshOverlayView();
        return true;
    }

    /**
     * Returns 255, fully opaque, when no text layer matches.
     */
    public int getMarkTextLayerTextAlpha(int layerID) {
        ArrayList<VideoMarkAddData> marks = processData.marks;
        if(marks == null) {
            return 255;
        }

        VideoMarkAddData markLayer = null;
        for(VideoMarkAddData m : marks) {
            if(m == null || m.textLayer == null) {
                continue;
            }
            if(m.cropRect == null || System.identityHashCode(m.cropRect) != layerID) {
                continue;
            }
            markLayer = m;
            break;
        }
        if(markLayer == null) {
            return 255;
        }
        return markLayer.textLayer.alpha;
    }

    /**
     * Sets both the stored and the paint size, but textLayout is not rebuilt, so line breaks stay
     * those of the old size until another call rebuilds the layout.
     */
    public boolean setMarkTextLayerTextSize(int layerID, float textSize) {
        ArrayList<VideoMarkAddData> marks = processData.marks;
        if(marks == null) {
            return false;
        }

        VideoMarkAddData markLayer = null;
        for(VideoMarkAddData m : marks) {
            if(m == null || m.textLayer == null) {
                continue;
            }
            if(m.cropRect == null || System.identityHashCode(m.cropRect) != layerID) {
                continue;
            }
            markLayer = m;
            break;
        }
        if(markLayer == null) {
            return false;
        }
        markLayer.textLayer.textSize = textSize;
        markLayer.textLayer.textPaint.setTextSize(textSize);
        cropImageView.refreshOverlayView();
        return true;
    }

    /**
     * Falls back to the same 18 sp default addMark uses.
     */
    public float getMarkTextLayerTextSize(int layerID) {
        ArrayList<VideoMarkAddData> marks = processData.marks;
        if(marks == null) {
            return DisplayUtil.sp2px(getContext(), 18.0f);
        }

        VideoMarkAddData markLayer = null;
        for(VideoMarkAddData m : marks) {
            if(m == null || m.textLayer == null) {
                continue;
            }
            if(m.cropRect == null || System.identityHashCode(m.cropRect) != layerID) {
                continue;
            }
            markLayer = m;
            break;
        }
        if(markLayer == null) {
            return DisplayUtil.sp2px(getContext(), 18.0f);
        }
        return markLayer.textLayer.textSize;
    }

    /**
     * Uses fake bold on the paint, which thickens the strokes of the current typeface.
     */
    public void setMarkTextLayerTextBold(int layerID, boolean bold) {
        ArrayList<VideoMarkAddData> marks = processData.marks;
        if(marks == null) {
            return;
        }

        VideoMarkAddData markLayer = null;
        for(VideoMarkAddData m : marks) {
            if(m == null || m.textLayer == null) {
                continue;
            }
            if(m.cropRect == null || System.identityHashCode(m.cropRect) != layerID) {
                continue;
            }
            markLayer = m;
            break;
        }
        if(markLayer == null) {
            return;
        }
        markLayer.textLayer.bold = bold;
        // Like the size setter, this does not rebuild textLayout.
        markLayer.textLayer.textPaint.setFakeBoldText(bold);
        cropImageView.refreshOverlayView();
    }

    public boolean getMarkTextLayerTextBold(int layerID) {
        ArrayList<VideoMarkAddData> marks = processData.marks;
        if(marks == null) {
            return false;
        }

        VideoMarkAddData markLayer = null;
        for(VideoMarkAddData m : marks) {
            if(m == null || m.textLayer == null) {
                continue;
            }
            if(m.cropRect == null || System.identityHashCode(m.cropRect) != layerID) {
                continue;
            }
            markLayer = m;
            break;
        }
        if(markLayer == null) {
            return false;
        }
        return markLayer.textLayer.bold;
    }

    /**
     * Loads the typeface from the app assets on every call; a null or empty path restores the
     * default typeface.
     */
    public boolean setMarkTextLayerTextTypeface(int layerID, String typefacePath) {
        ArrayList<VideoMarkAddData> marks = processData.marks;
        if(marks == null) {
            return false;
        }

        VideoMarkAddData markLayer = null;
        for(VideoMarkAddData m : marks) {
            if(m == null || m.textLayer == null) {
                continue;
            }
            if(m.cropRect == null || System.identityHashCode(m.cropRect) != layerID) {
                continue;
            }
            markLayer = m;
            break;
        }
        if(markLayer == null) {
            return false;
        }
        markLayer.textLayer.typefacePath = typefacePath;
        Typeface typeface = null;
        // Typeface.createFromAsset throws when the asset cannot be loaded, so the path must name
        // an existing asset.
        if(typefacePath != null && typefacePath.length() > 0) {
            typeface = Typeface.createFromAsset(getContext().getAssets(), typefacePath);
        }
        // setTypeface(null) clears any custom typeface on the paint.
        markLayer.textLayer.textPaint.setTypeface(typeface);
        cropImageView.refreshOverlayView();
        return true;
    }

    public String getMarkTextLayerTextTypeface(int layerID) {
        ArrayList<VideoMarkAddData> marks = processData.marks;
        if(marks == null) {
            return null;
        }

        VideoMarkAddData markLayer = null;
        for(VideoMarkAddData m : marks) {
            if(m == null || m.textLayer == null) {
                continue;
            }
            if(m.cropRect == null || System.identityHashCode(m.cropRect) != layerID) {
                continue;
            }
            markLayer = m;
            break;
        }
        if(markLayer == null) {
            return null;
        }
        return markLayer.textLayer.typefacePath;
    }

    /**
     * Changes only the paint layer's Paint; no separate colour field is kept, and the getter reads
     * the paint.
     */
    public boolean setMarkPaintLayerColor(int layerID, int color) {
        ArrayList<VideoMarkAddData> marks = processData.marks;
        if(marks == null) {
            return false;
        }

        VideoMarkAddData markLayer = null;
        for(VideoMarkAddData m : marks) {
            if(m == null || m.paintLayer == null) {
                continue;
            }
            if(m.cropRect == null || System.identityHashCode(m.cropRect) != layerID) {
                continue;
            }
            markLayer = m;
            break;
        }
        if(markLayer == null) {
            return false;
        }
        // As with text, setColor replaces the paint's alpha with the colour's own alpha.
        markLayer.paintLayer.paint.setColor(color);
        cropImageView.refreshOverlayView();
        return true;
    }

    /**
     * Returns the paint's ARGB colour including alpha, or 0 when no paint layer matches.
     */
    public int getMarkPaintLayerColor(int layerID) {
        ArrayList<VideoMarkAddData> marks = processData.marks;
        if(marks == null) {
            return 0;
        }

        VideoMarkAddData markLayer = null;
        for(VideoMarkAddData m : marks) {
            if(m == null || m.paintLayer == null) {
                continue;
            }
            if(m.cropRect == null || System.identityHashCode(m.cropRect) != layerID) {
                continue;
            }
            markLayer = m;
            break;
        }
        if(markLayer == null) {
            return 0;
        }
        return markLayer.paintLayer.paint.getColor();
    }

    /**
     * Sets the stroke alpha on the paint; it applies to every stroke because all are drawn with
     * one Paint.
     */
    public boolean setMarkPaintLayerAlpha(int layerID, int alpha) {
        ArrayList<VideoMarkAddData> marks = processData.marks;
        if(marks == null) {
            return false;
        }

        VideoMarkAddData markLayer = null;
        for(VideoMarkAddData m : marks) {
            if(m == null || m.paintLayer == null) {
                continue;
            }
            if(m.cropRect == null || System.identityHashCode(m.cropRect) != layerID) {
                continue;
            }
            markLayer = m;
            break;
        }
        if(markLayer == null) {
            return false;
        }
        markLayer.paintLayer.paint.setAlpha(alpha);
        cropImageView.refreshOverlayView();
        return true;
    }

    /**
     * Returns 255 when no paint layer matches.
     */
    public int getMarkPaintLayerAlpha(int layerID) {
        ArrayList<VideoMarkAddData> marks = processData.marks;
        if(marks == null) {
            return 255;
        }

        VideoMarkAddData markLayer = null;
        for(VideoMarkAddData m : marks) {
            if(m == null || m.paintLayer == null) {
                continue;
            }
            if(m.cropRect == null || System.identityHashCode(m.cropRect) != layerID) {
                continue;
            }
            markLayer = m;
            break;
        }
        if(markLayer == null) {
            return 255;
        }
        return markLayer.paintLayer.paint.getAlpha();
    }

    /**
     * Width applies to all strokes, old and new, since they share one Paint.
     */
    public boolean setMarkPaintLayerPaintWidth(int layerID, int width) {
        ArrayList<VideoMarkAddData> marks = processData.marks;
        if(marks == null) {
            return false;
        }

        VideoMarkAddData markLayer = null;
        for(VideoMarkAddData m : marks) {
            if(m == null || m.paintLayer == null) {
                continue;
            }
            if(m.cropRect == null || System.identityHashCode(m.cropRect) != layerID) {
                continue;
            }
            markLayer = m;
            break;
        }
        if(markLayer == null) {
            return false;
        }
        markLayer.paintLayer.paint.setStrokeWidth(width);
        cropImageView.refreshOverlayView();
        return true;
    }

    /**
     * Falls back to paintWidth when no paint layer matches.
     */
    public float getMarkPaintLayerPaintWidth(int layerID) {
        ArrayList<VideoMarkAddData> marks = processData.marks;
        if(marks == null) {
            return paintWidth;
        }

        VideoMarkAddData markLayer = null;
        for(VideoMarkAddData m : marks) {
            if(m == null || m.paintLayer == null) {
                continue;
            }
            if(m.cropRect == null || System.identityHashCode(m.cropRect) != layerID) {
                continue;
            }
            markLayer = m;
            break;
        }
        if(markLayer == null) {
            return paintWidth;
        }
        return markLayer.paintLayer.paint.getStrokeWidth();
    }

    /**
     * Moves the newest stroke from undoPaths to the end of redoPaths: with undo [A, B, C] one undo
     * gives [A, B] and redo [C], a second gives [A] and [C, B].
     */
    public void undoMarkPaintLayer(int layerID) {
        ArrayList<VideoMarkAddData> marks = processData.marks;
        if(marks == null) {
            return;
        }

        VideoMarkAddData markLayer = null;
        for(VideoMarkAddData m : marks) {
            if(m == null || m.paintLayer == null) {
                continue;
            }
            if(m.cropRect == null || System.identityHashCode(m.cropRect) != layerID) {
                continue;
            }
            markLayer = m;
            break;
        }
        if(markLayer == null || markLayer.paintLayer == null) {
            return;
        }
        if(markLayer.paintLayer.undoPaths == null || markLayer.paintLayer.undoPaths.size() <= 0) {
            return;
        }
        // An empty or missing stroke list makes the call a no-op.
        Path path = markLayer.paintLayer.undoPaths.remove(markLayer.paintLayer.undoPaths.size() - 1);
        if(markLayer.paintLayer.redoPaths == null) {
            markLayer.paintLayer.redoPaths = new ArrayList<Path>();
        }
        markLayer.paintLayer.redoPaths.add(path);
        cropImageView.refreshOverlayView();
    }

    /**
     * Moves the last undone stroke back: from undo [A] and redo [C, B], redo restores B, giving
     * [A, B] and [C].
     */
    public void redoMarkPaintLayer(int layerID) {
        ArrayList<VideoMarkAddData> marks = processData.marks;
        if(marks == null) {
            return;
        }

        VideoMarkAddData markLayer = null;
        for(VideoMarkAddData m : marks) {
            if(m == null || m.paintLayer == null) {
                continue;
            }
            if(m.cropRect == null || System.identityHashCode(m.cropRect) != layerID) {
                continue;
            }
            markLayer = m;
            break;
        }
        if(markLayer == null || markLayer.paintLayer == null) {
            return;
        }
        if(markLayer.paintLayer.redoPaths == null || markLayer.paintLayer.redoPaths.size() <= 0) {
            return;
        }
        Path path = markLayer.paintLayer.redoPaths.remove(markLayer.paintLayer.redoPaths.size() - 1);
        if(markLayer.paintLayer.undoPaths == null) {
            markLayer.paintLayer.undoPaths = new ArrayList<Path>();
        }
        markLayer.paintLayer.undoPaths.add(path);
        cropImageView.refreshOverlayView();
    }

    /**
     * True only when the paint layer exists and has at least one visible stroke.
     */
    public boolean isMarkPaintLayerCanUndo(int layerID) {
        ArrayList<VideoMarkAddData> marks = processData.marks;
        if(marks == null) {
            return false;
        }

        VideoMarkAddData markLayer = null;
        for(VideoMarkAddData m : marks) {
            if(m == null) {
                continue;
            }
            if(m.paintLayer == null) {
                continue;
            }
            if (m.cropRect == null || System.identityHashCode(m.cropRect) != layerID) {
                continue;
            }
            markLayer = m;
            break;
        }
        if(markLayer == null) {
            return false;
        }
        if(markLayer.paintLayer == null || markLayer.paintLayer.undoPaths == null) {
            return false;
        }
        return markLayer.paintLayer.undoPaths.size() > 0;
    }

    /**
     * True only when at least one undone stroke is waiting; starting a new stroke empties that
     * list.
     */
    public boolean isMarkPaintLayerCanRedo(int layerID) {
        ArrayList<VideoMarkAddData> marks = processData.marks;
        if(marks == null) {
            return false;
        }

        VideoMarkAddData markLayer = null;
        for(VideoMarkAddData m : marks) {
            if(m == null) {
                continue;
            }
            if(m.paintLayer == null) {
                continue;
            }
            if (m.cropRect == null || System.identityHashCode(m.cropRect) != layerID) {
                continue;
            }
            markLayer = m;
            break;
        }
        if(markLayer == null) {
            return false;
        }
        if(markLayer.paintLayer == null || markLayer.paintLayer.redoPaths == null) {
            return false;
        }
        return markLayer.paintLayer.redoPaths.size() > 0;
    }

    /**
     * Clearing the pause and redrawing lets onDraw start a new overlay gif thread for each gif
     * layer.
     */
    public void startGifPlay() {
        gifPaused.getAndSet(false);
        cropImageView.refreshOverlayView();
    }

    /**
     * Only raises the flag; running overlay threads stop at their next frame check.
     */
    public void stopGifPlay() {
        gifPaused.getAndSet(true);
    }

    /**
     * Read by composeVideo when it starts the composer, so it must be set beforehand.
     */
    public void setInputVideoFilter(RenderFilter filterOptions) {
        inputVideoFilter = filterOptions;
    }

    public void setInputVideoPath(String srcVideoPath) {
        inputVideoPath = srcVideoPath;
    }

    public void setOutputVideoPath(String destVideoPath) {
        outputVideoPath = destVideoPath;
    }

    /**
     * A null bitmap is stored but not passed to the crop view, and a later compose then fails on
     * its first frame.
     */
    public void setPreviewImageSource(Bitmap sourceBitmap) {
        previewImage = sourceBitmap;
        if(previewImage == null) {
            return;
        }
        cropImageView.setImageBitmap(previewImage);
    }

    public void setOnProcessStateListener(OnProcessStateListener listener) {
        processStateListener = listener;
    }

    /**
     * Returns whether the composer started; completion and errors arrive later through
     * processStateListener.
     */
    public boolean startProcess() {
        return composeVideo();
    }

    /**
     * Only sets the shared cancel flag; the composer reports the end through its callbacks.
     */
    public void stop() {
        stopRequested.getAndSet(true);
    }

    public void setOnLayerButtonClickListener(OnLayerButtonClickListener onLayerButtonClickListener) {
        layerButtonClickListener = onLayerButtonClickListener;
    }

    public void setOnLayerFocusChangeListener(OnLayerFocusChangeListener onLayerFocusChangeListener) {
        layerFocusChangeListener = onLayerFocusChangeListener;
    }

    public void setOnPaintLayerChangeListener(OnPaintLayerChangeListener onPaintLayerChangeListener) {
        paintLayerChangeListener = onPaintLayerChangeListener;
    }

    public int getCurrentFocusLayerID() {
        return focusLayerID;
    }

    /**
     * Counts marks plus external layers.
     */
    public int getMarkLayerCount() {
        int markLayerCount = 0;

        ArrayList<VideoMarkAddData> marks = processData.marks;
        if(marks != null) {
            markLayerCount += marks.size();
        }

        markLayerCount += externalLayers.size();

        return markLayerCount;
    }

    /**
     * Validates input, resets per-run render state, and starts the composer with a listener that
     * draws all layers onto each frame canvas; returns false when the input file is missing, there
     * are no layers, or the composer does not start.
     */
    public final boolean composeVideo() {
        // check input video path
        File srcFile = new File(inputVideoPath);
        // A directory or missing path ends the call before any state is touched.
        if(!srcFile.exists() || !srcFile.isFile()) {
            return false;
        }

        // check mark data
        boolean hasMark = false;
        // At least one mark or external layer is required.
        ArrayList<VideoMarkAddData> marks = processData.marks;
        if(marks != null) {
            if(marks.size() > 0) {
                hasMark = true;
            }
        }
        int externalCount = externalLayers.size();
        if(externalCount > 0) {
            hasMark = true;
        }
        if(!hasMark) {
            return false;
        }

        if(processData.marks != null) {
            for(int i = 0; i < processData.marks.size(); i ++) {
                VideoMarkAddData vmarkData = processData.marks.get(i);
                if (vmarkData == null) {
                    continue;
                }
                // Gif layers drop their current frame and timing so compose starts with a fresh
                // frame from the compose extractor.
                if (vmarkData.imageLayer != null && vmarkData.imageLayer.gif) {
                    vmarkData.imageLayer.frameBitmap = null;
                    vmarkData.imageLayer.lastFrameTime = -1;
                    vmarkData.imageLayer.frameDuration = 0;
                }
                // Clearing layerBitmap forces every mark to be rendered on its first compose
                // frame.
                vmarkData.layerBitmap = null;
            }
        }

        for(MarkExternal markExternal : externalLayers) {
            if(markExternal == null) {
                continue;
            }
            // External bitmaps are requested again from the listener during this run.
            markExternal.bitmap = null;
        }

        // process compose......
        // A stop() of an earlier run must not cancel this one.
        stopRequested.getAndSet(false);
        // A new composer is created per run; the state it touches is shared with the UI through
        // the fields above.
        VideoBaseMarkComposer composer = new VideoBaseMarkComposer();
        boolean bStarted = composer.start(
                inputVideoPath,
                outputVideoPath,
                inputVideoFilter,
                VideoBaseMarkComposer.EComposeQualityType.EQualityNormal,
                stopRequested,
                new VideoBaseMarkComposer.OnComposerStateListener() {
                    @Override
                    public void onFinish(String inputPath, String outputPath, long duration) {
                        // Setting composeDone makes compose extractor threads stop at their next
                        // frame.
                        composeDone.getAndSet(true);

                        ArrayList<VideoMarkAddData> marks = processData.marks;
                        if(marks != null) {
                            for(VideoMarkAddData vmarkData : marks) {
                                if(vmarkData == null) {
                                    continue;
                                }
                                // Clearing the one-slot queue frees room for a compose extractor
                                // blocked in put, so it can return and then see composeDone.
                                if (vmarkData.imageLayer != null && vmarkData.imageLayer.gif &&
                                        vmarkData.imageLayer.frameQueue != null) {
                                    vmarkData.imageLayer.frameQueue.clear();
                                }
                            }
                        }
                        // Results are posted to the main looper; the handler ignores any message
                        // whose what differs from the value sent.
                        new Handler(Looper.getMainLooper()) {
                            @Override
                            public void handleMessage(Message msg) {
                                if(msg == null) {
                                    return;
                                }
                                if(msg.what != 6032) {
                                    return;
                                }
                                if(processStateListener != null) {
                                    processStateListener.onProcessFinished(inputVideoPath, outputVideoPath);
                                }
                            }
                        }.sendEmptyMessage(6032);
                    }

                    // Called per video frame with a canvas that this callback clears and then
                    // draws all active layers onto; returning false reports the frame as failed.
                    @Override
                    public boolean onFrameBitmapProcess(String inputPath, String outputPath, Canvas canvas, long currentFrameMs, Object frameObj) {
                        // Without a preview image the run is failed on the main thread and this
                        // frame returns false.
                        if(previewImage == null) {
                            new Handler(Looper.getMainLooper()) {
                                @Override
                                public void handleMessage(Message msg) {
                                    if(msg == null) {
                                        return;
                                    }
                                    if(msg.what != 6032) {
                                        return;
                                    }
                                    if(processStateListener != null) {
                                        processStateListener.onProcessFailed(inputVideoPath, outputVideoPath,
                                                "any preview image bitmap not set!");
                                    }
                                }
                            }.sendEmptyMessage(6032);
                            return false;
                        }

                        ArrayList<VideoMarkAddData> marks = processData.marks;
                        if(marks != null) {
                            if(marks.size() > 0) {
                                // The canvas is cleared only when there are marks; with only
                                // external layers it is drawn on as received.
                                if(processData.clearPaint == null) {
                                    Paint clearPaint = new Paint();
                                    clearPaint.setColor(Color.TRANSPARENT);
                                    clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                                    processData.clearPaint = clearPaint;
                                }
                                canvas.drawPaint(processData.clearPaint);
                            }

                            // Marks are drawn in list order, so later-added layers cover earlier
                            // ones.
                            for(int i = 0; i < processData.marks.size(); i ++) {
                                VideoMarkAddData vmarkData = processData.marks.get(i);
                                // Computed once from the overlay rect and kept; nothing else in
                                // this callback reads it.
                                if(vmarkData.baseRect == null) {
                                    vmarkData.baseRect = cropImageView.getActualCropRect(vmarkData.cropRect);
                                }
                                // A mark whose start time is still ahead is left off this frame.
                                if(vmarkData.startFrame > currentFrameMs) {
                                    continue;
                                }

                                // reuse the rendered layer unless a gif layer needs new frames
                                if(!processData.dirty && vmarkData.layerBitmap != null &&
                                        vmarkData.drawRect != null) {
                                    // The cached render is drawn at its stored place, skipping all
                                    // per-layer work.
                                    canvas.drawBitmap(vmarkData.layerBitmap, null, vmarkData.drawRect, null);
                                    continue;
                                }

                                // The offscreen bitmap is sized from the rect as rotated by the
                                // mark's angle, and content is rotated about its centre.
                                Rect alignRect = CropOverlayView.calculateCentralRotateMapRect(vmarkData.cropRect, vmarkData.rotation);

                                // A new ARGB_8888 bitmap is allocated each time a layer is
                                // rendered, which happens every frame while dirty is set.
                                vmarkData.layerBitmap = Bitmap.createBitmap(alignRect.width(), alignRect.height(), Bitmap.Config.ARGB_8888);
                                Canvas canvas1 = new Canvas(vmarkData.layerBitmap);
                                int alignRectWidth = alignRect.width();
                                int alignRectHeight = alignRect.height();
                                int cropRectWidth = vmarkData.cropRect.width();
                                int cropRectHeight = vmarkData.cropRect.height();

                                canvas1.save();
                                // Rotation pivots on the offscreen bitmap's centre, which
                                // corresponds to the rect centre used by onDraw.
                                canvas1.rotate(vmarkData.rotation, alignRectWidth / 2,
                                        alignRectHeight / 2);

                                if (vmarkData.textLayer != null) {
                                    // Only real text is burned in; a hint shown on the overlay
                                    // never appears in the video.
                                    if (vmarkData.textLayer.text != null && vmarkData.textLayer.text.length() > 0 &&
                                            vmarkData.textLayer.textLayout != null) {
                                        // The offset centres the rect-sized layout inside the
                                        // larger rotated bounds.
                                        canvas1.translate((alignRectWidth - cropRectWidth) / 2,
                                                (alignRectHeight - cropRectHeight) / 2);
                                        vmarkData.textLayer.textLayout.draw(canvas1);
                                    }
                                } else if (vmarkData.imageLayer != null) {
                                    if (vmarkData.imageLayer.gif) {
                                        // The compose extractor starts lazily on the first frame
                                        // that needs it; when the thread later nulls this field
                                        // after decoding all frames, a new one starts and decodes
                                        // from the first frame again, looping the gif.
                                        if (vmarkData.imageLayer.composerExtractor == null) {
                                            // composeDone is reset first so the new thread does
                                            // not stop at once.
                                            composeDone.getAndSet(false);
                                            vmarkData.imageLayer.frameBitmap = null;
                                            vmarkData.imageLayer.composerExtractor = new GIFFrameExtract2ComposerThread();
                                            vmarkData.imageLayer.composerExtractor.markImage = vmarkData.imageLayer;
                                            vmarkData.imageLayer.composerExtractor.start();
                                        }

                                        // take the next gif frame once the current one has been shown long enough
                                        if (vmarkData.imageLayer.lastFrameTime < 0 ||
                                                currentFrameMs - vmarkData.imageLayer.lastFrameTime >= vmarkData.imageLayer.frameDuration) {
                                            // getGIFFrame blocks until the extractor puts a frame,
                                            // so the video frame waits for decoding.
                                            GifFrame gifFrame = vmarkData.imageLayer.composerExtractor.getGIFFrame();
                                            // A taken frame's duration 100 gives frameDuration
                                            // 100000, so that frame stays until currentFrameMs is
                                            // at least 100000 past lastFrameTime.
                                            if (gifFrame != null) {
                                                vmarkData.imageLayer.frameDuration = gifFrame.duration * 1000;
                                                vmarkData.imageLayer.frameBitmap = gifFrame.bitmap;
                                                vmarkData.imageLayer.lastFrameTime = currentFrameMs;
                                            }
                                        }
                                    }

                                    // The frame is fitted into the rect size with aspect ratio
                                    // kept, using the same scale rule as onDraw, and centred in
                                    // the offscreen bitmap.
                                    if (vmarkData.imageLayer.frameBitmap != null) {
                                        Rect shrinkSourceRect = null;
                                        int bitmapWidth = vmarkData.imageLayer.frameBitmap.getWidth();
                                        int bitmapHeight = vmarkData.imageLayer.frameBitmap.getHeight();

                                        { // 计算原图显示的范围
                                            float newWidth;
                                            float newHeight;
                                            float scale; // 缩放系数
                                            if (cropRectWidth > cropRectHeight) {
                                                scale = (float) cropRectHeight / bitmapHeight;
                                                if (bitmapWidth * scale > cropRectWidth) {
                                                    scale = (float) cropRectWidth / bitmapWidth;
                                                }
                                            } else {
                                                scale = (float) cropRectWidth / bitmapWidth;
                                                if (bitmapHeight * scale > cropRectHeight) {
                                                    scale = (float) cropRectHeight / bitmapHeight;
                                                }
                                            }
                                            newWidth = bitmapWidth * scale;
                                            newHeight = bitmapHeight * scale;

                                            Rect dst = new Rect();
                                            // Centring uses alignRect's size because the offscreen
                                            // bitmap is that large.
                                            dst.left = (alignRectWidth - (int) newWidth) / 2;
                                            dst.top = (alignRectHeight - (int) newHeight) / 2;
                                            dst.right = dst.left + (int) newWidth;
                                            dst.bottom = dst.top + (int) newHeight;
                                            shrinkSourceRect = dst;
                                            canvas1.drawBitmap(vmarkData.imageLayer.frameBitmap, null, shrinkSourceRect, null);
                                        }
                                    }
                                } else if (vmarkData.paintLayer != null) {
                                    // Strokes are in overlay coordinates, so the canvas is shifted
                                    // by the centring offset minus alignRect's top-left before
                                    // drawing them.
                                    if (vmarkData.paintLayer.paint != null && vmarkData.paintLayer.undoPaths != null) {
                                        int cropTranslateX = (alignRectWidth - cropRectWidth) / 2;
                                        int cropTranslateY = (alignRectHeight - cropRectHeight) / 2;
                                        canvas1.translate(
                                                cropTranslateX - alignRect.left,
                                                cropTranslateY - alignRect.top);
                                        for (Path p : vmarkData.paintLayer.undoPaths) {
                                            canvas1.drawPath(p, vmarkData.paintLayer.paint);
                                        }
                                    }
                                }

                                // restore undoes the rotation and translation before the bitmap is
                                // placed on the frame.
                                canvas1.restore();
                                // The render rect is mapped from overlay to frame coordinates,
                                // used for this draw, and stored for reuse on later frames.
                                Rect bRect = cropImageView.getActualCropRect(alignRect);
                                vmarkData.cachedRect = bRect;
                                vmarkData.drawRect = bRect;
                                canvas.drawBitmap(vmarkData.layerBitmap, null, bRect, null);
                            }
                        }

                        // External layers are drawn after all marks, so they cover them.
                        if(externalLayers.size() > 0) {
                            for(MarkExternal markObject : externalLayers) {
                                if(markObject.startFrame > currentFrameMs) {
                                    continue;
                                }
                                // The listener is asked once per layer per run; if it returns null
                                // it is asked again on the next frame.
                                if(markObject.bitmap == null) {
                                    Bitmap bmp = null;
                                    if(processStateListener != null) {
                                        bmp = processStateListener.onGetExternalLayerCanvasBitmap(
                                                inputVideoPath, outputVideoPath, markObject.hashCode());
                                    }
                                    // The bitmap's natural size is mapped with a centre anchor,
                                    // and that rect is used for every later frame.
                                    if(bmp != null) {
                                        int newWidth = bmp.getWidth();
                                        int newHeight = bmp.getHeight();
                                        Rect rect = null;
                                        rect = new Rect(0, 0, newWidth, newHeight);
                                        markObject.bitmap = bmp;
                                        rect = cropImageView.getActualCropRectWithCenterAnchor(rect);
                                        markObject.sourceRect = rect;
                                        markObject.drawRect = rect;
                                    }
                                }
                                if(markObject.bitmap != null) {
                                    if (markObject.drawRect != null) {
                                        canvas.drawBitmap(markObject.bitmap, null, markObject.drawRect, null);
                                    }
                                }
                            }
                        }
                        // True tells the composer the frame is ready.
                        return true;
                    }

                    // Cleanup matches onFinish, then the run is reported as failed, unless no
                    // listener is set.
                    @Override
                    public void onInterrupt(String inputPath, String outputPath) {
                        // Set before clearing the queues so freed extractor threads see it and
                        // stop.
                        composeDone.getAndSet(true);
                        ArrayList<VideoMarkAddData> marks = processData.marks;
                        if(marks != null) {
                            for(VideoMarkAddData vmarkData : marks) {
                                if(vmarkData == null) {
                                    continue;
                                }
                                // 清理掉Gif的数据
                                if(vmarkData.imageLayer != null && vmarkData.imageLayer.gif &&
                                        vmarkData.imageLayer.frameQueue != null) {
                                    vmarkData.imageLayer.frameQueue.clear();
                                }
                            }
                        }
                        // Without a listener nothing is posted.
                        if(processStateListener == null) {
                            return;
                        }
                        new Handler(Looper.getMainLooper()) {
                            @Override
                            public void handleMessage(Message msg) {
                                if (msg == null) {
                                    return;
                                }
                                if (msg.what != 6032) {
                                    return;
                                }
                                if (processStateListener != null) {
                                    processStateListener.onProcessFailed(inputVideoPath, outputVideoPath, "internal error!");
                                }
                            }
                        }.sendEmptyMessage(6032);
                    }

                    // Progress values are forwarded as the composer gives them, posted to the main
                    // looper.
                    @Override
                    public void onProgress(String inputPath, String outputPath, int progress) {
                        if(processStateListener == null) {
                            return;
                        }
                        new Handler(Looper.getMainLooper()) {
                            @Override
                            public void handleMessage(Message msg) {
                                if(msg == null) {
                                    return;
                                }
                                if(msg.what != 6032) {
                                    return;
                                }
                                if(processStateListener != null) {
                                    processStateListener.onProgress(inputVideoPath, outputVideoPath, progress);
                                }
                            }
                        }.sendEmptyMessage(6032);
                    }
                });
        // After a successful start the overlay gif playback is paused, so only the compose
        // extractors decode frames during the run.
        if(bStarted) {
            stopGifPlay();
        }
        return bStarted;
    }

    /**
     * Starts the overlay gif thread for an image layer unless one is already running; a layer
     * without a path is ignored.
     */
    public final void startGifExtract(final MarkImage markImage) {
        if(markImage == null || markImage.path == null) {
            return;
        }

        // getAndSet claims the flag atomically, so when several draws arrive only the first one
        // continues; the thread clears it when it ends.
        if(markImage.uiExtracting.getAndSet(true)) {
            return;
        }

        // The stop flag is reset before start so a stop left from an earlier thread does not end
        // this one at its first frame.
        if(markImage.uiExtractor == null) {
            markImage.extractStopped.getAndSet(false);
            markImage.uiExtractor = new GIFFrameExtract2UIThread();
            markImage.uiExtractor.markImage = markImage;
            markImage.uiExtractor.start();
        }
    }

    // plays the gif frames of an image layer on the overlay
    public class GIFFrameExtract2UIThread extends Thread {
        /**
         * Must be set before start(); the thread reads and writes this layer's fields.
         */
        public MarkImage markImage = null;

        /**
         * Decodes the gif frame by frame, hands each frame to the overlay on the main looper, and
         * sleeps for the frame's duration to pace playback.
         */
        @Override
        public void run() {
            try {
                GifImageHandleUtil.extractImage(
                        markImage.path,
                        null,
                        new GifImageHandleUtil.OnExtractStateListener() {
                            @Override
                            public void onFrameExtractFailed(String path, String err, Object userData) {
                                // On decode failure the thread frees its claim so a later draw can
                                // try again.
                                markImage.uiExtractor = null;
                                markImage.uiExtracting.getAndSet(false);
                            }

                            @Override
                            public boolean onFrameExtracted(String path, Bitmap bitmap, int width, int height, int fDuration, Object userData) {
                                // A stop request or an invalid frame ends playback after releasing
                                // the claim.
                                if(markImage.extractStopped.get() || bitmap == null || path == null || width <= 0 || height <= 0) {
                                    markImage.uiExtractor = null;
                                    markImage.uiExtracting.getAndSet(false);
                                    return false;
                                }
                                // A pause also ends the thread; resuming later starts a new one
                                // that decodes from the first frame.
                                if(gifPaused.get()) {
                                    markImage.uiExtractor = null;
                                    markImage.uiExtracting.getAndSet(false);
                                    return false;
                                }

                                // The frame is assigned and the overlay refreshed on the main
                                // thread, so the view is never touched from this thread.
                                Handler handler = new Handler(Looper.getMainLooper()) {
                                    @Override
                                    public void handleMessage(Message msg) {
                                        if(msg == null) {
                                            return;
                                        }
                                        if(msg.what != 6032) {
                                            return;
                                        }
                                        if(msg.obj == null) {
                                            return;
                                        }
                                        Bitmap bmp = (Bitmap) msg.obj;
                                        markImage.frameBitmap = bmp;
                                        cropImageView.refreshOverlayView();
                                    }
                                };
                                // The frame bitmap travels in msg.obj and is checked for null on
                                // arrival.
                                Message m = handler.obtainMessage();
                                m.what = 6032;
                                m.obj = bitmap;
                                handler.sendMessage(m);

                                // Sleeping for the frame's duration paces playback before the next
                                // frame is requested.
                                try {
                                    Thread.sleep(fDuration);
                                } catch(Exception e) {
                                    e.printStackTrace();
                                }
                                return true;
                            }

                            // Nothing extra is done when all frames have been delivered.
                            @Override
                            public boolean onAllFrameExtracted(String path, Object userData) {
                                return true;
                            }
                        });
            } catch(Exception e) {
                e.printStackTrace();
            }
            // Runs after extraction ends for any reason: the claim is released and the stop flag
            // set, so the next overlay draw starts a new thread and the gif loops while the layer
            // stays visible and playback is not paused.
            markImage.uiExtractor = null;
            markImage.uiExtracting.getAndSet(false);
            markImage.extractStopped.getAndSet(true);
        }
    }

    /**
     * One decoded gif frame handed from the compose extractor to the frame callback.
     */
    public class GifFrame {
        public Bitmap bitmap = null;
        /**
         * Frame duration as the extractor reports it; the compose loop multiplies it by 1000.
         */
        public int duration = 0;
    }

    // decodes gif frames into the image layer's queue for the compose thread
    public class GIFFrameExtract2ComposerThread extends Thread {
        /**
         * Must be set before start(); frames go into this layer's one-slot queue.
         */
        public MarkImage markImage = null;
        /**
         * Pixel buffer reused across frames of the same size and reallocated when the size
         * changes.
         */
        public int[] pixels = null;

        /**
         * Decodes the gif into copied frames queued one at a time; blank 1x1 frames are queued on
         * failure so the compose callback's blocking take can return.
         */
        @Override
        public void run() {
            try {
                GifImageHandleUtil.extractImage(
                    markImage.path,
                    null,
                    new GifImageHandleUtil.OnExtractStateListener() {
                        @Override
                        public void onFrameExtractFailed(String path, String err, Object userData) {
                            // put a blank frame so the compose thread does not wait forever
                            if(markImage.frameQueue.isEmpty()) {
                                // A blank frame is queued only while the queue is empty, since a
                                // put into the full one-slot queue would block this thread.
                                Bitmap bmp = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                                GifFrame gifFrame = new GifFrame();
                                gifFrame.bitmap = bmp;
                                try {
                                    markImage.frameQueue.put(gifFrame);
                                } catch(Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // Nulling the field lets a later compose frame start a new extractor.
                            markImage.composerExtractor = null;
                        }

                        @Override
                        public boolean onFrameExtracted(String path, Bitmap srcBmp, int width, int height, int fDuration, Object userData) {
                            // An invalid frame stops decoding.
                            if(srcBmp == null || path == null || width <= 0 || height <= 0) {
                                return false;
                            }
                            // Decoding ends once the compose run has finished or been interrupted.
                            if(composeDone.get()) {
                                return false;
                            }
                            try {
                                // Each frame is copied through an int array into a new Bitmap; for
                                // a 320x240 frame that is 76800 ints, and the array is kept while
                                // the frame size stays the same.
                                int bmpWidth = srcBmp.getWidth();
                                int bmpHeight = srcBmp.getHeight();
                                int copyTo = bmpWidth * bmpHeight;
                                if (pixels == null || pixels.length != copyTo) {
                                    pixels = new int[copyTo];
                                }
                                srcBmp.getPixels(pixels, 0, bmpWidth, 0, 0, bmpWidth, bmpHeight);
                                // The queued bitmap is built from the copied pixels, so it shares
                                // no pixel memory with srcBmp.
                                Bitmap bmp = Bitmap.createBitmap(pixels, 0, bmpWidth, bmpWidth, bmpHeight, srcBmp.getConfig());
                                GifFrame gifFrame = new GifFrame();
                                gifFrame.bitmap = bmp;
                                gifFrame.duration = fDuration;
                                // put blocks while the previous frame has not been taken, so this
                                // thread runs at most one frame ahead of compose.
                                markImage.frameQueue.put(gifFrame);
                            } catch(Exception e) {
                                e.printStackTrace();
                            }
                            return true;
                        }

                        @Override
                        public boolean onAllFrameExtracted(String path, Object userData) {
                            return true;
                        }
                });
            } catch (Exception e) {
                e.printStackTrace();
                // An exception from extraction gets the same blank-frame fallback, again only when
                // the queue is empty.
                if(markImage.frameQueue.isEmpty()) {
                    Bitmap bmp = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                    GifFrame gifFrame = new GifFrame();
                    gifFrame.bitmap = bmp;
                    try {
                        markImage.frameQueue.put(gifFrame);
                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            // Nulling the field after any ending lets the compose loop start a new extractor and
            // replay the gif.
            markImage.composerExtractor = null;
        }

        /**
         * Blocks until a frame is available and returns it; returns null if there is no layer or
         * the wait is interrupted.
         */
        public GifFrame getGIFFrame() {
            if(markImage == null) {
                return null;
            }
            try {
                return markImage.frameQueue.take();
            } catch(Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}

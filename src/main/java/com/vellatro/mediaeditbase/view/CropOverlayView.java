/*
 * Draws and edits a list of crop frames over a displayed image, each stored as an unrotated Rect
 * plus four corner points kept in screen coordinates after rotation, with one frame at a time
 * selected by reference through selectedRect. The add methods place new frames in a staircase from
 * the image centre, and setBitmapRect, onSizeChanged and resetCropOverlayView re-centre them.
 * onDraw outlines only the selected frame, rotated about its centre. onTouchEvent picks the
 * topmost frame on ACTION_DOWN by corner radius or polygon hit. ACTION_MOVE then pinch-scales,
 * rotates, scales, extends or drags it according to the per-corner mode flags, and ACTION_UP or
 * ACTION_CANCEL reports a tap or pulls a dragged frame back to the image. Listeners receive the
 * live Rect instances, so callers and the view mutate the same objects.
 */
package com.vellatro.mediaeditbase.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.vellatro.mediaeditbase.util.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 裁剪框覆盖层：支持多个裁剪框的拖动、角点旋转/缩放/延伸以及多指缩放
 */
public class CropOverlayView extends View {

    /**
     * Receives gesture callbacks for the frame hit on ACTION_DOWN; every Rect passed is the
     * instance held in cropRectDataList itself.
     */
    public interface OnCropRectTouchEventListener {

        /**
         * 手指按下时触发
         *
         * @param touchedFrame 被触摸的范围框
         */
        void onDown(Rect touchedFrame, int x, int y);

        /**
         * 手指移动时触发
         *
         * @param touchedFrame 可能为null
         */
        void onMove(Rect touchedFrame, int x, int y, int moveX, int moveY);

        /**
         * 取消操作时触发
         *
         * @param touchedFrame 可能为null
         * @param isOutside    是否在范围框外部
         */
        void onCancel(Rect touchedFrame, boolean isOutside, int x, int y);

        /**
         * 手指松开时触发
         *
         * @param touchedFrame 可能为null
         * @param isOutside    是否在范围框外部
         */
        void onUp(Rect touchedFrame, boolean isOutside, int x, int y);

        /**
         * Called on ACTION_UP when the finger never travelled more than 3 px on either axis. It
         * carries the touched corner when a corner was hit, or a null frame and ENone when no
         * frame was hit and cropRectAddFromExternal is false. A tap inside a frame body goes to
         * onUp instead.
         */
        void onClick(Rect frame, float x, float y, ETouchedEdgeType edgeType);
    }

    /**
     * 绘制时触发
     */
    public interface OnCropRectDrawListener {

        /**
         * Called from onDraw for every frame in list order, before the selection outline and while
         * the canvas is still unrotated, so a listener can paint each frame's content itself.
         */
        void onDraw(Rect rect, Canvas canvas);
    }

    public interface OnEdgeExpandListener {

        /**
         * Called after each corner-extension step with the resized, unrotated Rect.
         */
        void onEdgeExpand(Rect rect);
    }

    public interface OnScaleListener {

        /**
         * Called after a corner or two-finger scale step; the ratio is that step's change relative
         * to the previous event, or 1 when a side was clamped to its minimum.
         */
        void onScaled(Rect rect, float mScaleRatio);
    }

    public interface OnRotateListener {

        /**
         * Called after a corner rotation step with the frame's absolute angle in degrees, where
         * positive values turn clockwise on screen.
         */
        void onRotated(Rect scaleRect, float mRotateAngle);
    }

    /**
     * Per-frame state: rect is the unrotated frame, while the four Points are its corners after
     * rotating by mRotateAngle degrees about the rect centre, and they are what ACTION_DOWN
     * hit-tests. The methods here that move or resize rect also rewrite or shift these points so
     * the two stay in step.
     */
    public class CropRectData {

        public Rect rect;
        public Point topLeft;
        public Point topRight;
        public Point bottomRight;
        public Point bottomLeft;
        public float mRotateAngle;
        /**
         * Holds the last step's ratio rather than a cumulative zoom; setCropRectScaleRatio can
         * overwrite it without resizing rect.
         */
        public float mScaleRatio = 1.0f;
        /**
         * Full-screen frames take touches only while fixFullScreenMode is on, are skipped when
         * frames are re-centred on resize or reset, and never get the selection outline.
         */
        public boolean fixFullScreen;
        /**
         * Makes ACTION_DOWN skip a non-full-screen frame so the touch falls through to frames
         * beneath it.
         */
        public boolean discardTouchEvent;

        /**
         * Both setters return the value just assigned.
         */
        public boolean setFixFullScreen(boolean fixFullWhole) {
            return this.fixFullScreen = fixFullWhole;
        }

        public boolean setDiscardTouchEvent(boolean discardTouchEvent) {
            return this.discardTouchEvent = discardTouchEvent;
        }
    }

    /**
     * Staircase step in dp between successive frames; init converts it to pixels in
     * cropRectOffset.
     */
    public static final int KBaseCropRectOffset = 10;
    /**
     * Image bounds in view pixels, used to centre new frames and to clamp dragged ones;
     * setBitmapRect copies new bounds into this object.
     */
    public Rect bitmapRect;
    /**
     * The selected frame, compared by reference against each CropRectData.rect; null means nothing
     * is selected and nothing is outlined.
     */
    public Rect selectedRect;
    /**
     * Frame that gets an extra focusBorderPaint outline when it is also the selected frame;
     * matched by reference.
     */
    public Rect externalFocusRect;

    /**
     * Position of the previous event handled by a body drag or corner extension, so those steps
     * move by per-event deltas; ACTION_DOWN resets it.
     */
    public PointF lastTouchPoint = new PointF();
    //按下时的触摸位置
    private final PointF downTouchPoint = new PointF();
    /**
     * Staircase step in pixels; a frame added when n frames exist is shifted up and left by n
     * times this.
     */
    public int cropRectOffset;
    /**
     * Size of newly centred frames, starting at the 80 dp minimum size.
     */
    public int cropRectWidth;
    public int cropRectHeight;

    // 绘制角点图片时复用的临时矩形
    public Rect tempBitmapRect = new Rect();

    /**
     * All frames in insertion order; drawing walks it forward and ACTION_DOWN walks it backward,
     * so the most recently added frame wins a shared touch.
     */
    public ArrayList<CropRectData> cropRectDataList = new ArrayList<CropRectData>();


    /**
     * Touch positions of the previous event, written at the end of each handled onTouchEvent: the
     * first pointer here, and the second in downX2/downY2 when two or more are down. scaleRect and
     * the pinch branch measure against these, so each step scales by the change since the last
     * event.
     */
    public float downX;
    public float downY;
    public float downX2;
    public float downY2;
    /**
     * Set once a second pointer appears and cleared only by the next ACTION_DOWN, so single-finger
     * moves are ignored for the rest of a gesture that ever had two fingers.
     */
    public boolean isMultiTouch;
    /**
     * Hit radius in pixels around each rotated corner point.
     */
    public int touchEffectSize;
    /**
     * True once the finger moved more than 3 px on either axis from the down position; decides
     * between tap reporting and bounds clamping at the end of the gesture.
     */
    public boolean isDragged;
    public OnCropRectTouchEventListener cropRectTouchListener;

    public OnCropRectDrawListener cropRectDrawListener;

    /**
     * When true, a tap outside every frame is not reported through onClick.
     */
    public boolean cropRectAddFromExternal;
    /**
     * Corner hit on ACTION_DOWN, or ENone for a body hit or a miss; chooses the ACTION_MOVE branch
     * and the callback type on ACTION_UP.
     */
    public ETouchedEdgeType touchedEdge;

    public enum ETouchedEdgeType {
        ENone,
        ELeftTop,
        ETopRight,
        ERightBottom,
        EBottomLeft,
    }

    /**
     * Smallest width and height allowed by extension and scaling, in pixels; setTouchEffectSize
     * can raise it.
     */
    public int minCropRectHeight;
    public int minCropRectWidth;
    public boolean initialized;
    public Paint rectBorderPaint;
    public Paint focusBorderPaint;
    public Paint rectBackgroundPaint;

    public Paint cornerPaint;
    public Paint cornerLinePaint;

    /**
     * Latched by the first setBitmapRect call so only that call re-centres existing frames.
     */
    public boolean bitmapRectApplied;
    /**
     * When false, body drags do nothing, though the corner modes still apply.
     */
    public boolean cropRectCanMove = true;
    /**
     * While true, a full-screen frame takes any touch that reaches it in the down scan,
     * single-finger moves are only reported through onMove, and no outline is drawn.
     */
    public boolean fixFullScreenMode;
    //角点旋转模式
    public boolean rotateLeftTop;
    public boolean rotateTopRight;
    public boolean rotateRightBottom;
    public boolean rotateBottomLeft;
    //角点放大缩小模式
    public boolean scaleLeftTop;
    public boolean scaleTopRight;
    public boolean scaleRightBottom;
    public boolean scaleBottomLeft;
    //极端延伸模式
    public boolean expandLeftTop;
    public boolean expandTopRight;
    public boolean expandRightBottom;
    public boolean expandBottomLeft;
    /**
     * Optional listeners fired by rotateRect, by scaleRect and the pinch branch, and by
     * expandEdge; each may be null.
     */
    public OnRotateListener rotateListener;
    public OnScaleListener scaleListener;
    public OnEdgeExpandListener edgeExpandListener;
    //绘制选中裁剪框边框的路径
    public Path path;

    /**
     * Optional corner images; when any is set, onDraw centres each non-null one on its corner and
     * skips the default edge lines and L marks.
     */
    public Bitmap cornerBitmapTopLeft;
    public Bitmap cornerBitmapTopRight;
    public Bitmap cornerBitmapBottomRight;
    public Bitmap cornerBitmapBottomLeft;

    /**
     * Both constructors run init, so the paints, sizes and bitmapRect exist before any other call.
     */
    public CropOverlayView(Context context) {
        super(context);
        init(context);
    }

    public CropOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * 中央点旋转：以矩形中心旋转
     */
    public static void calculateCentralRotateMapPoint(Rect rect, float angle, Point mapPoint) {
        // Rotates mapPoint in place about the rect centre by angle degrees, clockwise on screen
        // because y grows downward, truncating to ints; with a null rect or below 0.1 degrees the
        // point is left untouched. Example: in rect (0,0,100,100) at 90 degrees the point (0,0)
        // moves to about (100,0).
        if (rect == null || Math.abs(angle) < 0.1F) {
            return;
        }
        //顺时针计算原点
        double currentAngle = Math.toRadians(angle);

        int surX = (int) (rect.centerX() + (mapPoint.x - rect.centerX()) * Math.cos(currentAngle) - (mapPoint.y - rect.centerY()) * Math.sin(currentAngle));
        int surY = (int) (rect.centerY() + (mapPoint.y - rect.centerY()) * Math.cos(currentAngle) + (mapPoint.x - rect.centerX()) * Math.sin(currentAngle));

        mapPoint.x = surX;
        mapPoint.y = surY;
    }


    public static Rect calculateCentralRotateMapRect(Rect rect, float angle) {
        // Returns the axis-aligned bounding box of the rect rotated about its centre, found by
        // rotating the four corners and taking the Path bounds. A new Rect comes back, except for
        // null or below 0.1 degrees, where the argument itself is returned. Example: (0,0,100,100)
        // at 45 degrees spans about -20.7 to 120.7 on each axis, truncated toward zero to roughly
        // (-20,-20,120,120).
        if (rect == null || Math.abs(angle) < 0.1F) {
            return rect;
        }

        //顺时针计算原点
        double currentAngle = Math.toRadians(angle);

        int leftTopX, leftTopY, rightTopX, rightTopY, rightBottomX, rightBottomY, leftBottomX, leftBottomY;

        leftTopX = (int) (rect.centerX() + (rect.left - rect.centerX()) * Math.cos(currentAngle) - (rect.top - rect.centerY()) * Math.sin(currentAngle));
        leftTopY = (int) (rect.centerY() + (rect.top - rect.centerY()) * Math.cos(currentAngle) + (rect.left - rect.centerX()) * Math.sin(currentAngle));

        rightTopX = (int) (rect.centerX() + (rect.right - rect.centerX()) * Math.cos(currentAngle) - (rect.top - rect.centerY()) * Math.sin(currentAngle));
        rightTopY = (int) (rect.centerY() + (rect.top - rect.centerY()) * Math.cos(currentAngle) + (rect.right - rect.centerX()) * Math.sin(currentAngle));

        rightBottomX = (int) (rect.centerX() + (rect.right - rect.centerX()) * Math.cos(currentAngle) - (rect.bottom - rect.centerY()) * Math.sin(currentAngle));
        rightBottomY = (int) (rect.centerY() + (rect.bottom - rect.centerY()) * Math.cos(currentAngle) + (rect.right - rect.centerX()) * Math.sin(currentAngle));

        leftBottomX = (int) (rect.centerX() + (rect.left - rect.centerX()) * Math.cos(currentAngle) - (rect.bottom - rect.centerY()) * Math.sin(currentAngle));
        leftBottomY = (int) (rect.centerY() + (rect.bottom - rect.centerY()) * Math.cos(currentAngle) + (rect.left - rect.centerX()) * Math.sin(currentAngle));

        Path path = new Path();
        path.moveTo(leftTopX, leftTopY);
        path.lineTo(rightTopX, rightTopY);
        path.lineTo(rightBottomX, rightBottomY);
        path.lineTo(leftBottomX, leftBottomY);
        path.lineTo(leftTopX, leftTopY);

        RectF rectF = new RectF();
        path.computeBounds(rectF, true);

        Rect realRect = new Rect();
        realRect.left = (int) rectF.left;
        realRect.top = (int) rectF.top;
        realRect.right = (int) rectF.right;
        realRect.bottom = (int) rectF.bottom;

        return realRect;
    }

    public final void init(Context context) {

        bitmapRect = new Rect();
        // All sizes are converted from dp to pixels with the view's context: 10 dp staircase step,
        // 20 dp corner hit radius, 80 dp minimum and initial frame size, 1 dp border and edge
        // lines, and 4 dp by 20 dp corner marks.
        cropRectOffset = DisplayUtil.dip2px(getContext(), KBaseCropRectOffset);

        touchEffectSize = DisplayUtil.dip2px(getContext(), 20.0f);
        minCropRectWidth = minCropRectHeight = DisplayUtil.dip2px(getContext(), 80.0f);
        cropRectWidth = cropRectHeight = minCropRectHeight;

        path = new Path();

        final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // 裁剪矩形边框的画笔粗细
        final float borderStrokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, displayMetrics);


        //裁剪方框的边框色和背景色
        rectBorderPaint = new Paint();
        rectBorderPaint.setColor(Color.WHITE);
        rectBorderPaint.setStrokeWidth(borderStrokeWidth);
        rectBorderPaint.setStyle(Paint.Style.STROKE);
        rectBorderPaint.setAntiAlias(true);

        // The focus paint copies the border paint's stroke width and style and differs only in
        // colour.
        focusBorderPaint = new Paint(rectBorderPaint);
        focusBorderPaint.setColor(Color.RED);
        focusBorderPaint.setAntiAlias(true);

        rectBackgroundPaint = new Paint();
        // Transparent by default, so the body fill drawn in onDraw hides nothing until
        // setCropRectBackgroundColor is called.
        rectBackgroundPaint.setColor(Color.TRANSPARENT);
        rectBackgroundPaint.setAntiAlias(true);

        lineStrokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, displayMetrics);
        cornerLinePaint = new Paint();
        cornerLinePaint.setColor(Color.WHITE);
        cornerLinePaint.setStyle(Paint.Style.FILL);
        cornerLinePaint.setStrokeWidth(lineStrokeWidth);
        cornerLinePaint.setAntiAlias(true);


        // 裁剪边框四个角的L形，和L的长度
        cornerStrokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, displayMetrics);
        cornerLength = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, displayMetrics);

        //裁剪四个角的L形
        cornerPaint = new Paint();
        cornerPaint.setColor(Color.WHITE);
        cornerPaint.setStyle(Paint.Style.FILL);
        cornerPaint.setStrokeWidth(cornerStrokeWidth);
        cornerPaint.setAntiAlias(true);

        // Checked by resetCropOverlayView before it re-centres anything.
        initialized = true;
    }

    public final void centerCropRect(Rect rect, int cropRectOffset) {

        // Centres a cropRectWidth by cropRectHeight frame on bitmapRect, then shifts it up and
        // left by the cropRectOffset parameter, which shadows the field; the size is kept.
        // Example: centre (500,400), size 160 and offset 20 give (400,300,560,460). Only rect
        // changes, so callers must refresh the corner points afterwards.
        if (rect == null || bitmapRect == null) {
            return;
        }
        rect.left = bitmapRect.centerX() - cropRectWidth / 2 - cropRectOffset;
        rect.top = bitmapRect.centerY() - cropRectHeight / 2 - cropRectOffset;
        rect.right = bitmapRect.centerX() + cropRectWidth / 2 - cropRectOffset;
        rect.bottom = bitmapRect.centerY() + cropRectHeight / 2 - cropRectOffset;
    }

    /**
     * 中央点旋转：以矩形中心旋转
     */
    public final void rotateCorners(Rect centerRect, Point topLeft, Point topRight, Point bottomRight, Point bottomLeft, float mRotateAngle) {

        // Overwrites all four points with the corners of centerRect rotated about its centre, so
        // their previous values do not matter. Any null argument or an angle below 0.1 degrees
        // leaves them as they were, which is why most callers first reset them to the unrotated
        // corners.
        if (centerRect == null || topLeft == null || topRight == null || bottomRight == null || bottomLeft == null) {
            return;
        }
        if (Math.abs(mRotateAngle) < 0.1F) {
            return;
        }

        //顺时针计算原点			//系统坐标系，所以逆时针就是计算公式的顺时针
        double currentAngle = Math.toRadians(mRotateAngle);

        int leftTopX, leftTopY, rightTopX, rightTopY, rightBottomX, rightBottomY, leftBottomX, leftBottomY;

        // Standard rotation about the centre: x' = cx + dx cos - dy sin and y' = cy + dy cos + dx
        // sin. With y pointing down, a positive angle turns clockwise on screen, matching
        // Canvas.rotate in onDraw. Example: for (0,0,100,100) at 90 degrees the top-left corner
        // lands at about (100,0).
        leftTopX = (int) (centerRect.centerX() + (centerRect.left - centerRect.centerX()) * Math.cos(currentAngle) - (centerRect.top - centerRect.centerY()) * Math.sin(currentAngle));
        leftTopY = (int) (centerRect.centerY() + (centerRect.top - centerRect.centerY()) * Math.cos(currentAngle) + (centerRect.left - centerRect.centerX()) * Math.sin(currentAngle));

        rightTopX = (int) (centerRect.centerX() + (centerRect.right - centerRect.centerX()) * Math.cos(currentAngle) - (centerRect.top - centerRect.centerY()) * Math.sin(currentAngle));
        rightTopY = (int) (centerRect.centerY() + (centerRect.top - centerRect.centerY()) * Math.cos(currentAngle) + (centerRect.right - centerRect.centerX()) * Math.sin(currentAngle));

        rightBottomX = (int) (centerRect.centerX() + (centerRect.right - centerRect.centerX()) * Math.cos(currentAngle) - (centerRect.bottom - centerRect.centerY()) * Math.sin(currentAngle));
        rightBottomY = (int) (centerRect.centerY() + (centerRect.bottom - centerRect.centerY()) * Math.cos(currentAngle) + (centerRect.right - centerRect.centerX()) * Math.sin(currentAngle));

        leftBottomX = (int) (centerRect.centerX() + (centerRect.left - centerRect.centerX()) * Math.cos(currentAngle) - (centerRect.bottom - centerRect.centerY()) * Math.sin(currentAngle));
        leftBottomY = (int) (centerRect.centerY() + (centerRect.bottom - centerRect.centerY()) * Math.cos(currentAngle) + (centerRect.left - centerRect.centerX()) * Math.sin(currentAngle));

        topLeft.x = leftTopX;
        topLeft.y = leftTopY;
        topRight.x = rightTopX;
        topRight.y = rightTopY;
        bottomRight.x = rightBottomX;
        bottomRight.y = rightBottomY;
        bottomLeft.x = leftBottomX;
        bottomLeft.y = leftBottomY;
    }

    /**
     * Only a frame lying completely outside the bitmap on an axis is moved, just far enough that
     * its edge touches the bitmap edge. Width and height are kept. The corner points are shifted
     * by the same amount.
     */
    public final void clampToBounds(CropRectData cropRectData) {

        if (cropRectData == null || bitmapRect == null || cropRectData.rect == null) {
            return;
        }

        // clamp the rect to the bitmap bounds
        int oldLeft = cropRectData.rect.left;
        int oldTop = cropRectData.rect.top;
        // Horizontal and vertical cases are checked independently. Example: with a bitmap of
        // (0,0,1000,800), a 200-wide frame whose left is 1100 becomes left 1000 and right 1200,
        // giving dx -100. A frame that overlaps the bitmap by even one pixel on an axis is not
        // moved on that axis.
        if (cropRectData.rect.right < bitmapRect.left) {
            int width = cropRectData.rect.width();
            cropRectData.rect.right = bitmapRect.left;
            cropRectData.rect.left = cropRectData.rect.right - width;
        } else if (cropRectData.rect.left > bitmapRect.right) {
            int width = cropRectData.rect.width();
            cropRectData.rect.left = bitmapRect.right;
            cropRectData.rect.right = cropRectData.rect.left + width;
        }
        if (cropRectData.rect.top > bitmapRect.bottom) {
            int height = cropRectData.rect.height();
            cropRectData.rect.top = bitmapRect.bottom;
            cropRectData.rect.bottom = cropRectData.rect.top + height;
        } else if (cropRectData.rect.bottom < bitmapRect.top) {
            int height = cropRectData.rect.height();
            cropRectData.rect.bottom = bitmapRect.top;
            cropRectData.rect.top = cropRectData.rect.bottom - height;
        }
        // The shift is measured from rect.left and rect.top before and after, so the rotated
        // corner points move by exactly the same amount as the frame.
        int dx = cropRectData.rect.left - oldLeft;
        int dy = cropRectData.rect.top - oldTop;
        cropRectData.topLeft.offset(dx, dy);
        cropRectData.topRight.offset(dx, dy);
        cropRectData.bottomRight.offset(dx, dy);
        cropRectData.bottomLeft.offset(dx, dy);
    }

    public final void expandEdge(CropRectData cropRectData, MotionEvent event) {
        // Moves the touched corner's two edges by the finger's change since the previous step,
        // held in lastTouchPoint, keeping the opposite corner fixed. Each moved edge is then
        // pulled back so the frame stays at least minCropRectWidth by minCropRectHeight. Example:
        // rect (100,100,300,300) with a minimum of 160, top-left dragged by +80,+20, gives left
        // 180 and top 120, then left is clamped to 140.
        if (cropRectData == null || event == null || cropRectData.rect == null) {
            return;
        }
        int addX = (int) ((event.getX() - lastTouchPoint.x));
        int addY = (int) ((event.getY() - lastTouchPoint.y));

        lastTouchPoint.x = event.getX();
        lastTouchPoint.y = event.getY();

        // The branch is chosen by the first set flag in this order, not by touchedEdge, so with
        // several extension flags on, the earliest one decides which edges move.
        if (expandLeftTop) {
            cropRectData.rect.left += addX;
            cropRectData.rect.top += addY;

            if (cropRectData.rect.left > (cropRectData.rect.right - minCropRectWidth)) {
                cropRectData.rect.left = (cropRectData.rect.right - minCropRectWidth);
            }
            if (cropRectData.rect.top > (cropRectData.rect.bottom - minCropRectHeight)) {
                cropRectData.rect.top = (cropRectData.rect.bottom - minCropRectHeight);
            }
        } else if (expandTopRight) {
            cropRectData.rect.right += addX;
            cropRectData.rect.top += addY;

            if (cropRectData.rect.right < (cropRectData.rect.left + minCropRectWidth)) {
                cropRectData.rect.right = (cropRectData.rect.left + minCropRectWidth);
            }
            if (cropRectData.rect.top > (cropRectData.rect.bottom - minCropRectHeight)) {
                cropRectData.rect.top = (cropRectData.rect.bottom - minCropRectHeight);
            }
        } else if (expandRightBottom) {
            cropRectData.rect.right += addX;
            cropRectData.rect.bottom += addY;

            if (cropRectData.rect.right < (cropRectData.rect.left + minCropRectWidth)) {
                cropRectData.rect.right = (cropRectData.rect.left + minCropRectWidth);
            }
            if (cropRectData.rect.bottom < (cropRectData.rect.top + minCropRectHeight)) {
                cropRectData.rect.bottom = (cropRectData.rect.top + minCropRectHeight);
            }
        } else if (expandBottomLeft) {
            cropRectData.rect.left += addX;
            cropRectData.rect.bottom += addY;

            if (cropRectData.rect.left > (cropRectData.rect.right - minCropRectWidth)) {
                cropRectData.rect.left = (cropRectData.rect.right - minCropRectWidth);
            }
            if (cropRectData.rect.bottom < (cropRectData.rect.top + minCropRectHeight)) {
                cropRectData.rect.bottom = (cropRectData.rect.top + minCropRectHeight);
            }
        }

        // Edges change in unrotated space, so the corner points are rebuilt from rect and then
        // rotated by the stored angle about the new centre.
        cropRectData.topLeft.x = cropRectData.rect.left;
        cropRectData.topLeft.y = cropRectData.rect.top;
        cropRectData.topRight.x = cropRectData.rect.right;
        cropRectData.topRight.y = cropRectData.rect.top;
        cropRectData.bottomRight.x = cropRectData.rect.right;
        cropRectData.bottomRight.y = cropRectData.rect.bottom;
        cropRectData.bottomLeft.x = cropRectData.rect.left;
        cropRectData.bottomLeft.y = cropRectData.rect.bottom;

        //角点随着旋转
        rotateCorners(cropRectData.rect, cropRectData.topLeft, cropRectData.topRight, cropRectData.bottomRight, cropRectData.bottomLeft, cropRectData.mRotateAngle);

        if (edgeExpandListener != null) {
            edgeExpandListener.onEdgeExpand(cropRectData.rect);
        }
    }

    public final boolean isWithinRadius(int centerX, int centerY, int radius, int x, int y) {
        // A non-positive radius matches nothing. The distance is truncated to an int before
        // comparing, so a point less than one pixel beyond the radius still passes. Example: with
        // radius 40, an offset of (30,27) is 40.36 away, truncates to 40 and passes, while (30,28)
        // is 41.04 and fails.
        if (radius <= 0) {
            return false;
        }

        int tempWidth = x - centerX;
        int tempHeight = y - centerY;

        return (int) Math.sqrt(tempWidth * tempWidth + tempHeight * tempHeight) <= radius;
    }

    /**
     * 添加裁剪框。
     *
     * @return 裁剪框缓存
     */
    public Rect addCropRect() {

        // Creates a centred frame stepped up and left by one cropRectOffset per existing frame,
        // makes it the selection, and returns the stored Rect itself, so later edits by the view
        // show through it. Example: with 3 frames already added and a 20 px step, the new frame
        // sits 60 px up and left of centre.
        Rect cropRect = new Rect();
        selectedRect = cropRect;

        // An empty list gives 0, so the first frame is exactly centred on the image.
        int rectOffset = (cropRectDataList.size() > 0 ? (cropRectDataList.size() * cropRectOffset) : 0);

        centerCropRect(cropRect, rectOffset);

        CropRectData cropRectData = new CropRectData();
        cropRectData.rect = cropRect;

        cropRectData.topLeft = new Point(cropRect.left, cropRect.top);
        cropRectData.topRight = new Point(cropRect.right, cropRect.top);
        cropRectData.bottomRight = new Point(cropRect.right, cropRect.bottom);
        cropRectData.bottomLeft = new Point(cropRect.left, cropRect.bottom);

        cropRectDataList.add(cropRectData);

        invalidate();

        return cropRect;
    }

    /**
     * With fixFullWhole the frame copies bitmapRect's current bounds and nothing is selected, so
     * it gets no outline. Otherwise it behaves like addCropRect() and is selected. The flag stays
     * on the frame, so resize and reset passes skip it.
     */
    public Rect addCropRect(boolean fixFullWhole) {

        Rect rect = new Rect();

        if (fixFullWhole) {
            selectedRect = null;

            rect.left = bitmapRect.left;
            rect.top = bitmapRect.top;
            rect.right = bitmapRect.right;
            rect.bottom = bitmapRect.bottom;

        } else {
            selectedRect = rect;

            int rectOffset = (cropRectDataList.size() > 0 ? (cropRectDataList.size() * cropRectOffset) : 0);

            centerCropRect(rect, rectOffset);
        }

        CropRectData cropRectData = new CropRectData();
        cropRectData.rect = rect;

        cropRectData.topLeft = new Point(rect.left, rect.top);
        cropRectData.topRight = new Point(rect.right, rect.top);
        cropRectData.bottomRight = new Point(rect.right, rect.bottom);
        cropRectData.bottomLeft = new Point(rect.left, rect.bottom);

        cropRectData.setFixFullScreen(fixFullWhole);

        cropRectDataList.add(cropRectData);

        invalidate();

        return rect;
    }

    /**
     * 外部调用添加裁剪框。
     *
     * @param initCropRect 初始化的裁剪框区域(如果null则手动该框初始化)
     */
    public void addCropRect(Rect initCropRect) {

        // A null argument is replaced by a centred, staircase-stepped frame. A given Rect is
        // stored as is, without checking it against the bitmap, and becomes the selection. Nothing
        // is returned, so with null the caller reaches the new frame through selectedRect or
        // getCropRectList.
        if (initCropRect == null) {
            initCropRect = new Rect();
            int rectOffset = (cropRectDataList.size() > 0 ? (cropRectDataList.size() * cropRectOffset) : 0);

            centerCropRect(initCropRect, rectOffset);
        }
        selectedRect = initCropRect;
        //创建缓存
        CropRectData cropRectData = new CropRectData();
        cropRectData.rect = initCropRect;

        cropRectData.topLeft = new Point(initCropRect.left, initCropRect.top);
        cropRectData.topRight = new Point(initCropRect.right, initCropRect.top);
        cropRectData.bottomRight = new Point(initCropRect.right, initCropRect.bottom);
        cropRectData.bottomLeft = new Point(initCropRect.left, initCropRect.bottom);

        // 添加至全部裁剪框的列表
        cropRectDataList.add(cropRectData);
        // 重绘绘画视图
        invalidate();
    }

    /**
     * Centres a default-size frame on the given point, then slides it back inside bitmapRect while
     * keeping its size. The checks run left, top, right, bottom, so a frame wider or taller than
     * the image ends up aligned to the right or bottom edge. Example: image (0,0,1000,800), size
     * 160 and centre (50,700) start at (-30,620,130,780) and slide to (0,620,160,780).
     */
    public Rect addCropRectWithCenterPoint(float centerX, float centerY) {
        Rect cropRect = new Rect();
        selectedRect = cropRect;

        int centerTempX = (int) centerX;
        int centerTempY = (int) centerY;
        if (bitmapRect != null) {
            cropRect.left = centerTempX - cropRectWidth / 2;
            cropRect.top = centerTempY - cropRectHeight / 2;
            cropRect.right = centerTempX + cropRectWidth / 2;
            cropRect.bottom = centerTempY + cropRectHeight / 2;

            if (cropRect.left < bitmapRect.left) {
                cropRect.left = bitmapRect.left;
                cropRect.right = cropRect.left + cropRectWidth;
            }
            if (cropRect.top < bitmapRect.top) {
                cropRect.top = bitmapRect.top;
                cropRect.bottom = cropRect.top + cropRectHeight;
            }
            if (cropRect.right > bitmapRect.right) {
                cropRect.right = bitmapRect.right;
                cropRect.left = bitmapRect.right - cropRectWidth;
            }
            if (cropRect.bottom > bitmapRect.bottom) {
                cropRect.bottom = bitmapRect.bottom;
                cropRect.top = bitmapRect.bottom - cropRectHeight;
            }
        }

        CropRectData cropRectData = new CropRectData();
        cropRectData.rect = cropRect;

        cropRectData.topLeft = new Point(cropRect.left, cropRect.top);
        cropRectData.topRight = new Point(cropRect.right, cropRect.top);
        cropRectData.bottomRight = new Point(cropRect.right, cropRect.bottom);
        cropRectData.bottomLeft = new Point(cropRect.left, cropRect.bottom);

        // 添加至全部裁剪框的列表
        cropRectDataList.add(cropRectData);
        // 重绘绘画视图
        invalidate();

        return cropRect;
    }

    /**
     * 计算以(centerX, centerY)为中心、指向(startX, startY)的方向角度，范围0~360
     */
    public final float angleBetween(float centerX, float centerY, float startX, float startY) {
        // Measures the direction from the centre to the start point in degrees from the positive x
        // axis; because y grows downward the angle increases clockwise on screen. Example: a point
        // straight below the centre gives acos(0) = 90, and straight above gives 360 - 90 = 270.
        float width = startX - centerX;
        float height = startY - centerY;
        float angle = 0;
        // A zero vertical offset is handled apart: when the point equals the centre the formula
        // would divide by zero, and this branch returns 0 instead.
        if (height == 0)
        {
            if (width < 0)
                return 180;
            return 0;
        } else {
            float handle = width / (float) Math.sqrt(width * width + height * height);

            angle = (float) ((float) Math.acos(handle) * 180.0f / Math.PI);
            if (height < 0)
                angle = 360 - angle;
        }
        return angle;
    }

    //矩形旋转
    public final void rotateRect(CropRectData cropRectData, MotionEvent event) {
        if (cropRectData == null || event == null || cropRectData.rect == null) {
            return;
        }
        // angle0 is the direction from the centre to the unrotated touched corner. The rotation
        // is the finger's direction minus that, so it is absolute for this touch position, not
        // added to the previous angle.
        float cornerX = (touchedEdge == ETouchedEdgeType.ELeftTop || touchedEdge == ETouchedEdgeType.EBottomLeft) ? cropRectData.rect.left : cropRectData.rect.right;
        float cornerY = (touchedEdge == ETouchedEdgeType.ERightBottom || touchedEdge == ETouchedEdgeType.EBottomLeft) ? cropRectData.rect.bottom : cropRectData.rect.top;
        float angle0 = angleBetween((float) cropRectData.rect.centerX(), (float) cropRectData.rect.centerY(), cornerX, cornerY);
        float mStartRotateAngle = angleBetween((float) cropRectData.rect.centerX(), (float) cropRectData.rect.centerY(), event.getX(), event.getY());
        // Example: for the top-right corner of a square angle0 is 315; a finger straight right of
        // the centre gives 0, so change is -315, which places the corners the same as +45 because
        // sine and cosine repeat every 360 degrees.
        float change = mStartRotateAngle - angle0;

        // Within 1 degree of the corner's own unrotated direction the step is ignored, keeping the
        // previous angle and corners.
        if (Math.abs(change) < 1.0f) {
            return;
        }

        //角点随着旋转
        rotateCorners(cropRectData.rect, cropRectData.topLeft, cropRectData.topRight, cropRectData.bottomRight, cropRectData.bottomLeft, change);
        // Corners are not reset before this call because rotateCorners rebuilds them from rect
        // alone whenever the angle is at least 0.1 degrees, which the 1 degree check guarantees.
        cropRectData.mRotateAngle = change;

        if (rotateListener != null) {
            rotateListener.onRotated(cropRectData.rect, cropRectData.mRotateAngle);
        }
    }

    //矩形缩放
    public final void scaleRect(CropRectData cropRectData, MotionEvent event) {
        if (cropRectData == null || event == null || cropRectData.rect == null) {
            return;
        }
        // Scales about the current centre by the ratio of the finger's distance from it now to its
        // distance at the previous event, held in downX/downY; ratios under 0.5 or over 5 skip the
        // step. Example: 100 px before and 110 px now give 1.1, turning a 200 by 160 frame into
        // 220 by 176.
        float centerX = cropRectData.rect.centerX();
        float centerY = cropRectData.rect.centerY();
        float oldX = this.downX;
        float oldY = this.downY;
        float newX = event.getX();
        float newY = event.getY();

        float beforeRotateDistance = (float) Math.sqrt(Math.abs((centerX - oldX) * (centerX - oldX) + (centerY - oldY) * (centerY - oldY)));
        float afterRotateDistance = (float) Math.sqrt(Math.abs((centerX - newX) * (centerX - newX) + (centerY - newY) * (centerY - newY)));
        float scale = afterRotateDistance / beforeRotateDistance;

        if (scale < 0.5 || scale > 5) {
            return;
        }

        //按触点到中心点距离的变化比例缩放，宽高不小于最小尺寸
        int w = (int) (cropRectData.rect.width() * scale);
        int h = (int) (cropRectData.rect.height() * scale);
        // When a side falls below the minimum it is set to the minimum, the stored ratio becomes
        // 1, and the other side keeps its scaled size.
        if (w < minCropRectWidth) {
            w = minCropRectWidth;
            scale = (float) w / (float) w;
            h = (int) (h * scale);
        }
        if (h < minCropRectHeight) {
            h = minCropRectHeight;
            scale = (float) h / (float) h;
            w = (int) (w * scale);
        }

        cropRectData.mScaleRatio = scale;

        // Halving with integer division drops one pixel from odd sizes: w of 221 gives left cx-110
        // and right cx+110, a width of 220.
        cropRectData.rect.left = (int) centerX - (w / 2);
        cropRectData.rect.top = (int) centerY - (h / 2);
        cropRectData.rect.right = (int) centerX + (w / 2);
        cropRectData.rect.bottom = (int) centerY + (h / 2);
        cropRectData.topLeft.x = cropRectData.rect.left;
        cropRectData.topLeft.y = cropRectData.rect.top;
        cropRectData.topRight.x = cropRectData.rect.right;
        cropRectData.topRight.y = cropRectData.rect.top;
        cropRectData.bottomRight.x = cropRectData.rect.right;
        cropRectData.bottomRight.y = cropRectData.rect.bottom;
        cropRectData.bottomLeft.x = cropRectData.rect.left;
        cropRectData.bottomLeft.y = cropRectData.rect.bottom;

        rotateCorners(cropRectData.rect, cropRectData.topLeft, cropRectData.topRight, cropRectData.bottomRight, cropRectData.bottomLeft, cropRectData.mRotateAngle);

        if (scaleListener != null) {
            scaleListener.onScaled(cropRectData.rect, cropRectData.mScaleRatio);
        }
    }

    /**
     * 清空裁剪框数据
     */
    public void clearCropRectList() {
        // Removes every frame; selectedRect and externalFocusRect keep whatever they held.
        cropRectDataList.clear();
        invalidate();
    }

    /**
     * 获取全部裁剪框数据
     *
     * @return 若无则为null
     */

    public List<Rect> getCropRectList() {
        // Returns a new list holding the live Rect objects, so changing one moves that frame in
        // the view; with no frames it returns null rather than an empty list.
        List<Rect> rects = null;
        if (cropRectDataList != null && cropRectDataList.size() > 0) {
            rects = new ArrayList<Rect>();
            for (CropRectData data : cropRectDataList) {
                rects.add(data.rect);
            }
        }
        return rects;
    }

    /**
     * 当前裁剪框是否可以移动
     */

    public boolean getIsCropRectCanMove() {
        return cropRectCanMove;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The draw listener sees every frame, but only the selected one, outside fixFullScreenMode
        // and not marked full-screen, is outlined; at most one frame qualifies because
        // selectedRect holds a single reference.
        for (CropRectData cropRectData : cropRectDataList) {
            if (cropRectDrawListener != null) {
                cropRectDrawListener.onDraw(cropRectData.rect, canvas);
            }
            if (!fixFullScreenMode && (selectedRect == cropRectData.rect) && !cropRectData.fixFullScreen) {
                canvas.save();
                // Rotating the canvas about the frame centre lets the outline be drawn from the
                // unrotated rect; restore at the end undoes it before the next frame.
                canvas.rotate(cropRectData.mRotateAngle, cropRectData.rect.centerX(), cropRectData.rect.centerY());

                path.reset();
                path.moveTo(cropRectData.rect.left, cropRectData.rect.top);
                path.lineTo(cropRectData.rect.right, cropRectData.rect.top);
                path.lineTo(cropRectData.rect.right, cropRectData.rect.bottom);
                path.lineTo(cropRectData.rect.left, cropRectData.rect.bottom);
                path.lineTo(cropRectData.rect.left, cropRectData.rect.top);

                canvas.drawPath(path, rectBorderPaint);

                if (externalFocusRect == cropRectData.rect) {
                    canvas.drawPath(path, focusBorderPaint);
                }

                // The body fill is drawn after the outline with rectBackgroundPaint, which stays
                // transparent unless a colour is set.
                canvas.drawRect(cropRectData.rect.left, cropRectData.rect.top, cropRectData.rect.right, cropRectData.rect.bottom, rectBackgroundPaint);

                if (cropRectData.rect != null) {
                    float x0 = cropRectData.rect.left;
                    float y0 = cropRectData.rect.top;
                    float x1 = cropRectData.rect.right;
                    float y1 = cropRectData.rect.bottom;
                    if (cornerBitmapTopLeft != null || cornerBitmapBottomLeft != null || cornerBitmapTopRight != null || cornerBitmapBottomRight != null) {
                        if (cornerBitmapTopLeft != null) {
                            int iw = cornerBitmapTopLeft.getWidth();
                            int ih = cornerBitmapTopLeft.getHeight();
                            // Each corner image is drawn at its own size centred on its corner: a
                            // 40 by 40 image at a top-left of (100,100) covers (80,80,120,120).
                            // tempBitmapRect is reused for all four.
                            tempBitmapRect.left = (int) (x0 - iw / 2);
                            tempBitmapRect.top = (int) (y0 - ih / 2);
                            tempBitmapRect.right = tempBitmapRect.left + iw;
                            tempBitmapRect.bottom = tempBitmapRect.top + ih;
                            canvas.drawBitmap(cornerBitmapTopLeft, null, tempBitmapRect, null);
                        }
                        if (cornerBitmapBottomLeft != null) {
                            int iw = cornerBitmapBottomLeft.getWidth();
                            int ih = cornerBitmapBottomLeft.getHeight();
                            tempBitmapRect.left = (int) (x0 - iw / 2);
                            tempBitmapRect.top = (int) (y1 - ih / 2);
                            tempBitmapRect.right = tempBitmapRect.left + iw;
                            tempBitmapRect.bottom = tempBitmapRect.top + ih;
                            canvas.drawBitmap(cornerBitmapBottomLeft, null, tempBitmapRect, null);
                        }
                        if (cornerBitmapTopRight != null) {
                            int iw = cornerBitmapTopRight.getWidth();
                            int ih = cornerBitmapTopRight.getHeight();
                            tempBitmapRect.left = (int) (x1 - iw / 2);
                            tempBitmapRect.top = (int) (y0 - ih / 2);
                            tempBitmapRect.right = tempBitmapRect.left + iw;
                            tempBitmapRect.bottom = tempBitmapRect.top + ih;
                            canvas.drawBitmap(cornerBitmapTopRight, null, tempBitmapRect, null);
                        }
                        if (cornerBitmapBottomRight != null) {
                            int iw = cornerBitmapBottomRight.getWidth();
                            int ih = cornerBitmapBottomRight.getHeight();
                            tempBitmapRect.left = (int) (x1 - iw / 2);
                            tempBitmapRect.top = (int) (y1 - ih / 2);
                            tempBitmapRect.right = tempBitmapRect.left + iw;
                            tempBitmapRect.bottom = tempBitmapRect.top + ih;
                            canvas.drawBitmap(cornerBitmapBottomRight, null, tempBitmapRect, null);
                        }

                    } else {
                        // Edge lines are inset by half their stroke so they fall inside the frame,
                        // while the L marks below are pushed out by half their thicker stroke so
                        // they hug the outside of each corner, each arm cornerLength long.
                        canvas.drawLine(x0, y0 + lineStrokeWidth / 2, x1, y0 + lineStrokeWidth / 2, cornerLinePaint);
                        canvas.drawLine(x1 - lineStrokeWidth / 2, y0, x1 - lineStrokeWidth / 2, y1, cornerLinePaint);
                        canvas.drawLine(x0, y1 - lineStrokeWidth / 2, x1, y1 - lineStrokeWidth / 2, cornerLinePaint);
                        canvas.drawLine(x0 + lineStrokeWidth / 2, y1, x0 + lineStrokeWidth / 2, y0, cornerLinePaint);

                        canvas.drawLine(x0 - cornerStrokeWidth / 2, y0, x0 - cornerStrokeWidth / 2, y0 + cornerLength, cornerPaint);
                        canvas.drawLine(x0 - cornerStrokeWidth, y0 - cornerStrokeWidth / 2, x0 + cornerLength, y0 - cornerStrokeWidth / 2, cornerPaint);

                        canvas.drawLine(x1 - cornerLength, y0 - cornerStrokeWidth / 2, x1 + cornerStrokeWidth, y0 - cornerStrokeWidth / 2, cornerPaint);
                        canvas.drawLine(x1 + cornerStrokeWidth / 2, y0, x1 + cornerStrokeWidth / 2, y0 + cornerLength, cornerPaint);

                        canvas.drawLine(x1 + cornerStrokeWidth / 2, y1 - cornerLength, x1 + cornerStrokeWidth / 2, y1 + cornerStrokeWidth, cornerPaint);
                        canvas.drawLine(x1 - cornerLength, y1 + cornerStrokeWidth / 2, x1 + cornerStrokeWidth, y1 + cornerStrokeWidth / 2, cornerPaint);

                        canvas.drawLine(x0 - cornerStrokeWidth, y1 + cornerStrokeWidth / 2, x0 + cornerLength, y1 + cornerStrokeWidth / 2, cornerPaint);
                        canvas.drawLine(x0 - cornerStrokeWidth / 2, y1, x0 - cornerStrokeWidth / 2, y1 - cornerLength, cornerPaint);
                    }
                }
                canvas.restore();
            }
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The offset grows only for re-centred frames, so full-screen frames leave no gap in the
        // staircase.
        int offset = 0;

        for (CropRectData cropRectData : cropRectDataList) {
            // On resize every frame except full-screen ones is re-centred with the staircase
            // offset, discarding any user moves.
            if (cropRectData.fixFullScreen) {
                continue;
            }
            centerCropRect(cropRectData.rect, offset);
            resetCorners(cropRectData);
            offset += cropRectOffset;
        }
    }

    private void resetCorners(CropRectData cropRectData) {
        // Rebuilds the corner points from the unrotated rect and re-applies the stored angle, so
        // hit-testing matches the frame after centring has moved it.
        Rect r = cropRectData.rect;
        cropRectData.topLeft.set(r.left, r.top);
        cropRectData.topRight.set(r.right, r.top);
        cropRectData.bottomRight.set(r.right, r.bottom);
        cropRectData.bottomLeft.set(r.left, r.bottom);
        rotateCorners(r, cropRectData.topLeft, cropRectData.topRight, cropRectData.bottomRight, cropRectData.bottomLeft, cropRectData.mRotateAngle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view returns false and handles nothing.
        if (!isEnabled()) {
            return false;
        }
        // Masking strips the pointer index, so ACTION_POINTER_DOWN and ACTION_POINTER_UP match no
        // case and only reach the recording step after the switch.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                isMultiTouch = false;
                isDragged = false;

                // The old selection is kept only to decide whether a redraw is needed when this
                // touch selects nothing.
                Rect preSelectedRect = selectedRect;
                selectedRect = null;
                touchedEdge = ETouchedEdgeType.ENone;

                float touchX = event.getX();
                float touchY = event.getY();
                lastTouchPoint.x = touchX;
                lastTouchPoint.y = touchY;
                downTouchPoint.x = touchX;
                downTouchPoint.y = touchY;
                CropRectData selectedCropRectData = null;
                // 遍历全部裁剪框的列表，找出手指当前的有效触摸区域对应的裁剪框！
                for (int i = cropRectDataList.size() - 1; i >= 0; i--) {

                    // Walking backward tests the last-added frame, the one drawn on top, first.
                    selectedCropRectData = cropRectDataList.get(i);

                    // A full-screen frame takes the touch wherever it lands, but only in
                    // fixFullScreenMode; otherwise the scan passes it by.
                    if (selectedCropRectData.fixFullScreen) {

                        if (fixFullScreenMode) {
                            // selectedRect is set before onDown so the listener can read it, and
                            // again afterwards so whatever the listener does, this touch keeps
                            // this frame selected.
                            selectedRect = selectedCropRectData.rect;
                            if (cropRectTouchListener != null) {
                                cropRectTouchListener.onDown(selectedCropRectData.rect, (int) touchX, (int) touchY);
                            }
                            selectedRect = selectedCropRectData.rect;
                            break;
                        }

                    } else {

                        if (selectedCropRectData.discardTouchEvent) {
                            selectedCropRectData = null;
                            continue;
                        }

                        // Corners are tested top-left, top-right, bottom-right, bottom-left on the
                        // rotated points, so on a small frame whose hit circles overlap the
                        // earlier corner wins.
                        int x0 = selectedCropRectData.topLeft.x;
                        int y0 = selectedCropRectData.topLeft.y;
                        int x1 = selectedCropRectData.topRight.x;
                        int y1 = selectedCropRectData.topRight.y;
                        int x2 = selectedCropRectData.bottomRight.x;
                        int y2 = selectedCropRectData.bottomRight.y;
                        int x3 = selectedCropRectData.bottomLeft.x;
                        int y3 = selectedCropRectData.bottomLeft.y;

                        if (isWithinRadius(x0, y0, touchEffectSize, (int) touchX, (int) touchY)) {
                            touchedEdge = ETouchedEdgeType.ELeftTop;
                            selectedRect = selectedCropRectData.rect;
                            if (cropRectTouchListener != null) {
                                cropRectTouchListener.onDown(selectedRect, (int) touchX, (int) touchY);
                            }
                            selectedRect = selectedCropRectData.rect;
                            break;
                        } else if (isWithinRadius(x1, y1, touchEffectSize, (int) touchX, (int) touchY)) {
                            touchedEdge = ETouchedEdgeType.ETopRight;
                            selectedRect = selectedCropRectData.rect;
                            if (cropRectTouchListener != null) {
                                cropRectTouchListener.onDown(selectedRect, (int) touchX, (int) touchY);
                            }
                            selectedRect = selectedCropRectData.rect;
                            break;
                        } else if (isWithinRadius(x2, y2, touchEffectSize, (int) touchX, (int) touchY)) {
                            touchedEdge = ETouchedEdgeType.ERightBottom;
                            selectedRect = selectedCropRectData.rect;
                            if (cropRectTouchListener != null) {
                                cropRectTouchListener.onDown(selectedRect, (int) touchX, (int) touchY);
                            }
                            selectedRect = selectedCropRectData.rect;
                            break;
                        } else if (isWithinRadius(x3, y3, touchEffectSize, (int) touchX, (int) touchY)) {
                            touchedEdge = ETouchedEdgeType.EBottomLeft;
                            selectedRect = selectedCropRectData.rect;
                            if (cropRectTouchListener != null) {
                                cropRectTouchListener.onDown(selectedRect, (int) touchX, (int) touchY);
                            }
                            selectedRect = selectedCropRectData.rect;
                            break;
                        } else {
                            // Outside the corner circles the rotated quadrilateral becomes a
                            // Region clipped to its own bounds, so a tilted frame is hit only
                            // inside its true outline and not anywhere in its bounding box.
                            Path path = new Path();
                            path.moveTo(selectedCropRectData.topLeft.x, selectedCropRectData.topLeft.y);
                            path.lineTo(selectedCropRectData.topRight.x, selectedCropRectData.topRight.y);
                            path.lineTo(selectedCropRectData.bottomRight.x, selectedCropRectData.bottomRight.y);
                            path.lineTo(selectedCropRectData.bottomLeft.x, selectedCropRectData.bottomLeft.y);
                            path.lineTo(selectedCropRectData.topLeft.x, selectedCropRectData.topLeft.y);

                            RectF rectF = new RectF();
                            path.computeBounds(rectF, true);

                            Region region0 = new Region((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
                            Region region1 = new Region();
                            region1.setPath(path, region0);
                            if (region1.contains((int) touchX, (int) touchY)) {
                                selectedRect = selectedCropRectData.rect;
                                if (cropRectTouchListener != null) {
                                    cropRectTouchListener.onDown(selectedCropRectData.rect, (int) touchX, (int) touchY);
                                }
                                selectedRect = selectedCropRectData.rect;
                                break;
                            }
                        }
                    }

                    // Clearing here marks a miss, so after the loop a null value means no frame
                    // took the touch.
                    selectedCropRectData = null;
                }
                //一次触发一个框
                if (selectedCropRectData == null) {

                    selectedRect = null;

                }

                // Only losing the selection redraws here; a new selection is painted by a later
                // invalidate, such as the one each single-finger move issues.
                if (selectedRect == null && preSelectedRect != null) {
                    invalidate();
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                // Lets the parent intercept touches again, undoing the request made on each move.
                getParent().requestDisallowInterceptTouchEvent(false);

                float cancelX = event.getX();
                float cancelY = event.getY();

                // An undragged cancel is reported. A dragged one is not reported and only pulls
                // the selected frame back toward the bitmap; clampToBounds does nothing when no
                // frame is selected.
                if (!isDragged) {
                    if (cropRectTouchListener != null) {
                        cropRectTouchListener.onCancel(selectedRect, false, (int) cancelX, (int) cancelY);
                    }
                } else {

                    // do bitmap clamp
                    CropRectData clampCropRectData = null;
                    for (CropRectData cropRectData : cropRectDataList) {
                        Rect cropRect = cropRectData.rect;

                        if (cropRect == null) {
                            continue;
                        }
                        if (selectedRect == null) {
                            clampCropRectData = null;
                            break;
                        }
                        if (cropRect == selectedRect) {
                            // 缓存该框
                            clampCropRectData = cropRectData;
                            break;
                        }
                    }

                    clampToBounds(clampCropRectData);
                }
                break;

            //移动：多指缩放，单指按触摸的角点旋转/缩放/延伸或整体拖动
            case MotionEvent.ACTION_MOVE:

                // Measured from the down position rather than the previous event, so the 3 px test
                // counts total travel in this gesture.
                int addX = (int) ((event.getX() - downTouchPoint.x));
                int addY = (int) ((event.getY() - downTouchPoint.y));

                // Movement of more than 3 px on either axis since the down position marks the
                // gesture as a drag. While isDragged stays false, UP reports a click or up
                // instead of clamping.
                if (Math.abs(addX) > 3.0f || Math.abs(addY) > 3.0f) {
                    isDragged = true;
                }

                // Keeps a scrolling parent from taking over the gesture once it moves.
                getParent().requestDisallowInterceptTouchEvent(true);

                if (selectedRect == null) {

                    break;
                }

                // The selected frame's data is looked up by reference on every move; it stays null
                // only if selectedRect is not in the list.
                CropRectData moveCropRectData = null;
                for (CropRectData cropRectData : cropRectDataList) {
                    Rect cropRect = cropRectData.rect;

                    if (cropRect == null) {
                        continue;
                    }

                    if (cropRect == selectedRect) {
                        // 缓存该框
                        moveCropRectData = cropRectData;
                        break;
                    }
                }
                // With two or more pointers, the selected frame is scaled about its centre by the
                // change in distance between the first two pointers since the previous event,
                // using the same 0.5 to 5 range and minimum size as scaleRect. Example: pointers
                // 200 px apart before and 240 px now give 1.2. This branch runs even in
                // fixFullScreenMode.
                if (event.getPointerCount() > 1) {                    //多指缩放
                    if (moveCropRectData != null) {
                        float beforeMovedX0 = downX;
                        float beforeMovedY0 = downY;
                        float beforeMovedX1 = downX2;
                        float beforeMovedY1 = downY2;

                        float afterMovedX0 = event.getX(0);
                        float afterMovedY0 = event.getY(0);
                        float afterMovedX1 = event.getX(1);
                        float afterMovedY1 = event.getY(1);

                        float beforeMovedDist = (float) Math.sqrt(Math.abs((beforeMovedX0 - beforeMovedX1) * (beforeMovedX0 - beforeMovedX1) + (beforeMovedY0 - beforeMovedY1) * (beforeMovedY0 - beforeMovedY1)));
                        float afterMovedDist = (float) Math.sqrt(Math.abs((afterMovedX0 - afterMovedX1) * (afterMovedX0 - afterMovedX1) + (afterMovedY0 - afterMovedY1) * (afterMovedY0 - afterMovedY1)));
                        float scaleRatio = afterMovedDist / beforeMovedDist;

                        // The negated range test also rejects NaN, which appears when both
                        // distances are zero.
                        if (!(scaleRatio >= 0.5 && scaleRatio <= 5)) {
                            break;
                        }

                        int w = (int) (moveCropRectData.rect.width() * scaleRatio);
                        int h = (int) (moveCropRectData.rect.height() * scaleRatio);

                        if (w < minCropRectWidth) {
                            w = minCropRectWidth;
                            scaleRatio = (float) w / (float) w;
                            h = (int) (h * scaleRatio);
                        }
                        if (h < minCropRectHeight) {
                            h = minCropRectHeight;
                            scaleRatio = (float) h / (float) h;
                            w = (int) (w * scaleRatio);
                        }

                        moveCropRectData.mScaleRatio = scaleRatio;

                        int centerX = moveCropRectData.rect.centerX();
                        int centerY = moveCropRectData.rect.centerY();
                        moveCropRectData.rect.left = centerX - (w / 2);
                        moveCropRectData.rect.top = centerY - (h / 2);
                        moveCropRectData.rect.right = centerX + (w / 2);
                        moveCropRectData.rect.bottom = centerY + (h / 2);
                        moveCropRectData.topLeft.x = moveCropRectData.rect.left;
                        moveCropRectData.topLeft.y = moveCropRectData.rect.top;
                        moveCropRectData.topRight.x = moveCropRectData.rect.right;
                        moveCropRectData.topRight.y = moveCropRectData.rect.top;
                        moveCropRectData.bottomRight.x = moveCropRectData.rect.right;
                        moveCropRectData.bottomRight.y = moveCropRectData.rect.bottom;
                        moveCropRectData.bottomLeft.x = moveCropRectData.rect.left;
                        moveCropRectData.bottomLeft.y = moveCropRectData.rect.bottom;

                        rotateCorners(moveCropRectData.rect,
                                moveCropRectData.topLeft,
                                moveCropRectData.topRight,
                                moveCropRectData.bottomRight,
                                moveCropRectData.bottomLeft,
                                moveCropRectData.mRotateAngle);

                        if (scaleListener != null) {
                            scaleListener.onScaled(moveCropRectData.rect, moveCropRectData.mScaleRatio);
                        }

                        // 强制重绘！
                        invalidate();
                    }

                } else    // 单指移动
                {
                    // Once isMultiTouch is set, single-finger moves do nothing until the next
                    // ACTION_DOWN.
                    if (!isMultiTouch) {
                        float currentX = event.getX();
                        float currentY = event.getY();
                        // In fixFullScreenMode the move is only reported, with zero deltas, and no
                        // frame changes.
                        if (fixFullScreenMode) {

                            if (cropRectTouchListener != null) {
                                cropRectTouchListener.onMove(selectedRect, (int) currentX, (int) currentY, 0, 0);
                            }

                        } else if (touchedEdge == ETouchedEdgeType.ELeftTop) {
                            // For the touched corner, enabled rotation, scaling and extension all
                            // run on the same event in that order, each starting from the frame as
                            // the previous step left it.
                            if (rotateLeftTop) {
                                rotateRect(moveCropRectData, event);
                            }
                            if (scaleLeftTop) {
                                scaleRect(moveCropRectData, event);
                            }
                            if (expandLeftTop) {
                                expandEdge(moveCropRectData, event);
                            }
                        } else if (touchedEdge == ETouchedEdgeType.ETopRight) {
                            if (rotateTopRight) {
                                rotateRect(moveCropRectData, event);
                            }
                            if (scaleTopRight) {
                                scaleRect(moveCropRectData, event);
                            }
                            if (expandTopRight) {
                                expandEdge(moveCropRectData, event);
                            }
                        } else if (touchedEdge == ETouchedEdgeType.ERightBottom) {
                            if (rotateRightBottom) {
                                rotateRect(moveCropRectData, event);
                            }
                            if (scaleRightBottom) {
                                scaleRect(moveCropRectData, event);
                            }
                            if (expandRightBottom) {
                                expandEdge(moveCropRectData, event);
                            }
                        } else if (touchedEdge == ETouchedEdgeType.EBottomLeft) {
                            if (rotateBottomLeft) {
                                rotateRect(moveCropRectData, event);
                            }
                            if (scaleBottomLeft) {
                                scaleRect(moveCropRectData, event);
                            }
                            if (expandBottomLeft) {
                                expandEdge(moveCropRectData, event);
                            }
                        } else {

                            // A body drag shifts the rect and all four rotated corners by the
                            // per-event delta from lastTouchPoint, reports it, then clamps, so a
                            // frame cannot be dragged entirely off the bitmap.
                            if (cropRectCanMove) {
                                if (moveCropRectData != null && moveCropRectData.rect != null) {

                                    // addX and addY are reused here for the per-event delta,
                                    // replacing the total-travel values used by the drag test.
                                    addX = (int) ((event.getX() - lastTouchPoint.x));
                                    addY = (int) ((event.getY() - lastTouchPoint.y));

                                    lastTouchPoint.x = event.getX();
                                    lastTouchPoint.y = event.getY();

                                    moveCropRectData.rect.left += addX;
                                    moveCropRectData.rect.right += addX;
                                    moveCropRectData.rect.top += addY;
                                    moveCropRectData.rect.bottom += addY;

                                    moveCropRectData.topLeft.x += addX;
                                    moveCropRectData.topRight.x += addX;
                                    moveCropRectData.bottomRight.x += addX;
                                    moveCropRectData.bottomLeft.x += addX;

                                    moveCropRectData.topLeft.y += addY;
                                    moveCropRectData.topRight.y += addY;
                                    moveCropRectData.bottomRight.y += addY;
                                    moveCropRectData.bottomLeft.y += addY;

                                    if (cropRectTouchListener != null) {
                                        cropRectTouchListener.onMove(moveCropRectData.rect, (int) event.getX(), (int) event.getY(), addX, addY);
                                    }
                                }

                                clampToBounds(moveCropRectData);
                            }
                        }

                        // 强制重绘！
                        invalidate();
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                // finally the x,y presents the up pos
                getParent().requestDisallowInterceptTouchEvent(false);

                float upX = event.getX();
                float upY = event.getY();

                downX = downY = downX2 = downY2 = 0;
                // The selected frame is found by reference; it is null when the down landed
                // outside every frame.
                CropRectData upCropRectData = null;
                for (CropRectData cropRectData : cropRectDataList) {
                    Rect cropRect = cropRectData.rect;

                    if (cropRect == null) {
                        continue;
                    }
                    if (cropRect == selectedRect) {
                        // 缓存该框
                        upCropRectData = cropRectData;
                        break;
                    }
                }
                // A tap is classified by touchedEdge from ACTION_DOWN: a corner hit goes to
                // onClick, a body hit goes to onUp with isOutside false, and a miss goes to
                // onClick with a null frame.
                if (!isDragged) {
                    if (upCropRectData != null) {
                        if (touchedEdge == ETouchedEdgeType.ELeftTop || touchedEdge == ETouchedEdgeType.ETopRight || touchedEdge == ETouchedEdgeType.ERightBottom || touchedEdge == ETouchedEdgeType.EBottomLeft) {
                            if (cropRectTouchListener != null) {
                                // 角点点击
                                cropRectTouchListener.onClick(upCropRectData.rect, upX, upY, touchedEdge);
                            }
                        } else {
                            if (cropRectTouchListener != null) {
                                // 裁剪框内部点击后抬起
                                cropRectTouchListener.onUp(upCropRectData.rect, false, (int) upX, (int) upY);
                            }
                        }
                    } else {

                        if (!cropRectAddFromExternal) {
                            if (cropRectTouchListener != null) {
                                // 点击了裁剪框之外的区域
                                cropRectTouchListener.onClick(null, upX, upY, ETouchedEdgeType.ENone);
                            }
                        }
                    }

                } else {
                    // do bitmap clamp
                    clampToBounds(upCropRectData);
                }
                break;
        }
        // 记录本次事件的触点，多指时记录前两个触点
        if (event.getPointerCount() > 1) {
            // Only the first two pointers are recorded, so a third finger does not affect pinch
            // scaling.
            isMultiTouch = true;
            downX = event.getX(0);
            downY = event.getY(0);
            downX2 = event.getX(1);
            downY2 = event.getY(1);
        } else {
            downX = event.getX();
            downY = event.getY();
            downX2 = downY2 = 0;
        }
        // 启用时返回true，使得后续的touch事件能够捕获到
        return true;
    }

    /**
     * 移除裁剪框
     *
     * @param cropRect 裁剪框缓存
     */
    public void removeCropRect(Rect cropRect) {
        // Matches by reference, not by equal bounds, so a copy of a frame's Rect removes nothing;
        // only the first match from the end is removed.
        if (cropRect == null || cropRectDataList == null) {
            return;
        }
        if (selectedRect == cropRect) {
            selectedRect = null;
        }

        for (int i = cropRectDataList.size() - 1; i >= 0; i--) {
            Rect rect = cropRectDataList.get(i).rect;

            if (rect != null && rect == cropRect) {
                cropRectDataList.remove(i);
                invalidate();
                break;
            }
        }
    }

    /**
     * 使裁减范围框重新居中
     */
    public void resetCropOverlayView() {
        // Re-centres non-full-screen frames in a fresh staircase, re-applies each stored angle to
        // the corners and redraws.
        if (initialized) {
            int offset = 0;
            for (CropRectData cropRectData : cropRectDataList) {

                if (cropRectData.fixFullScreen) {
                    continue;
                }

                centerCropRect(cropRectData.rect, offset);
                resetCorners(cropRectData);
                offset += cropRectOffset;
            }
            invalidate();
        }
    }

    /**
     * 设置图片显示区域，首次设置时重新居中全部裁剪框
     */
    public void setBitmapRect(Rect rect) {
        // Copies the bounds into the existing bitmapRect object, so anything already holding that
        // object sees the new values.
        if (rect == null) {
            return;
        }
        // memorize the bounds
        bitmapRect.left = rect.left;
        bitmapRect.top = rect.top;
        bitmapRect.right = rect.right;
        bitmapRect.bottom = rect.bottom;

        // rearrange the cropRect according to the new bounds
        if (!bitmapRectApplied) {
            // Only the first call re-centres, and it moves full-screen frames to the centre at
            // default size along with the rest; later calls only change the bounds used for new
            // frames and clamping. No redraw is requested.
            bitmapRectApplied = true;

            int offset = 0;
            for (CropRectData cropRectData : cropRectDataList) {
                centerCropRect(cropRectData.rect, offset);
                resetCorners(cropRectData);
                offset += cropRectOffset;
            }
        }

    }

    /**
     * 设置裁剪边框四个角的L的颜色
     */
    public void setCornerColor(int color) {
        cornerPaint.setColor(color);
    }

    /**
     * 设置裁剪边框四条边线的颜色
     */
    public void setCornerLineColor(int color) {
        cornerLinePaint.setColor(color);
    }

    /**
     * 设置用于裁剪边框四个角的bitmap（任一不为null时不再绘制边线和L形角）
     */
    public void setCropOverlayCornerBitmap(Bitmap topLeft, Bitmap topRight, Bitmap bottomRight, Bitmap bottomLeft) {
        // No redraw is requested; the images show from the next draw.
        this.cornerBitmapTopLeft = topLeft;
        this.cornerBitmapTopRight = topRight;
        this.cornerBitmapBottomRight = bottomRight;
        this.cornerBitmapBottomLeft = bottomLeft;
    }

    /**
     * 设置裁剪矩形背景色
     */
    public void setCropRectBackgroundColor(int color) {
        rectBackgroundPaint.setColor(color);
    }

    /**
     * 设置裁剪矩形边框色
     */
    public void setCropRectBorderColor(int color) {
        rectBorderPaint.setColor(color);
    }

    /**
     * 初始化外部缓存的裁剪框列表
     *
     * @param rects rects 若null或0长度则忽略
     */

    public void setCropRectList(ArrayList<Rect> rects) {

        // Appends to the existing frames, storing the caller's Rect objects themselves with
        // unrotated corners; nothing is selected, redrawn per frame or moved into the bitmap.
        if (rects != null && rects.size() > 0) {
            for (Rect rect : rects) {

                // 创建裁剪框缓存
                CropRectData cropRectData = new CropRectData();
                cropRectData.rect = rect;

                cropRectData.topLeft = new Point(rect.left, rect.top);
                cropRectData.topRight = new Point(rect.right, rect.top);
                cropRectData.bottomRight = new Point(rect.right, rect.bottom);
                cropRectData.bottomLeft = new Point(rect.left, rect.bottom);

                // 添加至全部裁剪框的列表
                cropRectDataList.add(cropRectData);
            }

            invalidate();
        }
    }

    /**
     * 软件设置当前矩形的旋转角度
     *
     * @param mRotateAngle 矩形的旋转角度
     */
    public void setCropRectRotateAngle(Rect rect, float mRotateAngle) {

        // Sets an absolute angle for the frame matched by reference and rebuilds its corners,
        // without a redraw; an angle below 0.1 degrees leaves the corners as they were.
        if (rect == null) {
            return;
        }
        for (CropRectData cropRectData : cropRectDataList) {
            Rect targetRect = cropRectData.rect;

            if (targetRect != null && targetRect == rect) {
                cropRectData.mRotateAngle = mRotateAngle;
                // 计算四个角点
                rotateCorners(cropRectData.rect,
                        cropRectData.topLeft,
                        cropRectData.topRight,
                        cropRectData.bottomRight,
                        cropRectData.bottomLeft,
                        cropRectData.mRotateAngle);
                break;
            }
        }
    }

    /**
     * 软件设置当前矩形的缩放比例
     *
     * @param scaleRatio 矩形的缩放比例
     */

    public void setCropRectScaleRatio(Rect rect, float scaleRatio) {
        // Only records the ratio that later scale callbacks report; the frame's size is not
        // changed.
        if (rect == null) {
            return;
        }
        for (CropRectData cropRectData : cropRectDataList) {
            Rect targetRect = cropRectData.rect;

            if (targetRect != null && targetRect == rect) {
                cropRectData.mScaleRatio = scaleRatio;
                break;
            }
        }
    }

    /**
     * 设置当前裁剪框是否可以上下左右极端延伸
     *
     * @param expandLeftTop     左上角
     * @param expandTopRight    右上角
     * @param expandRightBottom 右下角
     * @param expandBottomLeft  左下角
     */
    public void setEdgeExpandMode(boolean expandLeftTop, boolean expandTopRight, boolean expandRightBottom, boolean expandBottomLeft) {
        // Read on each single-finger move for the touched corner, and again inside expandEdge,
        // where the first set flag in top-left, top-right, right-bottom, bottom-left order picks
        // the edges to move.
        this.expandLeftTop = expandLeftTop;
        this.expandTopRight = expandTopRight;
        this.expandRightBottom = expandRightBottom;
        this.expandBottomLeft = expandBottomLeft;
    }

    /**
     * 设置当前裁剪框是否可以四个角旋转
     *
     * @param rotateLeftTop     左上角
     * @param rotateTopRight    右上角
     * @param rotateRightBottom 右下角
     * @param rotateBottomLeft  左下角
     */
    public void setEdgeRotateMode(boolean rotateLeftTop, boolean rotateTopRight, boolean rotateRightBottom, boolean rotateBottomLeft) {
        // Read on each single-finger move for the corner hit on ACTION_DOWN, so a change takes
        // effect from the next move.
        this.rotateLeftTop = rotateLeftTop;
        this.rotateTopRight = rotateTopRight;
        this.rotateRightBottom = rotateRightBottom;
        this.rotateBottomLeft = rotateBottomLeft;
    }

    /**
     * 设置当前裁剪框是否可以四个角放大缩小
     *
     * @param scaleLeftTop     左上角
     * @param scaleTopRight    右上角
     * @param scaleRightBottom 右下角
     * @param scaleBottomLeft  左下角
     */
    public void setEdgeScaleMode(boolean scaleLeftTop, boolean scaleTopRight, boolean scaleRightBottom, boolean scaleBottomLeft) {
        // Read on each single-finger move for the corner hit on ACTION_DOWN; scaling then follows
        // the finger's distance from the frame centre.
        this.scaleLeftTop = scaleLeftTop;
        this.scaleTopRight = scaleTopRight;
        this.scaleRightBottom = scaleRightBottom;
        this.scaleBottomLeft = scaleBottomLeft;
    }

    /**
     * 设置外部焦点矩形
     */

    public void setExternalFocusRect(Rect cropRect) {
        // The focus outline shows only while this Rect is also the selected frame, since onDraw
        // outlines no other frame.
        externalFocusRect = cropRect;
        invalidate();
    }

    /**
     * 设置外部焦点矩形的颜色
     */
    public void setExternalFocusRectBorderColor(int color) {
        focusBorderPaint.setColor(color);
    }

    /**
     * 设置指定裁剪框是否不能接收事件!
     */
    public void setIsCropDiscardTouchEvent(Rect cropRect, boolean isDiscard) {
        // Looks up the frame by reference; an unknown Rect is ignored.
        if (cropRect == null) {
            return;
        }
        for (CropRectData cropRectData : cropRectDataList) {
            Rect targetRect = cropRectData.rect;

            if (targetRect != null && targetRect == cropRect) {
                cropRectData.setDiscardTouchEvent(isDiscard);
                break;
            }
        }
    }

    /**
     * 设置指定裁剪框是否全屏
     */
    public void setIsCropFixFullScreen(Rect cropRect, boolean isFixFullScreen) {
        // Changes only the flag: the frame keeps its current bounds and is not resized to the
        // image here.
        if (cropRect == null) {
            return;
        }
        for (CropRectData cropRectData : cropRectDataList) {
            Rect targetRect = cropRectData.rect;

            if (targetRect != null && targetRect == cropRect) {
                cropRectData.setFixFullScreen(isFixFullScreen);
                break;
            }
        }
    }

    /**
     * 设置外部是否增加裁剪框。
     */

    public void setIsCropRectAddFromExternal(boolean val) {
        cropRectAddFromExternal = val;
    }

    /**
     * 设置当前裁剪框是否可以移动
     */

    public void setIsCropRectCanMove(boolean isMove) {
        this.cropRectCanMove = isMove;
    }

    /**
     * 设置 全屏动作模式 ！
     */
    public void setIsFixFullScreenActionMode(boolean bool) {
        fixFullScreenMode = bool;

        // Turning the mode on selects and redraws the first full-screen frame in list order;
        // turning it off clears the selection without a redraw.
        if (fixFullScreenMode) {
            for (CropRectData cropRectData : cropRectDataList) {
                Rect targetRect = cropRectData.rect;

                if (targetRect != null) {

                    if (cropRectData.fixFullScreen) {
                        selectedRect = targetRect;
                        invalidate();
                        break;
                    }
                }
            }
        } else {
            selectedRect = null;
        }
    }

    /**
     * 设置监听器：当绘制时触发
     */

    public void setOnCropRectDrawListener(OnCropRectDrawListener cropRectDrawListener) {
        this.cropRectDrawListener = cropRectDrawListener;
    }

    /**
     * 设置监听器：当手指触摸范围框时触发，监听事件类型有：手指放下、移动及抬起
     */
    public void setOnCropRectTouchEventListener(OnCropRectTouchEventListener cropRectTouchListenter) {
        this.cropRectTouchListener = cropRectTouchListenter;
    }

    /**
     * 设置监听器：当延申时触发
     */
    public void setOnEdgeExpandListener(OnEdgeExpandListener edgeExpandListener) {
        this.edgeExpandListener = edgeExpandListener;
    }

    /**
     * 设置监听器：当缩放时触发
     */
    public void setOnScaleListener(OnScaleListener scaleListener) {
        this.scaleListener = scaleListener;
    }

    /**
     * 设置监听器：当旋转时触发
     */
    public void setOnRotateListener(OnRotateListener rotateListener) {
        this.rotateListener = rotateListener;
    }

    /**
     * 设置裁剪框四个角的有效触摸区域尺寸。
     *
     * @param touchEffectSize 单位dp，小于20时忽略；大于80时同时作为裁剪框的最小宽高
     */
    public void setTouchEffectSize(int touchEffectSize) {
        if (touchEffectSize < 20) {
            return;
        }
        // Example: 100 sets both the hit radius and the minimum frame size to 100 dp in pixels,
        // while 50 sets only the radius; the minimum is never lowered here. cropRectWidth for new
        // frames is not changed.
        this.touchEffectSize = DisplayUtil.dip2px(getContext(), touchEffectSize);

        if (touchEffectSize > 80) {
            minCropRectWidth = minCropRectHeight = DisplayUtil.dip2px(getContext(), touchEffectSize);
        }
    }

    /**
     * Corner mark arm length, corner mark stroke and edge line stroke in pixels, set by init from
     * 20 dp, 4 dp and 1 dp.
     */
    public float cornerLength;
    public float cornerStrokeWidth;
    public float lineStrokeWidth;
}

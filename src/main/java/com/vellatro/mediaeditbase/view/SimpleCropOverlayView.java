/*
 * Draws one or more crop rectangles over an image area and lets the user resize them by their
 * edges or corners, or drag them, by touch. The rectangles live in cropRectList in view pixels and
 * are kept inside bitmapRect. initCropRect places them around the centre of bitmapRect, so the
 * image bounds should be set through setBitmapRect before the placement matters. ACTION_DOWN picks
 * selectedRect and decides between edge resizing and whole-rect dragging. ACTION_MOVE changes that
 * rect and passes it through clampRect, and ACTION_UP reports taps to the touch listener. onDraw
 * paints every rectangle in list order and then hands each one to the draw listener.
 */
package com.vellatro.mediaeditbase.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.vellatro.mediaeditbase.util.DisplayUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * 裁剪框覆盖层View
 */
public class SimpleCropOverlayView extends View {

    //监听绘制
    public OnCropRectDrawListener drawListener;
    //监听触摸事件
    public OnCropRectTouchEventListener touchEventListener;
    //用于按下时保存上一次触摸位置的点
    public PointF lastTouchPoint = new PointF();
    //按下时的触摸位置
    private final PointF downTouchPoint = new PointF();
    //裁剪框列表
    public ArrayList<Rect> cropRectList;

    /**
     * Translucent fill painted inside each crop rectangle before its border.
     */
    public Paint backgroundPaint;
    public Paint borderPaint;
    /**
     * Copied from borderPaint, so it has the same stroke width and style; it is drawn only over
     * the rectangle that is the same instance as externalFocusRect.
     */
    public Paint externalFocusPaint;
    public Paint cornerPaint;
    public Paint cornerLinePaint;
    /**
     * Corner sizes in pixels, set in initView: the corner stroke is 4dp thick and 20dp long, and
     * the rectangle's edge lines are 1dp wide.
     */
    public float cornerThickness;
    public float cornerLineWidth;
    public float cornerLength;
    /**
     * Single destination rect shared by all four corner bitmaps; each corner overwrites its values
     * just before drawing.
     */
    public Rect bitmapDrawRect = new Rect();

    /**
     * 裁剪框初始宽度
     */
    public int cropWidth;
    /**
     * 裁剪框初始高度
     */
    public int cropHeight;
    /**
     * 多个裁剪框层叠显示时，相邻裁剪框之间的偏移量
     */
    public int stackOffset;
    //触摸效果大小
    public int touchEffectSize;
    //标识是否已经初始化
    public boolean initialized;
    //标识位图矩形是否被应用
    public boolean bitmapRectApplied;
    //指示位图的矩形
    public Rect bitmapRect;
    //最小裁剪框宽度
    public int minWidth;
    //最小裁剪框高度
    public int minHeight;
    //标识裁剪框是否可以移动
    public boolean cropRectCanMove = true;
    //标识当前已移动过
    public boolean moved;
    //标识裁剪框是否可以从外部添加
    public boolean cropRectAddFromExternal;
    //标识初始裁剪框是否为全图填充方式
    public boolean initFillMode;
    //触摸边缘类型
    public ETouchedEdgeType touchedEdgeType;
    //触摸移动类型
    public ETouchMoveType touchMoveType;
    //被选中的矩形
    public Rect selectedRect;
    //外部焦点矩形
    public Rect externalFocusRect;
    //触摸检测区域
    public Rect hitRect;

    /**
     * When any of these is non-null, onDraw draws bitmap corners only for the non-null ones and
     * draws no line corners at all.
     */
    public Bitmap cornerBitmapTopLeft;
    public Bitmap cornerBitmapTopRight;
    public Bitmap cornerBitmapBottomRight;
    public Bitmap cornerBitmapBottomLeft;

    /**
     * Both constructors finish in initView, so every field initView sets is ready before the first
     * layout or touch.
     */
    public SimpleCropOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SimpleCropOverlayView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Converts the fixed dp sizes to pixels for this display: a 10dp stack offset, a 20dp touch
     * margin, and 80dp for both the initial and the minimum crop size. For example, at density 3
     * the 1dp border becomes 3px.
     */
    public final void initView(Context context) {
        cropRectList = new ArrayList<>();
        bitmapRect = new Rect();
        hitRect = new Rect();
        stackOffset = DisplayUtil.dip2px(getContext(), 10);
        touchEffectSize = DisplayUtil.dip2px(getContext(), 20);
        // Chained assignment: a new rectangle starts exactly at the minimum size, so a resize can
        // only make it larger until setTouchEffectSize raises the minimum.
        minWidth = minHeight = cropWidth = cropHeight = DisplayUtil.dip2px(getContext(), 80);
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        float borderSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, displayMetrics);
        borderPaint = new Paint();
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(borderSize);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        externalFocusPaint = new Paint(borderPaint);
        externalFocusPaint.setColor(Color.RED);
        externalFocusPaint.setAntiAlias(true);
        backgroundPaint = new Paint();
        // The alpha byte 0x99 keeps the image visible through the fill.
        backgroundPaint.setColor(Color.parseColor("#99F57377"));
        backgroundPaint.setAntiAlias(true);
        //Corner
        cornerLineWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, displayMetrics);
        cornerLinePaint = new Paint();
        cornerLinePaint.setColor(Color.WHITE);
        cornerLinePaint.setStyle(Paint.Style.FILL);
        cornerLinePaint.setStrokeWidth(cornerLineWidth);
        cornerLinePaint.setAntiAlias(true);
        cornerThickness = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, displayMetrics);
        cornerLength = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, displayMetrics);
        cornerPaint = new Paint();
        cornerPaint.setColor(Color.WHITE);
        cornerPaint.setStyle(Paint.Style.FILL);
        cornerPaint.setStrokeWidth(cornerThickness);
        cornerPaint.setAntiAlias(true);
        // Checked by resetSimpleCropOverlayView before it repositions anything.
        initialized = true;
    }

    /**
     * add initial rect to container of rect
     *
     * @return rect be created
     */
    public Rect addCropRect() {
        // Makes a new rectangle, shifts it up and left by one stackOffset per rectangle already in
        // the list, and appends it. For example, with two existing rectangles and a stackOffset of
        // 30px, the new one is offset by 60px.
        Rect rect = new Rect();
        int offset = cropRectList.size() > 0 ? cropRectList.size() * stackOffset : 0;
        // Placement uses bitmapRect. If setBitmapRect has not been called, bitmapRect is still all
        // zeros and the rectangle is centred on the view origin.
        initCropRect(rect, offset);
        // Appended last, so it is drawn on top and is the first one ACTION_DOWN tests.
        cropRectList.add(rect);
        invalidate();
        return rect;
    }

    /**
     * 添加一个裁剪框根据指定的中心点
     *
     * @param x : centerX
     * @param y : centerY
     * @return rect of created
     */
    public Rect addCropRectWithCenterPoint(float x, float y) {
        // Unlike addCropRect, this marks the new rectangle as selectedRect and centres it on the
        // given point instead of on the image.
        Rect rect = new Rect();
        selectedRect = rect;
        // The float point is truncated to whole pixels. For example, 10.9 becomes 10.
        int realX = (int) x;
        int realY = (int) y;
        // If bitmapRect were null, the rectangle would be added as an empty 0,0,0,0 rect.
        if (bitmapRect != null) {
            // In fill mode the point is ignored and the rectangle covers the whole image bounds.
            if (initFillMode) {
                rect.left = bitmapRect.left;
                rect.top = bitmapRect.top;
                rect.right = bitmapRect.right;
                rect.bottom = bitmapRect.bottom;
            } else {
                // Integer halving: an odd cropWidth such as 161 gives 80 on each side, so the
                // rectangle is 160 wide.
                rect.left = realX - cropWidth / 2;
                rect.top = realY - cropHeight / 2;
                rect.right = realX + cropWidth / 2;
                rect.bottom = realY + cropHeight / 2;
                // Each overflow shifts the rectangle back inside while keeping its size. For
                // example, with bitmap left 0, x 30 and cropWidth 160, left would be -50 and
                // becomes 0, with right at 160. The checks run in order, so if the crop is wider
                // than the image, the right-side check runs last and its result stands.
                if (rect.left < bitmapRect.left) {
                    rect.left = bitmapRect.left;
                    rect.right = bitmapRect.left + cropWidth;
                }
                if (rect.top < bitmapRect.top) {
                    rect.top = bitmapRect.top;
                    rect.bottom = bitmapRect.top + cropHeight;
                }
                if (rect.right > bitmapRect.right) {
                    rect.right = bitmapRect.right;
                    rect.left = bitmapRect.right - cropWidth;
                }
                if (rect.bottom > bitmapRect.bottom) {
                    rect.bottom = bitmapRect.bottom;
                    rect.top = bitmapRect.bottom - cropHeight;
                }
            }
        }
        cropRectList.add(rect);
        invalidate();
        return rect;
    }

    /**
     * clear cropRectList
     */
    public void clearCropRectList() {
        cropRectList.clear();
        invalidate();
    }

    /**
     * Returns the live list, not a copy: changes made by the caller affect what is drawn and
     * hit-tested at the next redraw or touch.
     */
    public List<Rect> getCropRectList() {
        return cropRectList;
    }

    /**
     * Returns a new Rect, so the caller cannot move the bounds that clampRect enforces.
     */
    public Rect getDisplayBounds() {
        return new Rect(bitmapRect.left, bitmapRect.top, bitmapRect.right, bitmapRect.bottom);
    }

    public boolean getIsCropRectCanMove() {
        return this.cropRectCanMove;
    }

    /**
     * Paints the rectangles in list order, so later ones cover earlier ones. Each gets its fill,
     * border, optional focus border, corners and then the draw listener callback.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Rect tmp;
        //绘制每个裁剪框
        for (Iterator<Rect> iterator = cropRectList.iterator(); iterator.hasNext(); ) {
            tmp = iterator.next();
            //绘制裁剪框背景
            canvas.drawRect(tmp.left, tmp.top, tmp.right, tmp.bottom, backgroundPaint);
            //绘制裁剪框边框
            canvas.drawRect(tmp.left, tmp.top, tmp.right, tmp.bottom, borderPaint);
            //绘制外部焦点裁剪框的边框
            if (externalFocusRect == tmp) {
                canvas.drawRect(tmp.left, tmp.top, tmp.right, tmp.bottom, externalFocusPaint);
            }
            //绘制裁剪框的四个角
            float left = tmp.left, top = tmp.top, right = tmp.right, bottom = tmp.bottom;
            // Line corners are used only when all four corner bitmaps are null.
            if (cornerBitmapTopLeft == null && cornerBitmapBottomLeft == null &&
                    cornerBitmapTopRight == null && cornerBitmapBottomRight == null) {
                //draw the four border lines of the rectangle
                canvas.drawLine(left, top + cornerLineWidth / 2f, right, top + cornerLineWidth / 2f, cornerLinePaint);
                canvas.drawLine(right - cornerLineWidth / 2f, top, right - cornerLineWidth / 2f, bottom, cornerLinePaint);
                canvas.drawLine(left, bottom - cornerLineWidth / 2f, right, bottom - cornerLineWidth / 2f, cornerLinePaint);
                canvas.drawLine(left + cornerLineWidth / 2f, bottom, left + cornerLineWidth / 2f, top, cornerLinePaint);
                //draw the four corners of the rectangle, two lines per corner
                canvas.drawLine(left - cornerThickness / 2f, top, left - cornerThickness / 2f, top + cornerLength, cornerPaint);
                canvas.drawLine(left - cornerThickness, top - cornerThickness / 2f, left + cornerLength, top - cornerThickness / 2f, cornerPaint);
                canvas.drawLine(right - cornerLength, top - cornerThickness / 2f, right + cornerThickness, top - cornerThickness / 2f, cornerPaint);
                canvas.drawLine(right + cornerThickness / 2f, top, right + cornerThickness / 2f, top + cornerLength, cornerPaint);
                canvas.drawLine(right + cornerThickness / 2f, bottom - cornerLength, right + cornerThickness / 2f, bottom + cornerThickness, cornerPaint);
                canvas.drawLine(right - cornerLength, bottom + cornerThickness / 2f, right + cornerThickness, bottom + cornerThickness / 2f, cornerPaint);
                canvas.drawLine(left - cornerThickness, bottom + cornerThickness / 2f, left + cornerLength, bottom + cornerThickness / 2f, cornerPaint);
                canvas.drawLine(left - cornerThickness / 2f, bottom, left - cornerThickness / 2f, bottom - cornerLength, cornerPaint);
            } else {
                //draw the corners with the given bitmaps
                if (cornerBitmapTopLeft != null) {
                    int bitmapWidth = cornerBitmapTopLeft.getWidth();
                    int bitmapHeight = cornerBitmapTopLeft.getHeight();
                    //the bitmap is centered on the corner point
                    bitmapDrawRect.left = (int) (left - bitmapWidth / 2);
                    bitmapDrawRect.top = (int) (top - bitmapHeight / 2);
                    bitmapDrawRect.right = bitmapDrawRect.left + bitmapWidth;
                    bitmapDrawRect.bottom = bitmapDrawRect.top + bitmapHeight;
                    // A null source rect draws the whole bitmap, and a null paint uses default
                    // drawing.
                    canvas.drawBitmap(cornerBitmapTopLeft, null, bitmapDrawRect, null);
                }
                if (cornerBitmapBottomLeft != null) {
                    int bitmapWidth = cornerBitmapBottomLeft.getWidth();
                    int bitmapHeight = cornerBitmapBottomLeft.getHeight();
                    bitmapDrawRect.left = (int) (left - bitmapWidth / 2);
                    bitmapDrawRect.top = (int) (bottom - bitmapHeight / 2);
                    bitmapDrawRect.right = bitmapDrawRect.left + bitmapWidth;
                    bitmapDrawRect.bottom = bitmapDrawRect.top + bitmapHeight;
                    canvas.drawBitmap(cornerBitmapBottomLeft, null, bitmapDrawRect, null);
                }
                if (cornerBitmapTopRight != null) {
                    int bitmapWidth = cornerBitmapTopRight.getWidth();
                    int bitmapHeight = cornerBitmapTopRight.getHeight();
                    bitmapDrawRect.left = (int) (right - bitmapWidth / 2);
                    bitmapDrawRect.top = (int) (top - bitmapHeight / 2);
                    bitmapDrawRect.right = bitmapDrawRect.left + bitmapWidth;
                    bitmapDrawRect.bottom = bitmapDrawRect.top + bitmapHeight;
                    canvas.drawBitmap(cornerBitmapTopRight, null, bitmapDrawRect, null);
                }
                if (cornerBitmapBottomRight != null) {
                    int bitmapWidth = cornerBitmapBottomRight.getWidth();
                    int bitmapHeight = cornerBitmapBottomRight.getHeight();
                    bitmapDrawRect.left = (int) (right - bitmapWidth / 2);
                    bitmapDrawRect.top = (int) (bottom - bitmapHeight / 2);
                    bitmapDrawRect.right = bitmapDrawRect.left + bitmapWidth;
                    bitmapDrawRect.bottom = bitmapDrawRect.top + bitmapHeight;
                    canvas.drawBitmap(cornerBitmapBottomRight, null, bitmapDrawRect, null);
                }
            }
            // Called once per rectangle, right after that rectangle's own decoration, so the next
            // rectangle in the list can paint over what the listener drew.
            if (drawListener != null) {
                drawListener.onDraw(tmp, canvas);
            }
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        int i = 0;
        for (Rect tmp : cropRectList) {
            initCropRect(tmp, i);
            i += stackOffset;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        if (!isEnabled()) {
            return result;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true on DOWN is what makes the view receive the following MOVE and UP
                // events.
                result = true;
                // Per-gesture state is cleared on every down, so nothing from the previous gesture
                // carries over.
                moved = false;
                selectedRect = null;
                touchedEdgeType = ETouchedEdgeType.ENone;
                touchMoveType = ETouchMoveType.ENone;
                float x = event.getX();
                float y = event.getY();
                lastTouchPoint.x = x;
                lastTouchPoint.y = y;
                downTouchPoint.x = x;
                downTouchPoint.y = y;
                Rect attachedRect = null;
                // Walks the list from the end, so the rectangle drawn on top wins when several
                // overlap the touch point.
                ListIterator<Rect> i = cropRectList.listIterator(cropRectList.size());
                while (i.hasPrevious()) {
                    Rect tmp = i.previous();
                    // The hit area is the rectangle enlarged by touchEffectSize on every side. For
                    // example, a rectangle spanning 100 to 300 with a 40px margin accepts touches
                    // from 60 to 340.
                    hitRect.left = tmp.left - touchEffectSize;
                    hitRect.top = tmp.top - touchEffectSize;
                    hitRect.right = tmp.right + touchEffectSize;
                    hitRect.bottom = tmp.bottom + touchEffectSize;
                    if (hitRect.contains((int) x, (int) y)) {
                        attachedRect = tmp;
                        break;
                    }
                }
                if (attachedRect != null) {
                    // The left side is tested before the right and the top before the bottom. In a
                    // rectangle narrower than twice the margin both sides can match, and then the
                    // left or top one is used. A touch near both an x side and a y side becomes a
                    // corner.
                    if (Math.abs(attachedRect.left - x) <= touchEffectSize) {
                        touchMoveType = ETouchMoveType.EEdge;
                        if (Math.abs(attachedRect.top - y) <= touchEffectSize) {
                            touchedEdgeType = ETouchedEdgeType.ELeftTop;
                        } else if (Math.abs(attachedRect.bottom - y) <= touchEffectSize) {
                            touchedEdgeType = ETouchedEdgeType.EBottomLeft;
                        } else {
                            touchedEdgeType = ETouchedEdgeType.ELeft;
                        }
                    } else if (Math.abs(attachedRect.right - x) <= touchEffectSize) {
                        touchMoveType = ETouchMoveType.EEdge;
                        if (Math.abs(attachedRect.top - y) <= touchEffectSize) {
                            touchedEdgeType = ETouchedEdgeType.ETopRight;
                        } else if (Math.abs(attachedRect.bottom - y) <= touchEffectSize) {
                            touchedEdgeType = ETouchedEdgeType.ERightBottom;
                        } else {
                            touchedEdgeType = ETouchedEdgeType.ERight;
                        }
                    } else if (Math.abs(attachedRect.top - y) <= touchEffectSize) {
                        touchMoveType = ETouchMoveType.EEdge;
                        touchedEdgeType = ETouchedEdgeType.ETop;
                    } else if (Math.abs(attachedRect.bottom - y) <= touchEffectSize) {
                        touchMoveType = ETouchMoveType.EEdge;
                        touchedEdgeType = ETouchedEdgeType.EBottom;
                    } else {
                        // A touch that is not near any edge grabs the whole rectangle. onDown is
                        // reported only when dragging is disabled, so the listener can react to
                        // the press instead.
                        touchMoveType = ETouchMoveType.ERect;
                        if (!cropRectCanMove && touchEventListener != null) {
                            touchEventListener.onDown(attachedRect, (int) x, (int) y);
                        }
                    }
                    // The rectangle is selected even when it cannot be dragged, so MOVE still
                    // reports it to onMove.
                    selectedRect = attachedRect;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // MOVE is consumed even when no rectangle is selected.
                result = true;
                // Movement counts as a drag only after more than 3px on one axis since the down
                // position, so slow drags made of many small steps are still counted.
                if (Math.abs((int) (event.getX() - downTouchPoint.x)) > 3
                        || Math.abs((int) (event.getY() - downTouchPoint.y)) > 3) {
                    moved = true;
                }
                x = event.getX();
                y = event.getY();
                if (selectedRect != null) {
                    int dx, dy;
                    //如果触摸移动是边缘，对应不同的边缘出进行绘制
                    if (touchMoveType == ETouchMoveType.EEdge) {
                        // Each case applies the change since the previous event, not since the
                        // down, and then advances lastTouchPoint, so successive deltas add up to
                        // the full drag. Only the sides named by the edge type move.
                        switch (touchedEdgeType) {
                            case ETop: {
                                dy = (int) (y - lastTouchPoint.y);
                                lastTouchPoint.x = x;
                                lastTouchPoint.y = y;
                                selectedRect.top = selectedRect.top + dy;
                            }
                            break;
                            case ELeft: {
                                dx = (int) (x - lastTouchPoint.x);
                                lastTouchPoint.x = x;
                                lastTouchPoint.y = y;
                                selectedRect.left = selectedRect.left + dx;
                            }
                            break;
                            case EBottom: {
                                dy = (int) (y - lastTouchPoint.y);
                                lastTouchPoint.x = x;
                                lastTouchPoint.y = y;
                                selectedRect.bottom = selectedRect.bottom + dy;
                            }
                            break;
                            case ERight: {
                                dx = (int) (x - lastTouchPoint.x);
                                lastTouchPoint.x = x;
                                lastTouchPoint.y = y;
                                selectedRect.right = selectedRect.right + dx;
                            }
                            break;
                            case ELeftTop: {
                                dx = (int) (x - lastTouchPoint.x);
                                dy = (int) (y - lastTouchPoint.y);
                                lastTouchPoint.x = x;
                                lastTouchPoint.y = y;
                                selectedRect.left = selectedRect.left + dx;
                                selectedRect.top = selectedRect.top + dy;
                            }
                            break;
                            case ETopRight: {
                                dx = (int) (x - lastTouchPoint.x);
                                dy = (int) (y - lastTouchPoint.y);
                                lastTouchPoint.x = x;
                                lastTouchPoint.y = y;
                                selectedRect.right = selectedRect.right + dx;
                                selectedRect.top = selectedRect.top + dy;
                            }
                            break;
                            case ERightBottom: {
                                dx = (int) (x - lastTouchPoint.x);
                                dy = (int) (y - lastTouchPoint.y);
                                lastTouchPoint.x = x;
                                lastTouchPoint.y = y;
                                selectedRect.right = selectedRect.right + dx;
                                selectedRect.bottom = selectedRect.bottom + dy;
                            }
                            break;
                            case EBottomLeft: {
                                dx = (int) (x - lastTouchPoint.x);
                                dy = (int) (y - lastTouchPoint.y);
                                lastTouchPoint.x = x;
                                lastTouchPoint.y = y;
                                selectedRect.left = selectedRect.left + dx;
                                selectedRect.bottom = selectedRect.bottom + dy;
                            }
                            break;
                        }
                    } else if (touchMoveType == ETouchMoveType.ERect) {
                        // A drag shifts all four sides by the same delta, so the size stays the
                        // same and only the position changes.
                        if (cropRectCanMove) {
                            // If moving is disabled, lastTouchPoint stays at the down position.
                            dx = (int) (x - lastTouchPoint.x);
                            dy = (int) (y - lastTouchPoint.y);
                            lastTouchPoint.x = x;
                            lastTouchPoint.y = y;
                            selectedRect.left = selectedRect.left + dx;
                            selectedRect.right = selectedRect.right + dx;
                            selectedRect.top = selectedRect.top + dy;
                            selectedRect.bottom = selectedRect.bottom + dy;
                            if (touchEventListener != null) {
                                touchEventListener.onMove(selectedRect, (int) x, (int) y, dx, dy);
                            }
                        } else {
                            if (touchEventListener != null) {
                                touchEventListener.onMove(selectedRect, (int) x, (int) y, 0, 0);
                            }
                        }
                    }
                    // Runs after every edge move or drag so that the rectangle never leaves the
                    // image or shrinks below the minimum size between redraws.
                    clampRect(selectedRect);
                    invalidate();
                }
                // Stops scrolling parents from taking over the gesture once the finger moves. UP
                // and CANCEL release this again.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                result = true;
                // CANCEL is handled the same as UP, so a cancelled gesture that did not move can
                // still produce click callbacks.
                getParent().requestDisallowInterceptTouchEvent(false);
                x = event.getX();
                y = event.getY();
                // A gesture that moved gets one final clamp and reports nothing on release.
                if (moved) {
                    clampRect(selectedRect);
                } else {
                    // A tap outside every rectangle gives onClick a null rect and the tap point,
                    // unless cropRectAddFromExternal is set.
                    if (selectedRect == null) {
                        if (!cropRectAddFromExternal) {
                            if (touchEventListener != null) {
                                touchEventListener.onClick(selectedRect, x, y, ETouchedEdgeType.ENone);
                            }
                        }
                        break;
                    }
                    // A tap inside a rectangle reports onUp with isRemove false.
                    if (touchMoveType == ETouchMoveType.ERect) {
                        if (touchEventListener != null) {
                            touchEventListener.onUp(selectedRect, false, (int) x, (int) y);
                        }
                    } else {
                        // A tap near a corner reports onClick with that corner's type. A tap near
                        // an edge that is not a corner reports nothing.
                        if (touchedEdgeType == ETouchedEdgeType.ELeftTop ||
                                touchedEdgeType == ETouchedEdgeType.ETopRight ||
                                touchedEdgeType == ETouchedEdgeType.ERightBottom ||
                                touchedEdgeType == ETouchedEdgeType.EBottomLeft) {
                            if (touchEventListener != null) {
                                touchEventListener.onClick(selectedRect, x, y, touchedEdgeType);
                            }
                        }
                    }
                }
                break;
        }
        return result;
    }

    /**
     * 重置所有裁剪框的位置和大小
     */
    public void resetSimpleCropOverlayView() {
        // Does the same repositioning as onSizeChanged but also redraws. The flag is set by
        // initView, which both constructors call.
        if (initialized) {
            int i = 0;
            for (Rect tmp : cropRectList) {
                initCropRect(tmp, i);
                i += stackOffset;
            }
            invalidate();
        }
    }

    /**
     * remove rect from container of rect
     */
    public void removeCropRect(Rect target) {
        // Clearing the selection first means later MOVE events in the current gesture cannot
        // resize a rectangle that has been removed.
        if (target == null || cropRectList == null) {
            return;
        }
        if (selectedRect == target) {
            selectedRect = null;
        }
        // List.remove uses Rect.equals, which compares coordinates, so the first rectangle with
        // the same four values is removed, and it need not be the same instance as target.
        if (cropRectList.remove(target)) {
            invalidate();
        }
    }

    /**
     * 设置位图矩形
     *
     * @param rect 需要设置的矩形框，也就是图片的包围盒
     */
    public void setBitmapRect(Rect rect) {
        // Copies the values into the existing bitmapRect instead of keeping the caller's Rect, so
        // later changes to that Rect do not move the bounds.
        if (rect == null) {
            return;
        }
        bitmapRect.left = rect.left;
        bitmapRect.top = rect.top;
        bitmapRect.right = rect.right;
        bitmapRect.bottom = rect.bottom;
        // Only the first call places the existing rectangles around the image centre. Later calls
        // change only the bounds, and the rectangles are clamped to them at the next touch. No
        // redraw is requested here.
        if (!bitmapRectApplied) {
            bitmapRectApplied = true;
            int position = 0;
            for (Rect tmp : cropRectList) {
                initCropRect(tmp, position);
                position += stackOffset;
            }
        }
    }

    /**
     * 设置四个角的颜色
     */
    public void setCornerColor(int color) {
        // This and the other colour setters below do not call invalidate; the new colour appears
        // at the next redraw.
        cornerPaint.setColor(color);
    }

    /**
     * 设置裁剪框边线颜色
     */
    public void setCornerLineColor(int color) {
        cornerLinePaint.setColor(color);
    }

    /**
     * 设置覆盖层的四个角的位图
     *
     * @param topLeft     左上角位图
     * @param topRight    右上角位图
     * @param bottomRight 右下角位图
     * @param bottomLeft  左下角位图
     */
    public void setCropOverlayCornerBitmap(Bitmap topLeft, Bitmap topRight, Bitmap bottomRight, Bitmap bottomLeft) {
        // Passing four nulls returns to line corners. Passing any bitmap turns off line corners
        // for every rectangle, even corners whose bitmap is null.
        this.cornerBitmapTopLeft = topLeft;
        this.cornerBitmapTopRight = topRight;
        this.cornerBitmapBottomRight = bottomRight;
        this.cornerBitmapBottomLeft = bottomLeft;
    }

    /**
     * 设置裁剪框背景颜色
     */
    public void setCropRectBackgroundColor(int color) {
        backgroundPaint.setColor(color);
    }

    /**
     * 设置裁剪框边框颜色
     */
    public void setCropRectBorderColor(int color) {
        borderPaint.setColor(color);
    }

    /**
     * 设置裁剪框列表
     *
     * @param list 传入一个容器
     */
    public void setCropRectList(ArrayList<Rect> list) {
        // Appends to the current list instead of replacing it, and ignores a null or empty list.
        // The caller's Rect instances are kept as they are, without initCropRect, so touch edits
        // change those same objects.
        if (list == null || list.size() <= 0) {
            return;
        }
        cropRectList.addAll(list);
        invalidate();
    }

    /**
     * 设置外部焦点矩形
     *
     * @param rect 传入一个矩形
     */
    public void setExternalFocusRect(Rect rect) {
        // Matched by reference in onDraw, so a rectangle that is not in the list shows no
        // highlight.
        externalFocusRect = rect;
        invalidate();
    }

    /**
     * 设置外部焦点矩形边框颜色
     */
    public void setExternalFocusRectBorderColor(int color) {
        externalFocusPaint.setColor(color);
    }

    /**
     * 设置表示裁剪框是否可以从外面进行添加
     */
    public void setIsCropRectAddFromExternal(boolean cropRectAddFromExternal) {
        this.cropRectAddFromExternal = cropRectAddFromExternal;
    }

    /**
     * 设置表示裁剪框是否可以移动
     */
    public void setIsCropRectCanMove(boolean canMove) {
        // When false, dragging the inside of a rectangle leaves it in place, and onMove still
        // fires with dx and dy of 0.
        this.cropRectCanMove = canMove;
    }

    /**
     * 设置裁剪框初始创建的填充模式
     */
    public void setIsInitFillMode(boolean initFillMode) {
        this.initFillMode = initFillMode;
    }

    /**
     * 设定裁剪框绘制监听器
     *
     * @param listener 裁剪框绘制监听器
     */
    public void setOnCropRectDrawListener(OnCropRectDrawListener listener) {
        drawListener = listener;
    }

    /**
     * 设置裁剪框触摸监听
     */
    public void setOnCropRectTouchEventListener(OnCropRectTouchEventListener listener) {
        touchEventListener = listener;
    }

    /**
     * 设置裁剪框触摸效果影响大小
     *
     * @param value dp
     */
    public void setTouchEffectSize(int value) {
        // Values under 20dp are ignored. A value over 80dp also raises both minimum sizes to that
        // value. For example, 100 sets the touch margin and both minimums to 100dp, while 50
        // changes only the touch margin.
        if (!(value < 20)) {
            touchEffectSize = DisplayUtil.dip2px(getContext(), value);
            if (value > 80) {
                minWidth = minHeight = DisplayUtil.dip2px(getContext(), value);
            }
        }
    }

    /**
     * 初始化裁剪框
     */
    public final void initCropRect(Rect rect, int offset) {
        // Sets a rectangle's position from bitmapRect. It does not redraw; callers invalidate when
        // needed.
        if (rect == null || bitmapRect == null) {
            return;
        }
        // Fill mode ignores the offset, so stacked rectangles all cover the image exactly and lie
        // on top of each other.
        if (initFillMode) {
            rect.left = bitmapRect.left;
            rect.top = bitmapRect.top;
            rect.right = bitmapRect.right;
            rect.bottom = bitmapRect.bottom;
            return;
        }
        //这里默认将裁剪框设置在图像的中心位置
        rect.left = bitmapRect.centerX() - cropWidth / 2 - offset;  //offset表示层叠样式裁剪框的偏移量（默认为0）
        rect.top = bitmapRect.centerY() - cropHeight / 2 - offset;
        rect.right = bitmapRect.centerX() + cropWidth / 2 - offset;
        rect.bottom = bitmapRect.centerY() + cropHeight / 2 - offset;
    }

    /**
     * 约束矩形
     *
     * @param rect 传入矩形
     */
    public final void clampRect(Rect rect) {
        // Returns at once while nothing is selected, so the rectangle is kept within bounds only
        // during a gesture. The order of steps is: cut or shift back into the image, enforce the
        // minimum size, then shift back into the image again.
        if (rect == null || bitmapRect == null || selectedRect == null) {
            return;
        }
        //防止矩形超出图片，整体移动时保持宽高不变
        if (rect.left < bitmapRect.left) {
            int diff = bitmapRect.left - rect.left;
            rect.left = bitmapRect.left;
            if (touchMoveType == ETouchMoveType.ERect) {
                rect.right = rect.right + diff;
            }
        }
        if (rect.top < bitmapRect.top) {
            int diff = bitmapRect.top - rect.top;
            rect.top = bitmapRect.top;
            if (touchMoveType == ETouchMoveType.ERect) {
                rect.bottom = rect.bottom + diff;
            }
        }
        if (rect.right > bitmapRect.right) {
            int diff = rect.right - bitmapRect.right;
            rect.right = bitmapRect.right;
            if (touchMoveType == ETouchMoveType.ERect) {
                rect.left = rect.left - diff;
            }
        }
        if (rect.bottom > bitmapRect.bottom) {
            int diff = rect.bottom - bitmapRect.bottom;
            rect.bottom = bitmapRect.bottom;
            if (touchMoveType == ETouchMoveType.ERect) {
                rect.top = rect.top - diff;
            }
        }
        //其实这里就是约束一下最小裁剪框了
        if (touchedEdgeType == ETouchedEdgeType.ELeftTop ||
                touchedEdgeType == ETouchedEdgeType.ELeft ||
                touchedEdgeType == ETouchedEdgeType.EBottomLeft) {
            if (rect.left > rect.right - minWidth) {
                rect.left = rect.right - minWidth;
            }
        }
        if (touchedEdgeType == ETouchedEdgeType.ETopRight ||
                touchedEdgeType == ETouchedEdgeType.ERight ||
                touchedEdgeType == ETouchedEdgeType.ERightBottom) {
            if (rect.right < rect.left + minWidth) {
                rect.right = rect.left + minWidth;
            }
        }
        if (touchedEdgeType == ETouchedEdgeType.ELeftTop ||
                touchedEdgeType == ETouchedEdgeType.ETop ||
                touchedEdgeType == ETouchedEdgeType.ETopRight) {
            if (rect.top > rect.bottom - minHeight) {
                rect.top = rect.bottom - minHeight;
            }
        }
        if (touchedEdgeType == ETouchedEdgeType.EBottomLeft||
                touchedEdgeType == ETouchedEdgeType.EBottom ||
                touchedEdgeType == ETouchedEdgeType.ERightBottom) {
            if (rect.bottom < rect.top + minHeight) {
                rect.bottom = rect.top + minHeight;
            }
        }
        //再次约束，平移裁剪框使其不超出图像边界
        if (rect.left < bitmapRect.left) {
            int length = rect.width();
            rect.left = bitmapRect.left;
            rect.right = rect.left + length;
        } else if (rect.right > bitmapRect.right) {
            int length = rect.width();
            rect.right = bitmapRect.right;
            rect.left = rect.right - length;
        }
        if (rect.top < bitmapRect.top) {
            int height = rect.height();
            rect.top = bitmapRect.top;
            rect.bottom = rect.top + height;
        } else if (rect.bottom > bitmapRect.bottom) {
            int height = rect.height();
            rect.bottom = bitmapRect.bottom;
            rect.top = rect.bottom - height;
        }
    }

    /**
     * Called inside onDraw once for each rectangle with the live canvas, so anything drawn in the
     * callback appears above that rectangle.
     */
    public static interface OnCropRectDrawListener {
        void onDraw(Rect rect, Canvas canvas); //每绘制一个裁剪框回调一次
    }

    /**
     * 裁剪框触摸监听
     */
    public static interface OnCropRectTouchEventListener {
        /**
         * 触摸按下
         *
         * @param rect 触摸矩形
         * @param x    触摸位置x
         * @param y    触摸位置y
         */
        void onDown(Rect rect, int x, int y);

        /**
         * 点击裁剪框，这里的点击并不是传统的点击事件，而是在未移动的情况下弹起时执行此回调
         *
         * @param rect          触摸矩形
         * @param x             触摸位置x
         * @param y             触摸位置y
         * @param touchedEdge： {@link ETouchedEdgeType}触摸边缘类型
         */
        void onClick(Rect rect, float x, float y, ETouchedEdgeType touchedEdge);
        /**
         * 触摸移动，不管裁剪框是否可以移动，都会进行回调
         * @param rect 触摸矩形
         * @param x 触摸移动位置 x
         * @param y 触摸移动位置 y
         * @param dx 移动位移量 x
         * @param dy 移动位移量 y
         * */
        void onMove(Rect rect, int x, int y, int dx, int dy);

        /**
         * 触摸弹起
         * @param rect 触摸矩形
         * @param isRemove 标识位
         * @param x 触摸点 x
         * @param y 触摸点 y
         * */
        void onUp(Rect rect, boolean isRemove, int x, int y);

    }

    /**
     * TouchedEdgeType Enumeration
     */
    public static enum ETouchedEdgeType {
        /**
         * Set on every down and kept when the touch is inside a rectangle away from its edges or
         * misses every rectangle.
         */
        ENone,
        ELeft,
        ETop,
        ERight,
        EBottom,
        /**
         * Corner types are chosen only when the touch is within touchEffectSize of both a vertical
         * and a horizontal side.
         */
        ELeftTop,
        ETopRight,
        ERightBottom,
        EBottomLeft,
    }

    /**
     * TouchMoveType Enumeration
     */
    public static enum ETouchMoveType {
        /**
         * ENone means no rectangle was hit, EEdge means the touch resizes a rectangle by its
         * sides, and ERect means the touch drags the whole rectangle.
         */
        ENone,
        EEdge,
        ERect
    }
}

/*
 * Shows a bitmap in an ImageView with a CropOverlayView stacked over it, and converts crop
 * rectangles drawn in view pixels into bitmap pixels. computeFitRect gives the centered,
 * aspect-preserving area the bitmap fills. onMeasure, onSizeChanged and setImageBitmap store that
 * area in cropActionRect and pass it to the overlay as the image area. The getActualCropRect
 * methods divide by the same area to scale rectangles back to the bitmap. onMeasure also sizes the
 * view from the bitmap and the measure specs, and onLayout writes that size into the layout
 * params, while most other public methods forward to the overlay and return null or false, or do
 * nothing, when it is null.
 */
package com.vellatro.mediaeditbase.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class CropImageView extends FrameLayout {

    /**
     * Shared zero-size rectangle handed to the overlay whenever there is no bitmap, so the overlay
     * gets an empty image area instead of null.
     */
    public static final Rect emptyRect = new Rect();

    /**
     * Source image, set through setImageBitmap and read directly by onMeasure, onSizeChanged and
     * both getActualCropRect methods.
     */
    public Bitmap bitmap;

    public ImageView imageView;

    public CropOverlayView cropOverlayView;

    /**
     * Where the bitmap lies inside the view, in view pixels, as computed by computeFitRect. It is
     * rewritten by onMeasure, onSizeChanged, setImageBitmap and both getActualCropRect methods,
     * and the first three also give it to the overlay.
     */
    public Rect cropActionRect;

    /**
     * Size chosen by onMeasure when a bitmap is present, together with viewHeight, and pushed into
     * the layout params by onLayout; while either is 0, onLayout leaves the layout params alone.
     */
    public int viewWidth;

    public int viewHeight;

    /**
     * Buffer reused by getCropRectList: every call clears and refills this same list, so a list
     * returned earlier changes with the next call.
     */
    public ArrayList<Rect> cropRectList = new ArrayList<>();

    /**
     * Returns the rectangle, in destination coordinates, that an originWidth x originHeight image
     * fills when scaled to fit desWidth x desHeight with its aspect kept and centered; it can
     * scale up as well as down. Any non-positive size gives an empty Rect. srcRatio (width over
     * height) and desRatio (height over width) derive the missing side from whichever side is
     * fixed.
     */
    public static Rect computeFitRect(int originWidth, int originHeight, int desWidth, int desHeight) {
        if (originWidth <= 0 || originHeight <= 0 || desWidth <= 0 || desHeight <= 0) {
            return new Rect();
        }
        int realWidth;
        int realHeight;
        float srcRatio = (float) originWidth / originHeight;
        float desRatio = (float) originHeight / originWidth;
        // Width is tried first: when widths differ, the image is fitted to desWidth and refitted
        // to desHeight only if that makes it too tall. When only heights differ the roles swap,
        // and equal sizes fill the destination exactly.
        if (originWidth != desWidth) {
            realWidth = desWidth;
            realHeight = (int) (desWidth * desRatio);
            if (realHeight > desHeight) {
                realHeight = desHeight;
                realWidth = (int) (desHeight * srcRatio);
            }
        } else if (originHeight != desHeight) {
            realHeight = desHeight;
            realWidth = (int) (desHeight * srcRatio);
            if (realWidth > desWidth) {
                realWidth = desWidth;
                realHeight = (int) (desWidth * desRatio);
            }
        } else {
            realWidth = desWidth;
            realHeight = desHeight;
        }
        // Halving the leftover space centers the result. For example, 400x200 into 300x300 gives
        // realWidth 300, realHeight 150 and Rect(0, 75, 300, 225); when a leftover is odd, integer
        // division puts the extra pixel on the right or bottom.
        return new Rect((desWidth - realWidth) / 2, (desHeight - realHeight) / 2, (desWidth + realWidth) / 2, (desHeight + realHeight) / 2);
    }

    /**
     * The image view is added first and the overlay second, so the overlay draws over the image,
     * and both fill this layout from its origin. FIT_CENTER places the bitmap centered with its
     * aspect kept, the same kind of placement computeFitRect reproduces for crop mapping.
     */
    public final void initView(Context context) {
        imageView = new ImageView(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(imageView, layoutParams);

        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        cropOverlayView = new CropOverlayView(context);
        FrameLayout.LayoutParams overlayLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(cropOverlayView, overlayLayoutParams);
    }

    public CropImageView(Context context) {
        super(context);
        initView(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public Rect addCropRect() {
        if (cropOverlayView == null) {
            return null;
        }
        return cropOverlayView.addCropRect();
    }


    public Rect addCropRect(boolean addFromExternal) {
        if (cropOverlayView == null) {
            return null;
        }
        return cropOverlayView.addCropRect(addFromExternal);
    }

    public void addCropRect(Rect rect) {
        if (cropOverlayView == null) {
            return;
        }
        cropOverlayView.addCropRect(rect);
    }

    /**
     * The center is passed on unchanged; because the overlay fills this view from its origin, view
     * and overlay coordinates are the same.
     */
    public Rect addCropRectWithCenterPoint(float centerX, float centerY) {
        if (cropOverlayView == null) {
            return null;
        }
        return cropOverlayView.addCropRectWithCenterPoint(centerX, centerY);
    }

    public void clearCropRectList() {
        cropOverlayView.clearCropRectList();
    }

    /**
     * Maps a rectangle in view pixels to bitmap pixels by multiplying its offset from
     * cropActionRect's top-left, and its size, by the bitmap-to-display scale. Example: an 800x400
     * bitmap in a 400x400 image view fits at (0, 100, 400, 300) and both scales are 2, so (100,
     * 150, 200, 250) becomes (200, 100, 400, 300). Null input returns null.
     */
    public Rect getActualCropRect(Rect rect) {
        if (rect == null) {
            return null;
        }
        // Recomputed from imageView's current size, so bitmap must be set and the image view laid
        // out with a non-zero size before calling.
        cropActionRect = computeFitRect(bitmap.getWidth(), bitmap.getHeight(), imageView.getWidth(), imageView.getHeight());
        // yRatio scales horizontal values (bitmap width per displayed pixel) and xRatio scales
        // vertical ones; truncation to int happens only after scaling.
        float yRatio = (float) bitmap.getWidth() / (float) cropActionRect.width();
        float xRatio = (float) bitmap.getHeight() / (float) cropActionRect.height();
        int offsetX = rect.left - cropActionRect.left;
        int offsetY = rect.top - cropActionRect.top;
        int rectWidth = rect.width();
        int rectHeight = rect.height();

        int realLeft = (int) (offsetX * yRatio);
        int realTop = (int) (offsetY * xRatio);

        return new Rect(realLeft, realTop, (int) (realLeft + (rectWidth * yRatio)), (int) (realTop + (rectHeight * xRatio)));
    }

    /**
     * Like getActualCropRect, except only the size of rect is used: the rectangle is first
     * centered inside the fitted image area and then scaled. With the same 800x400 bitmap in a
     * 400x400 view (fit 400x200, scales 2), a 100x100 rect gives offsets 150 and 50 and maps to
     * (300, 100, 500, 300), centered on the bitmap's middle (400, 200).
     */
    public Rect getActualCropRectWithCenterAnchor(Rect rect) {
        if (rect == null) {
            return null;
        }
        cropActionRect = computeFitRect(bitmap.getWidth(), bitmap.getHeight(), imageView.getWidth(), imageView.getHeight());
        float yRatio = (float) bitmap.getWidth() / (float) cropActionRect.width();
        float xRatio = (float) bitmap.getHeight() / (float) cropActionRect.height();
        // Offsets are measured from cropActionRect's own origin, not the view's, so after scaling
        // they are already bitmap coordinates.
        int offsetX = (cropActionRect.width() - rect.width()) / 2;
        int offsetY = (cropActionRect.height() - rect.height()) / 2;
        int rectWidth = rect.width();
        int rectHeight = rect.height();

        int realLeft = (int) (offsetX * yRatio);
        int realTop = (int) (offsetY * xRatio);

        return new Rect(realLeft, realTop, (int) (realLeft + (rectWidth * yRatio)), (int) (realTop + (rectHeight * xRatio)));
    }

    public Rect getCropActionRect() {
        return cropActionRect;
    }

    /**
     * Copies the overlay's current list into cropRectList on each call, and returns null if the
     * overlay has none.
     */
    public List<Rect> getCropRectList() {
        List<Rect> cropRectList = cropOverlayView.getCropRectList();
        // Cleared before the null check, so a null result leaves this buffer empty as well.
        this.cropRectList.clear();
        if (cropRectList == null) {
            return null;
        }
        this.cropRectList.addAll(cropRectList);
        return this.cropRectList;
    }

    public boolean getIsCropRectCanMove() {
        if (cropOverlayView == null) {
            return false;
        }
        return cropOverlayView.getIsCropRectCanMove();
    }

    /**
     * When onMeasure has chosen a size from the bitmap, that size is written into the layout
     * params so the parent lays this view out at it; setLayoutParams requests another layout for
     * the change to take effect.
     */
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (viewWidth > 0 && viewHeight > 0) {
            ViewGroup.LayoutParams params = getLayoutParams();
            params.width = viewWidth;
            params.height = viewHeight;
            setLayoutParams(params);
        }
    }

    /**
     * Sizes the view to the bitmap, scaled down with its aspect kept to fit the spec sizes, then
     * lets EXACTLY specs force their size and AT_MOST specs cap it. Example: AT_MOST 500 by
     * AT_MOST 600 with a 1000x800 bitmap gives widthRatio 0.5 and heightRatio 0.75; the smaller
     * ratio wins, so the view measures 500x400.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int viewMeasureWidth = MeasureSpec.getMode(widthMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int viewMeasureHeight = MeasureSpec.getMode(heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int bestWidth = 0;
        int bestHeight = 0;
        if (bitmap != null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // A height size of 0 is replaced by the bitmap height, so a zero height does not limit
            // the fit.
            if (height == 0) {
                height = bitmap.getHeight();
            }
            // Infinity marks a side that already holds the bitmap unscaled; only sides smaller
            // than the bitmap give a ratio, always below 1.
            double widthRatio = Double.POSITIVE_INFINITY;
            double heightRatio = Double.POSITIVE_INFINITY;
            if (width < bitmap.getWidth()) {
                widthRatio = (double) width / (double) bitmap.getWidth();
            }
            if (height < bitmap.getHeight()) {
                heightRatio = (double) height / (double) bitmap.getHeight();
            }
            if (widthRatio == Double.POSITIVE_INFINITY && heightRatio == Double.POSITIVE_INFINITY) {
                bestWidth = bitmap.getWidth();
                bestHeight = bitmap.getHeight();
            } else {
                // The smaller ratio is the tighter limit: that side takes the spec size, and the
                // other side is scaled from the bitmap by the same ratio.
                if (widthRatio <= heightRatio) {
                    bestHeight = (int) (bitmap.getHeight() * widthRatio);
                    bestWidth = width;
                } else {
                    bestHeight = height;
                    bestWidth = (int) (bitmap.getWidth() * heightRatio);
                }
            }
            if (viewMeasureWidth == MeasureSpec.EXACTLY) {
                bestWidth = width;
            } else if (viewMeasureWidth == MeasureSpec.AT_MOST) {
                bestWidth = Math.min(bestWidth, width);
            }
            if (viewMeasureHeight == MeasureSpec.EXACTLY) {
                bestHeight = height;
            } else if (viewMeasureHeight == MeasureSpec.AT_MOST) {
                bestHeight = Math.min(bestHeight, height);
            }
            // Stored for onLayout, and the fit rect for this size is sent to the overlay so it
            // matches the measured view.
            viewWidth = bestWidth;
            viewHeight = bestHeight;
            cropActionRect = computeFitRect(bitmap.getWidth(), bitmap.getHeight(), viewWidth, viewHeight);
            cropOverlayView.setBitmapRect(cropActionRect);
            this.setMeasuredDimension(bestWidth, bestHeight);
        } else {
            // Without a bitmap the overlay gets an empty image area, the spec sizes are used as
            // they are, and viewWidth and viewHeight keep any earlier values.
            cropOverlayView.setBitmapRect(emptyRect);
            this.setMeasuredDimension(width, height);
        }
    }

    /**
     * Takes the superclass state back out of the Bundle that onSaveInstanceState built under the
     * same "instanceState" key; any other Parcelable is passed to the superclass unchanged.
     */
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            state = ((Bundle) state).getParcelable("instanceState");
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("instanceState", super.onSaveInstanceState());
        return bundle;
    }

    /**
     * Recomputes the image area for the new size w x h so the overlay stays aligned after a
     * resize, even without a new measure of the bitmap.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (bitmap != null) {
            cropActionRect = computeFitRect(bitmap.getWidth(), bitmap.getHeight(), w, h);
            cropOverlayView.setBitmapRect(cropActionRect);
        } else {
            cropOverlayView.setBitmapRect(emptyRect);
        }
    }

    public void refreshOverlayView() {
        if (cropOverlayView == null) {
            return;
        }

        cropOverlayView.invalidate();
    }

    public void removeCropRect(Rect rect) {
        if (cropOverlayView == null) {
            return;
        }
        cropOverlayView.removeCropRect(rect);
    }

    public void resetCropOverlayView() {
        if (cropOverlayView == null) {
            return;
        }
        cropOverlayView.resetCropOverlayView();
    }

    public void setCornerColor(int color) {
        if (cropOverlayView == null) {
            return;
        }
        cropOverlayView.setCornerColor(color);
    }

    public void setCornerLineColor(int color) {
        if (cropOverlayView == null) {
            return;
        }
        cropOverlayView.setCornerLineColor(color);
    }

    public void setCropOverlayCornerBitmap(Bitmap leftTop, Bitmap rightTop, Bitmap rightBottom, Bitmap leftBottom) {
        if (cropOverlayView == null) {
            return;
        }
        cropOverlayView.setCropOverlayCornerBitmap(leftTop, rightTop, rightBottom, leftBottom);
    }

    public void setCropRectBackgroundColor(int color) {
        if (cropOverlayView == null) {
            return;
        }
        cropOverlayView.setCropRectBackgroundColor(color);
    }

    public void setCropRectBorderColor(int color) {
        if (cropOverlayView == null) {
            return;
        }
        cropOverlayView.setCropRectBorderColor(color);
    }

    /**
     * Null or empty lists are ignored, so this cannot empty the overlay; clearCropRectList does
     * that.
     */
    public void setCropRectList(ArrayList<Rect> rectList) {
        if (rectList == null || rectList.size() <= 0) {
            return;
        }
        cropOverlayView.setCropRectList(rectList);
    }

    public void setCropRectRotateAngle(Rect rect, float rotateAngle) {
        if (cropOverlayView == null) {
            return;
        }
        cropOverlayView.setCropRectRotateAngle(rect, rotateAngle);
    }

    public void setCropRectScaleRatio(Rect rect, float scaleRatio) {
        if (cropOverlayView == null) {
            return;
        }
        cropOverlayView.setCropRectScaleRatio(rect, scaleRatio);
    }

    public void setEdgeExpandMode(boolean isHorizontalLeftEdgeCanExpand, boolean isHorizontalRightEdgeCanExpand, boolean isVerticalTopEdgeCanExpand, boolean isVerticalBottomEdgeCanExpand) {
        if (cropOverlayView == null) {
            return;
        }
        cropOverlayView.setEdgeExpandMode(isHorizontalLeftEdgeCanExpand, isHorizontalRightEdgeCanExpand, isVerticalTopEdgeCanExpand, isVerticalBottomEdgeCanExpand);
    }

    public void setEdgeRotateMode(boolean isLeftTopEdgeCanRotate, boolean isRightTopEdgeCanRotate, boolean isRightBottomEdgeCanRotate, boolean isLeftBottomEdgeCanRotate) {
        if (cropOverlayView == null) {
            return;
        }
        cropOverlayView.setEdgeRotateMode(isLeftTopEdgeCanRotate, isRightTopEdgeCanRotate, isRightBottomEdgeCanRotate, isLeftBottomEdgeCanRotate);
    }

    public void setEdgeScaleMode(boolean isLeftTopEdgeCanScale, boolean isRightTopEdgeCanScale, boolean isRightBottomEdgeCanScale, boolean isLeftBottomEdgeCanScale) {
        if (cropOverlayView == null) {
            return;
        }
        cropOverlayView.setEdgeScaleMode(isLeftTopEdgeCanScale, isRightTopEdgeCanScale, isRightBottomEdgeCanScale, isLeftBottomEdgeCanScale);
    }

    public void setExternalFocusRect(Rect focusRect) {
        if (cropOverlayView == null) {
            return;
        }
        cropOverlayView.setExternalFocusRect(focusRect);
    }

    public void setExternalFocusRectBorderColor(int color) {
        if (cropOverlayView == null) {
            return;
        }
        cropOverlayView.setExternalFocusRectBorderColor(color);
    }

    /**
     * Always shows the new bitmap, but recomputes cropActionRect and updates the overlay only when
     * no bitmap was set before. When one bitmap replaces another, the old image area stays until
     * onMeasure or onSizeChanged recomputes it.
     */
    public void setImageBitmap(Bitmap bitmap) {
        Bitmap preBitmap = this.bitmap;
        this.bitmap = bitmap;
        imageView.setImageBitmap(bitmap);
        if (preBitmap != null) {
            return;
        }
        if (this.bitmap != null) {
            // Before the first layout getWidth and getHeight are 0, so computeFitRect returns an
            // empty rect here and onSizeChanged supplies the real area later.
            cropActionRect = computeFitRect(this.bitmap.getWidth(), this.bitmap.getHeight(), getWidth(), getHeight());
            cropOverlayView.setBitmapRect(cropActionRect);
        } else {
            cropOverlayView.setBitmapRect(emptyRect);
        }
    }

    public void setIsCropDiscardTouchEvent(Rect rect, boolean isDiscard) {
        if (rect == null || cropOverlayView == null) {
            return;
        }

        cropOverlayView.setIsCropDiscardTouchEvent(rect, isDiscard);
    }

    public void setIsCropFixFullScreen(Rect rect, boolean isFullScreen) {
        if (rect == null || cropOverlayView == null) {
            return;
        }
        cropOverlayView.setIsCropFixFullScreen(rect, isFullScreen);
    }

    public void setIsCropRectAddFromExternal(boolean isFromExternal) {
        if (cropOverlayView == null) {
            return;
        }
        cropOverlayView.setIsCropRectAddFromExternal(isFromExternal);
    }

    public void setIsCropRectCanMove(boolean isCanMove) {
        if (cropOverlayView == null) {
            return;
        }
        cropOverlayView.setIsCropRectCanMove(isCanMove);
    }


    public void setIsFixFullScreenActionMode(boolean isFixFullScreenActionMode) {
        if (cropOverlayView == null) {
            return;
        }
        cropOverlayView.setIsFixFullScreenActionMode(isFixFullScreenActionMode);
    }

    public void setOnCropRectDrawListener(CropOverlayView.OnCropRectDrawListener listener) {
        if (cropOverlayView == null) {
            return;
        }
        cropOverlayView.setOnCropRectDrawListener(listener);
    }

    public void setOnCropRectTouchEventListener(CropOverlayView.OnCropRectTouchEventListener listener) {
        if (cropOverlayView == null) {
            return;
        }
        cropOverlayView.setOnCropRectTouchEventListener(listener);
    }

    public void setOnEdgeExpandListener(CropOverlayView.OnEdgeExpandListener listener) {
        if (cropOverlayView == null) {
            return;
        }
        cropOverlayView.setOnEdgeExpandListener(listener);
    }

    public void setOnRotateListener(CropOverlayView.OnRotateListener listener) {
        if (cropOverlayView == null) {
            return;
        }
        cropOverlayView.setOnRotateListener(listener);
    }

    public void setOnScaleListener(CropOverlayView.OnScaleListener listener) {
        if (cropOverlayView == null) {
            return;
        }
        cropOverlayView.setOnScaleListener(listener);
    }

    public void setTouchEffectSize(int touchEffectSize) {
        if (cropOverlayView == null) {
            return;
        }
        cropOverlayView.setTouchEffectSize(touchEffectSize);
    }
}

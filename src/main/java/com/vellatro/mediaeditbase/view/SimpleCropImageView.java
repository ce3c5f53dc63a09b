/*
 * Shows a bitmap scaled to fit inside a frame and stacks a SimpleCropOverlayView over it, where
 * crop rectangles live in view coordinates. calculateFitRect finds where the aspect-fit image
 * lands inside a given size. onMeasure, onSizeChanged and setImageBitmap pass that rectangle to
 * the overlay so its rectangles line up with the picture. getActualCropRect and
 * getActualCropRectRatio run the same fit in reverse to turn a view-space rectangle into bitmap
 * pixels or edge insets. Many other public methods just forward to the overlay, and most of them
 * return null or false, or do nothing, when it is absent.
 */
package com.vellatro.mediaeditbase.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class SimpleCropImageView extends FrameLayout {

    /**
     * One instance shared by every view and handed to the overlay whenever there is no bitmap, so
     * nothing should modify it.
     */
    public static final Rect emptyRect = new Rect();

    /**
     * getActualCropRect and getActualCropRectRatio read this without a null check, so a bitmap
     * must be set before calling them.
     */
    public Bitmap bitmap;
    public ImageView imageView;
    /**
     * Holds the size chosen by the last onMeasure that had a bitmap; onLayout writes it back into
     * the layout params.
     */
    public int measuredHeight;
    public int measuredWidth;
    public SimpleCropOverlayView overlayView;
    /**
     * Reused buffer returned by getCropRectList; every call replaces its contents, so an earlier
     * returned list changes too.
     */
    public ArrayList<Rect> cropRectList = new ArrayList<>();

    public SimpleCropImageView(Context context) {
        super(context);
        initViews(context);
    }

    public SimpleCropImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initViews(context);
    }

    /**
     * Returns the centered aspect-fit area of the bitmap inside the constraint size, or an empty
     * Rect if any size is zero or negative.
     */
    public static Rect calculateFitRect(int bitmapWidth, int bitmapHeight, int constraintWidth, int constraintHeight) {
        if (bitmapWidth <= 0 || bitmapHeight <= 0 || constraintWidth <= 0 || constraintHeight <= 0) {
            return new Rect();
        }

        int displayWidth = constraintWidth;
        int displayHeight = constraintHeight;

        // bitmapRatio is width over height and viewRatio height over width, so multiplying by one
        // turns a width into the matching height and the other does the reverse.
        float bitmapRatio = ((float) bitmapWidth) / ((float) bitmapHeight);
        float viewRatio = ((float) bitmapHeight) / ((float) bitmapWidth);

        // Start from the full constraint width and derive the height; if that height overflows,
        // fit to the full height instead. Example: 400x200 into 300x300 gives height 150, which
        // fits.
        if (bitmapWidth != constraintWidth) {
            int temp = (int) (displayWidth * viewRatio);
            if (temp > displayHeight) {
                displayWidth = (int) (displayHeight * bitmapRatio);
            } else {
                displayHeight = temp;
            }
        } else {
            // With equal widths, start from the full height instead. Example: 300x600 into 300x400
            // gives width 200, then Rect(50, 0, 250, 400). If both sizes match, the whole
            // constraint is used.
            if (bitmapHeight != constraintHeight) {
                int temp = (int) (displayHeight * bitmapRatio);
                if (temp > displayWidth) {
                    displayHeight = (int) (displayWidth * viewRatio);
                } else {
                    displayWidth = temp;
                }
            }
        }

        int offsetX = (constraintWidth - displayWidth) / 2;
        int offsetY = (constraintHeight - displayHeight) / 2;
        // The far edges are (display + constraint) / 2, so the rect is centered and its width
        // equals the display width up to rounding of the halves. For 400x200 in 300x300 this gives
        // Rect(0, 75, 300, 225).
        return new Rect(offsetX, offsetY, (displayWidth + constraintWidth) / 2, (displayHeight + constraintHeight) / 2);
    }

    /**
     * The image view is added first and the overlay second, so FrameLayout draws the overlay on
     * top of the picture.
     */
    public final void initViews(Context context) {
        imageView = new ImageView(context);
        LayoutParams imageLayoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        addView(imageView, imageLayoutParams);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        overlayView = new SimpleCropOverlayView(context);

        LayoutParams overlayLayoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(overlayView, overlayLayoutParams);
    }

    /**
     * The overlay decides the new rect's size and placement; null is returned only when there is
     * no overlay.
     */
    public Rect addCropRect() {
        if (overlayView == null) {
            return null;
        } else {
            return overlayView.addCropRect();
        }

    }

    public Rect addCropRectWithCenterPoint(float centerX, float centerY) {
        if (overlayView == null) {
            return null;
        } else {
            return overlayView.addCropRectWithCenterPoint(centerX, centerY);
        }
    }

    /**
     * clear rect list for reset
     */
    public void clearCropRectList() {
        overlayView.clearCropRectList();
    }

    /**
     * convert display image coordination of crop rect to actual bitmap image coordination
     *
     * @return actual bitmap image crop info
     */
    public Rect getActualCropRect(Rect rect) {
        // Maps from view to bitmap space using the same fit the image view shows. Example: bitmap
        // 800x400 in a 400x400 view gives display Rect(0,100,400,300) and scale 2. A crop of
        // (50,150,150,250) then becomes Rect(100,100,300,300).
        if (rect == null) return null;
        Rect displayRect = calculateFitRect(bitmap.getWidth(), bitmap.getHeight(), imageView.getWidth(), imageView.getHeight());
        float scaleX = ((float) bitmap.getWidth()) / ((float) displayRect.width());
        float scaleY = ((float) bitmap.getHeight()) / ((float) displayRect.height());

        int offsetX = rect.left - displayRect.left;
        int offsetY = rect.top - displayRect.top;
        int cropWidth = rect.width();
        int cropHeight = rect.height();

        // Offsets are measured from the displayed image's corner and then scaled, so a crop
        // starting left of or above the image gives a negative offset that is clamped only for
        // left and top.
        offsetX = (int) (offsetX * scaleX);
        offsetY = (int) (offsetY * scaleY);
        int left = Math.max(0, offsetX);
        int top = Math.max(0, offsetY);

        // the far edges use the unclamped offsets
        int right = Math.min(bitmap.getWidth(), (int) (cropWidth * scaleX + offsetX));
        int bottom = Math.min(bitmap.getHeight(), (int) (cropHeight * scaleY + offsetY));

        return new Rect(left, top, right, bottom);
    }

    /**
     * convert display image coordination of crop rect to insets of the actual bitmap
     *
     * @return distances of the crop edges from the bitmap edges, as ratios of the bitmap size
     */
    public RectF getActualCropRectRatio(Rect rect) {
        // Same mapping as getActualCropRect, but the result is expressed as fractions of the
        // bitmap size.
        if (rect == null) return null;
        Rect displayRect = calculateFitRect(bitmap.getWidth(), bitmap.getHeight(), imageView.getWidth(), imageView.getHeight());
        float scaleX = ((float) bitmap.getWidth()) / ((float) displayRect.width());
        float scaleY = ((float) bitmap.getHeight()) / ((float) displayRect.height());

        int offsetX = rect.left - displayRect.left;
        int offsetY = rect.top - displayRect.top;
        int cropWidth = rect.width();
        int cropHeight = rect.height();

        offsetX = (int) (offsetX * scaleX);
        offsetY = (int) (offsetY * scaleY);
        int left = Math.max(0, offsetX);
        int top = Math.max(0, offsetY);

        int right = Math.min(bitmap.getWidth(), (int) (cropWidth * scaleX + offsetX));
        int bottom = Math.min(bitmap.getHeight(), (int) (cropHeight * scaleY + offsetY));

        // Each value is the distance from the matching bitmap edge. Continuing the 800x400
        // example, Rect(100,100,300,300) becomes (0.125, 0.25, 0.625, 0.25).
        return new RectF(
                ((float) left) / ((float) bitmap.getWidth()),
                ((float) top) / ((float) bitmap.getHeight()),
                1.0f - (((float) right) / ((float) bitmap.getWidth())),
                1.0f - (((float) bottom) / ((float) bitmap.getHeight()))
        );
    }

    public List<Rect> getCropRectList() {
        // Copies the overlay's list into the reused buffer instead of returning the overlay's own
        // list, so callers can't change the overlay's rects through it.
        List<Rect> overlayCropRectArrayList = overlayView.getCropRectList();
        if (overlayCropRectArrayList == null) {
            return null;
        } else {
            cropRectList.clear();
            cropRectList.addAll(overlayCropRectArrayList);
            return cropRectList;
        }
    }

    public Rect getDisplayBounds() {
        if (overlayView == null) {
            return null;
        } else {
            return overlayView.getDisplayBounds();
        }
    }

    public boolean getIsCropRectCanMove() {
        if (overlayView == null) {
            return false;
        } else {
            return overlayView.getIsCropRectCanMove();
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // When a bitmap-based size was measured, it is forced into the layout params so that later
        // passes keep the fitted size.
        super.onLayout(changed, left, top, right, bottom);
        if (measuredWidth > 0 && measuredHeight > 0) {
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            layoutParams.width = measuredWidth;
            layoutParams.height = measuredHeight;
            setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpec = MeasureSpec.getSize(widthMeasureSpec);

        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpec = MeasureSpec.getSize(heightMeasureSpec);

        // With a bitmap, the view shrinks to the bitmap's aspect ratio within the spec instead of
        // filling it; children are measured first by the superclass.
        if (bitmap != null) {
            int finalWidth, finalHeight;
            double dWS, dHS, scale;
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // A zero height spec is treated as the bitmap's own height, which makes the height
            // factor infinite below.
            if (heightSpec == 0) {
                heightSpec = bitmap.getHeight();
            }

            // Each factor is the scale needed to fit that dimension, or infinity when the bitmap
            // already fits. The smaller finite factor wins below.
            if (widthSpec < bitmap.getWidth()) {
                dWS = widthSpec / (double) bitmap.getWidth();
            } else {
                dWS = Double.POSITIVE_INFINITY;
            }

            if (heightSpec < bitmap.getHeight()) {
                dHS = heightSpec / (double) bitmap.getHeight();
            } else {
                dHS = Double.POSITIVE_INFINITY;
            }

            // Example: bitmap 2000x1000 with specs 1000x1000 gives dWS 0.5 and dHS infinity, so
            // the size is 1000x500. With no finite factor, the bitmap's own size is used.
            if (dWS == Double.POSITIVE_INFINITY && dHS == Double.POSITIVE_INFINITY) {
                finalWidth = bitmap.getWidth();
                finalHeight = bitmap.getHeight();
            } else if (dWS <= dHS) {
                scale = dWS;
                finalWidth = widthSpec;
                finalHeight = (int) (bitmap.getHeight() * scale);
            } else {
                scale = dHS;
                finalWidth = (int) (bitmap.getWidth() * scale);
                finalHeight = heightSpec;
            }

            // Spec modes override the fitted size: EXACTLY takes the spec, AT_MOST caps at it, and
            // UNSPECIFIED keeps the fitted value.
            if (widthSpecMode == MeasureSpec.EXACTLY) {
                finalWidth = widthSpec;
            } else if (widthSpecMode == MeasureSpec.AT_MOST) {
                finalWidth = Math.min(finalWidth, widthSpec);
            }

            if (heightSpecMode == MeasureSpec.EXACTLY) {
                finalHeight = heightSpec;
            } else if (heightSpecMode == MeasureSpec.AT_MOST) {
                finalHeight = Math.min(finalHeight, heightSpec);
            }

            measuredWidth = finalWidth;
            measuredHeight = finalHeight;

            // The overlay's image bounds come from the final size, so they match what the image
            // view will show after layout.
            Rect displayRect = calculateFitRect(bitmap.getWidth(), bitmap.getHeight(), measuredWidth, measuredHeight);
            overlayView.setBitmapRect(displayRect);
            setMeasuredDimension(finalWidth, finalHeight);
        } else {
            // Without a bitmap the view takes the spec sizes and the overlay gets no image bounds.
            overlayView.setBitmapRect(emptyRect);
            setMeasuredDimension(widthSpec, heightSpec);
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Unwraps the superclass state stored under the key used by onSaveInstanceState; both
        // methods must use the same key.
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

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Keeps the overlay's image bounds in step with any size change, such as the one caused by
        // onLayout.
        if (bitmap != null) {
            Rect displayRect = calculateFitRect(bitmap.getWidth(), bitmap.getHeight(), w, h);
            overlayView.setBitmapRect(displayRect);
        } else {
            overlayView.setBitmapRect(emptyRect);
        }
    }

    public void refreshOverlayView() {
        if (overlayView == null) return;
        overlayView.invalidate();
    }

    public void removeCropRect(Rect cropRect) {
        if (overlayView == null) return;
        overlayView.removeCropRect(cropRect);
    }

    public void setCornerColor(int color) {
        if (overlayView == null) return;
        overlayView.setCornerColor(color);
    }

    public void setCornerLineColor(int color) {
        if (overlayView == null) return;

        overlayView.setCornerLineColor(color);
    }

    public void setCropOverlayCornerBitmap(Bitmap leftTop, Bitmap rightTop, Bitmap rightBottom, Bitmap leftBottom) {
        if (overlayView == null) return;
        overlayView.setCropOverlayCornerBitmap(leftTop, rightTop, rightBottom, leftBottom);
    }

    public void setCropRectBackgroundColor(int color) {
        if (overlayView == null) return;
        overlayView.setCropRectBackgroundColor(color);
    }

    public void setCropRectBorderColor(int color) {
        if (overlayView == null) return;
        overlayView.setCropRectBorderColor(color);
    }

    public void setCropRectList(ArrayList<Rect> croppedRectList) {
        // A null or empty list is ignored, so this cannot clear the rects; clearCropRectList does
        // that.
        if (croppedRectList == null || croppedRectList.size() <= 0) return;
        overlayView.setCropRectList(croppedRectList);
    }

    public void setExternalFocusRect(Rect focusRect) {
        if (overlayView == null) return;
        overlayView.setExternalFocusRect(focusRect);
    }

    public void setExternalFocusRectBorderColor(int color) {
        if (overlayView == null) return;
        overlayView.setExternalFocusRectBorderColor(color);
    }

    public void setImageBitmap(Bitmap bm) {
        Bitmap oldBitmap = bitmap;
        bitmap = bm;
        imageView.setImageBitmap(bitmap);

        // The overlay bounds are set here only when no bitmap was set before; when replacing a
        // bitmap, onMeasure and onSizeChanged update them. Before layout, the width and height are
        // zero, so calculateFitRect returns an empty Rect.
        if (oldBitmap == null) {
            if (bitmap != null) {
                Rect displayRect = calculateFitRect(bitmap.getWidth(), bitmap.getHeight(), getWidth(), getHeight());
                overlayView.setBitmapRect(displayRect);
            } else {
                overlayView.setBitmapRect(emptyRect);
            }
        }
    }

    public void setInitFillMode(boolean isInitFillMode) {
        if (overlayView == null) return;
        overlayView.setIsInitFillMode(isInitFillMode);
    }

    /**
     * set whether crop rect can be add outside edit view
     * true    if crop rect can be add
     * false   if crop rect can not be add
     */
    public void setIsCropRectAddFromExternal(boolean isAdd) {
        if (overlayView == null) return;
        overlayView.setIsCropRectAddFromExternal(isAdd);
    }

    /**
     * set whether crop rect can be moved
     * true    if crop rect can be move
     * false   if crop rect can not be move
     */
    public void setIsCropRectCanMove(boolean isCropRectCanMove) {
        if (overlayView == null) return;
        overlayView.setIsCropRectCanMove(isCropRectCanMove);
    }

    public void setOnCropRectDrawListener(SimpleCropOverlayView.OnCropRectDrawListener onCropRectDrawListener) {
        if (overlayView == null) return;
        overlayView.setOnCropRectDrawListener(onCropRectDrawListener);
    }

    /**
     * set touch effect size of single edit
     *
     * @param touchEffectSize display size
     */
    public void setTouchEffectSize(int touchEffectSize) {
        if (overlayView == null) return;
        overlayView.setTouchEffectSize(touchEffectSize);
    }

    public void setOnCropRectTouchEventListener(SimpleCropOverlayView.OnCropRectTouchEventListener onCropRectTouchEventListener) {
        if (overlayView == null) return;
        overlayView.setOnCropRectTouchEventListener(onCropRectTouchEventListener);
    }
}

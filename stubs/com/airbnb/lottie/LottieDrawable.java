// Stand-in for the lottie fork that the AE composers import (not the real library: the served
// com.airbnb.android:lottie has no video assets): the called members only.
// Its drawing is a plain stand-in too: each frame draws the image and video assets, fetched from
// the delegates, over the whole bounds in asset order; layers, transforms and shapes are not drawn.
package com.airbnb.lottie;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class LottieDrawable extends Drawable {
    private LottieComposition composition;
    private ImageAssetDelegate imageAssetDelegate;
    private VideoAssetDelegate videoAssetDelegate;
    private float scale = 1F;
    private int frame;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public boolean setComposition(LottieComposition composition) {
        if (this.composition == composition) {
            return false;
        }
        this.composition = composition;
        // A frame set before the composition is lost here, unlike lottie, which replays it once
        // the composition is set.
        frame = (int) composition.startFrame;
        return true;
    }

    public void setImageAssetDelegate(ImageAssetDelegate delegate) {
        imageAssetDelegate = delegate;
    }

    public void setVideoAssetDelegate(VideoAssetDelegate delegate) {
        videoAssetDelegate = delegate;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setFrame(int frame) {
        this.frame = frame;
        invalidateSelf();
    }

    public int getFrame() {
        return frame;
    }

    public int getMaxFrame() {
        return composition == null ? 0 : (int) composition.endFrame;
    }

    @Override
    public int getIntrinsicWidth() {
        return composition == null ? -1 : (int) (composition.bounds.width() * scale);
    }

    @Override
    public int getIntrinsicHeight() {
        return composition == null ? -1 : (int) (composition.bounds.height() * scale);
    }

    @Override
    public void draw(Canvas canvas) {
        if (composition == null) {
            return;
        }
        Rect bounds = getBounds();
        long positionUs = (long) ((frame - composition.startFrame) / composition.frameRate * 1000000L);
        for (LottieImageAsset asset : composition.images.values()) {
            Bitmap bitmap = imageAssetDelegate == null ? null : imageAssetDelegate.fetchBitmap(asset);
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, null, bounds, paint);
            }
        }
        for (LottieVideoAsset asset : composition.videos.values()) {
            Bitmap bitmap = videoAssetDelegate == null ? null : videoAssetDelegate.fetchBitmap(asset, positionUs);
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, null, bounds, paint);
            }
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}

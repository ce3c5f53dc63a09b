/*
 * Draws a full-size rounded track, then overlays a rounded fill whose width is the view width
 * scaled by progress over max; every setter stores its value and calls invalidate so the next
 * onDraw uses it.
 */
package cn.belvalin.daoban.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal bar: a light rounded track with the share progress / max filled in the progress
 * colour.
 */
public class ZzHorizontalProgressBar extends View {
    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int max = 100;
    private int progress;

    public ZzHorizontalProgressBar(Context context) {
        this(context, null);
    }

    public ZzHorizontalProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        bgPaint.setColor(0xFFE8EEEC);
        progressPaint.setColor(0xFF00C895);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Half the height as corner radius makes both ends fully round.
        float radius = getHeight() / 2f;
        // One rect is reused for both track and fill, so onDraw allocates nothing.
        rect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(rect, radius, radius, bgPaint);
        // Zero or negative progress, or a non-positive max, draws only the track and avoids
        // dividing by zero.
        if (max <= 0 || progress <= 0) {
            return;
        }
        // Progress above max is clamped; for example width 300, progress 25 and max 100 put the
        // fill's right edge at 75.
        rect.right = getWidth() * Math.min(progress, max) / (float) max;
        canvas.drawRoundRect(rect, radius, radius, progressPaint);
    }
}

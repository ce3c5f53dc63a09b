/*
 * Draws a gray full ring, a white arc for progress over max and the number held in secondsElapsed
 * at the center. Every setter calls invalidate, so the next draw shows the new value. The getters
 * and setters are synchronized on the view.
 */
package com.tang.v.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round progress ring with the seconds left written in its middle.
 */
public class RoundlProgresWithNum extends View {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int max = 100;
    private int progress;
    private int secondsElapsed;

    public RoundlProgresWithNum(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        // The stroke and the text size are given in dp (4 and 16) times the display density.
        ringPaint.setStrokeWidth(4 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(16 * density);
        textPaint.setColor(Color.WHITE);
    }

    public synchronized int getMax() {
        return max;
    }

    public synchronized void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public synchronized int getProgress() {
        return progress;
    }

    public synchronized void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public synchronized int getSecondsElapsed() {
        return secondsElapsed;
    }

    public synchronized void setSecondsElapsed(int secondsElapsed) {
        this.secondsElapsed = secondsElapsed;
        invalidate();
    }

    /**
     * One second less to show.
     */
    public synchronized void reduceSecondsElapsed() {
        // Goes through the setter so the view redraws. The count can drop below zero, but onDraw
        // shows any negative value as 0.
        setSecondsElapsed(secondsElapsed - 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insetting the oval by half the stroke width keeps the whole stroke inside the view's
        // bounds.
        float half = ringPaint.getStrokeWidth() / 2;
        oval.set(half, half, getWidth() - half, getHeight() - half);
        ringPaint.setColor(Color.GRAY);
        canvas.drawArc(oval, 0, 360, false, ringPaint);
        ringPaint.setColor(Color.WHITE);
        // Progress is capped at max, and a max of 0 or less draws no arc. 25 of 100 sweeps 90
        // degrees, and 150 of 100 sweeps the full 360.
        float sweep = max > 0 ? 360f * Math.min(progress, max) / max : 0;
        // A start angle of -90 begins the arc at the top, and it sweeps clockwise.
        canvas.drawArc(oval, -90, sweep, false, ringPaint);
        // Shifting the baseline by half of descent plus ascent centers the text vertically in the
        // view.
        float y = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(String.valueOf(Math.max(secondsElapsed, 0)), getWidth() / 2f, y, textPaint);
    }
}

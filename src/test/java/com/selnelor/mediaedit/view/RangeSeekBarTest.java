/*
 * Robolectric tests that drive a RangeSeekBar with synthetic touch events and record the range it
 * reports to its listener. The bar is measured 440 px wide with 40x40 thumbs. The reported values
 * match (x - 20) / 400, a track that runs from x=20 to x=420. The tests check the range a drag
 * sets, that the high thumb pushes the low one along, that a drag stops at the left end, and that
 * measuring again keeps the dragged low thumb in place.
 */
package com.selnelor.mediaedit.view;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RangeSeekBarTest {

    /**
     * Written by onProgressChanged and read by the asserts, these fields always hold the last
     * range the bar reported.
     */
    private double low;
    private double high;

    /**
     * The event lands 10 px below areaTop so that it falls inside the bar's touch area. It is
     * recycled because obtain takes events from a shared pool.
     */
    private void touch(RangeSeekBar bar, int action, float x) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, bar.areaTop + 10, 0);
        bar.onTouchEvent(event);
        event.recycle();
    }

    @Test
    public void draggingTheThumbsSetsTheRange() {
        RangeSeekBar bar = new RangeSeekBar(RuntimeEnvironment.getApplication());
        bar.setThumbSize(40, 40);
        bar.measure(View.MeasureSpec.makeMeasureSpec(440, View.MeasureSpec.EXACTLY), 0);
        bar.setOnSeekBarChangeListener(new RangeSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(RangeSeekBar seekBar, double l, double h) {
                low = l;
                high = h;
            }

            @Override
            public void onProgressBefore() {
            }

            @Override
            public void onProgressAfter() {
            }
        });

        // Down at x=20 picks up the low thumb at the start of the track. Moving it to 120 gives
        // (120-20)/400 = 0.25, while the high thumb stays at 1.0.
        touch(bar, MotionEvent.ACTION_DOWN, 20);
        touch(bar, MotionEvent.ACTION_MOVE, 120);
        touch(bar, MotionEvent.ACTION_UP, 120);
        assertEquals(0.25, low, 1e-9);
        assertEquals(1.0, high, 1e-9);

        // the high thumb dragged left of the low one pulls it along
        touch(bar, MotionEvent.ACTION_DOWN, 420);
        touch(bar, MotionEvent.ACTION_MOVE, 100);
        assertEquals(0.2, high, 1e-9);
        assertEquals(0.2, low, 1e-9);

        // dragging past the left end stops at the start
        touch(bar, MotionEvent.ACTION_MOVE, -50);
        assertEquals(0.0, high, 1e-9);
    }

    @Test
    public void draggedThumbsStayAfterANewMeasure() {
        RangeSeekBar bar = new RangeSeekBar(RuntimeEnvironment.getApplication());
        bar.setThumbSize(40, 40);
        // The measure has to come before the touches, because the 440 px width is what the thumb
        // positions are reckoned against.
        bar.measure(View.MeasureSpec.makeMeasureSpec(440, View.MeasureSpec.EXACTLY), 0);
        touch(bar, MotionEvent.ACTION_DOWN, 20);
        touch(bar, MotionEvent.ACTION_MOVE, 120);
        touch(bar, MotionEvent.ACTION_UP, 120);

        // a later layout request measures again; the low thumb stays where it was dragged
        bar.requestLayout();
        bar.measure(View.MeasureSpec.makeMeasureSpec(440, View.MeasureSpec.EXACTLY), 0);
        // thumbLowX is the drag's pixel position, 120, and a second measure at the same width must
        // not reset it.
        assertEquals(120, bar.thumbLowX, 1e-9);
    }
}

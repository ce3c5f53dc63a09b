/*
 * Sends synthetic touch drags to a laid-out SwipeRefreshLayout wrapped by RecycleHelper and
 * records the listener calls. With the default constructor, a long pull down from the top asks for
 * page 0, and a short pull asks for nothing. In BOTTOM mode, a pull down from the top asks for
 * nothing, while pulls up from the bottom ask for pages 1 and 2. Once setNoMore(true) is set, the
 * next pull up reports no more data instead.
 */
package com.dorbefen.recycleviewutils;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import com.dorbefen.recycleviewutils.swipeRefresh.SwipeRefreshLayout;
import com.dorbefen.recycleviewutils.swipeRefresh.SwipeRefreshLayoutDirection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RecycleHelperTest {

    private final List<String> calls = new ArrayList<>();

    /**
     * showData records nothing, since only the load requests and the no-more signal are checked.
     */
    private final RefreshLoadListener<String> listener = new RefreshLoadListener<String>() {
        @Override
        public void showData(List<String> list, int dateCount, int pageSize) {
        }

        @Override
        public void onLoadMoreData(String lastModel, int pageIndex, int pageSize) {
            calls.add("load " + pageIndex);
        }

        @Override
        public void noMoreData() {
            calls.add("none");
        }
    };

    /**
     * Gives the layout one child and a 400 by 800 measure and layout pass, so it has a size and
     * content before any touch.
     */
    private SwipeRefreshLayout newLayout() {
        Context context = ApplicationProvider.getApplicationContext();
        SwipeRefreshLayout layout = new SwipeRefreshLayout(context);
        layout.addView(new View(context));
        layout.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 400, 800);
        return layout;
    }

    /**
     * Sends a down, a move to the midpoint, a move to toY and an up, 10 ms apart at x = 200. For
     * example, 100 to 500 passes 300 and moves 400 px down.
     */
    private static void pull(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200, (fromY + toY) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 200, toY, 0));
    }

    @Test
    public void pullFromTopRefreshesFirstPage() {
        SwipeRefreshLayout layout = newLayout();
        new RecycleHelper<String>(listener, layout);
        // A 30 px pull is too short to start a load.
        pull(layout, 100, 130);
        assertEquals(new ArrayList<String>(), calls);
        pull(layout, 100, 500);
        assertEquals(Arrays.asList("load 0"), calls);
    }

    @Test
    public void pullFromBottomLoadsNextPageUntilNoMore() {
        SwipeRefreshLayout layout = newLayout();
        RecycleHelper<String> helper = new RecycleHelper<>(listener, layout, SwipeRefreshLayoutDirection.BOTTOM);
        // In BOTTOM mode, a pull down from the top adds nothing to calls.
        pull(layout, 100, 500);
        pull(layout, 700, 300);
        // refreshComplete ends each load before the next pull is made.
        helper.refreshComplete();
        pull(layout, 700, 300);
        helper.refreshComplete();
        // Once no more data is set, the next pull up reports "none" instead of asking for page 3.
        helper.setNoMore(true);
        pull(layout, 700, 300);
        assertEquals(Arrays.asList("load 1", "load 2", "none"), calls);
    }
}

/*
 * Lays out fixed-size tags in a TagFlowLayout of 250 px width under Robolectric, checking row
 * wrapping, the three-row limit with its overflow flag, click positions and the rebuild after
 * notifyDataChanged.
 */
package cn.belvalin.daoban.flowlayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TagFlowLayoutTest {
    private final Context context = ApplicationProvider.getApplicationContext();

    /** Tags of 100 x 40 px each, so a 250 px wide layout holds two a row. */
    private TagAdapter<String> adapter(List<String> tags) {
        return new TagAdapter<String>(tags) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                View view = new View(context);
                view.setLayoutParams(new ViewGroup.MarginLayoutParams(100, 40));
                return view;
            }
        };
    }

    private TagFlowLayout layout(TagAdapter<String> adapter) {
        TagFlowLayout layout = new TagFlowLayout(context);
        layout.setAdapter(adapter);
        return layout;
    }

    private void measureAndLayout(TagFlowLayout layout) {
        layout.measure(View.MeasureSpec.makeMeasureSpec(250, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Laid out at the measured height so child positions and sizes can be read.
        layout.layout(0, 0, 250, layout.getMeasuredHeight());
    }

    @Test
    public void wrapsTagsIntoRowsAndLimitHidesRowsBeyondTheThird() {
        TagFlowLayout layout = layout(adapter(Arrays.asList("1", "2", "3", "4", "5", "6", "7", "8")));
        measureAndLayout(layout);
        // Eight tags at two per row make four rows of 40 px: 160.
        assertEquals(160, layout.getMeasuredHeight());
        // Child 3 is the second tag of the second row: left 100, top 40.
        assertEquals(100, layout.getChildAt(3).getLeft());
        assertEquals(40, layout.getChildAt(3).getTop());
        assertFalse(layout.isOverFlow());

        layout.setLimit(true);
        measureAndLayout(layout);
        assertTrue(layout.isOverFlow());
        // Three rows of 40 px remain; child 6 opens the fourth row, so it is laid out with zero
        // width.
        assertEquals(120, layout.getMeasuredHeight());
        assertEquals(0, layout.getChildAt(6).getWidth());

        layout.setLimit(false);
        measureAndLayout(layout);
        assertFalse(layout.isOverFlow());
        // With the limit off, child 6 is laid out at its full 100 px again.
        assertEquals(100, layout.getChildAt(6).getWidth());
    }

    @Test
    public void tapGivesTheTagPositionAndDataChangeRebuildsTheTags() {
        List<String> tags = new ArrayList<>(Arrays.asList("a", "b"));
        TagAdapter<String> adapter = adapter(tags);
        TagFlowLayout layout = layout(adapter);
        int[] tapped = {-1};
        layout.setOnTagClickListener((view, position, parent) -> tapped[0] = position);
        // The click reaches the listener without any measure or layout pass.
        layout.getChildAt(1).performClick();
        assertEquals(1, tapped[0]);

        tags.add("c");
        // The layout rebuilds its children from the adapter, one per tag.
        adapter.notifyDataChanged();
        assertEquals(3, layout.getChildCount());
    }
}

/*
 * Checks the selection rules of the radio and capped multi-select RecyclerView adapters. Only
 * holder states and selection lists are read, never views. fill loads three holders with data a, b
 * and c, whose view callbacks do nothing. states renders each holder's getHolderState in order, so
 * "101" means the first and third are selected. Each test drives one adapter through a sequence of
 * picks and compares the rendered states after each step.
 */
package com.dorbefen.recycleviewutils.adapter;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.dorbefen.recycleviewutils.RecyclerDataHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SelectAdaptersTest {

    /**
     * The holders return no ViewHolder, which is enough here since no test creates or binds views.
     */
    private static <A extends RecyclerAdapter> A fill(A adapter) {
        for (String s : new String[]{"a", "b", "c"}) {
            adapter.addDataHolder(new RecyclerDataHolder<String>(s) {
                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(Context context, ViewGroup parent) {
                    return null;
                }

                @Override
                public void onBindViewHolder(Context context, int position, RecyclerView.ViewHolder vHolder, String data) {
                }
            });
        }
        return adapter;
    }

    /**
     * Reads mHolders directly, which is possible because the test shares the adapter's package.
     */
    private static String states(RecyclerAdapter adapter) {
        StringBuilder sb = new StringBuilder();
        for (RecyclerDataHolder holder : adapter.mHolders) sb.append(holder.getHolderState());
        return sb.toString();
    }

    private static Context context() {
        return ApplicationProvider.getApplicationContext();
    }

    @Test
    public void radioKeepsOneSelectedAndClickAgainClears() {
        RecyclerRadioAdapter adapter = fill(new RecyclerRadioAdapter(context()));
        // Selecting 2 moves the selection off 1, and the out-of-range 5 leaves it alone, giving
        // "001".
        adapter.selectPosition(1);
        adapter.selectPosition(2);
        adapter.selectPosition(5);
        assertEquals("001", states(adapter));
        // clickPosition toggles: the first click moves the selection to 0, and the second click on
        // 0 clears everything.
        adapter.clickPosition(0);
        assertEquals("100", states(adapter));
        adapter.clickPosition(0);
        assertEquals("000", states(adapter));
    }

    @Test
    public void checkMaxFixIgnoresPicksPastTheLimit() {
        RecyclerCheckMaxAdapter<String> adapter = fill(new RecyclerCheckMaxAdapter<String>(context(), 2));
        // With a cap of 2 the third pick is ignored, so a and b stay selected: "110".
        adapter.selectIndexFix(0);
        adapter.selectIndexFix(1);
        adapter.selectIndexFix(2);
        assertEquals("110", states(adapter));
        // Unpicking 0 frees a slot, so picking 2 now succeeds: "011".
        adapter.selectIndexFix(0);
        adapter.selectIndexFix(2);
        assertEquals("011", states(adapter));
        adapter.clearAll();
        // clearAll also resets the checkNum counter, not only the holder states.
        assertEquals(0, adapter.checkNum);
    }

    @Test
    public void checkMaxNoFixDropsOldestPick() {
        RecyclerCheckMaxAdapter<String> adapter = fill(new RecyclerCheckMaxAdapter<String>(context(), 2));
        // Without the fix the oldest pick gives way: after 2 and 0 the pick of 1 drops 2, leaving
        // "110".
        adapter.selectIndexNoFix(2);
        adapter.selectIndexNoFix(0);
        adapter.selectIndexNoFix(1);
        assertEquals("110", states(adapter));
        // getSelectData lists the selected data in holder order, a then b, not in pick order.
        assertEquals(Arrays.asList("a", "b"), adapter.getSelectData());
    }

    @Test
    public void checkMaxNoFixKeepsPicksAcrossARemoval() {
        RecyclerCheckMaxAdapter<String> adapter = fill(new RecyclerCheckMaxAdapter<String>(context(), 2));
        adapter.selectIndexNoFix(2);
        // Removing holder 0 shifts c to index 1, yet c stays the one selected item.
        adapter.removeDataHolder(0);
        assertEquals(Arrays.asList("c"), adapter.getSelectData());
    }
}

/*
 * Registers two fragment classes under the keys 1 and 2 in FragmentCacheManager. The test then
 * switches to 1, 2, 1 and the unregistered key 3. Only one fragment per registered key must be
 * created, and after the last valid switch only the current one is shown. The switch to the
 * unregistered key must call the listener once and leave the tabs as they were.
 */
package com.dorbefen.framework.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FragmentCacheManagerTest {

    public static class TabA extends Fragment {
    }

    public static class TabB extends Fragment {
    }

    @Test
    public void showsOneTabHidesOthersAndCreatesEachOnce() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        // A container built in code has no id, so one is set for the manager to place fragments
        // in.
        container.setId(0x7f0fff01);
        activity.setContentView(container);
        int[] missing = {0};
        FragmentCacheManager manager = new FragmentCacheManager();
        manager.setUp(activity, container.getId());
        manager.addFragmentToCache(1, TabA.class);
        manager.addFragmentToCache(2, TabB.class);
        // The listener counts calls, and only key 3 has no class registered.
        manager.setListener(() -> missing[0]++);

        manager.setCurrentFragment(1);
        // Captured after the first switch so that reuse can be checked by identity at the end.
        Fragment a = activity.getSupportFragmentManager().findFragmentById(container.getId());
        manager.setCurrentFragment(2);
        manager.setCurrentFragment(1);
        manager.setCurrentFragment(3);

        // Three switches between two keys still give only two fragments.
        assertEquals(2, activity.getSupportFragmentManager().getFragments().size());
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // The failed switch to 3 leaves TabA shown; only TabB is hidden.
            assertEquals(f instanceof TabB, f.isHidden());
        }
        assertTrue(a instanceof TabA);
        assertFalse(a.isHidden());
        // The fragment for key 1 carries the tag "tab_1".
        assertSame(a, activity.getSupportFragmentManager().findFragmentByTag("tab_1"));
        assertEquals(1, missing[0]);
    }
}

/*
 * Pushes two fragment pages onto a SumFragmentActivity and presses back twice. The first back must
 * return to the first page, and the second must finish the activity. A static log records each
 * page's callbacks, and the test checks their order: enter A with its data and color, leave A when
 * B is pushed, leave B on the first back, then back A.
 */
package com.dorbefen.framework.base.Sum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SumFragmentActivityTest {

    /**
     * Static because pages are created from a Class, so the test cannot hand them an instance; it
     * is cleared at the start of the test.
     */
    static final List<String> log = new ArrayList<>();

    /**
     * A concrete subclass that Robolectric can build; it adds nothing.
     */
    public static class Host extends SumFragmentActivity {
    }

    public static class PageA extends SumFragment {
        @Override
        public void onEnter(Object data, int color, int index) {
            super.onEnter(data, color, index);
            log.add("enter A " + data + " " + color);
        }

        @Override
        public void onBack() {
            log.add("back A");
        }

        @Override
        public void onLeave() {
            log.add("leave A");
        }
    }

    public static class PageB extends SumFragment {
        @Override
        public void onLeave() {
            log.add("leave B");
        }
    }

    @Test
    public void pushedPagesStackAndBackReturnsThenFinishes() {
        log.clear();
        ActivityController<Host> controller = Robolectric.buildActivity(Host.class);
        // The theme is set on the activity before setup() runs its onCreate.
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat);
        Host host = controller.setup().get();

        host.pushFragmentToBackStack(PageA.class, "data", 7, null);
        // Fragment transactions are committed asynchronously, so the looper is idled after each
        // push.
        shadowOf(Looper.getMainLooper()).idle();
        host.pushFragmentToBackStack(PageB.class, null, 0, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(host.getTopFragment() instanceof PageB);

        // No idle follows; the new top fragment is checked right after the back press.
        host.onBackPressed();
        assertTrue(host.getTopFragment() instanceof PageA);
        assertFalse(host.isFinishing());
        host.onBackPressed();
        assertTrue(host.isFinishing());
        // The full callback order across both pushes and both back presses.
        assertEquals(Arrays.asList("enter A data 7", "leave A", "leave B", "back A"), log);
    }
}

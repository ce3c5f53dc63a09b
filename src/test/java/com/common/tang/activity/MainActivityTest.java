/*
 * Drives the main activity under Robolectric and checks its tab bar. The test counts the tabs,
 * checks the titles and the page classes of the first three, then clicks tabs in a mixed order and
 * checks that only the clicked tab's fragment is visible. setUp starts LoopbackApp before each
 * test and keeps the server that business() returns, and tearDown stops that same server
 * afterwards.
 */
package com.common.tang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.belvalin.daoban.ui.fragment.HomeFragment;
import cn.belvalin.daoban.ui.fragment.MemoFragment;
import cn.belvalin.daoban.ui.fragment.ScheduleListFragment;
import cn.suoqingning.db.R;

import com.common.tang.LoopbackApp;

import localserver.BusinessServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private BusinessServer server;

    @Before
    public void setUp() throws Exception {
        LoopbackApp.start();
        server = LoopbackApp.business();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Checks the tab invariant. Every fragment in activity.fragments stays added, and only the one
     * at index tab reports isHidden false. With tab 2, for example, fragments 0 and 1 and any
     * after 2 must all be hidden.
     */
    private static void assertShown(MainActivity activity, int tab) {
        for (int i = 0; i < activity.fragments.size(); i++) {
            assertEquals("fragment " + i, i != tab, activity.fragments.get(i).isHidden());
            assertTrue(activity.fragments.get(i).isAdded());
        }
    }

    @Test
    public void eachTabShowsItsOwnFragment() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Runs whatever the activity posted to the main looper during setup, so fragment
        // transactions have been applied before the bar and fragments are read.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup tabs = activity.findViewById(R.id.ll_home_tab);
        // The bar has five children, and the one at index 3 is checked by its title alone, with no
        // page class.
        assertEquals(5, tabs.getChildCount());
        assertEquals("水印打卡", ((TextView) tabs.getChildAt(3).findViewById(R.id.tv_tab_text)).getText().toString());
        // the first three titles and their pages: home is the calendar, then the shift list, then the memos
        String[] titles = {"首页", "排班", "备忘录"};
        Class<?>[] pages = {HomeFragment.class, ScheduleListFragment.class, MemoFragment.class};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((TextView) tabs.getChildAt(i).findViewById(R.id.tv_tab_text)).getText().toString());
            assertEquals(pages[i], activity.fragments.get(i).getClass());
        }
        assertShown(activity, 0);

        // The order 2, 4, 1, 3 means each switch hides a fragment other than its neighbour. The
        // looper is idled after every click so the switch has been applied before assertShown
        // runs.
        for (int tab : new int[]{2, 4, 1, 3}) {
            tabs.getChildAt(tab).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertShown(activity, tab);
        }
        // Destroying the controller ends the activity lifecycle inside the test, before tearDown
        // stops the server.
        controller.destroy();
    }
}

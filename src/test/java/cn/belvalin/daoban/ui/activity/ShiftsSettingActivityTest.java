/*
 * Robolectric test of the shift-settings screen: a local business server runs for each test, the
 * screen is opened through the home-screen intent that ShiftScreens builds, and the test waits for
 * the list to fill before checking the stored shift types and the edit screen that a row click
 * starts.
 */
package cn.belvalin.daoban.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import cn.belvalin.daoban.R;
import cn.belvalin.daoban.bean.ScheduleBean;

import localserver.BusinessServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The shift types, seeded from the business server when none is stored. */
@RunWith(RobolectricTestRunner.class)
public class ShiftsSettingActivityTest {
    private BusinessServer server;

    @Before
    public void setUp() throws Exception {
        server = ShiftScreens.business();
    }

    @After
    public void tearDown() {
        ShiftScreens.destroyAll();
        server.stop();
    }

    @Test
    public void shiftsAreSeededFromTheServerAndOpenForEditing() throws Exception {
        Intent intent = ShiftScreens.fromHome(R.id.mcb_video, R.id.menu_shift_setting);
        ShiftsSettingActivity activity = ShiftScreens.start(ShiftsSettingActivity.class, intent);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // The list fills asynchronously, so the test polls until five rows are shown before it
        // reads ScheduleBean's stored rows.
        ShiftScreens.await(() -> list.getAdapter().getItemCount() == 5);

        assertEquals(5, ScheduleBean.getScheduleBeans().size());
        assertEquals(R.color.color_5766F4, ScheduleBean.getScheduleTime("夜班").getColor());
        assertEquals("08:00", ScheduleBean.getScheduleTime("白班").getStartTime());

        ShiftScreens.clickRow(list, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(IncreaseShiftActivity.class.getName(), next.getComponent().getClassName());
        // Row 0 maps to the first entry of removeDupliByScheduleName, so the scheduleBean extra
        // passed to IncreaseShiftActivity must carry that bean's name.
        assertEquals(ScheduleBean.removeDupliByScheduleName().get(0).getScheduleName(),
                ((ScheduleBean) next.getSerializableExtra("scheduleBean")).getScheduleName());
    }
}

/*
 * Checks that deleting a cycle from CycleShiftListActivity removes its CycleShiftBean and exactly
 * the calendar days of its range. The static cycle() helper seeds a saved cycle and its days
 * directly through LitePal, and CycleShiftEditActivityTest reuses it. This class starts no server;
 * it only calls ShiftScreens.reset() before each test and destroyAll() after.
 */
package cn.belvalin.daoban.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import cn.belvalin.daoban.R;
import cn.belvalin.daoban.bean.CalendarScheduleBean;
import cn.belvalin.daoban.bean.request.CycleShiftBean;

import com.tang.project.utils.DateUtils;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The saved cycles; deleting one removes its calendar days and no others. */
@RunWith(RobolectricTestRunner.class)
public class CycleShiftListActivityTest {

    @Before
    public void setUp() throws Exception {
        ShiftScreens.reset();
    }

    @After
    public void tearDown() {
        ShiftScreens.destroyAll();
    }

    /** A saved cycle with one calendar day per date of its range. */
    static CycleShiftBean cycle(String start, String end, String shift) {
        CycleShiftBean bean = new CycleShiftBean();
        bean.setStartTime(start);
        bean.setEndTime(end);
        bean.setShortName(shift);
        // Each seeded cycle is recorded as one day long, named after its shift.
        bean.setDays(1);
        bean.save();
        // Dates are zero-padded yyyy-MM-dd, so string comparison follows the calendar; both ends
        // are included, giving three days for a range from the 1st to the 3rd.
        for (String day = start; day.compareTo(end) <= 0; day = DateUtils.getFutureDate(day, 1)) {
            new CalendarScheduleBean(shift, R.color.color_6DD400, day).save();
        }
        return bean;
    }

    @Test
    public void deletingACycleRemovesExactlyItsDays() throws Exception {
        // Three days, then two, then a lone day before both that belongs to no cycle; only the
        // first three may disappear.
        cycle("2026-03-01", "2026-03-03", "白班");
        cycle("2026-03-04", "2026-03-05", "夜班");
        new CalendarScheduleBean("休息", R.color.color_F9A743, "2026-02-28").save();
        Intent intent = ShiftScreens.fromHome(R.id.mcb_video, R.id.menu_cycle_shift);
        CycleShiftListActivity activity = ShiftScreens.start(CycleShiftListActivity.class, intent);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());

        // Row 0 is the first cycle. Tapping it opens a dialog with tv_delete, which in turn shows
        // a confirm DialogFragment.
        ShiftScreens.clickRow(list, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog confirm = ((DialogFragment) activity.getSupportFragmentManager().getFragments().get(0)).getDialog();
        confirm.findViewById(R.id.btn_my_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        List<CycleShiftBean> cycles = CycleShiftBean.getCycleShiftBeans();
        assertEquals(1, cycles.size());
        assertEquals("2026-03-04", cycles.get(0).getStartTime());
        // The adapter drops to one row without the screen being reopened.
        assertEquals(1, list.getAdapter().getItemCount());
        List<CalendarScheduleBean> days = LitePal.order("createTime").find(CalendarScheduleBean.class);
        // What is left is the lone day and the second cycle's two days, in date order.
        assertEquals(3, days.size());
        assertEquals("2026-02-28", days.get(0).getCreateTime());
        assertEquals("2026-03-04", days.get(1).getCreateTime());
        assertEquals("2026-03-05", days.get(2).getCreateTime());
    }
}

/*
 * Exercises CycleShiftEditActivity, which turns a shift sequence and a date range into one
 * CalendarScheduleBean per day plus a saved CycleShiftBean. It is reached either from home through
 * the cycle list or opened directly, with or without a cycle to edit. The helpers drive the date
 * pickers and tag layouts, and days() reads the result back in date order. Building runs
 * asynchronously, so tests await isFinishing where a build succeeds and only idle the looper where
 * it is refused.
 */
package cn.belvalin.daoban.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import cn.belvalin.daoban.R;
import cn.belvalin.daoban.bean.CalendarScheduleBean;
import cn.belvalin.daoban.bean.ScheduleBean;
import cn.belvalin.daoban.bean.request.CycleShiftBean;
import cn.belvalin.daoban.bean.response.ScheduleTemplateBean;

import com.common.tang.VipDialog;
import com.common.tang.activity.HomeActivity;
import com.tang.project.utils.DateUtils;
import com.tang.project.utils.MyUtils;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import localserver.BusinessServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A rotation is built into the calendar, one day a row, and may not overlap another cycle. */
@RunWith(RobolectricTestRunner.class)
public class CycleShiftEditActivityTest {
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

    /**
     * day is yyyy-MM-dd, and its month is reduced by one because DatePickerDialog counts months
     * from zero, so the string maps to the same calendar day.
     */
    private static void pickDate(CycleShiftEditActivity activity, int id, String day) {
        activity.findViewById(id).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        String[] parts = day.split("-");
        dialog.updateDate(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The flow layout's children are the tags themselves in display order, so position picks a tag
     * directly.
     */
    private static void tapTag(CycleShiftEditActivity activity, int layout, int position) {
        ((ViewGroup) activity.findViewById(layout)).getChildAt(position).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * createTime holds the zero-padded date string, so ordering by it gives date order.
     */
    private static List<CalendarScheduleBean> days() {
        return LitePal.order("createTime").find(CalendarScheduleBean.class);
    }

    @Test
    public void aTemplateFillsTheYearWithTodaysShiftWhereItWasTapped() throws Exception {
        Intent cycles = ShiftScreens.fromHome(R.id.mcb_video, R.id.menu_cycle_shift);
        CycleShiftListActivity list = ShiftScreens.start(CycleShiftListActivity.class, cycles);
        Intent intent = ShiftScreens.next(list.findViewById(R.id.img_add_cycle));
        CycleShiftEditActivity activity = ShiftScreens.start(CycleShiftEditActivity.class, intent);
        RecyclerView templates = activity.findViewById(R.id.recycler_view);
        ShiftScreens.await(() -> templates.getAdapter().getItemCount() == 3);
        // Picks the first of the server's three templates; tag 2 then marks which of its shifts
        // today falls on.
        ShiftScreens.clickRow(templates, 0);
        tapTag(activity, R.id.flow_layout, 2);
        activity.findViewById(R.id.tv_build_calendar).performClick();
        ShiftScreens.await(activity::isFinishing);

        // The build spans from today to the same date a year on with both ends included, hence the
        // +1 on the day difference.
        Calendar calendar = Calendar.getInstance();
        String today = DateUtils.getSplitDateStr(calendar);
        calendar.add(Calendar.YEAR, 1);
        String end = DateUtils.getSplitDateStr(calendar);
        List<CalendarScheduleBean> days = days();
        assertEquals(DateUtils.getDays(today, end) + 1, days.size());
        assertEquals(today, days.get(0).getCreateTime());
        assertEquals(end, days.get(days.size() - 1).getCreateTime());
        // The template reads 白班、白班、夜班、夜班、休息、休息 and tag 2 is its first 夜班, so today gets that
        // shift. The following days continue from there: positions 2, 3, 4, 5, 0, 1, 2 give these
        // seven names.
        String[] expected = {"夜班", "夜班", "休息", "休息", "白班", "白班", "夜班"};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], days.get(i).getScheduleName());
        }
        // The saved cycle keeps the template's six-day length and short name, and a template with
        // that short name can be found afterwards.
        CycleShiftBean cycle = CycleShiftBean.getCycleShiftBeans().get(0);
        assertEquals(today, cycle.getStartTime());
        assertEquals(6, cycle.getDays());
        assertEquals("白班、白班、夜班、夜班、休息、休息", cycle.getShortName());
        assertNotNull(ScheduleTemplateBean.existWithShortName(cycle.getShortName()));
        // A successful build both finishes the editor and starts HomeActivity.
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aCustomSequenceRepeatsDayByDayOverItsRange() throws Exception {
        // All three shifts share one colour; only their names matter for the order checks below.
        for (String name : new String[]{"白班", "夜班", "休息"}) {
            new ScheduleBean(name, 1, R.color.color_6DD400).save();
        }
        CycleShiftEditActivity activity = ShiftScreens.start(CycleShiftEditActivity.class, null);
        // The custom tags are sorted by name: 休息, 夜班, 白班, then 添加.
        tapTag(activity, R.id.custom_flow_layout, 2);
        tapTag(activity, R.id.custom_flow_layout, 1);
        tapTag(activity, R.id.custom_flow_layout, 0);
        // Tapping 白班, 夜班 and 休息 in that order sets the sequence. Over a seven-day range it repeats
        // three, three and then one time, ending on 白班.
        pickDate(activity, R.id.startDate, "2026-01-01");
        pickDate(activity, R.id.endDate, "2026-01-07");
        activity.findViewById(R.id.tv_build_calendar).performClick();
        ShiftScreens.await(activity::isFinishing);

        List<CalendarScheduleBean> days = days();
        String[] expected = {"白班", "夜班", "休息", "白班", "夜班", "休息", "白班"};
        assertEquals(expected.length, days.size());
        for (int i = 0; i < expected.length; i++) {
            assertEquals("2026-01-0" + (i + 1), days.get(i).getCreateTime());
            assertEquals(expected[i], days.get(i).getScheduleName());
        }
    }

    @Test
    public void anEditedCycleMayNotOverlapAnotherOne() throws Exception {
        // The two stored cycles, of ten and five days, give 15 calendar days before any edit.
        CycleShiftListActivityTest.cycle("2026-01-01", "2026-01-10", "白班");
        CycleShiftBean edited = CycleShiftListActivityTest.cycle("2026-02-01", "2026-02-05", "夜班");
        ScheduleTemplateBean template = new ScheduleTemplateBean();
        template.setShortName("夜班");
        // A one-shift template is saved with the edited cycle as its third argument before the
        // editor opens with that cycle as an extra.
        ScheduleTemplateBean.saveAll(template, Arrays.asList(new ScheduleBean("夜班")), edited);
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), CycleShiftEditActivity.class)
                .putExtra("cycleShiftBean", edited);
        CycleShiftEditActivity activity = ShiftScreens.start(CycleShiftEditActivity.class, intent);

        // A new start three days before the first cycle's end overlaps it, so the build is
        // refused: the activity stays open and all 15 days are untouched.
        pickDate(activity, R.id.startDate, "2026-01-08");
        activity.findViewById(R.id.tv_build_calendar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        assertEquals(15, days().size());

        // The day after the first cycle's end clears the overlap. The edited cycle keeps its end,
        // so it now covers 21 days of the first month plus its own five, 26 in all. These replace
        // its earlier five days instead of adding to them.
        pickDate(activity, R.id.startDate, "2026-01-11");
        activity.findViewById(R.id.tv_build_calendar).performClick();
        ShiftScreens.await(activity::isFinishing);
        List<CalendarScheduleBean> days = days();
        assertEquals(10 + 26, days.size());
        // Index 9 is the first cycle's last day, left as it was; index 10 is the first rebuilt
        // day.
        assertEquals("白班", days.get(9).getScheduleName());
        assertEquals("2026-01-11", days.get(10).getCreateTime());
        assertEquals("夜班", days.get(10).getScheduleName());
        assertEquals("2026-01-11", CycleShiftBean.getCycleShiftBeans().get(1).getStartTime());
    }

    @Test
    public void aSecondCycleWithoutVipNeedsAWatchedVideoElseTheVipDialog() throws Exception {
        // One cycle already exists, so this build would be a second cycle and falls under the
        // video-or-VIP rule.
        CycleShiftListActivityTest.cycle("2026-01-01", "2026-01-10", "白班");
        new ScheduleBean("夜班", 1, R.color.color_5766F4).save();
        // With two videos left, the build offers a video in an AlertDialog rather than the VIP
        // dialog.
        MyUtils.setVideoNum(2);
        CycleShiftEditActivity activity = ShiftScreens.start(CycleShiftEditActivity.class, null);
        // cycle() saves no ScheduleBean, so 夜班 is the only shift tag ahead of the add tag.
        tapTag(activity, R.id.custom_flow_layout, 0);
        pickDate(activity, R.id.startDate, "2026-02-01");
        pickDate(activity, R.id.endDate, "2026-02-07");
        // Videos left but no advert to play: no reward, nothing built, the count stays.
        activity.findViewById(R.id.tv_build_calendar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, MyUtils.getVideoNum());
        assertEquals(1, CycleShiftBean.getCycleShiftBeans().size());
        assertEquals(10, days().size());

        // With no videos left, the same tap shows VipDialog as the first fragment and still builds
        // nothing.
        MyUtils.setVideoNum(0);
        activity.findViewById(R.id.tv_build_calendar).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.getSupportFragmentManager().getFragments().get(0) instanceof VipDialog);
        assertFalse(activity.isFinishing());
        assertEquals(1, CycleShiftBean.getCycleShiftBeans().size());
        assertEquals(10, days().size());
    }
}

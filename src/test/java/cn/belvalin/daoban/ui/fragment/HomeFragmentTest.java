/*
 * Robolectric test of the calendar tab. It stores a shift type with hours, a calendar entry for
 * today and one for another day of this month, and a memo on that other day. It then builds
 * HomeActivity and reads the tab's text views and day cells; each day cell is found by a tag that
 * is its date with the dashes removed. The setup reuses AddMemoActivityTest's preparation so that
 * ButterKnife-bound views respond to clicks.
 */
package cn.belvalin.daoban.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;


import cn.belvalin.daoban.R;
import cn.belvalin.daoban.bean.CalendarScheduleBean;
import cn.belvalin.daoban.bean.MemoBean;
import cn.belvalin.daoban.bean.ScheduleBean;
import cn.belvalin.daoban.ui.activity.AddMemoActivity;
import cn.belvalin.daoban.ui.activity.AddMemoActivityTest;
import cn.belvalin.daoban.ui.activity.CycleShiftListActivity;
import cn.belvalin.daoban.ui.activity.SearchCityActivity;

import com.common.tang.activity.HomeActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The calendar tab marks the stored shifts and shows the chosen day's shift hours and memo. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    @Before
    public void butterKnifeTakesClicks() throws Exception {
        new AddMemoActivityTest().butterKnifeTakesClicks();
    }

    @Test
    public void monthShowsShiftsAndTheChosenDayItsHoursAndMemo() {
        Calendar day = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String today = format.format(day.getTime());
        // The other day is the 1st of this month, or the 2nd when today is the 1st, so it always
        // differs from today and stays inside the month shown. For example, when today is the 1st
        // the other day becomes the 2nd.
        day.set(Calendar.DAY_OF_MONTH, day.get(Calendar.DAY_OF_MONTH) == 1 ? 2 : 1);
        String other = format.format(day.getTime());
        // Only 早班 is saved as a shift type with start and end times; no type is saved under 休息,
        // and that day's hours are expected to read 无.
        ScheduleBean early = new ScheduleBean("早班", 1, R.color.colorPrimary);
        early.setStartTime("08:00");
        early.setEndTime("16:00");
        early.save();
        new CalendarScheduleBean("早班", R.color.colorPrimary, today).save();
        new CalendarScheduleBean("休息", R.color.colorAccent, other).save();
        MemoBean memo = new MemoBean();
        memo.setCreateDate(other);
        memo.setTitle("体检");
        memo.setContent("八点空腹");
        memo.save();

        // The calendar is HomeActivity's first tab.
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();

        // Today is selected on opening, so the hours are the early shift's start and end joined by
        // a tilde, and the memo text is empty because today has no memo.
        assertEquals("08:00~16:00", ((TextView) root.findViewById(R.id.tv_class_table)).getText().toString());
        assertEquals("", ((TextView) root.findViewById(R.id.tv_memo_content)).getText().toString());
        // Tags are the yyyy-MM-dd date with its dashes removed, which leaves eight digits; the
        // cell text ends with the shift name.
        TextView todayCell = root.findViewWithTag(today.replace("-", ""));
        assertTrue(todayCell.getText().toString().endsWith("早班"));

        TextView otherCell = root.findViewWithTag(other.replace("-", ""));
        assertTrue(otherCell.getText().toString().endsWith("休息"));
        // Clicking a cell selects that day, which replaces both the hours text and the memo text.
        otherCell.performClick();
        assertEquals("无", ((TextView) root.findViewById(R.id.tv_class_table)).getText().toString());
        assertEquals("八点空腹", ((TextView) root.findViewById(R.id.tv_memo_content)).getText().toString());

        // The add button passes the selected day as curDate, not today.
        root.findViewById(R.id.img_add).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddMemoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(other, next.getStringExtra("curDate"));
        // ButterKnife takes the next click once the main looper has run.
        shadowOf(Looper.getMainLooper()).idle();
        root.findViewById(R.id.cycleshiftlistactivity).performClick();
        assertEquals(CycleShiftListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idle();
        // Here the looper is idled between the click and the lookup, because the city click's
        // start is only recorded after posted work has run.
        root.findViewById(R.id.tv_city).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SearchCityActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}

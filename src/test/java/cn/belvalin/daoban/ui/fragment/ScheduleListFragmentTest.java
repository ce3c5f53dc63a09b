/*
 * Robolectric test of the schedule statistics tab. Nine days of a six-day rotation are stored,
 * starting four days before this month's first day. HomeActivity's statistics tab is then opened,
 * and its day counts per shift are read both from the list and from the text the charts draw. The
 * before_month and next_month buttons move the shown month. With no user signed in, next_month
 * opens the VIP screen. Setup reuses AddMemoActivityTest's click preparation and clears the
 * signed-in user.
 */
package cn.belvalin.daoban.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.belvalin.daoban.R;
import cn.belvalin.daoban.bean.CalendarScheduleBean;
import cn.belvalin.daoban.ui.activity.AddMemoActivityTest;

import com.common.tang.activity.HomeActivity;
import com.common.tang.activity.VipUpdateActivity2;
import com.tang.project.config.GlobalInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Days per shift in the shown month, for a rotation that runs over the month's edge. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleListFragmentTest {

    @Before
    public void butterKnifeTakesClicks() throws Exception {
        new AddMemoActivityTest().butterKnifeTakesClicks();
        // Clearing the user leaves no member signed in, which is what sends next_month to the VIP
        // screen.
        GlobalInfo.userInfo = null;
    }

    private static List<String> rows(RecyclerView list) {
        // Laying the list out over a tall area gives every row a view holder; rows without
        // tv_schedule_type are skipped, so a month with no shifts yields an empty list.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            android.view.View item = list.findViewHolderForAdapterPosition(i).itemView;
            if (item.findViewById(R.id.tv_schedule_type) != null) { // not the empty view
                // Each entry is the shift name, a space, and the day text, for example 白班 2天.
                rows.add(((TextView) item.findViewById(R.id.tv_schedule_type)).getText() + " "
                        + ((TextView) item.findViewById(R.id.tv_schedule_day)).getText());
            }
        }
        return rows;
    }

    /** The texts a view draws: the pie's slice labels, the bars' names and days. */
    private static List<String> drawnTexts(View view) {
        // Only the drawText(String, float, float, Paint) overload is recorded, in the order it is
        // called; all other drawing is ignored.
        List<String> texts = new ArrayList<>();
        view.draw(new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        });
        return texts;
    }

    @Test
    public void countsDaysPerShiftOfEachMonthAndGatesTheNextMonth() {
        // 白白夜夜休休 from four days before this month to the month's fifth day.
        String[] turn = {"白班", "白班", "夜班", "夜班", "休息", "休息"};
        int[] colors = {R.color.colorPrimary, R.color.colorPrimary, R.color.colorAccent, R.color.colorAccent, R.color.red, R.color.red};
        Calendar day = Calendar.getInstance();
        day.set(Calendar.DAY_OF_MONTH, 1);
        // Stepping back four days from the 1st always lands in the previous month, whatever that
        // month's length.
        day.add(Calendar.DAY_OF_MONTH, -4);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // Trace: i 0 to 3 fall on the previous month's last four days and give 白 白 夜 夜; i 4 to 8
        // are this month's days 1 to 5 and give 休 休 白 白 夜, because i % 6 restarts the turn at i 6.
        for (int i = 0; i < 9; i++) {
            new CalendarScheduleBean(turn[i % 6], colors[i % 6], format.format(day.getTime())).save();
            day.add(Calendar.DAY_OF_MONTH, 1);
        }

        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View root = MemoFragmentTest.tab(activity, R.id.mcb_video, ScheduleListFragment.class);
        RecyclerView list = root.findViewById(R.id.recyclerView);
        TextView title = root.findViewById(R.id.tv_year_month);
        // The title before any navigation, kept to compare against after next_month.
        String thisMonth = title.getText().toString();
        // This month: days 1..5 are 休 休 白 白 夜.
        assertEquals(List.of("休息 2天", "夜班 1天", "白班 2天"), rows(list));

        root.findViewById(R.id.before_month).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The month before: its last four days are 白 白 夜 夜.
        assertEquals(List.of("夜班 2天", "白班 2天"), rows(list));
        // The pie draws the same labels, in the same order, as the list rows.
        assertEquals(List.of("夜班 2天", "白班 2天"), drawnTexts(root.findViewById(R.id.ring_pie_chart)));

        root.findViewById(R.id.next_month).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With no user signed in, next_month starts VipUpdateActivity2, the list keeps the
        // previous month's counts, and the title still differs from the month first shown.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(VipUpdateActivity2.class.getName(), next.getComponent().getClassName());
        assertEquals(List.of("夜班 2天", "白班 2天"), rows(list));
        assertNotEquals(thisMonth, title.getText().toString());

        // Two months back holds no shifts: nothing of the month before stays.
        root.findViewById(R.id.before_month).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A month with no shifts clears both the rows and the bar chart's drawn text, and shows
        // the empty view.
        assertEquals(List.of(), rows(list));
        assertEquals(List.of(), drawnTexts(root.findViewById(R.id.barChart1)));
        assertEquals(View.VISIBLE, root.findViewById(R.id.ll_empty_view).getVisibility());
    }
}

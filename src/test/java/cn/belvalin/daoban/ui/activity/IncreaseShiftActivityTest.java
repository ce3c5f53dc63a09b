/*
 * Covers IncreaseShiftActivity in its two modes: opened from the shift settings screen to add a
 * shift, or opened with a scheduleBean extra to edit one. Times come from TimePickerDialogs and
 * the colour from a row of its recycler view. A save is refused, and the screen stays open, when
 * the name belongs to another shift.
 */
package cn.belvalin.daoban.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.test.core.app.ApplicationProvider;

import cn.belvalin.daoban.R;
import cn.belvalin.daoban.bean.CalendarScheduleBean;
import cn.belvalin.daoban.bean.ColorBean;
import cn.belvalin.daoban.bean.ScheduleBean;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A shift is added with its HH:mm times and colour, or renamed together with its calendar days. */
@RunWith(RobolectricTestRunner.class)
public class IncreaseShiftActivityTest {

    @Before
    public void setUp() throws Exception {
        ShiftScreens.reset();
    }

    @After
    public void tearDown() {
        ShiftScreens.destroyAll();
    }

    /**
     * Opens the time picker on the given view, sets the hour and minute in 24-hour form and
     * confirms. It then idles so the chosen time is written back before the next step.
     */
    private static void pickTime(IncreaseShiftActivity activity, int id, int hour, int minute) {
        activity.findViewById(id).performClick();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets the name and taps save; callers read the outcome from isFinishing.
     */
    private static void save(IncreaseShiftActivity activity, String name) {
        ((EditText) activity.findViewById(R.id.shift_name)).setText(name);
        activity.findViewById(R.id.tv_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void newShiftIsSavedWithItsTimesAndColourButNotUnderAUsedName() throws Exception {
        new ScheduleBean("白班", 1, R.color.color_6DD400).save();
        Intent settings = ShiftScreens.fromHome(R.id.mcb_video, R.id.menu_shift_setting);
        ShiftsSettingActivity shifts = ShiftScreens.start(ShiftsSettingActivity.class, settings);
        Intent intent = ShiftScreens.next(shifts.findViewById(R.id.img_add));
        IncreaseShiftActivity activity = ShiftScreens.start(IncreaseShiftActivity.class, intent);
        pickTime(activity, R.id.startDate, 8, 30);
        pickTime(activity, R.id.endDate, 20, 0);
        // Colour row 1 is the one whose resource is checked below.
        ShiftScreens.clickRow(activity.findViewById(R.id.recycler_view), 1);

        // A name already taken is refused and no second ScheduleBean is stored; the times and
        // colour stay set for the retry.
        save(activity, "白班");
        assertFalse(activity.isFinishing());
        assertEquals(1, ScheduleBean.getScheduleBeans().size());

        save(activity, "长白班");
        assertTrue(activity.isFinishing());
        ScheduleBean saved = ScheduleBean.getScheduleTime("长白班");
        // Times are stored zero-padded as HH:mm, so 8 and 30 become 08:30, and 20 and 0 become
        // 20:00.
        assertEquals("08:30", saved.getStartTime());
        assertEquals("20:00", saved.getEndTime());
        assertEquals(R.color.color_FA6659, saved.getColor());
        // Saving also writes a ColorBean under the new name with the same colour.
        assertEquals(R.color.color_FA6659, LitePal.where("scheduleName = ?", "长白班").findFirst(ColorBean.class).getColor());
    }

    @Test
    public void renamingAShiftRenamesItsCalendarDaysOnly() {
        ScheduleBean day = new ScheduleBean("白班", 1, R.color.color_6DD400);
        day.save();
        new ScheduleBean("夜班", 1, R.color.color_5766F4).save();
        new CalendarScheduleBean("白班", R.color.color_6DD400, "2026-03-01").save();
        new CalendarScheduleBean("夜班", R.color.color_5766F4, "2026-03-02").save();
        new CalendarScheduleBean("白班", R.color.color_6DD400, "2026-03-03").save();
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), IncreaseShiftActivity.class)
                .putExtra("scheduleBean", day);
        IncreaseShiftActivity activity = ShiftScreens.start(IncreaseShiftActivity.class, intent);

        // Renaming onto another existing name is refused, and the edited shift keeps its name.
        save(activity, "夜班");
        assertFalse(activity.isFinishing());
        assertEquals("白班", ScheduleBean.getScheduleBeans().get(0).getScheduleName());

        save(activity, "长白班");
        assertTrue(activity.isFinishing());
        // The rename reaches every calendar day that carried the old name and leaves the 夜班 day
        // alone; afterwards no shift keeps the old name.
        List<CalendarScheduleBean> days = LitePal.order("createTime").find(CalendarScheduleBean.class);
        assertEquals("长白班", days.get(0).getScheduleName());
        assertEquals("夜班", days.get(1).getScheduleName());
        assertEquals("长白班", days.get(2).getScheduleName());
        assertFalse(ScheduleBean.existWithName("白班"));
    }
}

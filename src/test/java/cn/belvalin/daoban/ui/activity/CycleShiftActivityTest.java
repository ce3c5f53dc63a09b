/*
 * Walks from the home screen through the cycle list and the cycle editor into CycleShiftActivity,
 * then checks the template it hands back as a result. One shift colour and one template are stored
 * locally first. The BusinessServer started in setUp supplies the other templates. tearDown
 * destroys every activity still open before stopping that server.
 */
package cn.belvalin.daoban.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import cn.belvalin.daoban.R;
import cn.belvalin.daoban.bean.ColorBean;
import cn.belvalin.daoban.bean.ScheduleBean;
import cn.belvalin.daoban.bean.response.ScheduleTemplateBean;

import java.util.Arrays;
import java.util.List;

import localserver.BusinessServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The template picker: the stored templates in its header, the server's below, each shift in its colour. */
@RunWith(RobolectricTestRunner.class)
public class CycleShiftActivityTest {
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
    public void aServerTemplateIsReturnedWithItsShiftsColoured() throws Exception {
        // Only this shift name gets a ColorBean, which the colour asserts at the end rely on.
        new ColorBean("白班", R.color.color_8A55A1).save();
        ScheduleTemplateBean stored = new ScheduleTemplateBean();
        stored.setShortName("白班、休息");
        // This stored template is the one the header row lists, hence the header count of 1 below.
        ScheduleTemplateBean.saveAll(stored, Arrays.asList(new ScheduleBean("白班"), new ScheduleBean("休息")), null);

        Intent cycles = ShiftScreens.fromHome(R.id.mcb_video, R.id.menu_cycle_shift);
        CycleShiftListActivity cycleList = ShiftScreens.start(CycleShiftListActivity.class, cycles);
        Intent edit = ShiftScreens.next(cycleList.findViewById(R.id.img_add_cycle));
        CycleShiftEditActivity editor = ShiftScreens.start(CycleShiftEditActivity.class, edit);
        RecyclerView chips = editor.findViewById(R.id.recycler_view);
        // The editor's chips arrive asynchronously; waiting for three items makes sure row 2
        // exists before it is clicked.
        ShiftScreens.await(() -> chips.getAdapter().getItemCount() == 3);
        Intent more = ShiftScreens.next(ShiftScreens.row(chips, 2));
        CycleShiftActivity activity = ShiftScreens.start(CycleShiftActivity.class, more);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Five rows: the header at position 0 and the server's templates after it, so
        // clickRow(list, 1) chooses the first server template.
        ShiftScreens.await(() -> list.getAdapter().getItemCount() == 5);
        ShiftScreens.clickRow(list, 1);
        RecyclerView header = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.recycler_view);
        assertEquals(1, header.getAdapter().getItemCount());
        assertTrue(activity.isFinishing());
        // The choice comes back as an activity result, with a result code and a serialized
        // ScheduleTemplateBean extra, not as a new screen.
        assertEquals(CycleShiftActivity.CYCLE_SHIFT_RESULT_CODE, shadowOf(activity).getResultCode());
        ScheduleTemplateBean chosen = (ScheduleTemplateBean) shadowOf(activity).getResultIntent()
                .getSerializableExtra("scheduleTemplateBean");
        assertEquals("两班倒", chosen.getScheduleTemplateName());
        List<ScheduleBean> days = chosen.getList();
        assertEquals(6, days.size());
        // Day 0 takes the colour saved for its shift name, while day 2 comes out as colorPrimary.
        assertEquals(R.color.color_8A55A1, days.get(0).getColor());
        assertEquals(R.color.colorPrimary, days.get(2).getColor());
    }
}

/*
 * Robolectric test of the named-cycle flow across two screens. WhoWorkActivity asks for a name in
 * a dialog and passes it in the worlkKye extra to CycleShiftEditActivity, which builds the
 * rotation under that name and then finishes; the first screen's list then shows the new cycle. A
 * local business server runs for each test. The skin preference and one shift type are written
 * before the first screen opens, because that screen reads them when it is created.
 */
package cn.belvalin.daoban.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import cn.belvalin.daoban.R;
import cn.belvalin.daoban.bean.ScheduleBean;
import cn.belvalin.daoban.bean.request.CycleShiftBean;

import localserver.BusinessServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A named cycle: the name is asked for, then the rotation is built under it; the header shows the chosen skin. */
@RunWith(RobolectricTestRunner.class)
public class WhoWorkActivityTest {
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
    public void aNamedCycleIsBuiltAndListed() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        // Skin index 1 is stored so that the header chosen at creation is the second banner;
        // commit writes synchronously, so the value is in place before the activity starts.
        context.getSharedPreferences("my_preferences_back_color", Context.MODE_PRIVATE).edit().putInt("backKey", 1).commit();
        // One stored shift type gives the edit screen's flow layout a child to tap.
        new ScheduleBean("白班", 1, R.color.color_6DD400).save();
        Intent intent = ShiftScreens.fromHome(R.id.mcb_my, R.id.other_work);
        WhoWorkActivity whoWork = ShiftScreens.start(WhoWorkActivity.class, intent);
        assertEquals(R.mipmap.image_home_banner2,
                shadowOf(((ImageView) whoWork.findViewById(R.id.img_header)).getDrawable()).getCreatedFromResId());

        whoWork.findViewById(R.id.img_add_cycle).performClick();
        // The dialog is taken as the latest one shown, so nothing else may open a dialog between
        // the click and this lookup.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.iv_edit_text)).setText("小王");
        dialog.findViewById(R.id.btn_customer_service).performClick();
        Intent next = shadowOf(whoWork).getNextStartedActivity();
        assertEquals("小王", next.getStringExtra("worlkKye"));

        // Robolectric only records the start request, so the test replays the recorded intent by
        // hand to open the editor.
        CycleShiftEditActivity edit = ShiftScreens.start(CycleShiftEditActivity.class, next);
        ((ViewGroup) edit.findViewById(R.id.custom_flow_layout)).getChildAt(0).performClick();
        // Idling the main looper lets work posted by the tap run before the calendar is built.
        shadowOf(Looper.getMainLooper()).idle();
        edit.findViewById(R.id.tv_build_calendar).performClick();
        // Building ends with the editor finishing, but not at once, so the test waits for that
        // before it reads the stored cycle.
        ShiftScreens.await(edit::isFinishing);

        assertEquals("小王", CycleShiftBean.getCycleShiftBeans().get(0).getWhoWork());
        RecyclerView list = whoWork.findViewById(R.id.recycler_view);
        // The list on the still-open WhoWorkActivity shows the new cycle without the screen being
        // reopened.
        assertEquals("小王", ((TextView) ShiftScreens.row(list, 0).findViewById(R.id.cycle_title)).getText().toString());
    }
}

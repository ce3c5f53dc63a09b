/*
 * Drives AddMemoActivity under Robolectric and checks through MemoBean and LitePal that each date
 * holds at most one memo. The activity is opened either with a curDate extra or with none. Each
 * test then types into its title and content fields and presses save. Every click is followed by
 * idling the main looper, so that posted work and dialogs have run before the asserts read the
 * result.
 */
package cn.belvalin.daoban.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import butterknife.internal.DebouncingOnClickListener;

import cn.belvalin.daoban.R;
import cn.belvalin.daoban.bean.MemoBean;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** One memo a date, added, edited and deleted; a user who isn't VIP passes the (absent) ad. */
@RunWith(RobolectricTestRunner.class)
public class AddMemoActivityTest {

    /**
     * ButterKnife takes the next click once a post to the main looper has run; a test that ended
     * before it ran leaves clicks off for the next test in this JVM.
     */
    @Before
    public void butterKnifeTakesClicks() throws Exception {
        // enabled is a private static field, so setAccessible is required and null is passed as
        // the target.
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.set(null, true);
    }

    /**
     * setup() takes the activity through create, start and resume, so its views are inflated and,
     * as the edit test shows, already filled from the date's stored memo before the caller touches
     * them.
     */
    private static AddMemoActivity open(String date) {
        Intent intent = new Intent().putExtra("curDate", date);
        return Robolectric.buildActivity(AddMemoActivity.class, intent).setup().get();
    }

    private static void save(AddMemoActivity activity, String title, String content) {
        ((EditText) activity.findViewById(R.id.et_input_title)).setText(title);
        ((EditText) activity.findViewById(R.id.et_input_content)).setText(content);
        // The save handler's outcome is read afterwards through isFinishing: finishing means
        // saved, staying open means refused.
        activity.findViewById(R.id.bt_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void addsTheMemoOfTheGivenDateAndClosesWithNoAd() {
        AddMemoActivity activity = open("2026-05-01");
        save(activity, "体检", "八点空腹");
        assertTrue(activity.isFinishing());
        MemoBean memo = MemoBean.getMemoByDate("2026-05-01");
        assertEquals("体检", memo.getTitle());
        assertEquals("八点空腹", memo.getContent());
    }

    @Test
    public void savingTheSameDateAgainEditsItsOneMemo() {
        save(open("2026-05-01"), "体检", "八点空腹");
        // Reopening the same date must load the saved memo into the fields, which the title check
        // shows. Saving again must update that row rather than add a second one.
        AddMemoActivity again = open("2026-05-01");
        assertEquals("体检", ((EditText) again.findViewById(R.id.et_input_title)).getText().toString());
        save(again, "体检", "改到九点");
        assertTrue(again.isFinishing());
        assertEquals(1, LitePal.findAll(MemoBean.class).size());
        assertEquals("改到九点", MemoBean.getMemoByDate("2026-05-01").getContent());
    }

    @Test
    public void aNewMemoTakesThePickedDateButNotATakenOne() {
        save(open("2026-05-01"), "体检", "八点空腹");
        // Built with no intent, so the memo's date comes only from the picker.
        AddMemoActivity activity = Robolectric.buildActivity(AddMemoActivity.class).setup().get();
        // DatePicker months count from zero, so month 4, day 1 is the date already given a memo
        // above; that save is refused and the activity stays open. Day 2 is free, so the second
        // save succeeds.
        pick(activity, 4, 1);
        save(activity, "值班", "带钥匙");
        assertFalse(activity.isFinishing());
        pick(activity, 4, 2);
        save(activity, "值班", "带钥匙");
        assertTrue(activity.isFinishing());
        assertEquals("值班", MemoBean.getMemoByDate("2026-05-02").getTitle());
        assertEquals("体检", MemoBean.getMemoByDate("2026-05-01").getTitle());
    }

    /**
     * Opens the picker from the startDate view and takes the dialog Robolectric last showed. It
     * sets the year these tests fix, with the given zero-based month, and confirms with the
     * positive button.
     */
    private static void pick(AddMemoActivity activity, int month, int day) {
        activity.findViewById(R.id.startDate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2026, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anEmptyMemoIsRefused() {
        AddMemoActivity activity = open("2026-05-01");
        // A title with empty content is enough to refuse the save, and nothing reaches the
        // database.
        save(activity, "体检", "");
        assertFalse(activity.isFinishing());
        assertEquals(0, LitePal.findAll(MemoBean.class).size());
    }

    @Test
    public void deleteAsksFirstThenRemovesTheMemo() {
        save(open("2026-05-01"), "体检", "八点空腹");
        AddMemoActivity activity = open("2026-05-01");
        // The title bar's menu text opens a confirm DialogFragment instead of deleting at once.
        activity.findViewById(R.id.pub_title_menu_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = null;
        // The loop keeps the last fragment in the manager, which is taken to be the confirm
        // dialog.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            dialog = (DialogFragment) fragment;
        }
        // Only this btn_my_sure press removes the memo and closes the screen.
        dialog.getDialog().findViewById(R.id.btn_my_sure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertNull(MemoBean.getMemoByDate("2026-05-01"));
    }
}

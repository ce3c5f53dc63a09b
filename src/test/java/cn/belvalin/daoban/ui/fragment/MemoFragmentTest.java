/*
 * Robolectric test of the memo tab. Memos are saved straight to the store, HomeActivity is built,
 * and the tab's list is read by adapter position. Posting a MEMO DataOperatMessage on the default
 * EventBus makes the tab reload from the store. The tab helper is shared with
 * ScheduleListFragmentTest.
 */
package cn.belvalin.daoban.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import cn.belvalin.daoban.R;
import cn.belvalin.daoban.bean.MemoBean;
import cn.belvalin.daoban.ui.activity.AddMemoActivity;

import com.common.tang.activity.HomeActivity;
import com.tang.project.message.DataOperatMessage;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The memo tab lists the stored memos, newest date first, and reloads on message MEMO. */
@RunWith(RobolectricTestRunner.class)
public class MemoFragmentTest {

    /**
     * Saves a memo dated by the given yyyy-MM-dd string, whose content is its title followed by
     * 内容.
     */
    private static void memo(String date, String title) {
        MemoBean memo = new MemoBean();
        memo.setCreateDate(date);
        memo.setTitle(title);
        memo.setContent(title + "内容");
        memo.save();
    }

    /**
     * The row must already be laid out; otherwise findViewHolderForAdapterPosition returns null
     * and this call throws.
     */
    private static String titleAt(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_title)).getText().toString();
    }

    /** Opens a tab of HomeActivity and answers the view of its fragment. */
    static View tab(HomeActivity activity, int tabId, Class<? extends Fragment> type) {
        // The click switches tabs, and idling the looper lets the fragment transaction run before
        // the attached fragments are searched; the method returns null when no fragment of the
        // type is attached.
        activity.findViewById(tabId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        return null;
    }

    @Test
    public void listsMemosNewestFirstReloadsOnMessage26AndOpensTheTappedOne() {
        memo("2026-03-01", "交房租");
        memo("2026-03-05", "换班");
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View root = tab(activity, R.id.mcb_audio, MemoFragment.class);
        RecyclerView list = root.findViewById(R.id.recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());
        // 换班 has the later date, so it sorts first.
        assertEquals("换班", titleAt(list, 0));

        memo("2026-04-01", "体检");
        // The memo saved above does not appear until this message is posted; after the reload, the
        // list is measured and laid out again so that the new first row gets a view holder.
        EventBus.getDefault().post(new DataOperatMessage(DataOperatMessage.MEMO));
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("体检", titleAt(list, 0));

        // After the reload, position 1 holds 换班, so its date is what AddMemoActivity receives as
        // curDate.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddMemoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2026-03-05", next.getStringExtra("curDate"));
    }
}

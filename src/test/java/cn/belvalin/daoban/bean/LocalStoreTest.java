/*
 * Runs the app's LitePal-backed beans against a Robolectric application so memo and shift queries
 * are checked against real storage. Each test writes rows through the beans' own static helpers
 * and reads them back through other helpers. A passing test therefore fixes the contract between
 * those writers and readers, not just one method.
 */
package cn.belvalin.daoban.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import cn.belvalin.daoban.bean.response.ScheduleTemplateBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The local store the memo and shift jobs rest on, through the app's own beans and assets/litepal.xml.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocalStoreTest {

    @Before
    public void setUp() {
        // Must run before any bean call so LitePal binds to the application context. The counts
        // asserted below assume each test starts with no stored rows.
        LitePal.initialize(RuntimeEnvironment.getApplication());
    }

    /**
     * Builds an unsaved memo whose content is derived from its title, so the title alone
     * identifies it in assertions.
     */
    private static MemoBean memo(String date, String title) {
        MemoBean memo = new MemoBean();
        memo.setCreateDate(date);
        memo.setTitle(title);
        memo.setContent(title + " text");
        return memo;
    }

    @Test
    public void memoIsFoundByDateEditedKeepingItsDateAndDeletedById() throws Exception {
        MemoBean first = memo("2026-03-01", "first");
        assertTrue(first.save());
        assertTrue(memo("2026-03-02", "second").save());
        // Saving gives a non-zero id, which the update and delete below rely on.
        assertNotEquals(0, first.getId());

        assertTrue(MemoBean.isMemoDate("2026-03-01"));
        assertFalse(MemoBean.isMemoDate("2026-03-03"));
        // getMemos is expected to list the later-dated memo first.
        assertEquals("second", MemoBean.getMemos().get(0).getTitle());
        // Midnight on the 2nd in the default time zone, as epoch milliseconds. getMemosByDate
        // takes this long form, while getMemoByDate takes the string.
        long march2 = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).parse("2026-03-02").getTime();
        assertEquals("second", MemoBean.getMemosByDate(march2).getTitle());

        // AddMemoActivity edits a loaded memo with no date picked: the null date is not written.
        MemoBean loaded = MemoBean.getMemoByDate("2026-03-01");
        loaded.setTitle("edited");
        loaded.setCreateDate(null);
        loaded.update(loaded.getId());
        assertEquals("edited", MemoBean.getMemoByDate("2026-03-01").getTitle());

        // Deleting by id removes only the first memo, so the date check for the second one still
        // succeeds.
        LitePal.delete(MemoBean.class, first.getId());
        assertNull(MemoBean.getMemoByDate("2026-03-01"));
        assertTrue(MemoBean.isMemoDate("2026-03-02"));
    }

    @Test
    public void scheduleSaveAllStoresLoadedShiftsAsNewRows() {
        List<ScheduleBean> shifts = new ArrayList<>();
        shifts.add(new ScheduleBean("白班", 2, 1));
        shifts.add(new ScheduleBean("夜班", 1, 2));
        List<ScheduleBean> saved = ScheduleBean.saveAll(shifts);
        assertEquals(2, ScheduleBean.getScheduleBeans().size());

        // Saving beans just loaded from the store inserts new rows with new ids instead of
        // updating them. The count doubles to 4, while removeDupliByScheduleName still sees only
        // two names.
        List<ScheduleBean> copies = ScheduleBean.saveAll(ScheduleBean.getScheduleBeans());
        assertEquals(4, ScheduleBean.getScheduleBeans().size());
        assertNotEquals(saved.get(0).getId(), copies.get(0).getId());
        assertEquals("白班", copies.get(0).getScheduleName());
        assertEquals(2, ScheduleBean.removeDupliByScheduleName().size());
    }

    @Test
    public void shiftRenameAndDeleteTouchOnlyRowsOfThatName() {
        // The name contains a single quote, and rename and delete must still match it exactly,
        // covering both duplicate rows.
        String quoted = "O'Night";
        ScheduleBean.saveAll(List.of(new ScheduleBean(quoted, 1, 1), new ScheduleBean(quoted, 1, 1),
                new ScheduleBean("白班", 1, 3)));

        // Renames every O'Night row to 夜班 and sets its times and colour, while the 白班 row keeps
        // colour 3.
        ScheduleBean.setScheduleTime("22:00", "06:00", "夜班", 5, quoted);
        assertFalse(ScheduleBean.existWithName(quoted));
        ScheduleBean renamed = ScheduleBean.getScheduleTime("夜班");
        assertEquals("22:00", renamed.getStartTime());
        assertEquals(5, renamed.getColor());
        assertEquals(3, ScheduleBean.getScheduleTime("白班").getColor());

        // Removes both renamed rows, leaving only the 白班 row.
        ScheduleBean.deleteSchedule("夜班");
        assertFalse(ScheduleBean.existWithName("夜班"));
        assertEquals(1, ScheduleBean.getScheduleBeans().size());
    }

    @Test
    public void aTemplateSavedAgainUnderItsShortNameRewritesItsRow() {
        // Both templates share one short name, so the second saveAll must rewrite the first row.
        // One template remains, with the second name and its two shifts.
        ScheduleTemplateBean first = new ScheduleTemplateBean("四班三倒");
        first.setShortName("白班、夜班");
        ScheduleTemplateBean.saveAll(first, List.of(new ScheduleBean("白班", 1, 1), new ScheduleBean("夜班", 1, 2)), null);

        ScheduleTemplateBean again = new ScheduleTemplateBean("两班倒");
        again.setShortName("白班、夜班");
        ScheduleTemplateBean.saveAll(again, List.of(new ScheduleBean("白班", 1, 1), new ScheduleBean("夜班", 1, 2)), null);

        assertEquals(1, ScheduleTemplateBean.getScheduleBeans().size());
        ScheduleTemplateBean stored = ScheduleTemplateBean.existWithShortName("白班、夜班");
        assertEquals("两班倒", stored.getScheduleTemplateName());
        assertEquals(2, stored.getList().size());
    }
}

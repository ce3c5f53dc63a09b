/*
 * Checks that RecordsDao, keyed by a user id, keeps each keyword once with the newest first, and
 * that clearing one user's records leaves another user's intact.
 */
package cn.belvalin.daoban.flowlayout;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RecordsDaoTest {
    private final Context context = ApplicationProvider.getApplicationContext();

    @Test
    public void keepsEachKeywordOnceNewestFirstAndClearsOnlyItsUser() {
        RecordsDao dao = new RecordsDao(context, "007");
        RecordsDao other = new RecordsDao(context, "008");
        dao.addRecords("北京");
        dao.addRecords("上海");
        // Adding 北京 again leaves one copy and moves it to the front, so the list reads 北京 then 上海.
        dao.addRecords("北京");
        other.addRecords("广州");
        assertEquals(Arrays.asList("北京", "上海"), dao.getRecordsList());

        // The other user's record must survive this.
        dao.deleteAllRecords();
        assertEquals(Collections.emptyList(), dao.getRecordsList());
        assertEquals(Collections.singletonList("广州"), other.getRecordsList());
    }
}

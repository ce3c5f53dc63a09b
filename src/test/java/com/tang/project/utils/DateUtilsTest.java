/*
 * Checks the date helpers the VIP rules use. Each expiry is built relative to the current day, so
 * the assertions hold on whatever date they run. compareDates is checked with a null expiry, with
 * days before and after today, and with a date carrying a time of day. isLongVip is checked with
 * null, a date one year ahead and a date in 2099.
 */
package com.tang.project.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DateUtilsTest {

    /**
     * Formats today plus days, in the default time zone, as yyyy-MM-dd. For example, -1 gives
     * yesterday's date.
     */
    private static String dayFromToday(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, days);
        return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
    }

    /**
     * MyUtils.isExpired: compareDates(today, expiry) > 0 means expired; a trial user has no expiry.
     */
    @Test
    public void expiryComparedWithToday() {
        String today = DateUtils.getTodayStr();
        assertEquals(0, DateUtils.compareDates(today, null));
        assertTrue(DateUtils.compareDates(today, dayFromToday(-1)) > 0);
        assertTrue(DateUtils.compareDates(today, dayFromToday(1)) < 0);
        // A "yyyy-MM-dd HH:mm:ss" expiry is accepted: the last second of yesterday still counts as
        // already past.
        assertTrue(DateUtils.compareDates(today, dayFromToday(-1) + " 23:59:59") > 0);
    }

    @Test
    public void longVipOnlyForAFarExpiry() {
        assertFalse(DateUtils.isLongVip(null));
        // A year ahead is not far enough, so the long-VIP threshold lies beyond 365 days.
        assertFalse(DateUtils.isLongVip(dayFromToday(365)));
        assertTrue(DateUtils.isLongVip("2099-12-31"));
    }
}

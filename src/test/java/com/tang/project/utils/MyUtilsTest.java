/*
 * Checks that MyUtils.isVip honours the expiry date. It installs a user parsed from JSON into the
 * static GlobalInfo.userInfo, which isVip reads. The test leaves the last user installed there.
 */
package com.tang.project.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.tang.project.bean.response.UserVo;
import com.tang.project.config.GlobalInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyUtilsTest {

    /**
     * Builds a VIP user (userType 2, vip 1) whose vipExpireDate is the given number of days from
     * today.
     */
    private static UserVo vipUntil(int daysFromToday) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, daysFromToday);
        String expiry = new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
        return new Gson().fromJson("{\"userType\":2,\"vip\":1,\"vipExpireDate\":\"" + expiry + "\"}", UserVo.class);
    }

    /** A VIP whose expiry date has passed is no longer VIP. */
    @Test
    public void isVipEndsWithTheExpiryDate() {
        GlobalInfo.userInfo = vipUntil(-1);
        assertFalse(MyUtils.isVip());
        // An expiry of today still counts as VIP, so the expiry day itself is inclusive.
        GlobalInfo.userInfo = vipUntil(0);
        assertTrue(MyUtils.isVip());
    }
}

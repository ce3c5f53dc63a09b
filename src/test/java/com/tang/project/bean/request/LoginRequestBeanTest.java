/*
 * Sets login, user and device fields on a LoginRequestBean and parses its toString() with
 * fastjson. Each value must come back under its own field name.
 */
package com.tang.project.bean.request;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LoginRequestBeanTest {

    /**
     * toString() is what MethodsRequest encrypts for the server: own and inherited fields.
     */
    @Test
    public void jsonCarriesLoginUserAndDeviceFields() {
        LoginRequestBean bean = new LoginRequestBean();
        bean.setUserType(2);
        bean.setOpenid("wx-open-1");
        bean.setUserId(42);
        bean.setDeviceType(2);
        bean.setPackageName("cn.suoqingning.db");
        // The parse fails if toString() does not produce a JSON object.
        JSONObject json = JSONObject.parseObject(bean.toString());
        assertEquals(2, json.getIntValue("userType"));
        assertEquals("wx-open-1", json.getString("openid"));
        // getLongValue lets the check hold whether userId is written as an int or a long.
        assertEquals(42L, json.getLongValue("userId"));
        assertEquals(2, json.getIntValue("deviceType"));
        assertEquals("cn.suoqingning.db", json.getString("packageName"));
    }
}

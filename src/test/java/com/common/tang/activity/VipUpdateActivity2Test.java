/*
 * Drives the VIP purchase screen against the local business server, from a logged-in user to a
 * paid or unpaid order. setUp logs in, refetches the goods list and waits for both before it
 * builds the activity and ticks the rb_login box. Each test then calls pay to place an order
 * through the chosen channel's radio button. After that, each test either leaves the order unpaid
 * or marks it paid on the server and then sends the channel's answer. VIP status is read from
 * GlobalInfo.userInfo and MyUtils.
 */
package com.common.tang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.RadioButton;

import apache.rio.kluas_third.alipay.event.AliPayEvent;

import cn.suoqingning.db.R;
import cn.suoqingning.db.wxapi.WXPayEntryActivity;

import com.common.tang.LoopbackApp;
import com.common.tang.dialog.RectangleDialog;
import com.common.tang.helper.AppInitialHelper;
import com.common.tang.net.MethodsRequest;
import com.tang.project.bean.BaseEntity;
import com.tang.project.bean.request.LoginRequestBean;
import com.tang.project.bean.response.UserVo;
import com.tang.project.config.GlobalInfo;
import com.tang.project.net.retrofit.BaseObserver;
import com.tang.project.utils.MyUtils;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.util.HashMap;
import java.util.Map;

import localserver.BusinessServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * A logged-in user buys VIP with Alipay or WeChat Pay; the goods come from the start's
 * getVipGoods.
 */
@RunWith(RobolectricTestRunner.class)
public class VipUpdateActivity2Test {
    /**
     * The local server that records orders and can mark them paid; it is stopped in tearDown.
     */
    private BusinessServer server;
    private ActivityController<VipUpdateActivity2> screen;
    private VipUpdateActivity2 activity;

    @Before
    public void setUp() throws Exception {
        // start gives the context that getBuyPrice needs, and business returns the server that the
        // requests below reach.
        Context context = LoopbackApp.start();
        server = LoopbackApp.business();
        LoginRequestBean login = new LoginRequestBean();
        login.setUserType(2);
        login.setOpenid("wx-open-7");
        // The login answer arrives asynchronously, and onNext stores the user globally, where the
        // activity and MyUtils.isVip read it.
        MethodsRequest.login(login, new BaseObserver<BaseEntity<UserVo>>() {
            @Override
            public void onNext(BaseEntity<UserVo> entity) {
                GlobalInfo.userInfo = entity.getData();
            }
        });
        // The goods list is cleared first, so the await below sees goods fetched for this test and
        // not a list left by an earlier one.
        GlobalInfo.goodsInfoCliVos.clear();
        AppInitialHelper.getBuyPrice(context);
        // Login and the goods fetch run independently, so the activity is built only once both
        // have filled their globals.
        LoopbackApp.await(() -> GlobalInfo.userInfo != null && !GlobalInfo.goodsInfoCliVos.isEmpty());

        screen = Robolectric.buildActivity(VipUpdateActivity2.class).setup();
        activity = screen.get();
        ((CheckBox) activity.findViewById(R.id.rb_login)).setChecked(true);
    }

    /** Pays with the given channel's button; the server has the order, unpaid. */
    private String pay(int channel) throws Exception {
        ((RadioButton) activity.findViewById(channel)).setChecked(true);
        // The click sends the order request, and the server records the order asynchronously,
        // hence the await.
        activity.findViewById(R.id.tv_pay_sure).performClick();
        LoopbackApp.await(() -> !server.orders().isEmpty());
        // Only one order is placed per test, so the first recorded order is the one just made.
        return server.orders().get(0).get("orderNo").getAsString();
    }

    @After
    public void tearDown() {
        // The activity is destroyed before the server stops, so it is torn down while the server
        // is still up.
        screen.destroy();
        server.stop();
    }

    @Test
    public void anUnpaidAnswerLeavesTheUserAsHeWas() throws Exception {
        pay(R.id.cb_alibaba);
        // The RectangleDialog fragment is awaited rather than a VIP change, since an unpaid order
        // must leave the user unchanged.
        LoopbackApp.await(() -> activity.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof RectangleDialog));
        assertFalse(server.orders().get(0).get("paid").getAsBoolean());
        assertEquals(0, GlobalInfo.userInfo.getVip());
        assertFalse(MyUtils.isVip());
    }

    @Test
    public void aPaidOrderMakesTheUserVip() throws Exception {
        // The server marks the order paid before the Alipay answer is posted, so the check that
        // follows the answer finds it paid.
        assertTrue(server.payOrder(pay(R.id.cb_alibaba)));
        Map<String, String> paid = new HashMap<>();
        paid.put("resultStatus", "9000");
        // The answer reaches the activity through EventBus, as an AliPayEvent whose resultStatus
        // is 9000.
        EventBus.getDefault().post(new AliPayEvent(paid));
        LoopbackApp.await(MyUtils::isVip);
        assertTrue(GlobalInfo.userInfo.getVipExpireDate() != null);
    }

    @Test
    public void aPaidWeChatOrderMakesTheUserVip() throws Exception {
        String orderNo = pay(R.id.cb_weixin);
        // The server records payType 1 for an order placed with the cb_weixin button.
        assertEquals(1, server.orders().get(0).get("payType").getAsInt());
        assertTrue(server.payOrder(orderNo));
        PayResp paid = new PayResp();
        // The order number goes into prepayId so the WeChat answer refers to the order just
        // placed.
        paid.prepayId = orderNo;
        // The answer is delivered the way WeChat would, by launching WXPayEntryActivity with the
        // intent that weChatAnswer builds.
        Robolectric.buildActivity(WXPayEntryActivity.class,
                LoopbackApp.weChatAnswer(WXPayEntryActivity.class, paid)).setup();
        LoopbackApp.await(MyUtils::isVip);
        assertTrue(GlobalInfo.userInfo.getVipExpireDate() != null);
    }
}

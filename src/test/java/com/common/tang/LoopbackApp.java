package com.common.tang;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import apache.rio.kluas_third.wx.WxConfig;
import apache.rio.kluas_update.retrofit.UpdateRetrofit;

import butterknife.internal.DebouncingOnClickListener;

import com.common.tang.net.RetrofitFactory_Buss;
import com.tang.project.config.GlobalInfo;
import com.tang.project.config.MyServiceConfig;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import localserver.BusinessServer;
import localserver.UpdateServer;
import localserver.WeChatServer;

import org.greenrobot.eventbus.EventBus;

/**
 * Test set-up of the Mine tab's jobs: a logged-out user of a fresh start, and the app's Retrofit
 * clients pointed at fresh loopback servers.
 */
public final class LoopbackApp {

    /**
     * Call at the start of each test, before any screen is built.
     */
    public static Context start() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        // ButterKnife ignores clicks until a posted runnable re-enables them; a test that ended
        // before the main looper ran it would leave every later click ignored.
        Field clicks = DebouncingOnClickListener.class.getDeclaredField("enabled");
        clicks.setAccessible(true);
        // A static field, so the target object is null.
        clicks.set(null, true);
        // Screens of earlier tests that were never destroyed stay registered on the default bus and
        // would answer this test's events.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        // With defaultInstance null, the next EventBus.getDefault() makes a new bus; old
        // subscribers stay on the dropped one.
        bus.set(null, null);
        // A logged-out, free user with no share config, whatever earlier tests left.
        GlobalInfo.userInfo = null;
        GlobalInfo.isFree = true;
        GlobalInfo.configShareVo = null;
        return context;
    }

    public static BusinessServer business() throws Exception {
        BusinessServer server = new BusinessServer();
        server.start();
        // Both steps are needed before the next request: the new host, and dropping the client
        // built with the old one.
        MyServiceConfig.BASE_URL = server.url();
        forget(RetrofitFactory_Buss.class);
        return server;
    }

    public static UpdateServer update() throws Exception {
        UpdateServer server = new UpdateServer();
        server.start();
        MyServiceConfig.NanJing_BASE_URL = server.url();
        forget(UpdateRetrofit.class);
        return server;
    }

    /** WeChat's sign-in API, read by MyApplication when it is made: call it in a @BeforeClass. */
    public static WeChatServer weChat() throws Exception {
        WeChatServer server = new WeChatServer();
        server.start();
        // Only an application made after this reads it; setting it later has no effect on the
        // current one.
        System.setProperty("daoban.wx.url", server.url());
        return server;
    }

    /** The clients keep the host they were made with; the next call makes them again. */
    private static void forget(Class<?> singleton) throws Exception {
        Field field = singleton.getDeclaredField("mRetrofitFactory");
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Idles the main looper until the condition holds (answers come on Schedulers.io()). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 10 s, polling every 20 ms.
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            // Idles before checking, so callbacks already posted run before the first check, even
            // when the condition is already true.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > deadline) throw new AssertionError("no answer within 10 s");
            Thread.sleep(20);
        }
    }

    /**
     * WeChat's answer as it starts the app's wxapi screen: the answer's own bundle, WeChat's token
     * and the message checksum the SDK's handleIntent checks.
     */
    public static Intent weChatAnswer(Class<?> screen, BaseResp resp) {
        Bundle answer = new Bundle();
        // The answer's own fields go in as plain extras.
        resp.toBundle(answer);
        String content = "weixin://sendresp?appid=" + WxConfig.APP_ID;
        String wechat = ConstantsAPI.WXApp.WXAPP_PACKAGE_NAME;
        return new Intent(ApplicationProvider.getApplicationContext(), screen).putExtras(answer)
                .putExtra(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG)
                .putExtra(ConstantsAPI.CONTENT, content)
                .putExtra(ConstantsAPI.SDK_VERSION, Build.SDK_INT)
                .putExtra(ConstantsAPI.APP_PACKAGE, wechat)
                .putExtra(ConstantsAPI.CHECK_SUM, com.tencent.mm.opensdk.channel.a.a.a(content, Build.SDK_INT, wechat));
    }
}

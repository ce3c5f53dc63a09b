package com.common.tang;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import apache.rio.kluas_update.retrofit.UpdateRetrofit;

import com.common.tang.net.RetrofitFactory_Buss;
import com.dorbefen.commonframe.config.AppFileConfig;
import com.dorbefen.commonframe.config.PreferenceConfig;
import com.tang.project.config.GlobalInfo;
import com.tang.project.config.MyServiceConfig;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import localserver.BusinessServer;
import localserver.UpdateServer;

import org.litepal.LitePal;

/**
 * Test set-up of the Mine tab's jobs: what the Application does at start, a logged-out user, and
 * the app's Retrofit clients pointed at fresh loopback servers.
 */
public final class LoopbackApp {

    public static Context start() {
        Context context = ApplicationProvider.getApplicationContext();
        LitePal.initialize(context);
        PreferenceConfig.init(context);
        AppFileConfig.init(context);
        GlobalInfo.userInfo = null;
        GlobalInfo.isFree = true;
        GlobalInfo.configShareVo = null;
        return context;
    }

    public static BusinessServer business() throws Exception {
        BusinessServer server = new BusinessServer();
        server.start();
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

    /** The clients keep the host they were made with; the next call makes them again. */
    private static void forget(Class<?> singleton) throws Exception {
        Field field = singleton.getDeclaredField("mRetrofitFactory");
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Idles the main looper until the condition holds (answers come on Schedulers.io()). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > deadline) throw new AssertionError("no answer within 10 s");
            Thread.sleep(20);
        }
    }
}

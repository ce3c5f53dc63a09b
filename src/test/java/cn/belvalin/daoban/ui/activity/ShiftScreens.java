package cn.belvalin.daoban.ui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import cn.belvalin.daoban.config.MyGlobalInfo;

import com.common.tang.net.RetrofitFactory_Buss;
import com.tang.project.config.MyServiceConfig;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import localserver.BusinessServer;

/**
 * Test set-up of the shift screens: the business server on loopback with the app's client pointed
 * at it, and the process-wide template cache emptied.
 */
final class ShiftScreens {

    static BusinessServer business() throws Exception {
        MyGlobalInfo.scheduleTemplateBeans = null;
        MyGlobalInfo.scheduleBeans = null;
        BusinessServer server = new BusinessServer();
        server.start();
        MyServiceConfig.BASE_URL = server.url();
        Field field = RetrofitFactory_Buss.class.getDeclaredField("mRetrofitFactory");
        field.setAccessible(true);
        field.set(null, null);
        return server;
    }

    /** Idles the main looper until the condition holds (answers come on Schedulers.io()). */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > deadline) throw new AssertionError("no answer within 10 s");
            Thread.sleep(20);
        }
    }

    /** Lays the list out and taps the row at position. */
    static void clickRow(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}

package cn.belvalin.daoban.ui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import butterknife.internal.DebouncingOnClickListener;

import cn.belvalin.daoban.R;
import cn.belvalin.daoban.config.MyGlobalInfo;

import com.common.tang.activity.HomeActivity;
import com.common.tang.net.RetrofitFactory_Buss;
import com.tang.project.config.GlobalInfo;
import com.tang.project.config.MyServiceConfig;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import localserver.BusinessServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Test set-up of the shift screens: the way in from HomeActivity, the business server on loopback
 * with the app's client pointed at it and the template cache emptied, and the activities ended.
 */
final class ShiftScreens {

    /**
     * ButterKnife takes one click until the main looper runs again; a test that ended before then
     * leaves every later click ignored.
     */
    static void enableClicks() throws Exception {
        // The flag is a static field shared by every ButterKnife listener, so the target passed to
        // set is null.
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.set(null, true);
    }

    /** A logged-out user (another test may have left a member signed in) and clicks enabled. */
    static void reset() throws Exception {
        GlobalInfo.userInfo = null;
        enableClicks();
    }

    /**
     * Starts a BusinessServer and points the app's business client at it, with no user signed in
     * and no cached shifts or templates. The caller stops the server.
     */
    static BusinessServer business() throws Exception {
        reset();
        // Emptied so the screens load from this server, not from what an earlier test left in
        // memory.
        MyGlobalInfo.scheduleTemplateBeans = null;
        MyGlobalInfo.scheduleBeans = null;
        BusinessServer server = new BusinessServer();
        server.start();
        // Set before the factory is dropped below, so that whatever is built next sees this URL.
        MyServiceConfig.BASE_URL = server.url();
        // Drops the static factory instance, so one made by an earlier test with another base URL
        // is not reused.
        Field field = RetrofitFactory_Buss.class.getDeclaredField("mRetrofitFactory");
        field.setAccessible(true);
        field.set(null, null);
        return server;
    }

    /** Idles the main looper until the condition holds (answers come on Schedulers.io()). */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // Idling comes before the check, so an answer already posted is delivered on the first
        // pass. The 20 ms sleep gives the io threads time between passes.
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > deadline) throw new AssertionError("no answer within 10 s");
            Thread.sleep(20);
        }
    }

    /** Lays the list out and gives the row at position. */
    static View row(RecyclerView list, int position) {
        // An exact 1080 x 4000 px box lays out and binds rows that fit in it. A row beyond it has
        // no view holder, and itemView then throws a NullPointerException.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the row at position (its root_view where it has one). */
    static void clickRow(RecyclerView list, int position) {
        View row = row(list, position);
        // Rows that have a root_view take the tap there; others take it on the row itself.
        View rootView = row.findViewById(R.id.root_view);
        (rootView != null ? rootView : row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Every controller from start, in start order. destroyAll empties it.
     */
    private static final List<ActivityController<?>> STARTED = new ArrayList<>();

    /**
     * Starts an activity as Android would; destroyAll ends it, so that no activity of a test is
     * left for the next (utilcode's activity list would keep it).
     */
    static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        STARTED.add(controller);
        return controller.get();
    }

    static void destroyAll() {
        for (ActivityController<?> controller : STARTED) {
            // setup leaves the activity resumed, so it is taken down through pause and stop before
            // destroy, the order Android uses.
            controller.pause().stop().destroy();
        }
        STARTED.clear();
    }

    /** Opens HomeActivity as the app does, switches to a tab and taps a view of its page. */
    static Intent fromHome(int tab, int view) throws Exception {
        // A null Intent lets Robolectric build the default one.
        HomeActivity home = start(HomeActivity.class, null);
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only a shown page is searched, so another tab's page holding the same id is not tapped.
        for (Fragment page : home.getSupportFragmentManager().getFragments()) {
            if (!page.isHidden() && page.getView() != null && page.getView().findViewById(view) != null) {
                return next(page.getView().findViewById(view));
            }
        }
        throw new AssertionError("no page of the tab shows the view");
    }

    /** Taps a view and gives the Intent of the activity it starts. */
    static Intent next(View view) throws Exception {
        // The tab tap before this one may have used up ButterKnife's single click.
        enableClicks();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric records the start without running the activity. This takes the next recorded
        // Intent off the list.
        Intent next = shadowOf((Application) ApplicationProvider.getApplicationContext()).getNextStartedActivity();
        if (next == null) throw new AssertionError("nothing was started");
        return next;
    }
}

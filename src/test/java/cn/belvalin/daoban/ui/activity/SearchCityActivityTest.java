/*
 * Drives SearchCityActivity against a WeatherServer started for each test. Results are read from
 * its recycler view, its history and hot-city tag layouts, its location views, LitePal and the
 * SearchCityEvent posted on EventBus. Every step that can send a weather request ends in await(),
 * which idles the main looper until the SDK's OkHttp client has nothing running or queued. Each
 * test instance subscribes to EventBus and writes the HeContentUtil current-city fields back in
 * tearDown, so no test leaks a chosen city or a listener into the next.
 */
package cn.belvalin.daoban.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import butterknife.internal.DebouncingOnClickListener;

import cn.belvalin.daoban.R;
import cn.belvalin.daoban.bean.MyCityBean;
import cn.belvalin.daoban.eventbus.SearchCityEvent;
import cn.belvalin.daoban.flowlayout.TagFlowLayout;
import cn.belvalin.daoban.utils.HeContentUtil;

import com.carlos.library.location.utils.XLocationManager;
import com.qweather.sdk.http.WeatherHttpClient;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import localserver.WeatherServer;
import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Choosing the weather city against the loopback weather server.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchCityActivityTest {

    /**
     * A fresh server for each test instance, started in setUp and stopped in tearDown.
     */
    private final WeatherServer server = new WeatherServer();
    // the current city is app-wide state; each test starts from the app's default
    private final String[] city = {HeContentUtil.NOW_CITY_ID, HeContentUtil.NOW_CITY_NAME, HeContentUtil.NOW_LON, HeContentUtil.NOW_LAT};
    /**
     * Filled by onCity; there is a new list for every test instance, so index 0 is always this
     * test's first event.
     */
    private final List<SearchCityEvent> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server.start();
        // Set before any activity opens, so the first request already sees the server's URL;
        // tearDown clears it again.
        System.setProperty("qweather.domain", server.url());
        // onCity receives nothing until this registration; tearDown unregisters, so a finished
        // instance gets no more events.
        EventBus.getDefault().register(this);
        enableBoundClicks();
    }

    /**
     * ButterKnife drops clicks until a task it posted runs; a test that ended before that task
     * left the (static) switch off for the tests after it.
     */
    public static void enableBoundClicks() throws Exception {
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        System.clearProperty("qweather.domain");
        server.stop();
        HeContentUtil.NOW_CITY_ID = city[0];
        HeContentUtil.NOW_CITY_NAME = city[1];
        HeContentUtil.NOW_LON = city[2];
        HeContentUtil.NOW_LAT = city[3];
    }

    @Subscribe
    public void onCity(SearchCityEvent event) {
        events.add(event);
    }

    @Test
    public void searchListsTheMatchesAndPickingOneSavesItAndPostsTheEvent() throws Exception {
        SearchCityActivity activity = open();
        search(activity, "朝阳");
        // The same name matches twice, each row showing name, city and province; the asserts read
        // each row's tv_city_name text.
        assertEquals(List.of("朝阳 北京 北京市", "朝阳 朝阳 辽宁省"), rows(activity));

        // Row 1 is the second match. Picking it saves a MyCityBean as the newest row, posts its id
        // and closes the screen.
        row(activity, 1).performClick();
        List<MyCityBean> saved = LitePal.findAll(MyCityBean.class);
        assertEquals("101071201", saved.get(saved.size() - 1).getCityId());
        assertEquals("朝阳", saved.get(saved.size() - 1).getCityName());
        assertEquals("101071201", events.get(0).getCityId());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void historyKeepsEachSearchOnceNewestFirstAcrossVisitsAndClears() throws Exception {
        SearchCityActivity activity = open();
        // A repeated search moves to the front instead of being added again, so three searches
        // leave two tags, newest first.
        search(activity, "北京");
        search(activity, "上海");
        search(activity, "北京");
        assertEquals(List.of("北京", "上海"), tags(activity.flSearchRecords));

        // A fresh activity reloads the same history, so it is persisted; the third open shows that
        // clearing it is persisted too.
        activity = open();
        assertEquals(List.of("北京", "上海"), tags(activity.flSearchRecords));
        activity.findViewById(R.id.clear_all_records).performClick();
        assertEquals(List.of(), tags(activity.flSearchRecords));
        assertEquals(List.of(), tags(open().flSearchRecords));
    }

    @Test
    public void emptySearchAsksForAKeywordAndSendsNothing() throws Exception {
        SearchCityActivity activity = open();
        // An empty keyword is neither listed nor remembered.
        search(activity, "");
        // ToastUtils shows its text in the toast's own view
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(android.R.id.message);
        assertEquals("请输入搜索关键词", toast.getText().toString());
        assertEquals(0, activity.rv.getAdapter().getItemCount());
        assertEquals(List.of(), tags(activity.flSearchRecords));
    }

    @Test
    public void nameWithNoMatchEmptiesTheListAndIsRemembered() throws Exception {
        SearchCityActivity activity = open();
        search(activity, "上海");
        // A name with no match still clears the previous results and is remembered ahead of the
        // earlier search.
        search(activity, "火星");
        assertEquals(0, activity.rv.getAdapter().getItemCount());
        assertEquals(List.of("火星", "上海"), tags(activity.flSearchRecords));
    }

    @Test
    public void hotCitiesShowOnOpeningAndATapSearchesThatCity() throws Exception {
        SearchCityActivity activity = open();
        // The hot-city tags come from the request awaited in open(): eleven of them, in this
        // order.
        assertEquals(List.of("北京", "朝阳", "上海", "天津", "西安", "南京", "武汉", "杭州", "成都", "广州", "深圳"),
                tags(activity.flCommonRecords));
        // Tag 2 is 上海. Tapping it writes the name into the query and runs the search, which is the
        // request awaited next.
        activity.flCommonRecords.getChildAt(2).performClick();
        await();
        assertEquals("上海", activity.editQuery.getText().toString());
        assertEquals(List.of("上海 上海 上海市"), rows(activity));
    }

    @Test
    public void locateFailsWithoutAFixThenFindsTheNearestCityWhichCanBePicked() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        // Both location permissions are granted up front, so the tap goes straight to locating
        // instead of asking.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        SearchCityActivity activity = open();
        // No position is stored yet, so locating fails and the result view says so.
        activity.tvDingwei.performClick();
        await();
        assertEquals("定位失败", activity.tvLocationResult.getText().toString());

        // commit() writes synchronously, so the next tap already finds a stored position under
        // XLocationManager.KEY.
        app.getSharedPreferences(XLocationManager.PREFS, Context.MODE_PRIVATE).edit()
                .putString(XLocationManager.KEY, "113.95,22.52").commit();
        activity.tvDingwei.performClick();
        await();
        assertEquals("深圳-南山", activity.tvLocationResult.getText().toString());
        // Tapping the located result picks that city as a list row would, posting its id and
        // finishing.
        activity.tvLocationResult.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("101280604", events.get(0).getCityId());
        assertTrue(activity.isFinishing());
    }

    private SearchCityActivity open() throws Exception {
        ActivityController<SearchCityActivity> controller = Robolectric.buildActivity(SearchCityActivity.class).setup();
        await(); // the hot cities
        return controller.get();
    }

    public static void search(SearchCityActivity activity, String text) throws Exception {
        activity.editQuery.setText(text);
        // Fires the editor action listener just as the keyboard's search key would.
        activity.editQuery.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await();
    }

    /** Waits until the weather SDK's requests are answered and their callbacks ran. */
    public static void await() throws Exception {
        // client is a private static field; await treats a null client as having nothing pending.
        Field field = WeatherHttpClient.class.getDeclaredField("client");
        field.setAccessible(true);
        // Ten seconds from now; past that the loop fails with the message below instead of
        // hanging.
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling first runs the callbacks of calls that just finished, and any request they
            // enqueue is then seen by the count below.
            shadowOf(Looper.getMainLooper()).idle();
            OkHttpClient client = (OkHttpClient) field.get(null);
            // Running plus queued calls on the dispatcher; zero means every request has been
            // answered.
            if (client == null || client.dispatcher().runningCallsCount() + client.dispatcher().queuedCallsCount() == 0) {
                break;
            }
            assertFalse("weather request unanswered", System.currentTimeMillis() > deadline);
            Thread.sleep(5);
        }
        // A last idle runs whatever the final callback posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static View row(SearchCityActivity activity, int position) {
        RecyclerView rv = activity.rv;
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // the list is measured and laid out here first. It is 1080 wide and at most 1920 high, so
        // a row below that height would still have no holder.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 1080, rv.getMeasuredHeight());
        return rv.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_city_name);
    }

    private static List<String> rows(SearchCityActivity activity) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < activity.rv.getAdapter().getItemCount(); i++) {
            texts.add(((TextView) row(activity, i)).getText().toString());
        }
        return texts;
    }

    private static List<String> tags(TagFlowLayout layout) {
        List<String> texts = new ArrayList<>();
        // Each child of a TagFlowLayout is a tag's TextView, in display order.
        for (int i = 0; i < layout.getChildCount(); i++) {
            texts.add(((TextView) layout.getChildAt(i)).getText().toString());
        }
        return texts;
    }
}

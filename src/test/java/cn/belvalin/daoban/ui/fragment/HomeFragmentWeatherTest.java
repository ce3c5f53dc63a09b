/*
 * Robolectric test of the calendar tab's weather: the forecast shown for the app's default city
 * and, after a city is picked on SearchCityActivity, the forecast for the picked city. Local
 * business and ad servers are started once per class, and their URLs are placed in system
 * properties. A weather server is started for each test, with its URL under qweather.domain. The
 * current city is held in static HeContentUtil fields, so the default values are copied when the
 * test object is built and written back after each test. SearchCityActivityTest supplies the
 * helpers for waiting, searching and picking a result row.
 */
package cn.belvalin.daoban.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import cn.belvalin.daoban.R;
import cn.belvalin.daoban.ui.activity.SearchCityActivity;
import cn.belvalin.daoban.ui.activity.SearchCityActivityTest;
import cn.belvalin.daoban.utils.HeContentUtil;

import com.common.tang.activity.HomeActivity;

import localserver.AdServer;
import localserver.BusinessServer;
import localserver.WeatherServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The calendar tab's weather and its city choice: the default city's forecast, then the picked
 * city's.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentWeatherTest {

    /**
     * JUnit makes a new test object for each test method, so every test gets a fresh weather
     * server.
     */
    private final WeatherServer server = new WeatherServer();
    // the current city is app-wide state; each test starts from the app's default
    private final String[] city = {HeContentUtil.NOW_CITY_ID, HeContentUtil.NOW_CITY_NAME, HeContentUtil.NOW_LON, HeContentUtil.NOW_LAT};

    /** MyApplication reads the hosts HomeActivity calls when the app is made, before each test. */
    @BeforeClass
    public static void servers() throws Exception {
        BusinessServer business = new BusinessServer();
        business.start();
        AdServer ad = new AdServer();
        ad.start();
        System.setProperty("daoban.business.url", business.url());
        System.setProperty("daoban.ad.url", ad.url());
    }

    @Before
    public void setUp() throws Exception {
        server.start();
        System.setProperty("qweather.domain", server.url());
        // Turns on the bound click handling that the city label's click below depends on.
        SearchCityActivityTest.enableBoundClicks();
    }

    @After
    public void tearDown() {
        // The property is cleared and the four city fields are restored from the copy, so a city
        // picked in one test does not carry into later tests.
        System.clearProperty("qweather.domain");
        server.stop();
        HeContentUtil.NOW_CITY_ID = city[0];
        HeContentUtil.NOW_CITY_NAME = city[1];
        HeContentUtil.NOW_LON = city[2];
        HeContentUtil.NOW_LAT = city[3];
    }

    @Test
    public void calendarShowsTheDefaultCityThenTheCityPickedOnSearchCity() throws Exception {
        // the calendar is HomeActivity's default tab
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class,
                new Intent(ApplicationProvider.getApplicationContext(), HomeActivity.class)).setup();
        HomeActivity activity = controller.get();
        // Waits for pending asynchronous work, here the weather answer, before the views are read.
        SearchCityActivityTest.await();
        // today's forecast, not the 15th day's (Beijing's third pattern, 霾 8°C)
        assertWeather(activity, "北京", "晴", "12\u00b0C", R.mipmap.icon_weather_sunny);

        activity.findViewById(R.id.tv_city).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchCityActivity.class.getName(), next.getComponent().getClassName());
        SearchCityActivity search = Robolectric.buildActivity(SearchCityActivity.class, next).setup().get();
        // Searches for 朝阳 and taps result row 1; picking a row sets the current city that the home
        // screen shows next.
        SearchCityActivityTest.search(search, "朝阳");
        SearchCityActivityTest.row(search, 1).performClick();

        // Pausing and resuming the home screen is what makes it load the weather again for the
        // newly picked city.
        controller.pause().resume();
        SearchCityActivityTest.await();
        assertWeather(activity, "朝阳", "小雪", "2\u00b0C", R.mipmap.icon_weather_snow);
    }

    /**
     * Checks the city name, the weather text, the temperature text, and the icon, identified by
     * the mipmap id its drawable was created from.
     */
    private static void assertWeather(HomeActivity activity, String city, String text, String temperature, int icon) {
        assertEquals(city, ((TextView) activity.findViewById(R.id.tv_city)).getText().toString());
        assertEquals(text, ((TextView) activity.findViewById(R.id.weather_text)).getText().toString());
        assertEquals(temperature, ((TextView) activity.findViewById(R.id.tv_weather)).getText().toString());
        assertEquals(icon, shadowOf(((ImageView) activity.findViewById(R.id.iv_weather)).getDrawable()).getCreatedFromResId());
    }
}

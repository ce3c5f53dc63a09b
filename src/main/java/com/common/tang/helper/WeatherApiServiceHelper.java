/*
 * Singleton wrapper over the QWeather SDK that supplies the language, unit and range defaults from
 * Constant for each query. Every method forwards to the matching QWeather call with the
 * application context and passes the caller's listener straight through. Results therefore arrive
 * only through that listener, and the helper keeps no state of its own.
 */
package com.common.tang.helper;

import android.content.Context;

import cn.belvalin.daoban.utils.HeContentUtil;

import com.qweather.sdk.view.QWeather;

import java.util.Arrays;
import java.util.List;

public class WeatherApiServiceHelper {

    /**
     * Holder idiom: the instance is created when getInstance first touches Holder, and JVM class
     * initialisation makes that creation thread-safe.
     */
    private static class Holder {
        private static WeatherApiServiceHelper INSTANCE = new WeatherApiServiceHelper();
    }

    public static WeatherApiServiceHelper getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * cityName and number are forwarded as given, together with the default range and language.
     */
    public void getGeoGityLookup(Context context, String cityName, int number, final QWeather.OnResultGeoListener onResultGeoListener) {
        // The application context is passed, so the caller's Activity is never handed to the SDK.
        QWeather.getGeoCityLookup(context.getApplicationContext(), cityName, Constant.DEFAULT_RANGE, number, Constant.DEFAULT_LANG, onResultGeoListener);
    }

    public void getAirNow(Context context, String locationId, final QWeather.OnResultAirNowListener onResultAirNowListener) {
        QWeather.getAirNow(context.getApplicationContext(), locationId, Constant.DEFAULT_LANG, onResultAirNowListener);
    }

    public void getAir5D(Context context, String locationId, final QWeather.OnResultAirDailyListener onResultAirDailyListener) {
        QWeather.getAir5D(context.getApplicationContext(), locationId, Constant.DEFAULT_LANG, onResultAirDailyListener);
    }


    public void getWeatherNow(Context context,String locationId, final QWeather.OnResultWeatherNowListener onResultWeatherNowListener) {
        QWeather.getWeatherNow(context.getApplicationContext(),
                locationId, Constant.DEFAULT_LANG,
                Constant.DEFAULT_UNIT,
                onResultWeatherNowListener);
    }

    public void getWeather24Hourly(Context context,String locationId, final QWeather.OnResultWeatherHourlyListener onResultWeatherHourlyListener) {
        QWeather.getWeather24Hourly(context.getApplicationContext(),
                locationId, Constant.DEFAULT_LANG,
                Constant.DEFAULT_UNIT,
                onResultWeatherHourlyListener);
    }

    public void getWeather15Day(Context context,String locationId, final QWeather.OnResultWeatherDailyListener onResultWeatherDailyListener) {
        QWeather.getWeather15D(context.getApplicationContext(),
                locationId, Constant.DEFAULT_LANG,
                Constant.DEFAULT_UNIT,
                onResultWeatherDailyListener);
    }

    public void getWeather7Day(Context context,String locationId, final QWeather.OnResultWeatherDailyListener onResultWeatherDailyListener) {
        QWeather.getWeather7D(context.getApplicationContext(),
                locationId, Constant.DEFAULT_LANG,
                Constant.DEFAULT_UNIT,
                onResultWeatherDailyListener);
    }

    /**
     * queryDate is forwarded unchanged; the SDK decides which formats it accepts.
     */
    public void getHistoricalWeather(Context context,String locationId,String queryDate, final QWeather.OnResultWeatherHistoricalBeanListener onResultWeatherHistoricalBeanListener) {
        QWeather.getHistoricalWeather(context.getApplicationContext(),
                locationId,queryDate,
                Constant.DEFAULT_LANG,
                Constant.DEFAULT_UNIT,
                onResultWeatherHistoricalBeanListener);
    }
    public void get1DIndices(Context context,String locationId, final QWeather.OnResultIndicesListener onResultIndicesListener) {
        // The index categories come from HeContentUtil.INDICES_TYPE. Arrays.asList wraps that
        // array as a fixed-size list backed by it, without copying.
        List<String> type = Arrays.asList(HeContentUtil.INDICES_TYPE);
        QWeather.getIndices1D(context.getApplicationContext(),
                locationId,Constant.DEFAULT_LANG,
                type,onResultIndicesListener);
    }
    /**
     * Uses the same index categories as get1DIndices, but asks for three days.
     */
    public void get3DIndices(Context context,String locationId, final QWeather.OnResultIndicesListener onResultIndicesListener) {
        List<String> type = Arrays.asList(HeContentUtil.INDICES_TYPE);
        QWeather.getIndices3D(context.getApplicationContext(),
                locationId,Constant.DEFAULT_LANG,
                type,onResultIndicesListener);
    }

}

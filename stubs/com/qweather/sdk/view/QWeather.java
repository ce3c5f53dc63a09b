// Stand-in for the QWeather SDK's entry point (not the real library).
// Each call is a plain HTTP GET through WeatherHttpClient; the answer is JSON whose keys are the
// field names of the bean it is parsed into, with "code" as text ("200" is OK). Hosts come from
// HeConfig (geo: geoHost, the rest: weatherHost). Every call sends lang (Lang code) and key (the
// key given to HeConfig.init, when set); values are URL-encoded (URLEncoder, UTF-8: a space is "+"):
//   v2/city/lookup       location (a name or "lon,lat"), range, number   -> GeoBean
//   v2/city/top          range, number                                  -> GeoBean
//   v7/weather/now       location, unit                                 -> WeatherNowBean
//   v7/weather/24h       location, unit                                 -> WeatherHourlyBean
//   v7/weather/7d        location, unit                                 -> WeatherDailyBean
//   v7/weather/15d       location, unit                                 -> WeatherDailyBean
//   v7/historical/weather location, date, unit                          -> WeatherHistoricalBean
//   v7/air/now, v7/air/5d location                                      -> AirNowBean, AirDailyBean
//   v7/indices/1d, v7/indices/3d location, type (comma-separated)       -> IndicesBean
// Listeners are called on the main thread; a failed request or an unreadable answer goes to onError.
package com.qweather.sdk.view;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.qweather.sdk.bean.air.AirDailyBean;
import com.qweather.sdk.bean.air.AirNowBean;
import com.qweather.sdk.bean.base.Lang;
import com.qweather.sdk.bean.base.Range;
import com.qweather.sdk.bean.base.Unit;
import com.qweather.sdk.bean.geo.GeoBean;
import com.qweather.sdk.bean.indices.IndicesBean;
import com.qweather.sdk.bean.weather.WeatherDailyBean;
import com.qweather.sdk.bean.weather.WeatherHistoricalBean;
import com.qweather.sdk.bean.weather.WeatherHourlyBean;
import com.qweather.sdk.bean.weather.WeatherNowBean;
import com.qweather.sdk.callback.StringCallback;
import com.qweather.sdk.http.WeatherHttpClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class QWeather {

    public interface OnResultListener<T> {
        void onError(Throwable e);

        void onSuccess(T bean);
    }

    public interface OnResultGeoListener extends OnResultListener<GeoBean> {
    }

    public interface OnResultWeatherNowListener extends OnResultListener<WeatherNowBean> {
    }

    public interface OnResultWeatherHourlyListener extends OnResultListener<WeatherHourlyBean> {
    }

    public interface OnResultWeatherDailyListener extends OnResultListener<WeatherDailyBean> {
    }

    public interface OnResultWeatherHistoricalBeanListener extends OnResultListener<WeatherHistoricalBean> {
    }

    public interface OnResultAirNowListener extends OnResultListener<AirNowBean> {
    }

    public interface OnResultAirDailyListener extends OnResultListener<AirDailyBean> {
    }

    public interface OnResultIndicesListener extends OnResultListener<IndicesBean> {
    }

    public static void getGeoCityLookup(Context context, String location, Range range, int number, Lang lang, OnResultGeoListener listener) {
        Map<String, String> params = params(location, lang);
        params.put("range", range.getCode());
        params.put("number", String.valueOf(number));
        get(context, HeConfig.geoHost() + "v2/city/lookup", params, GeoBean.class, listener);
    }

    public static void getGeoTopCity(Context context, int number, Range range, Lang lang, OnResultGeoListener listener) {
        Map<String, String> params = params(null, lang);
        params.put("range", range.getCode());
        params.put("number", String.valueOf(number));
        get(context, HeConfig.geoHost() + "v2/city/top", params, GeoBean.class, listener);
    }

    public static void getWeatherNow(Context context, String location, Lang lang, Unit unit, OnResultWeatherNowListener listener) {
        weather(context, "v7/weather/now", location, lang, unit, WeatherNowBean.class, listener);
    }

    public static void getWeather24Hourly(Context context, String location, Lang lang, Unit unit, OnResultWeatherHourlyListener listener) {
        weather(context, "v7/weather/24h", location, lang, unit, WeatherHourlyBean.class, listener);
    }

    public static void getWeather7D(Context context, String location, Lang lang, Unit unit, OnResultWeatherDailyListener listener) {
        weather(context, "v7/weather/7d", location, lang, unit, WeatherDailyBean.class, listener);
    }

    public static void getWeather15D(Context context, String location, Lang lang, Unit unit, OnResultWeatherDailyListener listener) {
        weather(context, "v7/weather/15d", location, lang, unit, WeatherDailyBean.class, listener);
    }

    public static void getHistoricalWeather(Context context, String location, String date, Lang lang, Unit unit, OnResultWeatherHistoricalBeanListener listener) {
        Map<String, String> params = params(location, lang);
        params.put("date", date);
        params.put("unit", unit.getCode());
        get(context, HeConfig.weatherHost() + "v7/historical/weather", params, WeatherHistoricalBean.class, listener);
    }

    public static void getAirNow(Context context, String location, Lang lang, OnResultAirNowListener listener) {
        get(context, HeConfig.weatherHost() + "v7/air/now", params(location, lang), AirNowBean.class, listener);
    }

    public static void getAir5D(Context context, String location, Lang lang, OnResultAirDailyListener listener) {
        get(context, HeConfig.weatherHost() + "v7/air/5d", params(location, lang), AirDailyBean.class, listener);
    }

    public static void getIndices1D(Context context, String location, Lang lang, List<String> types, OnResultIndicesListener listener) {
        indices(context, "v7/indices/1d", location, lang, types, listener);
    }

    public static void getIndices3D(Context context, String location, Lang lang, List<String> types, OnResultIndicesListener listener) {
        indices(context, "v7/indices/3d", location, lang, types, listener);
    }

    private static void indices(Context context, String path, String location, Lang lang, List<String> types, OnResultIndicesListener listener) {
        Map<String, String> params = params(location, lang);
        params.put("type", TextUtils.join(",", types));
        get(context, HeConfig.weatherHost() + path, params, IndicesBean.class, listener);
    }

    private static <T> void weather(Context context, String path, String location, Lang lang, Unit unit, Class<T> type, OnResultListener<T> listener) {
        Map<String, String> params = params(location, lang);
        params.put("unit", unit.getCode());
        get(context, HeConfig.weatherHost() + path, params, type, listener);
    }

    private static Map<String, String> params(String location, Lang lang) {
        Map<String, String> params = new LinkedHashMap<>();
        if (location != null) {
            params.put("location", location);
        }
        params.put("lang", lang.getCode());
        if (HeConfig.getKey() != null) {
            params.put("key", HeConfig.getKey());
        }
        return params;
    }

    private static <T> void get(Context context, String url, Map<String, String> params, final Class<T> type, final OnResultListener<T> listener) {
        // the bid/keyId headers are only sent once HeConfig.init gave a public id
        if (context != null && HeConfig.getPublicId() != null) {
            HeContext.context = context.getApplicationContext();
        }
        Map<String, String> encoded = new LinkedHashMap<>();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                encoded.put(entry.getKey(), URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        WeatherHttpClient.getInstance().getString(url, encoded, new StringCallback() {
            @Override
            public void onSuccess(String response) {
                T bean = new Gson().fromJson(response, type);
                if (bean == null) {
                    throw new IllegalStateException("empty weather answer");
                }
                listener.onSuccess(bean);
            }

            @Override
            public void onError(Throwable e) {
                listener.onError(e);
            }
        });
    }
}

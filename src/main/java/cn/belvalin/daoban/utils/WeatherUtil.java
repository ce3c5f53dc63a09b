package cn.belvalin.daoban.utils;

import cn.belvalin.daoban.R;

/**
 * Maps the weather SDK's icon codes to the app's weather images.
 */
public class WeatherUtil {

    /**
     * 100/150 clear, 104 overcast, other 1xx cloudy, 3xx rain, 4xx snow, 5xx fog, haze and dust;
     * anything else (900 hot, 901 cold, 999 unknown) gets the unknown image.
     */
    public static int getWeatherIcon(String code) {
        if (code.equals("100") || code.equals("150")) {
            return R.mipmap.icon_weather_sunny;
        } else if (code.equals("104")) {
            return R.mipmap.icon_weather_overcast;
        } else if (code.startsWith("1")) {
            return R.mipmap.icon_weather_cloudy;
        } else if (code.startsWith("3")) {
            return R.mipmap.icon_weather_rain;
        } else if (code.startsWith("4")) {
            return R.mipmap.icon_weather_snow;
        } else if (code.startsWith("5")) {
            return R.mipmap.icon_weather_fog;
        }
        return R.mipmap.icon_weather_unknown;
    }
}

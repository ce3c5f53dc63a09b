package cn.belvalin.daoban.water.weather;

import java.util.List;

/**
 * Answer of the AMap weather call (/v3/weather/weatherInfo): the live weather of the asked place.
 */
public class BaseWeatherModel {
    private List<LiveModel> lives;

    public List<LiveModel> getLives() {
        return lives;
    }
}

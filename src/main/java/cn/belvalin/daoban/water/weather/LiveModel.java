package cn.belvalin.daoban.water.weather;

/**
 * The live weather of one place in the AMap weather answer; the temperature is in °C.
 */
public class LiveModel {
    private String weather;
    private String temperature;

    public String getWeather() {
        return weather;
    }

    public String getTemperature() {
        return temperature;
    }
}

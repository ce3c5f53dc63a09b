/*
 * Holds one weather record for a city: current conditions, air quality, the day's high and low
 * temperatures, and separate day and night descriptions and icons. Temperatures and the air index
 * are kept as strings, so callers must parse them before any arithmetic. There are only getters
 * and setters and no toString override, so printing it gives Object's default text, unlike the
 * other response beans.
 */
package com.tang.project.bean.response;

/**
 * Comments: 天气信息
 */
public class WeatherVo {

    /**
     * A primitive long, so the id reads 0 until set.
     */
    private long id;//主键
    private String currentAirQuality;//空气质量
    private String currentAirIndex;//空气指数
    /**
     * Because temperatures are strings, comparing the maximum with the minimum needs parsing
     * first, and nothing checks that the maximum is at or above the minimum.
     */
    private String currentTemperature;//当前温度
    private String currentCity;//城市
    /**
     * The setter does not enforce the 0 to 24 range, and an unset value reads as 0, which cannot
     * be told apart from hour 0.
     */
    private int currentHour;//当前时间段 0-24
    private String maximumTemperature;//最高温度
    private String minimumTemperature;//最低温度
    private String currentWeather;//天气描述
    /**
     * Icon for the current weather, kept apart from the day and night icons below.
     */
    private String weatherPic;//图标
    private String recordDate;//记录日期

    /**
     * 白天和夜间图标和描述可能不一样
     */
    private String nightWeather;//晚上天气描述
    private String nightWeatherPic;//晚上图标
    private String dayWeather;//白天天气描述
    private String dayWeatherPic;//白天图标

    public String getCurrentCity() {
        return currentCity;
    }

    public void setCurrentCity(String currentCity) {
        this.currentCity = currentCity;
    }

    public String getRecordDate() {
        return recordDate;
    }

    public void setRecordDate(String recordDate) {
        this.recordDate = recordDate;
    }

    public String getCurrentAirQuality() {
        return currentAirQuality;
    }

    public void setCurrentAirQuality(String currentAirQuality) {
        this.currentAirQuality = currentAirQuality;
    }

    public String getCurrentTemperature() {
        return currentTemperature;
    }

    public void setCurrentTemperature(String currentTemperature) {
        this.currentTemperature = currentTemperature;
    }

    public String getCurrentAirIndex() {
        return currentAirIndex;
    }

    public void setCurrentAirIndex(String currentAirIndex) {
        this.currentAirIndex = currentAirIndex;
    }

    public int getCurrentHour() {
        return currentHour;
    }

    public void setCurrentHour(int currentHour) {
        this.currentHour = currentHour;
    }

    public String getMaximumTemperature() {
        return maximumTemperature;
    }

    public void setMaximumTemperature(String maximumTemperature) {
        this.maximumTemperature = maximumTemperature;
    }

    public String getDayWeather() {
        return dayWeather;
    }

    public void setDayWeather(String dayWeather) {
        this.dayWeather = dayWeather;
    }

    public String getDayWeatherPic() {
        return dayWeatherPic;
    }

    public void setDayWeatherPic(String dayWeatherPic) {
        this.dayWeatherPic = dayWeatherPic;
    }

    public String getCurrentWeather() {
        return currentWeather;
    }

    public void setCurrentWeather(String currentWeather) {
        this.currentWeather = currentWeather;
    }

    public String getWeatherPic() {
        return weatherPic;
    }

    public void setWeatherPic(String weatherPic) {
        this.weatherPic = weatherPic;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getMinimumTemperature() {
        return minimumTemperature;
    }

    public void setMinimumTemperature(String minimumTemperature) {
        this.minimumTemperature = minimumTemperature;
    }

    public String getNightWeather() {
        return nightWeather;
    }

    public void setNightWeather(String nightWeather) {
        this.nightWeather = nightWeather;
    }

    public String getNightWeatherPic() {
        return nightWeatherPic;
    }

    public void setNightWeatherPic(String nightWeatherPic) {
        this.nightWeatherPic = nightWeatherPic;
    }
}

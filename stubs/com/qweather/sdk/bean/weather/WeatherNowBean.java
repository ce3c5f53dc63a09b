// Stand-in for the QWeather SDK's answer (not the real library); JSON keys are the field names.
package com.qweather.sdk.bean.weather;

import com.qweather.sdk.bean.base.Code;

public class WeatherNowBean {
    private Code code;
    private NowBean now;

    public Code getCode() {
        return code;
    }

    public NowBean getNow() {
        return now;
    }

    /**
     * Only six of the answer's values are kept, and the stub drops the others, such as feelsLike,
     * windSpeed and pressure.
     */
    public static class NowBean {
        private String obsTime;
        private String temp;
        private String text;
        private String icon;
        private String humidity;
        private String windDir;

        public String getObsTime() {
            return obsTime;
        }

        public String getTemp() {
            return temp;
        }

        public String getText() {
            return text;
        }

        public String getIcon() {
            return icon;
        }

        public String getHumidity() {
            return humidity;
        }

        public String getWindDir() {
            return windDir;
        }
    }
}

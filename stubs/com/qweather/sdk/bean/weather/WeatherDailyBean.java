// Stand-in for the QWeather SDK's daily forecast answer (not the real library); JSON keys are the field names.
package com.qweather.sdk.bean.weather;

import com.qweather.sdk.bean.base.Code;

import java.util.List;

public class WeatherDailyBean {
    private Code code;
    private List<DailyBean> daily;

    public Code getCode() {
        return code;
    }

    public List<DailyBean> getDaily() {
        return daily;
    }

    /**
     * Each day here holds only seven of the answer's values, and the stub drops the others, such
     * as sunrise, humidity and windDirDay.
     */
    public static class DailyBean {
        private String fxDate;
        private String tempMax;
        private String tempMin;
        private String iconDay;
        private String textDay;
        private String iconNight;
        private String textNight;

        public String getFxDate() {
            return fxDate;
        }

        public String getTempMax() {
            return tempMax;
        }

        public String getTempMin() {
            return tempMin;
        }

        public String getIconDay() {
            return iconDay;
        }

        public String getTextDay() {
            return textDay;
        }

        public String getIconNight() {
            return iconNight;
        }

        public String getTextNight() {
            return textNight;
        }

        @Override
        public String toString() {
            return fxDate + " " + textDay + " " + tempMin + "~" + tempMax;
        }
    }
}

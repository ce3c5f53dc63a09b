// Stand-in for the QWeather SDK's answer (not the real library); JSON keys are the field names.
package com.qweather.sdk.bean.air;

import com.qweather.sdk.bean.base.Code;

import java.util.List;

public class AirDailyBean {
    private Code code;
    private List<DailyBean> daily;

    public Code getCode() {
        return code;
    }

    public List<DailyBean> getDaily() {
        return daily;
    }

    public static class DailyBean {
        private String fxDate;
        private String aqi;
        private String category;
        private String primary;

        public String getFxDate() {
            return fxDate;
        }

        public String getAqi() {
            return aqi;
        }

        public String getCategory() {
            return category;
        }

        public String getPrimary() {
            return primary;
        }
    }
}

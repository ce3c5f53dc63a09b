// Stand-in for the QWeather SDK's answer (not the real library); JSON keys are the field names.
package com.qweather.sdk.bean.air;

import com.qweather.sdk.bean.base.Code;

public class AirNowBean {
    private Code code;
    private NowBean now;

    public Code getCode() {
        return code;
    }

    public NowBean getNow() {
        return now;
    }

    public static class NowBean {
        private String pubTime;
        private String aqi;
        private String category;
        private String primary;

        public String getPubTime() {
            return pubTime;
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

// Stand-in for the QWeather SDK's answer (not the real library); JSON keys are the field names.
package com.qweather.sdk.bean.indices;

import com.qweather.sdk.bean.base.Code;

import java.util.List;

public class IndicesBean {
    private Code code;
    private List<DailyBean> daily;

    public Code getCode() {
        return code;
    }

    public List<DailyBean> getDaily() {
        return daily;
    }

    public static class DailyBean {
        private String date;
        private String type;
        private String name;
        private String level;
        private String category;
        private String text;

        public String getDate() {
            return date;
        }

        public String getType() {
            return type;
        }

        public String getName() {
            return name;
        }

        public String getLevel() {
            return level;
        }

        public String getCategory() {
            return category;
        }

        public String getText() {
            return text;
        }
    }
}

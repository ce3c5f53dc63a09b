package cn.belvalin.daoban.utils;

import cn.belvalin.daoban.bean.ScheduleBean;

import java.util.List;

public class ListUtils {

    /**
     * The shift names in order, joined with separator ("白班、夜班、休息").
     */
    public static String listToString(List<ScheduleBean> list, String separator) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                builder.append(separator);
            }
            builder.append(list.get(i).getScheduleName());
        }
        return builder.toString();
    }
}

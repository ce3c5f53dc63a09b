package cn.belvalin.daoban.utils;

import java.util.ArrayList;
import java.util.List;

import cn.belvalin.daoban.R;
import cn.belvalin.daoban.bean.WaterMarkBean;

/**
 * The watermark styles of each category of the watermark type dialog.
 */
public class RouterUtils {
    public static final String WATER_TYPE_WORK = "打卡";

    public static List<WaterMarkBean> doAddWater(String waterTypeId) {
        List<WaterMarkBean> list = new ArrayList<>();
        if (WATER_TYPE_WORK.equals(waterTypeId)) {
            list.add(new WaterMarkBean("时间地点", "time_place", R.mipmap.icon_watermark));
        }
        return list;
    }
}

package com.tang.project.bean.calender;

public class ItemDay {

    public String date; // 时间
    /**
     * A cell with isEmpty set still exists as an ItemDay, so padding slots keep their place in the
     * grid.
     */
    public boolean isEmpty; // 是否是空日期
    public boolean isClickable; // 是否可点击
    public boolean isShowCircle; // 是否显示圆点
    public int day; // 日期转换为int类型
}

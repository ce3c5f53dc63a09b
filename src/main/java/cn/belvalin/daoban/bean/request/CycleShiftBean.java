package cn.belvalin.daoban.bean.request;

import com.tang.project.bean.BaseLitePalSupport;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

/**
 * One saved rotation: its calendar range (startTime..endTime, "yyyy-MM-dd"), the cycle length in
 * days, the shortName of its ScheduleTemplateBean and the name of whose cycle it is.
 */
public class CycleShiftBean extends BaseLitePalSupport {
    private long id;
    /**
     * Zero-padded "yyyy-MM-dd" strings sort in date order, so comparing the strings matches
     * calendar order.
     */
    private String startTime;
    private String endTime;
    private int days;
    /**
     * shortName refers to its ScheduleTemplateBean by that name, so the two must stay equal.
     */
    private String shortName;
    private String whoWork;

    /**
     * LitePal needs a public no-argument constructor to build the rows it reads back.
     */
    public CycleShiftBean() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getWhoWork() {
        return whoWork;
    }

    public void setWhoWork(String whoWork) {
        this.whoWork = whoWork;
    }

    /**
     * All saved cycles in the order they were made; an empty list if the query throws.
     */
    public static List<CycleShiftBean> getCycleShiftBeans() {
        // Starts empty, so a throwing query returns an empty list and never null.
        List<CycleShiftBean> results = new ArrayList<>();
        try {
            results = LitePal.findAll(CycleShiftBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return results;
    }
}

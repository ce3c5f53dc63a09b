/*
 * Stores shift assignments for calendar days in LitePal and offers static queries over them.
 * updateNameByDate writes rows keyed by a yyyy-MM-dd createTime. Rows are read back by month
 * range, by exact day or as a count per name, and are deleted by day or by date range. Writes that
 * change the calendar post a SCHEDULE_ADD_DELETE message on the default EventBus so views can
 * reload. Query failures are printed and turned into an empty list, null or a no-op rather than
 * thrown.
 */
package cn.belvalin.daoban.bean;

import android.content.ContentValues;

import com.blankj.utilcode.util.ToastUtils;
import com.tang.project.bean.BaseLitePalSupport;
import com.tang.project.message.DataOperatMessage;
import com.tang.project.utils.DateUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.greenrobot.eventbus.EventBus;
import org.litepal.LitePal;
import org.litepal.crud.callback.UpdateOrDeleteCallback;

public class CalendarScheduleBean extends BaseLitePalSupport {
    /**
     * Row id that LitePal fills in on save; updateNameByDate passes it to update(long) so the
     * found row is the one changed.
     */
    private long id;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public CalendarScheduleBean(String scheduleName, int color, long scheduleId, String createTime, String startTime, String endTime, String startDate, String endDate) {
        this.scheduleName = scheduleName;
        this.color = color;
        this.scheduleId = scheduleId;
        this.createTime = createTime;
        this.startTime = startTime;
        this.endTime = endTime;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public CalendarScheduleBean(String scheduleName, int color, String createTime, String startTime, String endTime) {
        this.scheduleName = scheduleName;
        this.color = color;
        this.createTime = createTime;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public CalendarScheduleBean() {
    }

    public CalendarScheduleBean(String scheduleName, int color, String createTime) {
        this.scheduleName = scheduleName;
        this.color = color;
        this.createTime = createTime;
    }

    /**
     * Set only by the eight-argument constructor; none of the static methods read it.
     */
    private long scheduleId;
    /**
     * Shift name; update and getCalendarDays match on it as exact text.
     */
    private String scheduleName;
    /**
     * Color value as the caller gives it; updateNameByDate stores its position argument here.
     */
    private int color;
    /**
     * Day key of the row. The date-keyed methods write and compare it as yyyy-MM-dd text, while
     * the range queries wrap it in SQLite DATE().
     */
    private String createTime;
    private String startTime;
    private String endTime;

    /**
     * Read only by the span checks getScheduleBeanCanAdd and existWithDate.
     */
    private String startDate;
    private String endDate;

    public long getScheduleId() {
        return scheduleId;
    }

    public void setScheduleId(long scheduleId) {
        this.scheduleId = scheduleId;
    }

    public String getScheduleName() {
        return scheduleName;
    }

    public void setScheduleName(String scheduleName) {
        this.scheduleName = scheduleName;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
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

    /**
     * Returns the month's rows, newest createTime first. DateUtils builds the first and last day
     * strings: getSplitDateStr receives month - 1, while getMonthOfDay receives month itself. The
     * query compares both sides through DATE(), and find(..., true) loads associations eagerly. If
     * the query throws, the empty list created up front is returned.
     */
    public static List<CalendarScheduleBean> getScheduleBean(int year, int month) {
        String startDate = DateUtils.getSplitDateStr(year, month - 1, 1);
        String endDate = DateUtils.getSplitDateStr(year, month - 1, DateUtils.getMonthOfDay(year, month));
        List<CalendarScheduleBean> results = new ArrayList<>();
        try {
            results = LitePal.where("DATE(createTime) >= DATE(?) AND DATE(createTime) <= DATE(?)", startDate, endDate).order("createTime desc").find(CalendarScheduleBean.class, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return results;
    }

    /**
     * True when no row has a startDate on or after startDate and an endDate on or before endDate,
     * so only a stored span lying wholly inside the given one counts. A span that only overlaps an
     * edge is not found. The trailing return gives true when the query throws.
     */
    public static boolean getScheduleBeanCanAdd(String startDate, String endDate) {
        List<CalendarScheduleBean> results = new ArrayList<>();
        try {

            results = LitePal.where("DATE(startDate) >= DATE(?) AND DATE(endDate) <= DATE(?)", startDate, endDate).order("createTime desc").find(CalendarScheduleBean.class, true);
            return results.size() == 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return results.size() == 0;
    }

    /**
     * Formats the millisecond value as yyyy-MM-dd in the default time zone. Returns the first row
     * whose createTime is exactly that text, or null when none matches or the query throws.
     */
    public static CalendarScheduleBean getScheduleBeanByDate(long date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        CalendarScheduleBean result = null;
        try {
            result = LitePal.where("createTime == ?", simpleDateFormat.format(date)).findFirst(CalendarScheduleBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Renames every row whose scheduleName equals old and sets its color to position in one
     * UPDATE. Zero matches change nothing, and no event is posted.
     */
    public static void update(String name, int position, String old) {
        try {

            ContentValues contentValues = new ContentValues();
            contentValues.put("color", position);
            contentValues.put("scheduleName", name);
            LitePal.updateAll(CalendarScheduleBean.class, contentValues, "scheduleName = ?", old);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Upsert for one day: updates the first row found for that date or saves a new one, then posts
     * SCHEDULE_ADD_DELETE so listeners refresh.
     */
    public static void updateNameByDate(String name, int position, long date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            String createTime = simpleDateFormat.format(date);
            CalendarScheduleBean result = LitePal.where("createTime == ?", createTime).findFirst(CalendarScheduleBean.class);
            if (result != null) {
                result.setColor(position);
                // LitePal's update skips fields that hold the Java default, so a color of 0 would
                // otherwise leave the old value in place; setToDefault forces the column back to
                // 0.
                if (position == 0) {
                    result.setToDefault("color");
                }
                result.setScheduleName(name);
                result.update(result.getId());
            } else {
                // A new row gets only name, color and createTime; its start and end fields stay
                // null.
                new CalendarScheduleBean(name, position, createTime).save();
            }
            EventBus.getDefault().post(new DataOperatMessage(DataOperatMessage.SCHEDULE_ADD_DELETE));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * SCHEDULE_ADD_DELETE is posted only when a row was deleted; an empty day shows a toast
     * instead.
     */
    public static void deleteByDate(long date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            String createTime = simpleDateFormat.format(date);
            CalendarScheduleBean result = LitePal.where("createTime == ?", createTime).findFirst(CalendarScheduleBean.class);
            if (result != null) {
                result.delete();
                EventBus.getDefault().post(new DataOperatMessage(DataOperatMessage.SCHEDULE_ADD_DELETE));
            } else {
                ToastUtils.showShort("当前无排班可删除");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts rows in the month whose scheduleName equals time, using the same DATE() bounds as
     * getScheduleBean. Returns 0 when the query throws.
     */
    public static int getCalendarDays(int year, int month, String time) {
        String startDate = DateUtils.getSplitDateStr(year, month - 1, 1);
        String endDate = DateUtils.getSplitDateStr(year, month - 1, DateUtils.getMonthOfDay(year, month));
        List<CalendarScheduleBean> results = new ArrayList<>();
        try {
            results = LitePal.where("DATE(createTime) >= DATE(?) AND DATE(createTime) <= DATE(?) AND scheduleName = ?", startDate, endDate, time).order("createTime desc").find(CalendarScheduleBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return results.size();
    }

    /**
     * True when no row has its startDate..endDate span inside the given day; if the query throws,
     * the fallback returns true from the empty list.
     */
    public static boolean existWithDate(String date) {
        List<CalendarScheduleBean> results = new ArrayList<>();
        try {
            // Both bounds are the same day, so a row matches only when its startDate is on or
            // after that day and its endDate is on or before it.
            results = LitePal.where("DATE(startDate) >= DATE(?) AND DATE(endDate) <= DATE(?)", date, date).order("createTime desc").find(CalendarScheduleBean.class, true);
            return results.size() == 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return results.size() == 0;
    }

    /**
     * Deletes every row with a createTime from startDate through endDate inclusive on a background
     * thread; the callback receives the number of rows removed. Only errors raised while starting
     * the call are caught here.
     */
    public static void deleteByDate(String startDate, String endDate, UpdateOrDeleteCallback updateOrDeleteCallback) {
        try {
            LitePal.deleteAllAsync(CalendarScheduleBean.class, "DATE(createTime) >= DATE(?) AND DATE(createTime) <= DATE(?)", startDate, endDate).listen(updateOrDeleteCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps one bean per scheduleName, the first one met in the input, and returns them sorted by
     * name ascending. Every bean needs a non-null name for the comparator to work.
     */
    public static List<CalendarScheduleBean> removeDupliByScheduleName(List<CalendarScheduleBean> calendarScheduleBeans) {
        Set<CalendarScheduleBean> set = new TreeSet<>((o1, o2) -> o1.getScheduleName().compareTo(o2.getScheduleName()));
        set.clear();
        set.addAll(calendarScheduleBeans);
        return new ArrayList<>(set);
    }
}

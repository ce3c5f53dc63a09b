/*
 * Defines a shift template stored in LitePal: name, color resource, start and end time, days per
 * shift and an optional parentId, with Gson names for JSON. Static helpers list templates, find or
 * delete them by name, rename and retime all rows sharing a name, and insert a batch as fresh
 * rows. saveAll returns serialized deep copies of the saved beans with their new ids attached.
 * Name lookups match the exact scheduleName text, and most failures are printed with null
 * returned.
 */
package cn.belvalin.daoban.bean;

import android.content.ContentValues;

import cn.belvalin.daoban.R;

import com.google.gson.annotations.SerializedName;
import com.tang.project.bean.BaseLitePalSupport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.litepal.LitePal;

public class ScheduleBean extends BaseLitePalSupport implements Cloneable {
    /**
     * In JSON this id travels as myId, which leaves the name id free for parentId.
     */
    @SerializedName("myId")
    private long id;// 排班id
    /**
     * Android color resource id; a bean on which setColor is never called keeps colorPrimary.
     */
    private int color = R.color.colorPrimary; // 背景色
    private String scheduleName; // 排班名称
    @SerializedName("id")
    private String parentId;// 原始id
    private String startTime; // 开始时间
    private String endTime; // 结束时间

    private int days; // 每班天数

    public ScheduleBean() {
    }

    public ScheduleBean(String scheduleName) {
        this.scheduleName = scheduleName;
    }

    public ScheduleBean(String name, int days, int color) {
        this.scheduleName = name;
        this.days = days;
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getScheduleName() {
        return scheduleName;
    }

    public void setScheduleName(String scheduleName) {
        this.scheduleName = scheduleName;
    }

    public String getStartTime() {
        return startTime;
    }

    @Override
    public String toString() {
        return "ScheduleBean{" +
                "color=" + scheduleName +
                '}';
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public static List<ScheduleBean> getScheduleBeans() {
        List<ScheduleBean> scheduleBeans = null;
        try {
            // Loads rows without associations; returns null when the query throws.
            scheduleBeans = LitePal.findAll(ScheduleBean.class, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return scheduleBeans;
    }

    public static List<ScheduleBean> getScheduleBeansByParentId(String id) {
        List<ScheduleBean> scheduleBeans = null;
        try {
            scheduleBeans = LitePal.where("parentId = ?", id).find(ScheduleBean.class, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return scheduleBeans;
    }

    /**
     * Renames every row called oldName and sets its color and times in one UPDATE; rows with other
     * names are untouched.
     */
    public static void setScheduleTime(String start, String end, String name, int color, String oldName) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("color", color);
            contentValues.put("startTime", start);
            contentValues.put("endTime", end);
            contentValues.put("scheduleName", name);
            LitePal.updateAll(ScheduleBean.class, contentValues, "scheduleName = ?", oldName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static ScheduleBean getScheduleTime(String name) {
        ScheduleBean scheduleBean = null;
        try {
            // Returns the first row with that name, with associations loaded, or null.
            scheduleBean = LitePal.where("scheduleName = ?", name).findFirst(ScheduleBean.class, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return scheduleBean;
    }

    /**
     * Inserts each bean as a new row and returns copies carrying the new ids. Null or empty input
     * gives an empty list. An exception stops the loop and returns the copies made so far.
     */
    public static List<ScheduleBean> saveAll(List<ScheduleBean> scheduleBeans) {
        List<ScheduleBean> result = new ArrayList<>();
        try {
            if (scheduleBeans == null) return result;
            if (scheduleBeans.size() == 0) return result;

            for (ScheduleBean scheduleBean : scheduleBeans) {
                // Clearing both the id and the base object id makes save() insert a row instead of
                // updating one, so beans read from existing rows are duplicated, not moved.
                scheduleBean.setId(0);
                scheduleBean.assignBaseObjId(0);
                scheduleBean.save();
                // After save, LitePal has written the new id into the id field. It is copied back,
                // cast to int, as the base object id so the bean counts as saved.
                scheduleBean.assignBaseObjId((int) scheduleBean.getId());

                // A deep copy by Java serialization, so the returned bean shares no references
                // with the saved one; the base object id is set again on the copy.
                ScheduleBean resultBean = (ScheduleBean) ScheduleBean.copy(scheduleBean);
                resultBean.assignBaseObjId((int) scheduleBean.getId());
                result.add(resultBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Loads every template, keeps one per scheduleName (the first loaded) and returns them sorted
     * by name ascending.
     */
    public static List<ScheduleBean> removeDupliByScheduleName() {
        Set<ScheduleBean> set = new TreeSet<>((o1, o2) -> o1.getScheduleName().compareTo(o2.getScheduleName()));
        set.addAll(ScheduleBean.getScheduleBeans());
        return new ArrayList<>(set);
    }

    /**
     * True when at least one row has exactly that name.
     */
    public static boolean existWithName(String name) {
        List<ScheduleBean> tables = null;
        try {
            tables = LitePal.where("scheduleName = ?", name).find(ScheduleBean.class, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (tables.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Writes source to an in-memory ObjectOutputStream and reads it back, giving a copy with no
     * shared references. Source and everything it refers to must be Serializable; on an IO or
     * class error the method returns null.
     */
    public static Object copy(Object source) {
        ByteArrayOutputStream baos = null;
        ByteArrayInputStream bais = null;
        ObjectInputStream ois = null;
        ObjectOutputStream oos = null;
        Object objectCopy = null;
        try {
            baos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(baos);
            oos.writeObject(source);

            bais = new ByteArrayInputStream(baos.toByteArray());
            ois = new ObjectInputStream(bais);
            objectCopy = ois.readObject();
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        }

        return objectCopy;
    }

    /**
     * Loads every row with that name and deletes them one at a time; when nothing matches it
     * returns at once.
     */
    public static void deleteSchedule(String name) {
        try {
            List<ScheduleBean> scheduleBeans = LitePal.where("scheduleName = ?", name).find(ScheduleBean.class);
            if (scheduleBeans == null || scheduleBeans.isEmpty()) return;
            for (ScheduleBean scheduleBean : scheduleBeans) {
                scheduleBean.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

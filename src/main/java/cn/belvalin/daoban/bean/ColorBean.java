/*
 * Keeps the mapping from a shift name to its color in LitePal. defaultColor seeds five named
 * shifts when the table is empty; the other static methods look up, update or insert by name.
 * Colors are Android color resource ids, not ARGB values. Lookups run asynchronously and report
 * through LitePal callbacks.
 */
package cn.belvalin.daoban.bean;

import android.content.ContentValues;

import cn.belvalin.daoban.R;

import com.tang.project.bean.BaseLitePalSupport;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;
import org.litepal.crud.callback.FindCallback;
import org.litepal.crud.callback.FindMultiCallback;

public class ColorBean extends BaseLitePalSupport {

    private long id;
    private String scheduleName; // 名字
    private int color; //颜色


    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public ColorBean() {
    }

    public ColorBean(String scheduleName, int color) {
        this.scheduleName = scheduleName;
        this.color = color;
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

    /**
     * The size check and the insert run inside the async find callback, so the seed rows exist
     * only after that callback fires, not when this method returns. A table that already has rows
     * is left as it is.
     */
    public static void defaultColor() {
        ColorBean.getAllColor(colors -> {
            if (colors.size() == 0) {
                List<ColorBean> colorBeans = new ArrayList<>();
                // The stored names are day shift, middle shift, night shift, rest and early shift,
                // each paired with its own color resource.
                colorBeans.add(new ColorBean("白班", R.color.color_6DD400));
                colorBeans.add(new ColorBean("中班", R.color.color_FA6659));
                colorBeans.add(new ColorBean("夜班", R.color.color_5766F4));
                colorBeans.add(new ColorBean("休息", R.color.color_F9A743));
                colorBeans.add(new ColorBean("早班", R.color.color_2CC9C4));
                LitePal.saveAll(colorBeans);
            }

        });
    }

    // 获取颜色
    public static void getScheduleColor(String name, FindCallback<ColorBean> findCallback) {
        try {
            // Passes the first row with that name, or null, to the callback. Because saveColor can
            // add more rows with the same name, the first row found is the one used.
            LitePal.where("scheduleName = ?", name).findFirstAsync(ColorBean.class, true).listen(findCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void getAllColor(FindMultiCallback<ColorBean> findMultiCallback) {
        try {
            LitePal.findAllAsync(ColorBean.class, true).listen(findMultiCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Changes the color of every row with that name; nothing is inserted when no row matches.
     */
    public static void setScheduleColor(String name, int color) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("color", color);
            LitePal.updateAll(ColorBean.class, contentValues, "scheduleName = ?", name);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always inserts a new row, even when the name already exists.
     */
    public static void saveColor(String name, int color) {
        // 保存颜色
        try {
            new ColorBean(name, color).save();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}

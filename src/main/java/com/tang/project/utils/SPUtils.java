/*
 * Stores and reads typed values in one private SharedPreferences file named after the app package.
 * put picks the editor method from the runtime type of the value and commits synchronously. get
 * picks the reader from the type of the default, so a key must be read back with a default of the
 * same type it was written with. remove and clear go through the nested SharedPreferencesCompat,
 * which calls apply by reflection and falls back to commit.
 */
package com.tang.project.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.blankj.utilcode.util.Utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * SharedPreferences管理类
 */
public class SPUtils {
    private static final String TAG = SPUtils.class.getSimpleName();
    public static final String IS_FIRST = "is_first";
    public static final String IS_LOGIN = "is_login";
    public static final String SHOW_POLICY = "show_policy"; // 是否阅读了免责声明
    public static final String USER_ID = "user_id";
    public static final String TOKEN = "token";
    public static final String SHARE_INFO = "share_info";
    public static final String CUSTOMER_INFO = "customer_info";
    public static final String CONSUMER_QQ = "consumer_qq";
    public static final String VIDEO_WATCH_TIMES = "video_watch_times";
    public static final String IS_Mark_ERASE_FIRST = "is_mark_erase_first";
    public static final String IS_Mark_ERASE_GUIDE_Not_SHOW = "is_mark_erase_guide_show_again";
    public static final String VERSION_NAME = "version_name";
    public static final String AUTO_SAVE = "auto_save";

    public static final String LAUNCH_NUM = "LAUNCH_NUM"; // 启动APP次数
    public static final String ADV_NUM = "ADV_NUM"; // 广告已展示几次
    public static final String ADV_NUM_UESED = "ADV_NUM_UESED";
    public static final String ADV_DAY = "ADV_DAY"; // 当天是否广告展示所有广告
    public static final String ADV_HAD_SHOW = "ADV_HAD_SHOW";
    /**
     * Evaluated once at class load through Utils.getApp(), so Utils must be initialised before
     * SPUtils is first used.
     */
    private static final String FILE_NAME = Utils.getApp().getPackageName();

    // 用户登录信息
    public static final String LOGIN_INFO = "login_info";

    /**
     * 保存数据的方法，根据类型调用不同的保存方法
     *
     * @param context
     * @param key
     * @param object
     */
    public static void put(Context context, String key, Object object) {

        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        // Types other than String, Integer, Boolean, Float and Long are stored as their toString
        // text; a null value reaches object.toString() and throws NullPointerException.
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            editor.putString(key, object.toString());
        }

        // commit writes synchronously and reports whether it worked; a failed write is retried
        // once, and the result of the retry is not checked.
        boolean result = editor.commit();
        if (!result) {
            editor.commit();
        }
    }

    /**
     * 得到保存数据的方法，根据默认值得到保存的数据的具体类型，然后调用相对于的方法获取值
     *
     * @param context
     * @param key
     * @param defaultObject
     * @return
     */
    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);

        // If the stored value has a different type from the default, SharedPreferences throws
        // ClassCastException. A null default, or a default of any other type, returns null without
        // reading.
        if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }

        return null;
    }

    /**
     * 移除某个key值已经对应的值
     *
     * @param context
     * @param key
     */
    public static void remove(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * 清除所有数据
     *
     * @param context
     */
    public static void clear(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * 查询某个key是否存在
     *
     * @param context
     * @param key
     * @return
     */
    public static boolean contains(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        return sp.contains(key);
    }

    /**
     * 返回所有的键值对
     *
     * @param context
     * @return
     */
    public static Map<String, ?> getAll(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        return sp.getAll();
    }

    /**
     * 类似于单例模式，不需要重复创建
     */
    private static class SharedPreferencesCompat {
        /**
         * Looked up once when the nested class loads; null means Editor has no apply method.
         */
        private static final Method sApplyMethod = findApplyMethod();

        /**
         * 反射查到apply方法，具有兼容性
         *
         * @return
         */
        private static Method findApplyMethod() {

            try {
                Class cls = SharedPreferences.Editor.class;
                return cls.getMethod("apply");
            } catch (NoSuchMethodException e) {

            }
            return null;
        }

        /**
         * 如果找到则使用apply执行，找不到则使用commit执行
         *
         * @param editor
         */
        public static void apply(SharedPreferences.Editor editor) {
            // apply updates memory at once and writes to disk in the background. If the reflective
            // call fails with any of the caught exceptions, execution falls through to a
            // synchronous commit.
            try {
                if (sApplyMethod != null) {
                    sApplyMethod.invoke(editor);
                    return;
                }
            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
            editor.commit();
        }
    }
}

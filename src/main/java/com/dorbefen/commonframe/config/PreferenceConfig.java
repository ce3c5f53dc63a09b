/*
 * Wraps a single SharedPreferences file behind static typed helpers. init must be called before
 * any other method, since each one reads mPreference; a later init call switches every helper to
 * the named file. setKeyValue writes values, and getKeyValue and getVideoKeyValue read them by
 * testing the requested class to pick a typed getter. removeKey, clearAllValue and clearKeyValue
 * delete or reset entries.
 */
package com.dorbefen.commonframe.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * 保存配置SharedPreferences
 */
public class PreferenceConfig {

    private static SharedPreferences mPreference;
    /**
     * File name used by init(Context) when no name is given.
     */
    private static String default_SHARED_NAME = "thl_shared";

    private PreferenceConfig() {

    }

    public static void init(Context context) {
        init(context, default_SHARED_NAME);
    }

    public static void init(Context context, String shareName) {
        // Going through the application context keeps an Activity from being retained by the
        // static reference.
        mPreference = context.getApplicationContext().
                getSharedPreferences(shareName, Context.MODE_MULTI_PROCESS);
    }

    /**
     * 移除键值对
     *
     * @param key please set the key value,is not ""
     */
    public static void removeKey(String key) {
        SharedPreferences.Editor mEditor = mPreference.edit();
        mEditor.remove(key);
        // commit writes synchronously before returning, unlike the apply used by setKeyValue.
        mEditor.commit();
    }

    /**
     * 清空本SharedPreferences里面的所有键值对
     */
    public static void clearAllValue() {
        SharedPreferences.Editor mEditor = mPreference.edit();
        mEditor.clear();
        mEditor.commit();
    }

    /**
     * 同步读取键值对
     *
     * @param key          需要读取的 key
     * @param classType    值类型
     * @param defaultValue 默认值
     * @param <T>          int,float,long 类型
     * @return 返回类型 value
     */
    public static <T> T getVideoKeyValue(String key, Class<T> classType, int defaultValue) {
        // The int default is widened in the float and long branches, so a missing key read as
        // Long.class with default 2 returns 2L. Branch order matters: isAssignableFrom also
        // accepts supertypes, so Number.class or Object.class take the int branch.
        if (classType.isAssignableFrom(Integer.class) || classType.isAssignableFrom(int.class)) {
            return (T) Integer.valueOf(mPreference.getInt(key, defaultValue));
        } else if (classType.isAssignableFrom(Float.class) || classType.isAssignableFrom(float.class)) {
            return (T) Float.valueOf(mPreference.getFloat(key, defaultValue));
        } else if (classType.isAssignableFrom(Long.class) || classType.isAssignableFrom(long.class)) {
            return (T) Long.valueOf(mPreference.getLong(key, defaultValue));
        } else {
            Log.e("PreferenceConfig-->", key + "is not Basic attributes");
        }
        // Reached only for unsupported types, after the error is logged.
        return null;
    }

    /**
     * 同步读取键值对
     *
     * @param key       需要读取的 key
     * @param classType 值类型
     * @param <T>       String 和 int,float,long,boolean 类型
     * @return 返回类型 value
     */
    public static <T> T getKeyValue(String key, Class<T> classType) {
        // String is tested first, so a supertype such as Object.class or CharSequence.class reads
        // the value as a string. Missing keys yield null, 0, 0f, 0L or false; a key stored under a
        // different type makes SharedPreferences throw ClassCastException.
        if (classType.isAssignableFrom(String.class)) {
            return (T) mPreference.getString(key, null);
        } else if (classType.isAssignableFrom(Integer.class) || classType.isAssignableFrom(int.class)) {
            return (T) Integer.valueOf(mPreference.getInt(key, 0));
        } else if (classType.isAssignableFrom(Float.class) || classType.isAssignableFrom(float.class)) {
            return (T) Float.valueOf(mPreference.getFloat(key, 0f));
        } else if (classType.isAssignableFrom(Long.class) || classType.isAssignableFrom(long.class)) {
            return (T) Long.valueOf(mPreference.getLong(key, 0));
        } else if (classType.isAssignableFrom(Boolean.class) || classType.isAssignableFrom(boolean.class)) {
            return (T) Boolean.valueOf(mPreference.getBoolean(key, false));
        } else {
            Log.e("PreferenceConfig-->", key + "is not Basic attributes");
        }
        return null;
    }

    /**
     * 异步保存键值对，value 为 null 时不保存
     */
    public static <T> void setKeyValue(String key, T value) {
        if (value == null) {
            return;
        }
        SharedPreferences.Editor mEditor = mPreference.edit();
        // getClass on a value is never a primitive class, so the int.class-style tests never match
        // here; any other type is logged and an empty edit is still applied.
        Class classType = value.getClass();
        if (classType.isAssignableFrom(String.class)) {
            mEditor.putString(key, (String) value);
        } else if (classType.isAssignableFrom(Integer.class) || classType.isAssignableFrom(int.class)) {
            mEditor.putInt(key, (Integer) value);
        } else if (classType.isAssignableFrom(Float.class) || classType.isAssignableFrom(float.class)) {
            mEditor.putFloat(key, (Float) value);
        } else if (classType.isAssignableFrom(Long.class) || classType.isAssignableFrom(long.class)) {
            mEditor.putLong(key, (Long) value);
        } else if (classType.isAssignableFrom(Boolean.class) || classType.isAssignableFrom(boolean.class)) {
            mEditor.putBoolean(key, (Boolean) value);
        } else {
            Log.e("PreferenceConfig-->", "PreferenceConfig-->" + key + "is not Basic attributes");
        }
        mEditor.apply();
    }

    /**
     * 将此key对应的value置为空值
     *
     * @param key       key值
     * @param classType 被设置值的类型，可以是 String,int,long,float,boolean 类型的
     * @param <T>       类型,非基本数据类型是不会清空value值的
     */
    public static <T> void clearKeyValue(String key, Class<T> classType) {
        SharedPreferences.Editor mEditor = mPreference.edit();
        if (classType.isAssignableFrom(String.class)) {
            // Entries are overwritten rather than removed, so a cleared String later reads back as
            // the empty string instead of null; removeKey is needed for a true removal.
            mEditor.putString(key, "");
        } else if (classType.isAssignableFrom(Integer.class) || classType.isAssignableFrom(int.class)) {
            mEditor.putInt(key, 0);
        } else if (classType.isAssignableFrom(Float.class) || classType.isAssignableFrom(float.class)) {
            mEditor.putFloat(key, 0);
        } else if (classType.isAssignableFrom(Long.class) || classType.isAssignableFrom(long.class)) {
            mEditor.putLong(key, 0);
        } else if (classType.isAssignableFrom(Boolean.class) || classType.isAssignableFrom(boolean.class)) {
            mEditor.putBoolean(key, false);
        } else {
            Log.e("PreferenceConfig-->", "PreferenceConfig-->" + key + "is not Basic attributes");
        }
        mEditor.commit();
    }
}

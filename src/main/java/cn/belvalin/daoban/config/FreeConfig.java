/*
 * Tracks a daily allowance of free uses in shared preferences through SPUtils. ADV_NUM holds the
 * allowance, ADV_NUM_UESED counts the uses, and ADV_DAY holds a day stamp. isTimesOut compares the
 * two counts, and the add and sub methods move the use count by one, with sub stopping at zero.
 */
package cn.belvalin.daoban.config;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.tang.project.utils.SPUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FreeConfig {
    private static final String TAG = FreeConfig.class.getSimpleName();

    /**
     * Returns true only when the stored day equals today formatted as yyyyMMdd, for example
     * 20240105 against 20240105. When no day is stored, the empty default differs from any
     * formatted date, so the result is false.
     */
    public  static boolean isNeedRefreshTimes(Context  context) {
        String day= (String) SPUtils.get(context,"ADV_DAY","");
        @SuppressLint("SimpleDateFormat") SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        String curDay = format.format(new Date());
        Log.d(TAG, "day :" + day +" ; today :"+curDay);
        try {
            return day.equalsIgnoreCase(curDay);
        }catch (Exception ignored){

        }
        return false;
    }

    public static void initAdvDatas(Context context ,int totalFreeTime) {
        int ads = totalFreeTime>0?0:totalFreeTime;
        setAdvDay(context);
        setFreeTime(context,ads);
    }
    public static void setFreeTime(Context  context,int ads){
        SPUtils.put(context,"ADV_NUM",ads);
    }

    /**免费次数是否用完*/
    public static boolean isTimesOut(Context context) {
        int ads= (int)SPUtils.get(context,"ADV_NUM",0);
        int uesds = (int)  SPUtils.get(context,"ADV_NUM_UESED",0);
        // Example: an allowance of 3 with 3 uses gives true. With both keys unset, 0 >= 0 also
        // gives true.
        return uesds>= ads;
    }

    /**使用之后总数+1*/
    public static void addFreeTimeUesed(Context context) {
        int value  = (int) SPUtils.get(context,"ADV_NUM_UESED",0);
        SPUtils.put(context,"ADV_NUM_UESED",value+1);
    }
    /**已使用次数-1，不小于0*/
    public static void subFreeTimeUesed(Context context) {
        int value  = (int) SPUtils.get(context,"ADV_NUM_UESED",0);
        if(value>0){
            value =value-1;
            SPUtils.put(context,"ADV_NUM_UESED",value);
        }
    }

    public static void setAdvDay(Context context) {
        String day= (String) SPUtils.get(context,"ADV_DAY","");
        Log.d(TAG, "day :" + day);

        SPUtils.put(context,"ADV_DAY",day);
    }
}

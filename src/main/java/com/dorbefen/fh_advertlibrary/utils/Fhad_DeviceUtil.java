/*
 * Gives a stable numeric id per install, derived from a UUID stored in private shared preferences.
 */
package com.dorbefen.fh_advertlibrary.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class Fhad_DeviceUtil {

    /**
     * 首次调用时生成并保存一个 UUID，之后返回由它得到的同一个数字 id
     */
    public static long getCustomUUIDToId(Context context) {
        SharedPreferences sp = context.getSharedPreferences("fhad_device", Context.MODE_PRIVATE);
        String uuid = sp.getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            sp.edit().putString("uuid", uuid).apply();
        }
        // Masking with Long.MAX_VALUE clears the sign bit, so the id is never negative: high bits
        // 0x8000000000000005 give 5.
        return UUID.fromString(uuid).getMostSignificantBits() & Long.MAX_VALUE;
    }
}

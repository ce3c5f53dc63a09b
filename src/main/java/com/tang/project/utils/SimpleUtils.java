/*
 * Static helpers that work independently: a countdown that disables a TextView and shows the
 * remaining seconds, phone-number and email checks by regular expression, an MD5 hex digest, and
 * two-decimal price formatting. No state is shared between them. The countdown holds only a weak
 * reference to the view, so once the view is gone the timer cancels itself at its next callback.
 */
package com.tang.project.utils;

import android.os.CountDownTimer;
import android.text.TextUtils;
import android.widget.TextView;

import com.blankj.utilcode.util.LogUtils;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SimpleUtils {


    // timer
    public static void startTimer(WeakReference<TextView> tvVerifyCode, String defaultString, int _second, int sleep) {
        // The view stays disabled for the whole countdown and is re-enabled only in onFinish, and
        // only if the reference still resolves.
        tvVerifyCode.get().setEnabled(false);
        final long total = _second * 1000;
        final int uint = (sleep * 1000)-10;
        new CountDownTimer(total, uint) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (tvVerifyCode.get() != null) {
                    // The 15 ms pad keeps ticks that arrive slightly early on the right second:
                    // 58990 ms becomes 59005 and shows "59s" instead of "58s".
                    millisUntilFinished += 15;
                    tvVerifyCode.get().setText(millisUntilFinished / 1000 + "s");// 设置倒计时时间
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                if (tvVerifyCode.get() != null) {
                    tvVerifyCode.get().setEnabled(true);
                    tvVerifyCode.get().setText(defaultString);
                } else {
                    cancel();
                }
            }
        }.start();
    }


    // 是否是手机号
    public static boolean isMobile(String moblie) {
        LogUtils.d("SimpleUtils",moblie);
        // Null or empty input returns false before matching. Otherwise the input needs exactly 11
        // digits, a leading 1 and a second digit from 3 to 9: "13812345678" passes and
        // "12812345678" fails.
        return !TextUtils.isEmpty(moblie)&&moblie.matches("[1][3465789]\\d{9}");
    }

    /**
     * 判断邮箱是否合法
     *
     * @param email
     * @return
     */
    public static boolean isEmail(String email) {
        if (null == email) {
            return false;
        }
        Pattern p = null;
        Matcher m = null;
        boolean b = false;
        p = Pattern.compile("^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$"); // 验证邮箱
        m = p.matcher(email);
        b = m.matches();
        if (b) {
            return true;
        } else {
            return false;
        }

    }

    public static String MD5(String data) {
        if (TextUtils.isEmpty(data)) //如果data为空，返回空字符串（不抛错）
            return "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");  //创建MD5对象
            byte[] bty = data.getBytes();  //需要对data数据的字节形式进行处理，首先获取字节数组
            byte[] btResult = md.digest(bty);  //计算字节数组的MD5摘要
            StringBuffer stringBuffer = new StringBuffer();  //保存返回的十六进制字符串
            // The result is 32 lowercase hex characters. Each byte is masked to 0-255 and padded
            // to two digits, so 0x0a becomes "0a", not "a".
            for (byte b : btResult) {  //遍历摘要字节数组
                int bt = b & 0xff;   //位运算，拿到每个字节的低八位
                if (bt < 16) {       //需要判断bt是否小于16
                    stringBuffer.append(0);  //十六进制数前面需要加0
                }
                stringBuffer.append(Integer.toHexString(bt));
            }
            return stringBuffer.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // This line is reached only when the MD5 algorithm is unavailable, and callers then get ""
        // just as for empty input.
        return "";
    }
    /*****
     * 价格格式化 例如 12.00/12.50/12.56
     ***/
    public static String getStringPrice(double price) {
        // The exact binary value of the double is rounded to two places with HALF_DOWN and then
        // formatted with two fixed decimals: 3 gives "3.00", 12.5 gives "12.50" and 12.556 gives
        // "12.56".
        BigDecimal bigDecimal = new BigDecimal(price);
        price = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_DOWN).doubleValue();
        return new DecimalFormat("#0.00").format(price);
    }


}

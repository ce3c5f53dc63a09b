package apache.rio.kluas_third.alipay;

import android.content.Context;

import apache.rio.kluas_third.alipay.event.AliPayEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Alipay SDK's payment (the SDK is not served and billing is not rebuilt): every
 * payment answers unpaid ("4000") through the AliPayEvent the pay screens wait for.
 */
public class AlipayUtils {

    public static final String UNPAID_STATUS = "4000";

    /**
     * The map carries the three keys PayResult reads. Its status is never "9000", so every payment
     * reads as not paid.
     */
    public static void ailiPay(String orderInfo, Context context) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", UNPAID_STATUS);
        result.put("memo", "支付宝支付不可用");
        result.put("result", "");
        EventBus.getDefault().post(new AliPayEvent(result));
    }
}

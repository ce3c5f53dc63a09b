package apache.rio.kluas_third.alipay.event;

import java.util.Map;

/**
 * The answer of an Alipay payment, posted on EventBus.
 */
public class AliPayEvent {

    private final Map<String, String> result;

    public AliPayEvent(Map<String, String> result) {
        // Keeps the given map itself, so later changes to it show through to subscribers.
        this.result = result;
    }

    public Map<String, String> getResult() {
        return result;
    }
}

package apache.rio.kluas_third.qq;

import apache.rio.kluas_third.qq.bean.QQUserInfo;

/**
 * The answer of a QQ sign-in or share.
 */
public abstract class TencentListener {

    /**
     * Only onFailed is required; the success callbacks do nothing unless overridden.
     */
    public abstract void onFailed(Exception e);

    public void onSuccess(String msg) {
    }

    public void onLoginSuccess(QQUserInfo userInfo, String openId) {
    }
}

package apache.rio.kluas_third.wx.net;

import com.blankj.utilcode.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A GET of a WeChat API url, run on a pool thread; the body goes to the listener, and a request
 * that fails (no answer, an error status) to its onFailed.
 */
public class WxHttpTask implements Runnable {

    private static final String TAG = WxHttpTask.class.getSimpleName();
    private final String url;
    private final HttpReqListener listener;

    public interface HttpReqListener {
        void onSuccess(String msg);

        void onFailed(Exception e);
    }

    public WxHttpTask(String url, HttpReqListener listener) {
        this.url = url;
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                listener.onSuccess(out.toString("UTF-8"));
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "request failed: " + e.getMessage());
            listener.onFailed(e);
        }
    }
}

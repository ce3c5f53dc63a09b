/*
 * Static entry points for the update module's network work. Two calls, the version check and the
 * usage log upload, go through Retrofit and RxJava on the shared UpdateRetrofit client. A third
 * downloads an APK file through OkHttpUtils. Retrofit results reach the caller's UpdateObserver on
 * the main thread. Download progress, failure text and the saved file path go to an
 * UpdateListener.
 */
package apache.rio.kluas_update.net;

import apache.rio.kluas_update.bean.AppBean;
import apache.rio.kluas_update.bean.DataModel;
import apache.rio.kluas_update.bean.LogBean;
import apache.rio.kluas_update.listener.UpdateListener;
import apache.rio.kluas_update.retrofit.UpdateObserver;
import apache.rio.kluas_update.retrofit.UpdateRetrofit;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

public class AppHttpReq {

    private static final String TAG = AppHttpReq.class.getSimpleName();

    /**
     * check app update
     */
    public static void getUpdateVerison(Map<String,String> map, UpdateObserver<DataModel<AppBean>> observer) {
        // Builds the UpdateFunctions proxy from the shared Retrofit instance. The request runs on
        // the io scheduler, and the observer's callbacks are delivered on the Android main thread.
        UpdateRetrofit.get().create(UpdateFunctions.class)
                .  GetVerison(map).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
    }

    /**
     * download apk
     */
    public static void doDownload(String url, String path, UpdateListener callback) {
        OkHttpUtils.get()
                .url(url)
                .build()
                .execute(new FileCallBack(path,url.substring(url.lastIndexOf("/"))) {
                    @Override
                    public void onBefore(Request request, int id) {
                    }
                    @Override
                    public void inProgress(float progress, long total, int id) {
                        // progress is treated as a 0 to 1 fraction and scaled to a whole percent;
                        // the int cast truncates, so 0.437 becomes 43.
                        callback.inProgress((int)(100*progress));
                    }
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Only the exception message reaches the listener, and it can be null.
                        callback.onFailed(e.getMessage());
                    }
                    @Override
                    public void onResponse(File response, int id) {
                        // 文件下载完成
                        callback.onSuccess(response.getPath());
                    }
                });
    }

    /**
     * uplod app use info
     */
    public static void uploadDaylive(Map<String,String> map, UpdateObserver<LogBean<Object>> observer) {
        // Uses the same threading as the version check: network work on io, observer callbacks on
        // the main thread.
        UpdateRetrofit.get().create(UpdateFunctions.class)
                .  GetLogInfo(map).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
    }

}

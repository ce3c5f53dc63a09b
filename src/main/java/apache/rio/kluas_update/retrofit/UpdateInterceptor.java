/*
 * Supplies OkHttp interceptors through static factory methods, and none of them change the
 * request. One sends OkHttp's own logging output to the Android debug log. The other logs the
 * request headers and, for POST requests with a form body, the encoded form fields, and then
 * passes the request on unchanged.
 */
package apache.rio.kluas_update.retrofit;

import android.util.Log;

import apache.rio.kluas_update.utils.Lg;

import java.nio.charset.Charset;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

public class UpdateInterceptor {

    public static String TAG = "UpdateInterceptor";


    public static HttpLoggingInterceptor LogInterceptor(){

        HttpLoggingInterceptor mHttpLoggingInterceptor = new
                HttpLoggingInterceptor(message -> Log.d(TAG,"LgInterceptor() called :" + message));

        // BASIC logs only the request and response lines with size and timing, not headers or
        // bodies.
        mHttpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

        return mHttpLoggingInterceptor;
    }


    /**
     * 打印请求头和POST表单参数
     */
    public static Interceptor RetrofitLgInterceptor() {
        return chain -> {
            Request mRequest = chain.request();
            long t1 = System.currentTimeMillis();//请求发起的时间

            Lg.d(TAG, "\n");
            Lg.d(TAG, "----------Start----------------");
            Lg.d(TAG, "| RequestHeaders:{" + mRequest.headers().toString() + "}");

            // Only POST requests whose body is a FormBody get their parameters logged; other body
            // types are skipped.
            if ("POST".equals(mRequest.method())) {
                StringBuilder sb = new StringBuilder();
                if (mRequest.body() instanceof FormBody) {
                    FormBody body = (FormBody) mRequest.body();
                    for (int i = 0; i < body.size(); i++) {
                        // For fields a=1 and b=2 this builds "a=1,b=2," before the trailing comma
                        // is trimmed.
                        sb.append(body.encodedName(i) + "=" + body.encodedValue(i) + ",");
                    }
                    // An empty form leaves the builder empty, and this guard stops delete from
                    // getting a negative start.
                    if (sb.length() > 0) {
                        sb.delete(sb.length() - 1, sb.length());
                    }
                    Lg.d(TAG, "| RequestParams:{" + sb.toString() + "}");
                }
            }
            Lg.d(TAG, "----------End----------");
            // The request goes on exactly as received, so this interceptor only observes.
            return chain.proceed(mRequest);
        };
    }

    private Request addParam(Request oldRequest) {

        HttpUrl.Builder builder = oldRequest.url().newBuilder();
        HttpUrl httpUrl = builder.build();
        return oldRequest.newBuilder()
                .method(oldRequest.method(), oldRequest.body())
                .url(httpUrl)
                .build();
    }

    private void printParams(RequestBody body) {
    }


    public static final Charset UTF8 = Charset.forName("UTF-8");


}

/*
 * Lazily built singleton that holds one Retrofit instance for the update endpoints. Its OkHttp
 * client has fixed timeouts and a logging interceptor. Callers get service proxies through create.
 */
package apache.rio.kluas_update.retrofit;

import com.tang.project.config.MyServiceConfig;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class UpdateRetrofit {

    private final Retrofit mRetrofit;

    private UpdateRetrofit() {

        // Timeouts are 5 s to connect, 10 s to read and 60 s to write, and every call made through
        // this client passes through UpdateInterceptor's log interceptor.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .addInterceptor(UpdateInterceptor.LogInterceptor())
                .build();


        mRetrofit = new Retrofit.Builder()
                .baseUrl(MyServiceConfig.NanJing_BASE_URL)
                .addConverterFactory(UpMGsonConverterFactory.create(false))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(client)
                .build();
    }


    private static UpdateRetrofit mRetrofitFactory;

    public static UpdateRetrofit get() {
        // The first call builds the instance. The lock and the second null check keep two threads
        // that race here from each building one.
        if (mRetrofitFactory == null) {
            synchronized (UpdateRetrofit.class) {
                if (mRetrofitFactory == null) {
                    mRetrofitFactory = new UpdateRetrofit();
                }
            }
        }
        return mRetrofitFactory;
    }


    public <T> T create(Class<T> service) {
        return mRetrofit.create(service);
    }
}

/*
 * Talks to the advert backend: it refreshes the advert list stored with LitePal, fetches the app's
 * ad-free time into AdvertConfig, reports ad impressions, clicks and errors, and offers plain
 * OkHttpUtils GET and POST helpers. Retrofit calls come from FhAd_RetrofitFactory, run on the IO
 * scheduler and deliver results on the Android main thread, so their consumers and observers can
 * touch UI or global state directly. Both updateAdvert_v2 overloads start setAdvertFreeTime first,
 * but that request runs on its own. Its result may therefore arrive before or after the advert
 * list.
 */
package com.dorbefen.fh_advertlibrary.network;

import android.content.Context;
import android.util.Log;

import com.dorbefen.fh_advertlibrary.config.AdvertConfig;
import com.dorbefen.fh_advertlibrary.network.bean.AdvertModel;
import com.dorbefen.fh_advertlibrary.network.bean.Fhad_BaseCallBack;
import com.dorbefen.fh_advertlibrary.network.bean.FreeTimeModel;
import com.dorbefen.fh_advertlibrary.retrofit.FhAd_API;
import com.dorbefen.fh_advertlibrary.retrofit.FhAd_BaseEntity;
import com.dorbefen.fh_advertlibrary.retrofit.FhAd_BaseObserver;
import com.dorbefen.fh_advertlibrary.retrofit.FhAd_RetrofitFactory;
import com.dorbefen.fh_advertlibrary.utils.Fhad_PackageUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.litepal.LitePal;

public class Fhad_HttpMethodUtils {

    private static String GENERALHOST_BUSS_DEBUG = "http://api.sample.example/";


    /**
     * Saves the fetched adverts itself; an error is only logged and leaves the previously stored
     * adverts in place.
     */
    public static void updateAdvert_v2(final Context context) {


        //广告更新功能免费时间
        setAdvertFreeTime(context);
        FhAd_RetrofitFactory.getInstance(context)
                .create(FhAd_API.class)
                .GetAllAdList("")
                .subscribeOn(Schedulers.io())               //在IO线程进行网络请求
                .observeOn(AndroidSchedulers.mainThread())  //回到主线程处理请求结果
                .subscribe(new Consumer<FhAd_BaseEntity<List<AdvertModel>>>() {
                    @Override
                    public void accept(FhAd_BaseEntity<List<AdvertModel>> listFhAd_baseEntity) throws Exception {
                        // Stored adverts are deleted before the emptiness check, so a null or
                        // empty list from the server leaves the table empty and later location
                        // lookups find nothing.
                        LitePal.deleteAll(AdvertModel.class);
                        if (listFhAd_baseEntity.getData() == null || listFhAd_baseEntity.getData().isEmpty())
                            return;
                        LitePal.saveAll(listFhAd_baseEntity.getData());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.e("Fhad_HttpMethodUtils", "GetAllAdList failed", throwable);
                    }
                });


    }

    //广告更新模块
    public static void updateAdvert_v2(final Context context, FhAd_BaseObserver<FhAd_BaseEntity<List<AdvertModel>>> call) {

        //广告更新功能免费时间
        setAdvertFreeTime(context);

        // Unlike the other overload, nothing is saved here; the caller's observer decides what to
        // do with the list.
        FhAd_RetrofitFactory.getInstance(context)
                .create(FhAd_API.class)
                .GetAllAdList("")
                .subscribeOn(Schedulers.io())               //在IO线程进行网络请求
                .observeOn(AndroidSchedulers.mainThread())  //回到主线程处理请求结果
                .subscribe(call);

    }


    //广告更新功能免费时间
    public static void setAdvertFreeTime(final Context context) {

        FhAd_RetrofitFactory.getInstance(context)
                .create(FhAd_API.class)
                .GetAppSet()
                .subscribeOn(Schedulers.io())              //在IO线程进行网络请求
                .observeOn(AndroidSchedulers.mainThread()) //回到主线程处理请求结果
                .subscribe(new FhAd_BaseObserver<FhAd_BaseEntity<FreeTimeModel>>() {
                    @Override
                    public void onNext(FhAd_BaseEntity<FreeTimeModel> freeTimeModel) {

                        // A null payload leaves the previous freeTimeModel and advertFreeTime
                        // unchanged.
                        if (freeTimeModel.getData() != null) {
                            AdvertConfig.freeTimeModel = freeTimeModel.getData();
                            Log.d("yyyyyyy", freeTimeModel.getData().toString());
                            // The active-second value is scaled by 1000, so 30 becomes 30000.
                            AdvertConfig.advertFreeTime = AdvertConfig.freeTimeModel.getF_AdActiveSecond() * 1000;
                            CopyStringToClipboard(context);
                        }
                    }
                });
    }


    public static void CopyStringToClipboard(final Context context) {
    }


    //获取协议的数据接口
    public static void checkAgreement(final Context context, Fhad_BaseCallBack callBack) {

        // Unlike the Retrofit calls, this request goes through OkHttpUtils with the package name
        // as its only query parameter, and the caller's callback handles the response.
        String url = GENERALHOST_BUSS_DEBUG + "/Api/AppApi/Agreement";

        OkHttpUtils
                .get()
                .url(url)
                .addParams("package", Fhad_PackageUtil.getPackageName(context))
                .build()
                .execute(callBack);
    }

    //广告的点击/展示率统计
    public static void clickRate(final Context context, String guid, String Type) {

        if (context == null) {
            return;
        }

        // A label other than the two recognised ones leaves the monitor type at 0, and that value
        // is still sent.
        int AdMonitorType = 0;

        if (Type.equals("点击")) {
            AdMonitorType = 2;
        } else if (Type.equals("展示")) {
            AdMonitorType = 1;
        }

        FhAd_RetrofitFactory.getInstance(context)
                .create(FhAd_API.class)
                .getInfoView(guid, AdMonitorType, "001")
                .subscribeOn(Schedulers.io())               //在IO线程进行网络请求
                .observeOn(AndroidSchedulers.mainThread())  //回到主线程处理请求结果
                .subscribe(new FhAd_BaseObserver<FhAd_BaseEntity<Object>>() {
                    @Override
                    public void onNext(FhAd_BaseEntity<Object> fhAd_baseEntity) {
                        if (fhAd_baseEntity.isSuccess()) {
                        }
                    }

                    // Failures are swallowed, so a failed statistics call never reaches the
                    // caller.
                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }


    //广告的异常错误统计
    public static void clickRateErrorCode(final Context context, String guid, String Type, String errorCode) {

        if (context == null) {
            return;
        }

        // Five labels map to 1, 2, -1, 3 and 4; an unrecognised label sends 0.
        int AdMonitorType = 0;
        String f_AdErrorCode = "";

        if (Type.equals("展示")) {
            AdMonitorType = 1;
        } else if (Type.equals("点击")) {
            AdMonitorType = 2;
        } else if (Type.equals("异常")) {
            AdMonitorType = -1;
        } else if (Type.equals("取消")) {
            AdMonitorType = 3;
        } else if (Type.equals("跳过")) {
            AdMonitorType = 4;
        }

        // A null or empty code falls back to "001", the same code that clickRate sends.
        if (errorCode == null || errorCode.isEmpty()) {
            f_AdErrorCode = "001";
        } else {
            f_AdErrorCode = errorCode;
        }

        FhAd_RetrofitFactory.getInstance(context)
                .create(FhAd_API.class)
                .getInfoView(guid, AdMonitorType, f_AdErrorCode)
                .subscribeOn(Schedulers.io())               //在IO线程进行网络请求
                .observeOn(AndroidSchedulers.mainThread())  //回到主线程处理请求结果
                .subscribe(new FhAd_BaseObserver<FhAd_BaseEntity<Object>>() {
                    @Override
                    public void onNext(FhAd_BaseEntity<Object> fhAd_baseEntity) {
                        if (fhAd_baseEntity.isSuccess()) {
                        }
                    }
                });
    }


    //通用方法
    public static void doGetAsyn(String url, Callback callback) {
        // Adds no parameters or headers, so the url must already carry any query string.
        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(callback);
    }

    /**
     * Posts with no body parameters; anything the server needs must already be in the url.
     */
    public static void doPostAsyn(String url, Callback callback) {
        OkHttpUtils
                .post()
                .url(url)
                .build()
                .execute(callback);
    }


}

/*
 * Sends the app's API requests and hands each response to a caller-supplied observer. Each request
 * bean is first filled with device information and, through the user-aware variant, with the
 * logged-in user's id. It is then wrapped in a ContentRequestBean whose content is the bean itself
 * in debug mode, or an encrypted string of its toString otherwise. The wrapped body goes to a
 * NetAPI proxy from the RetrofitFactory_Buss singleton, runs on the io scheduler, and reports on
 * the Android main thread. File download takes its own path, with a separate OkHttp client and a
 * listener instead of an observer.
 */
package com.common.tang.net;

import android.content.Context;

import com.dorbefen.commonframe.http.download.BaseDownloadObserver;
import com.dorbefen.commonframe.http.download.DownloadInterceptor;
import com.dorbefen.commonframe.http.download.DownloadListener;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.Utils;
import com.tang.project.bean.BaseEntity;
import com.tang.project.bean.request.AlmanacRequestBean;
import com.tang.project.bean.request.BaseRequestBean;
import com.tang.project.bean.request.CancelAccountRequestBean;
import com.tang.project.bean.request.ContentRequestBean;
import com.tang.project.bean.request.HelpRequestBean;
import com.tang.project.bean.request.LoginRequestBean;
import com.tang.project.bean.request.PackageStatusRequestBean;
import com.tang.project.bean.request.PackageUpdateRequestBean;
import com.tang.project.bean.request.PayRequestBean;
import com.tang.project.bean.request.SuggestRequestBean;
import com.tang.project.bean.request.UserRequestBean;
import com.tang.project.bean.request.WeatherRequestBean;
import com.tang.project.bean.response.AlmanacVo;
import com.tang.project.bean.response.ConfigCsdSerVo;
import com.tang.project.bean.response.ConfigPackageUpdateVo;
import com.tang.project.bean.response.ConfigShareVo;
import com.tang.project.bean.response.GoodsInfoCliVo;
import com.tang.project.bean.response.HelpVo;
import com.tang.project.bean.response.OrderVo;
import com.tang.project.bean.response.SuggestVo;
import com.tang.project.bean.response.UserVo;
import com.tang.project.bean.response.WeatherVo;
import com.tang.project.config.GlobalInfo;
import com.tang.project.config.MyServiceConfig;
import com.tang.project.net.retrofit.BaseObserver;
import com.tang.project.net.retrofit.InterceptorUtil;
import com.tang.project.utils.FileUtils;
import com.tang.project.utils.MyUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class MethodsRequest_old {

    /**
     * Public and not final, so any code can replace the value; it starts as the fully qualified
     * class name.
     */
    public static String TAG = MethodsRequest_old.class.getName();


    /**
     * 程序运行
     *
     * @param mCallBack
     */
    public static void appStart(BaseObserver<BaseEntity<UserVo>> mCallBack) {
        // The bean starts empty; getContentUserRequestBean writes device info and, when a user is
        // logged in, the user id into it before it is serialized.
        UserRequestBean baseRequestBean = new UserRequestBean();
        ContentRequestBean requestBean = getContentUserRequestBean(baseRequestBean);
        // Each call asks the singleton for a fresh NetAPI proxy. subscribeOn moves the HTTP call
        // to the io scheduler and observeOn delivers results and errors to mCallBack on the main
        // thread, so the callback may touch views directly.
        RetrofitFactory_Buss.getInstance()
                .create(NetAPI.class)
                .appStart(requestBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mCallBack);
    }

    /**
     * 用户主页
     *
     * @param mCallBack
     */
    public static void getUserInfo(BaseObserver<BaseEntity<UserVo>> mCallBack) {

        UserRequestBean baseRequestBean = new UserRequestBean();
        ContentRequestBean requestBean = getContentUserRequestBean(baseRequestBean);
        RetrofitFactory_Buss.getInstance()
                .create(NetAPI.class)
                .getUserInfo(requestBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mCallBack);

    }

    /**
     * 登录
     *
     * @param requestBean
     * @param mCallBack
     */
    public static void login(LoginRequestBean requestBean, BaseObserver<BaseEntity<UserVo>> mCallBack) {
        // getContentUserRequestBean already sets the content; the branch below sets it again from
        // the same bean, after device info and user id have been written into it, so the body
        // matches what that helper produced.
        ContentRequestBean mContentRequestBean = getContentUserRequestBean(requestBean);
        if (MyUtils.isMyDebug()) {
            mContentRequestBean.setContent(requestBean);
        } else {
            mContentRequestBean.setContent(MyUtils.encryptString(requestBean.toString()));
        }
        RetrofitFactory_Buss.getInstance()
                .create(NetAPI.class)
                .login(mContentRequestBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mCallBack);
    }

    /**
     * 绑定第三方
     *
     * @param mContext
     * @param requestBean
     * @param mCallBack
     */
    public static void bindUserInfo(Context mContext, LoginRequestBean requestBean, BaseObserver<BaseEntity<UserVo>> mCallBack) {
        // The payload is built exactly as in login and posted through NetAPI.login, so the result
        // arrives on mCallBack as a UserVo entity.
        ContentRequestBean mContentRequestBean = getContentUserRequestBean(requestBean);
        if (MyUtils.isMyDebug()) {
            mContentRequestBean.setContent(requestBean);
        } else {
            mContentRequestBean.setContent(MyUtils.encryptString(requestBean.toString()));
        }
        RetrofitFactory_Buss.getInstance()
                .create(NetAPI.class)
                .login(mContentRequestBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mCallBack);
    }

    /**
     * 注销用户
     *
     * @param mCallBack
     */
    public static void cancelAccount(BaseObserver<BaseEntity> mCallBack) {
        // Uses getContentRequestBean, so no user id is written into the bean by this class. The
        // observer is typed with a raw BaseEntity, so the UserVo payload declared by NetAPI is
        // seen only as an untyped value.
        CancelAccountRequestBean requestBean = new CancelAccountRequestBean();
        ContentRequestBean mContentRequestBean = getContentRequestBean(requestBean);
        RetrofitFactory_Buss.getInstance()
                .create(NetAPI.class)
                .cancelAccount(mContentRequestBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mCallBack);
    }

    /**
     * 分享
     *
     * @param mCallBack
     */
    public static void getShare(BaseObserver<BaseEntity<ConfigShareVo>> mCallBack) {
        UserRequestBean baseRequestBean = new UserRequestBean();
        ContentRequestBean requestBean = getContentUserRequestBean(baseRequestBean);
        RetrofitFactory_Buss.getInstance()
                .create(NetAPI.class)
                .getShare(requestBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mCallBack);
    }

    /**
     * 获取更新
     *
     * @param mCallBack
     */
    public static void getPackageUpdateStatus(BaseObserver<BaseEntity<ConfigPackageUpdateVo>> mCallBack) {

        PackageUpdateRequestBean baseRequestBean = new PackageUpdateRequestBean();
        // The version code must be set before getContentRequestBean, because in release mode the
        // body is the encrypted toString taken inside that call and later changes would not be
        // sent. Utils.getApp() supplies the application context without the caller passing one.
        baseRequestBean.setCode(MyUtils.getVersionCode(Utils.getApp()));
        ContentRequestBean requestBean = getContentRequestBean(baseRequestBean);
        RetrofitFactory_Buss.getInstance()
                .create(NetAPI.class)
                .getPackageUpdateStatus(requestBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mCallBack);

    }

    /**
     * 获取包状态
     *
     * @param mCallBack
     */
    public static void getPackageStatus(BaseObserver<BaseEntity<Object>> mCallBack) {

        // Built the same way as the update check, but the response payload is left as Object, so
        // the caller must interpret its structure.
        PackageStatusRequestBean baseRequestBean = new PackageStatusRequestBean();
        baseRequestBean.setCode(MyUtils.getVersionCode(Utils.getApp()));
        ContentRequestBean requestBean = getContentRequestBean(baseRequestBean);
        RetrofitFactory_Buss.getInstance()
                .create(NetAPI.class)
                .getPackageStatus(requestBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mCallBack);

    }

    /**
     * vip商品信息
     *
     * @param mCallBack
     */
    public static void getVipInfo(BaseObserver<BaseEntity<List<GoodsInfoCliVo>>> mCallBack) {
        // A plain BaseRequestBean goes through getContentRequestBean, so only device info is
        // added; the response is a list of goods entries.
        BaseRequestBean baseRequestBean = new BaseRequestBean();
        ContentRequestBean contentRequestBean = getContentRequestBean(baseRequestBean);
        RetrofitFactory_Buss.getInstance()
                .create(NetAPI.class)
                .getVipInfo(contentRequestBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mCallBack);
    }

    /**
     * 得到客服QQ
     *
     * @param mCallBack
     */
    public static void getServerQQ(BaseObserver<BaseEntity<List<ConfigCsdSerVo>>> mCallBack) {
        BaseRequestBean baseRequestBean = new BaseRequestBean();
        ContentRequestBean contentRequestBean = getContentRequestBean(baseRequestBean);
    }

    /**
     * 意见反馈
     *
     * @param suggestRequestBean
     * @param mCallBack
     */
    public static void suggestion(SuggestRequestBean suggestRequestBean, BaseObserver<BaseEntity<SuggestVo>> mCallBack) {
        // The caller's bean is modified in place: device info and, when logged in, the user id are
        // written into it before wrapping.
        ContentRequestBean contentRequestBean = getContentUserRequestBean(suggestRequestBean);
        RetrofitFactory_Buss.getInstance()
                .create(NetAPI.class)
                .suggestion(contentRequestBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mCallBack);
    }

    /**
     * 去支付
     *
     * @param mCallBack
     */
    public static void payForVipWithWX(PayRequestBean mPayRequestBean, BaseObserver<BaseEntity<OrderVo>> mCallBack) {
        ContentRequestBean mRequestBean = getContentUserRequestBean(mPayRequestBean);
        // The log shows the wrapped request; in release mode its content is the encrypted string,
        // in debug mode the plain bean.
        LogUtils.d("aaa payForVipWithWX request" + mRequestBean.toString());
        RetrofitFactory_Buss.getInstance()
                .create(NetAPI.class)
                .payForVipWithWX(mRequestBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mCallBack);
    }

    /**
     * 去支付
     *
     * @param mCallBack
     */
    public static void payForVipWithAli(PayRequestBean mPayRequestBean, BaseObserver<BaseEntity<Object>> mCallBack) {
        // NetAPI maps this and the WX variant to the same order-creation path; only the request
        // contents and the declared response type (Object here, OrderVo there) differ.
        ContentRequestBean mRequestBean = getContentUserRequestBean(mPayRequestBean);
        RetrofitFactory_Buss.getInstance()
                .create(NetAPI.class)
                .payForVipWithAli(mRequestBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mCallBack);
    }

    /**
     * 获取首页功能图文介绍
     *
     * @param mCallBack
     */
    public static void getFloatImage(BaseObserver<BaseEntity<HelpVo>> mCallBack) {
        // Sends an otherwise empty user bean; this and the two image fetches below differ only in
        // the NetAPI endpoint they call.
        UserRequestBean baseRequestBean = new UserRequestBean();
        ContentRequestBean requestBean = getContentUserRequestBean(baseRequestBean);
        RetrofitFactory_Buss.getInstance()
                .create(NetAPI.class)
                .getFloatImage(requestBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mCallBack);
    }

    /**
     * 获取QQ图文介绍
     *
     * @param mCallBack
     */
    public static void getQQImage(BaseObserver<BaseEntity<HelpVo>> mCallBack) {
        UserRequestBean baseRequestBean = new UserRequestBean();
        ContentRequestBean requestBean = getContentUserRequestBean(baseRequestBean);
        RetrofitFactory_Buss.getInstance()
                .create(NetAPI.class)
                .getQQImage(requestBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mCallBack);
    }

    /**
     * 获取语音图文介绍
     *
     * @param mCallBack
     */
    public static void getVoiceImage(BaseObserver<BaseEntity<HelpVo>> mCallBack) {
        UserRequestBean baseRequestBean = new UserRequestBean();
        ContentRequestBean requestBean = getContentUserRequestBean(baseRequestBean);
        RetrofitFactory_Buss.getInstance()
                .create(NetAPI.class)
                .getVoiceImage(requestBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mCallBack);
    }

    /**
     * Writes device info into the caller's bean, then wraps it. In release mode the content is the
     * encrypted string of the bean's toString at this moment, so every field must be set before
     * the call. In debug mode the bean object itself is stored for the converter to serialize.
     * Unlike getContentUserRequestBean, no user id is touched.
     */
    public static ContentRequestBean getContentRequestBean(BaseRequestBean baseRequestBean) {
        MyUtils.setDeviceInfoToBaseRequestBean(baseRequestBean);
        ContentRequestBean mRequestBean = new ContentRequestBean();
        // 调试模式发送明文，否则发送加密内容
        if (MyUtils.isMyDebug()) {
            mRequestBean.setContent(baseRequestBean);
        } else {
            mRequestBean.setContent(MyUtils.encryptString(baseRequestBean.toString()));
        }
        return mRequestBean;
    }



    public static ContentRequestBean getContentUserRequestBean(UserRequestBean baseRequestBean) {
        MyUtils.setDeviceInfoToBaseRequestBean(baseRequestBean);
        // 已登录时填入当前用户 id，userId 为 -1 时改为 0
        if (GlobalInfo.userInfo != null) {
            // Example: with a logged-in user whose id is 42, a bean holding userId -1 is sent with
            // 0, and a bean holding any other value is sent with 42. With GlobalInfo.userInfo
            // null, the bean's userId is left unchanged.
            if (baseRequestBean.getUserId() == -1) {
                baseRequestBean.setUserId(0l);
            } else {
                baseRequestBean.setUserId(GlobalInfo.userInfo.getId());
            }
        }
        ContentRequestBean mRequestBean = new ContentRequestBean();
        if (MyUtils.isMyDebug()) {
            mRequestBean.setContent(baseRequestBean);
        } else {
            mRequestBean.setContent(MyUtils.encryptString(baseRequestBean.toString()));
        }
        return mRequestBean;
    }

    /**
     * 水印
     *
     * @param apkUrl
     * @param destFilePath
     */
    public static void downloadWaterMark(String apkUrl, String destFilePath, DownloadListener mDownloadListener) {
        // An existing file at destFilePath ends the call at once with onFinishDownload. Its size
        // and content are not checked, and no network request is made.
        File destFile = new File(destFilePath);
        if (destFile.exists()) {
            mDownloadListener.onFinishDownload(destFile);
            return;
        }
        // A separate client is built per download rather than using the singleton. It has no
        // header interceptor, and the Retrofit below has no converter, because the response is
        // read as a raw ResponseBody. DownloadInterceptor receives the listener; connect and read
        // time out after 15 seconds, and connection failures are retried.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new DownloadInterceptor(mDownloadListener))
                .addInterceptor(InterceptorUtil.LogInterceptor())
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build();

        // Passing apkUrl as @Url lets a full URL override BASE_URL, while a relative one resolves
        // against it. The map runs before observeOn, so FileUtils.saveFile writes the stream on
        // the io thread and only the resulting File reaches the main thread.
        new Retrofit.Builder()
                .client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(MyServiceConfig.BASE_URL)
                .build()
                .create(NetAPI.class)
                .downloadWaterMark(apkUrl)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .map(responseBody -> FileUtils.saveFile(responseBody.byteStream(), destFilePath))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseDownloadObserver<File>() {
                    @Override
                    protected void onDownloadSuccess(File file) {
                        mDownloadListener.onFinishDownload(file);
                    }

                    // Failures from the request or from saving the file reach the listener's
                    // onFail on the main thread before the stack trace is printed.
                    @Override
                    protected void onDownloadError(Throwable e) {
                        mDownloadListener.onFail(e);
                        e.printStackTrace();
                    }

                    // This empty override replaces the base observer's onSubscribe, so the
                    // Disposable is dropped and the download cannot be cancelled from here.
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                });
    }

    /**
     * instructionType is written before wrapping, so in release mode it is part of the encrypted
     * payload.
     */
    public static void getHelpImage(String instructionType, BaseObserver<BaseEntity<HelpVo>> mCallBack) {
        HelpRequestBean baseRequestBean = new HelpRequestBean();
        baseRequestBean.setInstructionType(instructionType);
        ContentRequestBean requestBean = getContentUserRequestBean(baseRequestBean);
        RetrofitFactory_Buss.getInstance()
                .create(NetAPI.class)
                .getHelpImage(requestBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mCallBack);
    }

    /**
     * 得到黄历
     * @param date
     * @param mCallBack
     */
    public static void getAlmanac(String date, BaseObserver<BaseEntity<AlmanacVo>> mCallBack) {

        AlmanacRequestBean baseRequestBean = new AlmanacRequestBean();
        // The date string is forwarded unchanged; no format check is done here.
        baseRequestBean.setDate(date);
        ContentRequestBean contentRequestBean = getContentUserRequestBean(baseRequestBean);
        RetrofitFactory_Buss.getInstance()
                .create(NetAPI.class)
                .getAlmanac(contentRequestBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mCallBack);
    }

    /**
     * 得到天气
     * @param baseRequestBean
     * @param mCallBack
     */
    public static void getWeather(WeatherRequestBean baseRequestBean, BaseObserver<BaseEntity<WeatherVo>> mCallBack) {

        // The caller's WeatherRequestBean is filled in place with device info and the user id, so
        // reusing it later keeps those values.
        ContentRequestBean contentRequestBean = getContentUserRequestBean(baseRequestBean);
        RetrofitFactory_Buss.getInstance()
                .create(NetAPI.class)
                .getWeather(contentRequestBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mCallBack);
    }


}

/*
 * Prepares and sends the app's backend requests. Each call builds a request bean and hands it to
 * getContentRequestBean or getContentUserRequestBean. These helpers stamp device info on the bean,
 * and the user variant also stamps the current user id. They then encrypt the bean's string form
 * into a ContentRequestBean carrying the app's package name. The wrapper goes to the matching
 * NetAPI method, with the network work on the io scheduler and the observer callbacks on the
 * Android main thread. getKeFu works apart from this path: it downloads a file with its own client
 * and skips the network when the file already exists.
 */
package com.common.tang.net;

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
import com.tang.project.bean.request.TicketRequestBean;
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

/**
 * Holds only static methods and a static tag, so callers use it without an instance and no
 * per-call state is kept between requests.
 */
public class MethodsRequest {

    /**
     * Holds the fully qualified class name, since getName is used rather than getSimpleName.
     */
    public static String TAG = MethodsRequest.class.getName();

    /**
     * APP启动上传数据
     */
    public static void appStart(BaseObserver<BaseEntity<UserVo>> baseObserver) {
        // An empty user bean is enough here, because the helper fills in device info and the user
        // id before encrypting.
        UserRequestBean requestBean = new UserRequestBean();
        ContentRequestBean contentRequestBean = getContentUserRequestBean(requestBean);
        // Every request method ends with this same chain. It subscribes on the io scheduler so the
        // HTTP call stays off the UI thread, and it observes on the main thread so baseObserver
        // can touch views directly.
        RetrofitFactory_Buss.getInstance().create(NetAPI.class)
                .appStart(contentRequestBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseObserver);
    }

    /**
     * 获取权限验证结果
     */
    public static void getPersonalPermission(TicketRequestBean requestBean, BaseObserver<BaseEntity<String>> baseObserver) {
        ContentRequestBean contentRequestBean = getContentUserRequestBean(requestBean);
        RetrofitFactory_Buss.getInstance().create(NetAPI.class)
                .getPersonalPermission(contentRequestBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseObserver);
    }


    /**
     * Sends an empty user bean, so the server sees only device info and the user id filled in by
     * getContentUserRequestBean.
     */
    public static void getUserInfo(BaseObserver<BaseEntity<UserVo>> baseObserver) {
        UserRequestBean requestBean = new UserRequestBean();
        ContentRequestBean contentRequestBean = getContentUserRequestBean(requestBean);
        RetrofitFactory_Buss.getInstance().create(NetAPI.class)
                .getUserInfo(contentRequestBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseObserver);
    }

    /**
     * Expects requestBean to be fully filled by the caller, since only device info and the user id
     * are added here.
     */
    public static void login(LoginRequestBean requestBean, BaseObserver<BaseEntity<UserVo>> baseObserver) {
        ContentRequestBean contentRequestBean = getContentUserRequestBean(requestBean);
        // Re-encrypts the bean after the helper has changed it, so the content sent is the bean's
        // current string form, including the stamped device info and user id.
        contentRequestBean.setContent(MyUtils.encryptString(requestBean.toString(), "abc0123456789abc"));
        RetrofitFactory_Buss.getInstance().create(NetAPI.class)
                .login(contentRequestBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseObserver);
    }

    /**
     * Builds its payload the same way as login.
     */
    public static void bindUserInfo(LoginRequestBean requestBean, BaseObserver<BaseEntity<UserVo>> baseObserver) {
        ContentRequestBean contentRequestBean = getContentUserRequestBean(requestBean);
        contentRequestBean.setContent(MyUtils.encryptString(requestBean.toString(), "abc0123456789abc"));
        // Posts through the same NetAPI login method that login uses, so the server receives a
        // request of the same shape.
        RetrofitFactory_Buss.getInstance().create(NetAPI.class)
                .login(contentRequestBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseObserver);
    }

    public static void cancelAccount(BaseObserver<BaseEntity<UserVo>> baseObserver) {
        // Uses the helper without the user id, so no id from GlobalInfo.userInfo is written into
        // this bean here.
        ContentRequestBean contentRequestBean = getContentRequestBean(new CancelAccountRequestBean());
        RetrofitFactory_Buss.getInstance().create(NetAPI.class)
                .cancelAccount(contentRequestBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseObserver);
    }

    /**
     * Fetches the share configuration with a user-stamped empty bean. The reply arrives on the
     * main thread as a ConfigShareVo.
     */
    public static void getShare(BaseObserver<BaseEntity<ConfigShareVo>> baseObserver) {
        UserRequestBean requestBean = new UserRequestBean();
        ContentRequestBean contentRequestBean = getContentUserRequestBean(requestBean);
        RetrofitFactory_Buss.getInstance().create(NetAPI.class)
                .getShare(contentRequestBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseObserver);
    }

    public static void getPackageUpdateStatus(BaseObserver<BaseEntity<ConfigPackageUpdateVo>> baseObserver) {
        PackageUpdateRequestBean requestBean = new PackageUpdateRequestBean();
        // Sends the installed app's version code, which MyUtils reads from the application
        // context, so the server can compare it against the current package.
        requestBean.setCode(MyUtils.getVersionCode(Utils.getApp()));
        ContentRequestBean contentRequestBean = getContentRequestBean(requestBean);
        RetrofitFactory_Buss.getInstance().create(NetAPI.class)
                .getPackageUpdateStatus(contentRequestBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseObserver);
    }

    /**
     * Builds the same version-code payload as getPackageUpdateStatus but posts it to a different
     * endpoint, and the observer receives an untyped Object body.
     */
    public static void getPackageStatus(BaseObserver<BaseEntity<Object>> baseObserver) {
        PackageStatusRequestBean requestBean = new PackageStatusRequestBean();
        requestBean.setCode(MyUtils.getVersionCode(Utils.getApp()));
        ContentRequestBean contentRequestBean = getContentRequestBean(requestBean);
        RetrofitFactory_Buss.getInstance().create(NetAPI.class)
                .getPackageStatus(contentRequestBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseObserver);
    }

    /**
     * Sends a plain BaseRequestBean carrying only device info. The reply is a list of
     * GoodsInfoCliVo entries.
     */
    public static void getVipInfo(BaseObserver<BaseEntity<List<GoodsInfoCliVo>>> baseObserver) {
        ContentRequestBean contentRequestBean = getContentRequestBean(new BaseRequestBean());
        RetrofitFactory_Buss.getInstance().create(NetAPI.class)
                .getVipInfo(contentRequestBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseObserver);
    }

    /**
     * Like getVipInfo, this carries no user id, so the reply does not depend on who is logged in.
     */
    public static void getServerQQ(BaseObserver<BaseEntity<ConfigCsdSerVo>> baseObserver) {
        ContentRequestBean contentRequestBean = getContentRequestBean(new BaseRequestBean());
        RetrofitFactory_Buss.getInstance().create(NetAPI.class)
                .getServerQQ(contentRequestBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseObserver);
    }


    /**
     * 意见反馈
     */
    public static void suggestion(SuggestRequestBean requestBean, BaseObserver<BaseEntity<SuggestVo>> baseObserver) {
        // The caller's SuggestRequestBean is changed in place by the helper, which writes device
        // info and possibly its user id onto it.
        ContentRequestBean contentRequestBean = getContentUserRequestBean(requestBean);
        RetrofitFactory_Buss.getInstance().create(NetAPI.class)
                .suggestion(contentRequestBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseObserver);
    }


    /**
     * 微信支付
     */
    public static void payForVipWithWX(PayRequestBean requestBean, BaseObserver<BaseEntity<OrderVo>> baseObserver) {
        ContentRequestBean contentRequestBean = getContentUserRequestBean(requestBean);
        // Logs the encrypted wrapper only, not the plain bean, apart from what the helper already
        // logs.
        LogUtils.d("aaa payForVipWithWX request" + contentRequestBean.toString());
        RetrofitFactory_Buss.getInstance().create(NetAPI.class)
                .payForVipWithWX(contentRequestBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseObserver);
    }

    /**
     * 支付宝支付
     */
    public static void payForVipWithAli(PayRequestBean requestBean, BaseObserver<BaseEntity<Object>> baseObserver) {
        // Same preparation as the WeChat call, but the observer takes an untyped Object body.
        ContentRequestBean contentRequestBean = getContentUserRequestBean(requestBean);
        RetrofitFactory_Buss.getInstance().create(NetAPI.class)
                .payForVipWithAli(contentRequestBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseObserver);
    }


    /**
     * 悬浮按钮帮助图片
     */
    public static void getFloatImage(BaseObserver<BaseEntity<HelpVo>> baseObserver) {
        // The three help-image methods here differ only in the NetAPI endpoint they call; each
        // sends a user-stamped empty bean and returns a HelpVo.
        UserRequestBean requestBean = new UserRequestBean();
        ContentRequestBean contentRequestBean = getContentUserRequestBean(requestBean);
        RetrofitFactory_Buss.getInstance().create(NetAPI.class)
                .getFloatImage(contentRequestBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseObserver);
    }

    /**
     * 客服QQ帮助图片
     */
    public static void getQQImage(BaseObserver<BaseEntity<HelpVo>> baseObserver) {
        // Same request shape as getFloatImage, sent to a different endpoint.
        UserRequestBean requestBean = new UserRequestBean();
        ContentRequestBean contentRequestBean = getContentUserRequestBean(requestBean);
        RetrofitFactory_Buss.getInstance().create(NetAPI.class)
                .getQQImage(contentRequestBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseObserver);
    }

    /**
     * 语音帮助图片
     */
    public static void getVoiceImage(BaseObserver<BaseEntity<HelpVo>> baseObserver) {
        // Same request shape as getFloatImage, sent to a different endpoint.
        UserRequestBean requestBean = new UserRequestBean();
        ContentRequestBean contentRequestBean = getContentUserRequestBean(requestBean);
        RetrofitFactory_Buss.getInstance().create(NetAPI.class)
                .getVoiceImage(contentRequestBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseObserver);
    }

    /**
     * 为请求参数添加加密
     */
    public static ContentRequestBean getContentRequestBean(BaseRequestBean baseRequestBean) {
        // Must run before toString and encryption, because the encrypted content is a snapshot of
        // the bean's string at that moment; fields set afterwards would never reach the server.
        MyUtils.setDeviceInfoToBaseRequestBean(baseRequestBean);
        ContentRequestBean contentRequestBean = new ContentRequestBean();

        // Logs the plain bean at debug level before it is encrypted.
        LogUtils.d("thl aaa baseRequestBean：" + baseRequestBean.toString());
        // Encrypts with the same fixed key string used by the other helper and by login, so all
        // payloads share one decryption path on the server.
        contentRequestBean.setContent(MyUtils.encryptString(baseRequestBean.toString(), "abc0123456789abc"));

        // The package name stays outside the encrypted content, so the server can read it without
        // decrypting.
        contentRequestBean.setPackageName(Utils.getApp().getPackageName());
        LogUtils.d("thl aaa 加密请求：" + contentRequestBean.toString());
        return contentRequestBean;
    }


    /**
     * 为请求参数添加加密，并填入当前用户ID
     */
    public static ContentRequestBean getContentUserRequestBean(UserRequestBean userRequestBean) {
        // Mutates the caller's bean in place, so a bean reused across calls keeps the device info
        // and user id from the previous call.
        MyUtils.setDeviceInfoToBaseRequestBean(userRequestBean);
        // When no user is logged in, the id is left as the caller set it.
        if (GlobalInfo.userInfo != null) {
            // A caller-set id of -1 is turned into 0 instead of being replaced, so a bean with -1
            // while user 42 is logged in sends 0, whereas a bean with 7 sends 42.
            if (userRequestBean.getUserId() == -1L) {
                userRequestBean.setUserId(0L);
            } else {
                // Any other id, including one the caller set on purpose, is overwritten with the
                // logged-in user's id.
                userRequestBean.setUserId(GlobalInfo.userInfo.getId());
            }
        }
        ContentRequestBean contentRequestBean = new ContentRequestBean();
        LogUtils.d("thl aaa 不加密加密：" + userRequestBean.toString());
        // Encryption happens only after the id is resolved, so the content carries the final id.
        contentRequestBean.setContent(MyUtils.encryptString(userRequestBean.toString(), "abc0123456789abc"));
        contentRequestBean.setPackageName(Utils.getApp().getPackageName());
        LogUtils.d("thl aaa 加密请求：" + contentRequestBean.toString());
        return contentRequestBean;
    }

    /**
     * 获取帮助文档图片地址
     */
    public static void getHelpImage(String instructionType, BaseObserver<BaseEntity<HelpVo>> baseObserver) {
        // instructionType is passed through as given and picks which help document the server
        // returns.
        HelpRequestBean requestBean = new HelpRequestBean();
        requestBean.setInstructionType(instructionType);
        ContentRequestBean contentRequestBean = getContentUserRequestBean(requestBean);
        RetrofitFactory_Buss.getInstance().create(NetAPI.class)
                .getHelpImage(contentRequestBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseObserver);
    }

    /**
     * 获取指定日期的黄历
     */
    public static void getAlmanac(String date, BaseObserver<BaseEntity<AlmanacVo>> baseObserver) {
        // The date string is sent unchanged; its format is left to the caller and the server.
        AlmanacRequestBean requestBean = new AlmanacRequestBean();
        requestBean.setDate(date);
        ContentRequestBean contentRequestBean = getContentUserRequestBean(requestBean);
        RetrofitFactory_Buss.getInstance().create(NetAPI.class)
                .getAlmanac(contentRequestBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseObserver);
    }

    /**
     * 获取天气
     */
    public static void getWeather(WeatherRequestBean requestBean, BaseObserver<BaseEntity<WeatherVo>> baseObserver) {
        // The caller fills the WeatherRequestBean before the call; the helper adds device info and
        // the user id.
        ContentRequestBean contentRequestBean = getContentUserRequestBean(requestBean);
        RetrofitFactory_Buss.getInstance().create(NetAPI.class)
                .getWeather(contentRequestBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseObserver);
    }

    /**
     * 下载文件到指定路径，已存在时直接返回
     */
    public static void getKeFu(String url, String filePath, DownloadListener mDownloadListener) {
        // filePath serves both as the cache check and as the destination that FileUtils.saveFile
        // writes to.
        File downloadFile = new File(filePath);
        // An existing file counts as a finished download. In that case onFinishDownload runs at
        // once on the caller's thread, not on the main thread as in the network path, and no
        // request is made.
        if (downloadFile.exists()) {
            mDownloadListener.onFinishDownload(downloadFile);
            return;
        }
        // A new client is built for each download so that each download's DownloadInterceptor
        // holds its own listener. The 15 second connect and read timeouts apply only to this
        // client.
        OkHttpClient mClient = new OkHttpClient.Builder()
                .addInterceptor(new DownloadInterceptor(mDownloadListener))
                .addInterceptor(InterceptorUtil.LogInterceptor())
                .connectTimeout(15L, TimeUnit.SECONDS)
                .readTimeout(15L, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build();

        // baseUrl is required by the Retrofit builder even though a full url is passed to getKeFu.
        // Only an RxJava2 call adapter is added, with no converter, so the endpoint returns a raw
        // body stream.
        Retrofit mRetrofit = new Retrofit.Builder()
                .client(mClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(MyServiceConfig.BASE_URL)
                .build();

        // The body is read and written to disk inside map, so saving happens on the io thread
        // before the result is handed to the main thread.
        mRetrofit.create(NetAPI.class)
                .getKeFu(url)
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .map(responseBody -> FileUtils.saveFile(responseBody.byteStream(), filePath))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseDownloadObserver<File>() {
                    // Receives the File returned by FileUtils.saveFile, which then goes to the
                    // listener.
                    @Override
                    protected void onDownloadSuccess(File file) {
                        mDownloadListener.onFinishDownload(file);
                    }

                    // Network failures and errors thrown while saving in map both arrive here, and
                    // both are passed to onFail.
                    @Override
                    protected void onDownloadError(Throwable e) {
                        mDownloadListener.onFail(e);
                        e.printStackTrace();
                    }

                    // Overrides onSubscribe with an empty body, so the Disposable is not stored.
                    @Override
                    public void onSubscribe(Disposable d) {
                    }
                });
    }
}

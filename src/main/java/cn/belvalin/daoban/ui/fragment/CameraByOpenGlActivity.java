/*
 * Runs the camera screen: a preview driven by TakePhotoHelper, buttons for flash, camera switch
 * and window size, a watermark overlay with place, weather and time, and a shutter that saves the
 * preview merged with that overlay. The BaseFragment hooks bind the views, create the helper and
 * the watermark dialog, then attach listeners. initEvent, onResume and onDestroy all use
 * takePhotoHelper, so initData must run first. Each resume rebuilds the time text and refreshes
 * the city and daily weather. A capture is merged, written to the disk cache, compressed, and once
 * storage permission is granted handed to CameraFinishActivity by path.
 */
package cn.belvalin.daoban.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.camera2.CameraManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import cn.torretia.permissions.manager.PermissionsManager;
import cn.belvalin.daoban.R;
import cn.belvalin.daoban.bean.MyCityBean;
import cn.belvalin.daoban.custom.MyConstants;
import cn.belvalin.daoban.dialog.WaterMarkTypeDialog;
import cn.belvalin.daoban.ui.activity.CameraFinishActivity;
import cn.belvalin.daoban.utils.BitmapUtil;
import cn.belvalin.daoban.utils.FileUtils;
import cn.belvalin.daoban.utils.HeContentUtil;
import cn.belvalin.daoban.utils.View2BitmapUtils;
import cn.belvalin.daoban.view.Watermark_Mix;
import cn.belvalin.daoban.water.APIFunctions;
import cn.belvalin.daoban.water.weather.BaseWeatherModel;
import cn.belvalin.daoban.water.weather.LiveModel;
import cn.sqcat.h5lib.statusbar.StatusBarUtils;

import com.dorbefen.framework.event.RefreshEvent;
import com.blankj.rxbus.RxBus;
import com.blankj.utilcode.util.ThreadUtils;
import com.common.tang.activity.HomeActivity;
import com.common.tang.helper.WeatherApiServiceHelper;
import com.green.mainlibrary.retrofit.base.BaseObserver;
import com.green.mainlibrary.retrofit.http.RetrofitFactory_amap;
import com.green.mainlibrary.utils.SPUtils;
import com.qweather.sdk.bean.base.Code;
import com.qweather.sdk.bean.weather.WeatherDailyBean;
import com.qweather.sdk.view.QWeather;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.tino.viewpagedialog.ScreenUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.LitePal;
import org.wysaid.thl_camera.TakeCallBack;
import org.wysaid.thl_camera.TakePhotoHelper;
import org.wysaid.view.CameraRecordGLSurfaceView;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class CameraByOpenGlActivity extends BaseFragment {
    private RelativeLayout acoRlView;
    private View acoViewHead, acoViewFoot;
    private RelativeLayout acoRlBottom;
    private Space acoSpWindow;
    private ImageView acoIvTakePicture;
    private Watermark_Mix amMix;
    private TextView mWawTvLocation;
    private TextView mWawTvWeather;

    private TextView mWawTvLatlong;
    private TextView mWawTvTime;

    private TakePhotoHelper takePhotoHelper;

    protected String locationStr;
    private CameraManager cameraManager;
    private String cameraId;

    /**
     * Only asks for the camera permission through PermissionsManager; the callback returns without
     * acting on the answer, so no screen is opened here.
     */
    public static void actionStart(Activity context) {
        String[] permissions = {
                Manifest.permission.CAMERA
        };
        PermissionsManager.INSTANCE
                .init()
                .setPermissionsData("相机权限：用于本机进行拍照打卡。\n", Arrays.asList(permissions))
                .request(context.getApplicationContext(), new Function1<Boolean, Unit>() {
                    @Override
                    public Unit invoke(Boolean ignored) {
                        return null;
                    }
                });
    }

    /**
     * This fragment is HomeActivity's camera tab, so the camera is opened as HomeActivity on that
     * tab.
     */
    public static void actionStart(Activity context, String pageFlag, String type) {
        // The time of the last request is kept under phone_site with 0 as its default, so on first
        // use the difference is at least 48 * 60 * 60 * 1000 = 172,800,000 ms and a request is
        // made.
        long phoneSite = (long) SPUtils.get(context, "phone_site", 0L);
        if (System.currentTimeMillis() - phoneSite >= 48 * 60 * 60 * 1000) {
            // The timestamp is saved before the answer is known, so whether granted or denied the
            // dialog is not shown again for 48 hours; during that time the else branch only checks
            // the existing grants.
            SPUtils.put(context, "phone_site", System.currentTimeMillis());
            // The cast requires the caller to be a FragmentActivity.
            RxPermissions rxPermissions = new RxPermissions((FragmentActivity) context);
            rxPermissions.request(Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseObserver<Boolean>() {
                        @Override
                        public void onNext(Boolean aBoolean) {
                            // RxPermissions emits true only when every requested permission was
                            // granted.
                            if (aBoolean) {
                                Intent activity = new Intent(context, HomeActivity.class);
                                activity.putExtra("key_common", R.id.mcb_files);
                                activity.putExtra("page_flag", pageFlag);
                                activity.putExtra(MyConstants.watermarkType, type);
                                context.startActivity(activity);
                            } else {
                                Toast.makeText(context, "未授权权限，拍照功能无法实现", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        } else {
            // Inside the 48-hour window no dialog is shown; HomeActivity opens only if all three
            // permissions are already held.
            boolean isLack = lacksPermission(context, new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
            if (isLack) {
                Toast.makeText(context, "获取权限失败,请前往权限设置界面开启权限", Toast.LENGTH_SHORT).show();
            } else {
                Intent activity = new Intent(context, HomeActivity.class);
                activity.putExtra("key_common", R.id.mcb_files);
                activity.putExtra("page_flag", pageFlag);
                activity.putExtra(MyConstants.watermarkType, type);
                context.startActivity(activity);
            }
        }
    }

    /**
     * Returns true at the first denied permission and false when every one is granted or the array
     * is empty.
     */
    public static boolean lacksPermission(Context mContexts, String[] permissions) {
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(mContexts, permissions[i]) == PackageManager.PERMISSION_DENIED) {
                return true;
            }
        }
        return false;
    }

    /**
     * Lets onResume request the camera permission only on the first resume of this fragment
     * instance.
     */
    private Boolean isActionStarted = false;

    private ImageView acoIvKaca, acoIvOne, acoIvThree, acoIvFull, acoIvWatermark, acoIvChange;
    private TextView acoTvWater;
    private CameraRecordGLSurfaceView acGlCamera;

    /**
     * Index-aligned ratio tables read by changeCameraWindow as height = screenWidth * windowWidth
     * / windowHeight: index 1 gives width * 4 / 3, index 2 a square, and index 0 is full screen,
     * where the tables are not read.
     */
    private int[] windowHeight = new int[]{9, 3, 1};
    private int[] windowWidth = new int[]{16, 4, 1};
    /**
     * Selected window size, 0 for full screen and 1 or 2 as in the tables; each change is also
     * written to preferences.
     */
    private int currentIndex = 0;

    private WaterMarkTypeDialog waterMarkTypeDialog;
    private String mWaterMarkType="",pageComeFlag;

    @Override
    protected void initView(View view) {
        // The check stops a recreated view from registering this object twice, which EventBus
        // rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        mWawTvLocation = view.findViewById(R.id.waw_tv_location);
        mWawTvWeather = view.findViewById(R.id.waw_tv_weather);
        mWawTvLatlong = view.findViewById(R.id.waw_tv_latlong);
        mWawTvTime = view.findViewById(R.id.waw_tv_time);


        acGlCamera = view.findViewById(R.id.aco_gl_camera);

        acoRlView = view.findViewById(R.id.aco_rl_view);
        acoViewFoot = view.findViewById(R.id.aco_view_foot);
        acoRlBottom = view.findViewById(R.id.aco_rl_bottom);
        acoSpWindow = view.findViewById(R.id.aco_sp_window);
        acoIvTakePicture = view.findViewById(R.id.aco_iv_take_picture);
        amMix = view.findViewById(R.id.am_mix);
        acoTvWater = view.findViewById(R.id.aco_tv_water);
        acoViewHead = view.findViewById(R.id.aco_view_head);

        acoIvKaca = view.findViewById(R.id.aco_iv_kaca);
        acoIvOne = view.findViewById(R.id.aco_iv_one);
        acoIvThree = view.findViewById(R.id.aco_iv_three);
        acoIvFull = view.findViewById(R.id.aco_iv_full);
        acoIvChange = view.findViewById(R.id.aco_iv_change);
        acoIvWatermark = view.findViewById(R.id.aco_iv_watermark);
    }

    private void addViewByType(String type, boolean isPrintScreen) {

    }

    @Override
    protected void initData() {
        StatusBarUtils.setFullView(mContext).setTextBlack(false);

        // Created here because it needs the preview and shutter views bound in initView, and
        // initEvent sets its callback next.
        takePhotoHelper = new TakePhotoHelper((AppCompatActivity) getActivity(), new TakePhotoHelper.PhotoBuilder(acGlCamera).setFull(true).setBtTakePhoto(acoIvTakePicture));
        // Uses the back camera when the preference has never been stored.
        boolean useFrontCamera = (boolean) SPUtils.get(mContext, MyConstants.isUseFrontCamera, false);
        takePhotoHelper.setDefaultFront(useFrontCamera);  //默认是否使用前置摄像头


        // The height passed is the screen height plus the status and navigation bar heights, e.g.
        // 2160 + 80 + 120 = 2360 pixels.
        takePhotoHelper.setWindowSize(ScreenUtils.getScreenWidth(mContext), ScreenUtils.getScreenHeight(mContext) + ScreenUtils.getStatusBarHeight(mContext) + ScreenUtils.getNavigationBarHeight(mContext));
        // Each new view starts at full screen; the size saved in changeCameraWindow is not read
        // back here.
        currentIndex = 0;

        // After the activity is recreated the fragment manager brings back a dialog left open;
        // the choice callback is set on that one.
        waterMarkTypeDialog = (WaterMarkTypeDialog) getActivity().getSupportFragmentManager().findFragmentByTag("waterMark");
        // A new dialog is created only when none was restored under the waterMark tag, the same
        // tag used when it is shown.
        if (waterMarkTypeDialog == null) {
            waterMarkTypeDialog = new WaterMarkTypeDialog();
        }

        addViewByType(mWaterMarkType, false);
    }

    @Override
    protected void initEvent() {
        acoIvChange.setOnClickListener(view -> {
            takePhotoHelper.switchCamera();
        });

        acoIvKaca.setOnClickListener(view -> {
            takePhotoHelper.switchFlash();
        });

        // Leaving full mode is checked against isFull here and again in changeCameraWindow, so the
        // mode is switched only while it is still full.
        acoIvOne.setOnClickListener(view -> {
            currentIndex = 2;
            if (takePhotoHelper.isFull()) {
                takePhotoHelper.switchWindow();
            }
            changeCameraWindow();
        });

        acoIvThree.setOnClickListener(view -> {
            Toast.makeText(mContext, "1111", Toast.LENGTH_SHORT).show();
            currentIndex = 1;
            if (takePhotoHelper.isFull()) {
                takePhotoHelper.switchWindow();
            }
            changeCameraWindow();
        });
        // The order of the switch and the index assignment does not matter, because
        // changeCameraWindow reads currentIndex only afterwards.
        acoIvFull.setOnClickListener(view -> {
            if (!takePhotoHelper.isFull()) {
                takePhotoHelper.switchWindow();
            }
            currentIndex = 0;
            changeCameraWindow();
        });
        takePhotoHelper.setCallBack(new TakeCallBack() {
            @Override
            public void takeSuccess(Bitmap bitmap) {
                // The overlay layout is drawn into a bitmap and merged onto the frame, so the
                // saved photo carries the watermark text as shown on screen.
                Bitmap mergeBitmap = BitmapUtil.mergeBitmap(bitmap, View2BitmapUtils.convertViewToBitmap(acoRlView));
                // The file sits in the app's disk cache directory and is named after the current
                // time in milliseconds.
                String filePath = FileUtils.getDiskCachePath(mContext)+ File.separator+System.currentTimeMillis()+ ".jpg";
                BitmapUtil.saveFile(filePath,mergeBitmap);
                // ignoreBy(100) leaves images under 100 KB uncompressed; the compressed copy goes
                // to the same cache directory.
                Luban.with(mContext)
                        .load(filePath)                                   //传人要压缩的图片
                        .ignoreBy(100)
                        .setTargetDir(FileUtils.getDiskCachePath(mContext))                        // 设置压缩后文件存储位置
                        .setCompressListener(new OnCompressListener() { //设置回调
                            @Override
                            public void onStart() {
                                // 压缩开始前调用
                            }

                            @Override
                            public void onSuccess(File file) {
                                // 压缩成功后调用，返回压缩后的图片文件
                                String[] permissions = {
                                        Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                                };
                                // Storage permission is asked only after the file is already
                                // compressed, and the next screen opens only if it is granted.
                                PermissionsManager.INSTANCE
                                        .init()
                                        .setPermissionsData("存储权限：用于本机存储水印打卡。\n", Arrays.asList(permissions))
                                        .request(getActivity(), new Function1<Boolean, Unit>() {
                                            @Override
                                            public Unit invoke(Boolean isOk) {
                                                if (isOk){
                                                    Bundle bundle = new Bundle();
                                                    // The next screen gets the compressed file's path,
                                                    // not the uncompressed original.
                                                    bundle.putString("photoPath", file.getAbsolutePath());
                                                    bundle.putString("pageComeFlag", pageComeFlag);
                                                    readyGo(CameraFinishActivity.class, bundle);
                                                    Log.e("xxx", "onSuccess: "+file.getAbsolutePath()+"###"+pageComeFlag);
                                                }
                                                return null;
                                            }
                                        });

                            }

                            @Override
                            public void onError(Throwable e) {
                                // 当压缩过程出现问题时调用
                            }
                        }).launch();
            }

            @Override
            public void takeFailed(Exception e) {

            }

            @Override
            public void onChangeFlash(boolean b) {

            }
        });
        //切换水印类型
        waterMarkTypeDialog.setWaterChooseInterface(new WaterMarkTypeDialog.WaterChooseInterface() {
            @Override
            public void onSelect(String type) {
                // The overlay is rebuilt for the chosen type before the dialog closes and the
                // choice is stored.
                addViewByType(type, false);
                waterMarkTypeDialog.dismiss();
                mWaterMarkType = type;
            }
        });
        acoIvWatermark.setOnClickListener(view->{
            // isAdded stops the same dialog fragment from being shown twice, which the fragment
            // manager would reject.
            if (!waterMarkTypeDialog.isAdded()){
                waterMarkTypeDialog.show(getActivity().getSupportFragmentManager(), "waterMark");
            }
        });

        // Applies the starting window size once the listeners exist, so the first layout matches
        // currentIndex 0.
        changeCameraWindow();
    }


    @Override
    public void onResume() {
        super.onResume();
        configCollection(false);
        if (!isActionStarted) {
            actionStart(getActivity());
            isActionStarted = true;
        }
        // Called on every resume, after the one-time permission request.
        takePhotoHelper.onResume();
        /*
         * 获取系统时间
         */
        Calendar c1 = Calendar.getInstance();
        int year = c1.get(Calendar.YEAR);
        // Calendar months start at 0, hence the + 1.
        int month = c1.get(Calendar.MONTH) + 1;
        int day = c1.get(Calendar.DATE);
        String[] weekDays = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
        int week = c1.get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK runs from 1 for Sunday to 7, so week - 1 indexes the Sunday-first name
        // array.
        String weekDay = weekDays[week - 1];
        int hour = c1.get(Calendar.HOUR_OF_DAY);
        int minute = c1.get(Calendar.MINUTE);
        // Hour and minute are not zero-padded, so a time of 9:05 is shown as 9 and 5.
        mWawTvTime.setText("时间：" + year + "年" + month + "月" + day + "日 " + weekDay + " " + hour + "时" + minute + "分");

        // Refreshes the city and weather text on every resume.
        updateAppWidget(requireContext());
    }


    /*
     * 根据经纬度获取当地天气
     * */
    private boolean isFirstGet = true;

    /**
     * Requests live conditions for a position string and shows the first entry's weather and
     * temperature; a null or empty list leaves the text unchanged.
     */
    private void getWeather(String latlong) {
        RetrofitFactory_amap.getInstence().create(APIFunctions.class).getWeather(latlong, MyConstants.WeatherKey)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<BaseWeatherModel>() {
                    @Override
                    public void onNext(BaseWeatherModel baseWeatherModel) {
                        List<LiveModel> list = baseWeatherModel.getLives();
                        if (list != null && list.size() > 0) {
                            String weather = list.get(0).getWeather();
                            String temperature = list.get(0).getTemperature();
                            mWawTvWeather.setText("天气： " + weather + " " + temperature + "°C");
                            isFirstGet = false;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The base observer handles the error first, then the stack trace is
                        // printed.
                        super.onError(e);
                        e.printStackTrace();
                    }
                });
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_camera_opengl;
    }


    @Override
    public void onDestroy() {
        // The helper is released and cleared before this object leaves RxBus and EventBus; the
        // EventBus check covers a fragment whose view, and so its registration, was never created.
        takePhotoHelper.onDestroy();
        takePhotoHelper = null;
        RxBus.getDefault().unregister(this);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshEvent event) {
    }


    /**
     * Brings the helper's full mode in line with currentIndex, stores the choice, then sizes the
     * window spacer and copies that size to the overlay. For example, on a 1080-pixel-wide screen
     * index 1 gives 1080 * 4 / 3 = 1440 pixels and index 2 gives 1080, while index 0 uses
     * MATCH_PARENT.
     */
    private void changeCameraWindow() {
        if (((currentIndex != 0 && takePhotoHelper.isFull()) || (currentIndex == 0 && !takePhotoHelper.isFull()))) {
            takePhotoHelper.switchWindow();
        }
        SPUtils.put(mContext, MyConstants.sp_default_size, currentIndex);
        ViewGroup.LayoutParams lp = acoSpWindow.getLayoutParams();
        if (currentIndex == 0) {
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            int screenWidth = ScreenUtils.getScreenWidth(mContext);
            lp.height = screenWidth * windowWidth[currentIndex] / windowHeight[currentIndex];
        }
        acoSpWindow.setLayoutParams(lp);

        ViewGroup.LayoutParams lp3 = acoRlView.getLayoutParams();
        // The overlay takes both the width and height of the spacer, so the bitmap merged at
        // capture covers the same area as the window.
        lp3.width = lp.width;
        lp3.height = lp.height;
        acoRlView.setLayoutParams(lp3);

        //宽高设置完成后再设置
        acoViewFoot.post(() -> {
            takePhotoHelper.setMargin(acoViewHead.getHeight(), acoViewFoot.getHeight());
        });

    }

    public void updateAppWidget(Context context) {
        // The last stored city row is used; with no rows, whatever city id and name the static
        // fields already hold are kept.
        List<MyCityBean> alls = LitePal.findAll(MyCityBean.class);
        if (alls.size() > 0) {
            MyCityBean cityBean = alls.get(alls.size() - 1);
            // These static fields belong to HeContentUtil, so this sets the current city for any
            // code that reads them.
            HeContentUtil.NOW_CITY_ID = cityBean.getCityId();
            HeContentUtil.NOW_CITY_NAME = cityBean.getCityName();
        }
        mWawTvLocation.setText("地点：" + HeContentUtil.NOW_CITY_NAME);
        WeatherApiServiceHelper.getInstance().getWeather15Day(context, HeContentUtil.NOW_CITY_ID, new QWeather.OnResultWeatherDailyListener() {
                    @Override
                    public void onError(Throwable throwable) {
                        Log.d("yxdxyd", throwable + "");
                    }

                    @Override
                    public void onSuccess(WeatherDailyBean weatherDailyBean) {
                        // The views are updated on the UI thread because the result callback may
                        // arrive on another thread.
                        ThreadUtils.runOnUiThread(() -> {
                            // Entry 0 is read only after the code and list checks.
                            List<WeatherDailyBean.DailyBean> daily = weatherDailyBean.getDaily();
                            if (weatherDailyBean.getCode() == Code.OK && daily != null && !daily.isEmpty()) {
                                Log.d("yxdxyd", "成功" + daily.get(0).toString());
                                // Today's entry (the first of the daily list) is shown, using its
                                // maximum temperature.
                                WeatherDailyBean.DailyBean dailyBean = daily.get(0);

                                String temp = dailyBean.getTempMax() + "°C";
                                mWawTvWeather.setText("天气： " + dailyBean.getTextDay().toString() + " " + temp);
                            }
                        });
                    }
                }
        );
    }

    private void configCollection(boolean enable) {
    }

}

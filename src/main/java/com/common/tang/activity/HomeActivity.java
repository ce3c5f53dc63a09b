/*
 * Runs the main tabbed screen. Each bottom tab's view id is both the radio-group choice and the
 * key under which FragmentCacheManager keeps a fragment class, so one checkItem call switches
 * both. The find tab is selected during view setup, and initData switches to the tab passed in the
 * "key_common" extra if there is one. Startup counts launches, starts analytics only once the
 * agreement flag is set, shows an ad to non-VIP users and sets VIP state from a first-use
 * timestamp kept in SharedPreferences. Back presses either show an exit ad or need a second press
 * within two seconds.
 */
package com.common.tang.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.belvalin.daoban.ui.fragment.CameraByOpenGlActivity;
import cn.belvalin.daoban.ui.fragment.HomeFragment;
import cn.belvalin.daoban.ui.fragment.MemoFragment;
import cn.belvalin.daoban.ui.fragment.ScheduleListFragment;
import cn.sqcat.h5lib.web.TabLoadH5Fragment;
import cn.suoqingning.db.R;

import com.dorbefen.commonframe.base.BaseAppActivity;
import com.dorbefen.commonframe.config.PreferenceConfig;
import com.dorbefen.fh_advertlibrary.config.AdvertConfig;
import com.dorbefen.fh_advertlibrary.helper.CommonAdvertLoadHelper;
import com.dorbefen.fh_advertlibrary.helper.NewInterstitialAdvertHelper;
import com.dorbefen.fh_advertlibrary.helper.NewTTExpressAdvHelper;
import com.dorbefen.fh_advertlibrary.network.bean.AdvertModel;
import com.dorbefen.fh_advertlibrary.network.bean.Fhad_BaseCallBack;
import com.dorbefen.fh_advertlibrary.network.bean.Fhad_BaseModel;
import com.dorbefen.fh_advertlibrary.network.bean.FreeTimeModel;
import com.dorbefen.fh_advertlibrary.utils.AdvertUtils;
import com.dorbefen.fh_advertlibrary.utils.Fhad_PackageUtil;
import com.dorbefen.framework.ConstantConfig;
import com.dorbefen.framework.common.FragmentCacheManager;
import com.dorbefen.framework.event.LoginEvent;
import com.common.tang.custom.MultiCheckBox;
import com.common.tang.custom.MultiCheckBoxNew;
import com.common.tang.custom.MultiRadioGroup;
import com.common.tang.dialog.ClosedAdvertDialog;
import com.common.tang.fragment.MineFragment;
import com.common.tang.helper.AppInitialHelper;
import com.common.tang.utils.MyCommonUtils;
import com.tang.project.bean.response.UserVo;
import com.tang.project.config.GlobalInfo;
import com.tang.project.utils.MyUtils;
import com.tino.daily_active.utils.DeviceToolHelper;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.zhy.http.okhttp.OkHttpUtils;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HomeActivity 主页
 */
public class HomeActivity extends BaseAppActivity {

    /**
     * Maps each tab view id to a fragment class and shows it in the fl_content container.
     */
    FragmentCacheManager fragmentCacheManager;
    MultiRadioGroup mrgHome;
    /**
     * Tab view id requested by the caller of openActivity. -1 means none was given, so initData
     * keeps the default tab.
     */
    int id = -1;
    MultiCheckBoxNew mcb_find;
    @Override
    protected void initParams(Intent intent) {
        super.initParams(intent);
        id = intent.getIntExtra("key_common", -1);
    }

    /**
     * 点击mrg中子视图的点击事件 响应事件
     */
    @Override
    public void onClick(View v) {
        // Every tab registered in initializeView routes here, and the clicked view's id doubles as
        // the fragment cache key.
        checkItem(v.getId());
    }

    private void checkItem(int checkId) {
        // The radio group is checked before the fragment is swapped, so the highlighted tab and
        // the shown page use the same id.
        mrgHome.check(checkId);
        fragmentCacheManager.setCurrentFragment(checkId);
    }




    /**
     * The id should be a tab view id such as R.id.mcb_audio, since initData passes it straight to
     * checkItem.
     */
    public static void openActivity(Context context, int id) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra("key_common", id);
        context.startActivity(intent);
    }

    @Override
    public int thisLayoutResourceId() {
        return R.layout.activity_home_new;
    }

    RelativeLayout mRlBottom;

    @Override
    public void initializeView() {
        // Launch counter: a stored 4 becomes 5 on this start.
        Integer usedCount = PreferenceConfig.getKeyValue("number_of_used", Integer.class);
        PreferenceConfig.setKeyValue("number_of_used",usedCount+1);
        mrgHome = findViewById(R.id.mrg_main);
        // The bottom bar and the content container come from the com.tang.project R class, not
        // this module's R.
        mRlBottom = findViewById(com.tang.project.R.id.rl_bottom);
        findViewById(R.id.mcb_video).setOnClickListener(this);
        findViewById(R.id.mcb_audio).setOnClickListener(this);
        findViewById(R.id.mcb_files).setOnClickListener(this);
        findViewById(R.id.mcb_find).setOnClickListener(this);
        findViewById(R.id.mcb_my).setOnClickListener(this);
        mcb_find = findViewById(R.id.mcb_find);
        mcb_find.setOnClickListener(this);
        //初始化fragment缓存管理器
        fragmentCacheManager = new FragmentCacheManager();
        // The manager is bound to this activity and its container before any fragment class is
        // registered.
        fragmentCacheManager.setUp(this, com.tang.project.R.id.fl_content);
        // Tapping mcb_audio, for example, checks that tab and shows MemoFragment. The id-to-class
        // pairs below must stay in step with the tab ids in the layout.
        fragmentCacheManager.addFragmentToCache(R.id.mcb_video, ScheduleListFragment.class);
        fragmentCacheManager.addFragmentToCache(R.id.mcb_audio, MemoFragment.class);
        fragmentCacheManager.addFragmentToCache(R.id.mcb_find, HomeFragment.class);
        fragmentCacheManager.addFragmentToCache(R.id.mcb_files, CameraByOpenGlActivity.class);
        fragmentCacheManager.addFragmentToCache(R.id.mcb_my, MineFragment.class);

        // Whenever the manager invokes this listener, the find tab is selected again.
        fragmentCacheManager.setListener(() -> checkItem(R.id.mcb_find));

        checkItem(R.id.mcb_find);
    }

    /**
     * Id of the tab added by addTab. It stays -1 until that tab exists, which lets addTab run at
     * most once.
     */
    int viewId = -1;

    private void showActiveDialog() {
        // Loads the express ad for location "mainadmulti". Both callbacks are empty, so skipping
        // the ad or a network error leaves the screen as it is.
        CommonAdvertLoadHelper.shoNewExpressAdv(this, new NewTTExpressAdvHelper.TTExpressAdvListener() {
            @Override
            public void onSkip() {
            }

            @Override
            public void onNetworkError() {
            }

        }, "mainadmulti");
    }


    private void initNewInteractionAdData(String adIdentity) {
        // The activity is held only through a WeakReference, so this reference alone does not keep
        // the activity reachable.
        NewInterstitialAdvertHelper interstitialAdvertHelper = new NewInterstitialAdvertHelper(new WeakReference<>(HomeActivity.this), adIdentity);
        interstitialAdvertHelper.loadNewInterstitialAd();
    }




    private void addTab() {
        if (viewId != -1) return;
        // Only the first advert at "apptab" is used, and only when its advert_type is 0.
        List<AdvertModel> list = AdvertUtils.searchAdvertByLocation("apptab");
        if (list.size() > 0) {
            AdvertModel advertModel = list.get(0);
            if (advertModel != null && advertModel.getAdvert_type() == 0) {
                // The generated id serves as the new tab's view id, its click target and its
                // fragment cache key.
                viewId = View.generateViewId();
                MultiCheckBox vTab = new MultiCheckBox(this);
                vTab.setCheckedColor(getResources().getColor(R.color.tab_checked_color));
                vTab.setDefaultColor(getResources().getColor(R.color.tab_default_color));
                vTab.setDefaultText(advertModel.getAdvert_title());
                vTab.setIconUrl(advertModel.getAdvert_param_0());
                vTab.setId(viewId);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.weight = 1;
                vTab.setLayoutParams(layoutParams);
                vTab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        checkItem(viewId);
                    }
                });
                // Index 3 places the tab as the fourth child of the radio group.
                mrgHome.addView(vTab, 3);
                String webUrl = advertModel.getAdvert_param_1();
                String businessId = advertModel.getAdvert_param_3();
                // The H5 fragment gets the business id, the web URL, the bridge name
                // "getUserInfoFromAndroid", the stored login uid and a true flag.
                Bundle h5Bundle = TabLoadH5Fragment.initBundle(businessId, webUrl, "getUserInfoFromAndroid", PreferenceConfig.getKeyValue("uid_of_login", String.class), true);
                fragmentCacheManager.addFragmentToCache(viewId, TabLoadH5Fragment.class, h5Bundle);
            }
        }
    }


    @Override
    public void initData() {
        initUmeng();
        // Runs after initUmeng, so the requested tab replaces the default find tab.
        if (id != -1) checkItem(id);
        //获取广告
        AppInitialHelper.appStartRequest(this);
        vipSetting();
    }

    public final static String url_agreement = "/Api/AppApi/Agreement";
    private static void setAgreement(Context appContext){
        // The endpoint path is appended to the advert library's business host.
        String url = AdvertConfig.GENERAL_HOST_BUSS+url_agreement;
        JSONObject obj = new JSONObject();
        try {
            // The package name is sent as JSON inside the "stringEntity" form field, together with
            // code "0".
            obj.put("package", Fhad_PackageUtil.getPackageName(appContext) + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OkHttpUtils.post()
                .url(url)
                .addParams("stringEntity", obj.toString())
                .addParams("code", "0")
                .build()
                .execute(new Fhad_BaseCallBack<Fhad_BaseModel<FreeTimeModel>>() {
                    @Override
                    public void success(Fhad_BaseModel<FreeTimeModel> mBaseModel) {
                        if (mBaseModel.getData() != null) {
                            FreeTimeModel data = mBaseModel.getData();
                        }
                    }
                });
    }

    /**
     * Time of the last back press that showed the hint. Because it starts at 0, the first press
     * always shows the hint.
     */
    private long exitTime = 0;
    ClosedAdvertDialog closedAdvertDialog;
    /**
     * 退出
     */
    private void showExitDialog() {

        CommonAdvertLoadHelper.shoNewExpressAdv(this, new NewTTExpressAdvHelper.TTExpressAdvListener() {
            @Override
            public void onSkip() {
                // Skipping the exit ad or failing to load it both close the activity.
                finish();
            }

            @Override
            public void onNetworkError() {
                finish();
            }
        }, "quitmulti");
    }

    private void exitHint() {
        // Example: a press at t=10000 shows the hint and stores 10000. A press at 11500 (a gap of
        // 1500, not over 2000) exits. A press at 12500 instead would show the hint again.
        if ((System.currentTimeMillis() - exitTime) > (2000)) {
            MyUtils.showToast(HomeActivity.this, getResources().getString(com.tang.v.R.string.exit_press_again), Toast.LENGTH_LONG);
            exitTime = System.currentTimeMillis();
        } else {
            supportFinishAfterTransition();
            // The process is ended right after the finish transition starts.
            System.exit(0);
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // The exit ad is used only when a "quitmulti" advert is configured and the user is not
            // VIP.
            if (AdvertUtils.searchFirstAdvertByLocation("quitmulti") != null && !MyUtils.isVip()) {
                showExitDialog();
            } else {
                exitHint();
            }
        } catch (Exception e) {
            // Any failure while choosing a path still closes the screen.
            supportFinishAfterTransition();
        }
    }

    @Override
    public void onEvent(LoginEvent event) {

    }

    private void initUmeng() {
        // Analytics and device collection start only after the user has accepted the agreement.
        boolean accept = PreferenceConfig.getKeyValue("Accept_Agreement", boolean.class);
        if(accept){
            // 友盟统计初始化
            UMConfigure.init(this, ConstantConfig.UMengAppKey, null, UMConfigure.DEVICE_TYPE_PHONE, null);
            // Sessions continue across backgrounding of up to 40,000 ms.
            MobclickAgent.setSessionContinueMillis(1000 * 40);
            MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.LEGACY_MANUAL);
            //采集设备信息
            DeviceToolHelper.init(new WeakReference<>(this), getPackageName());
        }

        // The launch ad for non-VIP users runs whether or not the agreement was accepted.
        if (!MyUtils.isVip()) showActiveDialog();
    }

    private void vipSetting() {
        SharedPreferences sharedPreferences = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // -1 stands for a first use with no timestamp stored yet.
        long installTime = sharedPreferences.getLong(FIRST_USE_TIME_KEY, -1);
        if (installTime == -1) {
            //这是首次使用，设置使用时间
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putLong(FIRST_USE_TIME_KEY, System.currentTimeMillis());
            editor.apply();
            //设置为免费用户
            GlobalInfo.isFree = true;
        } else if (System.currentTimeMillis() - installTime > 3 * 24 * 60 * 60 * 1000) {
            //如果装机时间已经超过3天，判断vip
            MyCommonUtils.getAndSaveUserInfo(true,this);
            AppInitialHelper.appStartRequest(this);
        } else if (GlobalInfo.userInfo != null) {
            // Within the three days an existing user is marked VIP, and isFree is left as it was.
            GlobalInfo.userInfo.setVip(1);
        } else {
            GlobalInfo.isFree = false;
            GlobalInfo.userInfo = new UserVo();
            GlobalInfo.userInfo.setVip(1);
        }
    }




    private static final String PREF_NAME = "MyAppPrefs";
    private static final String FIRST_USE_TIME_KEY = "first_use_time";
}

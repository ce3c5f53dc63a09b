package com.common.tang.activity;

import android.widget.ImageView;
import android.widget.TextView;

import cn.suoqingning.db.R;

import com.common.tang.helper.AppInitialHelper;
import com.dorbefen.commonframe.config.PreferenceConfig;
import com.dorbefen.fh_advertlibrary.activity.Fhad_BaseSplashActivity;
import com.tang.project.utils.MyUtils;

/**
 * The app's splash: its layout, the app's icon and name, and the start-up work once the agreement
 * is accepted.
 */
public abstract class BaseSplashActivity extends Fhad_BaseSplashActivity {

    protected ImageView appIcon;

    protected TextView appNameTextView;

    /**
     * Shows the app's own icon and name on the splash.
     */
    public abstract void initialAppInfo();

    @Override
    public void initView() {
        setContentView(R.layout.activity_splash);
        rl_content = findViewById(R.id.rl_content);
        bt_confirm = findViewById(R.id.bt_confirm);
        appIcon = findViewById(R.id.iv_app_icon);
        appNameTextView = findViewById(R.id.tv_app_name);
        initialAppInfo();
    }

    @Override
    public int numberUsed() {
        return PreferenceConfig.getKeyValue("number_of_used", Integer.class);
    }

    @Override
    public boolean isVip() {
        return MyUtils.isVip();
    }

    @Override
    public void initData() {
        AppInitialHelper.initApp(this);
    }
}

/*
 * Customises the base splash screen. initData loads template and schedule data, and the icon and
 * name views are set up. Acceptance of the agreement is written to preferences under
 * "Accept_Agreement" and read back by isAccept. skip moves on to HomeActivity.
 */
package com.common.tang.activity;

import android.view.View;

import cn.belvalin.daoban.bean.ColorBean;
import cn.belvalin.daoban.utils.CycleShiftUtil;
import cn.suoqingning.db.R;

import com.dorbefen.commonframe.config.PreferenceConfig;
import com.common.tang.dialog.AgreementAlert;
import com.tang.project.utils.MyUtils;

public class SplashActivity extends BaseSplashActivity {
    @Override
    public void initData() {
        super.initData();
        //获取所有模板数据
        CycleShiftUtil.getTemplateList();
        //获取所有排班数据
        CycleShiftUtil.getScheduleList();
    }

    @Override
    public void initialAppInfo() {
        // appIcon and appNameTextView come from the base class and may be null, so each is checked
        // before use.
        if (appIcon != null) {
            appIcon.setImageResource(R.mipmap.daoban6_512);
        }
        if (appNameTextView != null) {
            appNameTextView.setVisibility(View.VISIBLE);
        }
        ColorBean.defaultColor();
    }

    @Override
    public void isAgree(boolean isAgree) {
        // Only acceptance is written; declining leaves whatever value is already stored.
        if (isAgree) {
            PreferenceConfig.setKeyValue("Accept_Agreement", true);
        }
    }

    @Override
    public boolean isAccept() {
        // The stored lookup is unboxed to the primitive boolean returned, so it needs to be a
        // non-null value even before the key has been written.
        return PreferenceConfig.getKeyValue("Accept_Agreement", boolean.class);
    }

    @Override
    public void skip() {
        MyUtils.startActivityThenKill(this, HomeActivity.class);
    }

    @Override
    public void showAgreementAlert(){
        AgreementAlert.showAlertForXia(SplashActivity.this);
    }
}

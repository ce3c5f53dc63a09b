package com.common.tang.activity;

import android.widget.TextView;

import cn.suoqingning.db.R;

import com.dorbefen.utils.PackageUtil;

/**
 * 关于我们: the app's name and version, read from the installed package.
 */
public class AboutUsActivity extends MyBaseAppActivity {

    @Override
    public int thisLayoutResourceId() {
        return R.layout.activity_about_us;
    }

    @Override
    public void initializeView() {
        super.initializeView();
        super.initPubTitleBar("关于我们", true);
        TextView nameView = findViewById(R.id.tv_about_app_name);
        TextView versionView = findViewById(R.id.tv_about_version);
        nameView.setText(getApplicationInfo().loadLabel(getPackageManager()));
        versionView.setText("V" + PackageUtil.getInstance().getVersionName());
    }
}

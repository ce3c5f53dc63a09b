/*
 * Number-lock screen with two modes, chosen by the isSetting extra. In setting mode the code is
 * entered twice; matching entries are saved and the lock is switched on, while a mismatch asks
 * again. Otherwise the entry is compared with the stored cipher_number, and the screen closes only
 * on a match, with the back key ignored.
 */
package com.common.tang.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import cn.suoqingning.db.R;

import com.dorbefen.commonframe.config.PreferenceConfig;
import com.common.tang.custom.NumLockPanel;
import com.tang.project.utils.MyUtils;

public class NumLockActivity extends MyBaseAppActivity {


    @Override
    public int thisLayoutResourceId() {
        return R.layout.activity_num_lock;
    }

    /**
     * First entry in setting mode; while it is empty the next entry is treated as the first one.
     * It is kept after a mismatch, so retries compare against that first entry.
     */
    String passwordStr;
    boolean isSetting;

    @Override
    public void initializeView() {
        super.initializeView();
        getArgumentsFromBundle();
        NumLockPanel mNumLockPanel = findViewById(R.id.num_lock);
        TextView inputState = findViewById(R.id.tv_input_state);
        // Stops MyBaseAppActivity's resume check from opening another lock screen over this one.
        isNumberLockShowForCur = false;
        mNumLockPanel.setInputListener(new NumLockPanel.InputListener() {
            @Override
            public void inputFinish(String result) {
                if (isFirstSetPassword()) {
                    passwordStr = result;
                    mNumLockPanel.resetResult();
                    inputState.setText("请再次输入密码");
                } else if (isSecondSetPassword()) {
                    if (passwordStr.equals(result)) {
                        MyUtils.setNumLockPassword(result);
                        Toast.makeText(NumLockActivity.this, "密码设置成功！（长按DEL键可以查看密码）", Toast.LENGTH_LONG).show();
                        successToBack();
                    } else {
                        inputState.setText("密码设置不一致！");
                        mNumLockPanel.resetResult();
                        mNumLockPanel.showErrorStatus(NumLockActivity.this);
                    }
                } else {
                    if (PreferenceConfig.getKeyValue("cipher_number", String.class).equals(result)) {
                        finish();
                    } else {
                        inputState.setText("你的密码输入不正确，请重试！");
                        mNumLockPanel.showErrorStatus(NumLockActivity.this);
                    }
                }
            }
        });
    }

    private void successToBack() {
        MyUtils.setOpenNumLockWindow(true);
        finish();
    }

    private boolean isSecondSetPassword() {
        return isSetting && !TextUtils.isEmpty(passwordStr);
    }

    private boolean isFirstSetPassword() {
        return isSetting && TextUtils.isEmpty(passwordStr);
    }

    private void getArgumentsFromBundle() {
        Bundle bundle = this.getIntent().getExtras();
        if (bundle == null) {
            return;
        }
        // getBoolean yields false when the key is absent, and with no extras isSetting stays
        // false, so both cases mean verification mode.
        isSetting = bundle.getBoolean("isSetting");
    }


    @Override
    public void onBackPressed() {
        // Back works only while setting; in verification mode the screen closes only after the
        // correct code is entered.
        if (isSetting) {
            super.onBackPressed();
        }
    }
}

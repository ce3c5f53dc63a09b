/*
 * Checks for an app update as soon as it is constructed, and shows the result in dialogs on the
 * given FragmentManager. UpdateManager reports back through showUpdateDialog. An available update
 * gets a dialog whose confirm button starts the manual update. When there is no update, a notice
 * appears only if isCheckHint is true.
 */
package com.common.tang.helper;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import apache.rio.kluas_update.UpdateManager;
import apache.rio.kluas_update.listener.UpdateShowListener;

import cn.suoqingning.db.R;

import com.dorbefen.fh_advertlibrary.utils.Fhad_PackageUtil;
import com.common.tang.dialog.MyDialog;
import com.common.tang.dialog.UpdateVersionDialog;
import com.tang.project.listener.OnDialogClickListener;

public class UpdateHelper implements UpdateShowListener {

    private boolean isCheckHint = false;
    private FragmentManager fragmentManager;
    private Activity activity;
    private UpdateManager update;
    public UpdateHelper(Activity activity, FragmentManager fragmentManager,boolean isCheckHint) {
        this.fragmentManager = fragmentManager;
        this.activity = activity;
        update = new UpdateManager(activity,true, this);
        // The channel name that Fhad_PackageUtil reads under the given key is passed along with
        // the check.
        update.checkUpdate(activity, Fhad_PackageUtil.getChannelName(activity, "UMENG_CHANNEL"));
        this.isCheckHint = isCheckHint;
    }

    @Override
    public void showUpdateDialog(boolean isShow,String updateContent) {

        if (isShow){
            // Cancel has no listener, so it only closes the dialog; outside taps close it as well.
            UpdateVersionDialog.newInstance("发现新版本",
                            R.mipmap.icon_update,
                            updateContent)
                    .setOutCancel(true)
                    .setCancel("取消",null)
                    .setConfirm("立即更新", new OnDialogClickListener() {
                        @Override
                        public void onClick(View view) {
                            update.startManualUpdate();
                        }
                    })
                    .show(fragmentManager);
        }else {
            if (isCheckHint){
                MyDialog.newInstance(""
                        ,R.mipmap.icon_update,activity.getResources().getString(com.tang.v.R.string.setting_update_version))
                        .setOutCancel(true)
                        .setConfirm("知道了",null)
                        .show(fragmentManager);
            }
        }


    }
}

/*
 * Settings screen bound through ButterKnife, with update check, cache clearing, an auto-save
 * checkbox, logout and account cancellation. initData shows or hides logout and cancel according
 * to login state and syncs the checkbox with the "auto_recommend" preference. Only VIP users can
 * change the checkbox; for anyone else it is reset to off and the VIP upgrade screen opens.
 * Cancellation asks for confirmation and calls the server. On success it clears the login info,
 * nickname and avatar path, replaces the global user with the returned one and posts
 * USER_STATE_UPDATE.
 */
package com.common.tang.activity;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;

import cn.suoqingning.db.R;

import com.dorbefen.commonframe.config.PreferenceConfig;
import com.dorbefen.commonframe.utils.CacheDataUtils;
import com.common.tang.dialog.MyDialog;
import com.common.tang.helper.AppInitialHelper;
import com.common.tang.helper.UpdateHelper;
import com.common.tang.net.MethodsRequest;
import com.common.tang.net.MethodsRequest_old;
import com.tang.project.bean.BaseEntity;
import com.tang.project.bean.response.UserVo;
import com.tang.project.config.GlobalInfo;
import com.tang.project.listener.OnDialogClickListener;
import com.tang.project.message.DataOperatMessage;
import com.tang.project.net.retrofit.BaseObserver;
import com.tang.project.utils.MyUtils;
import com.tang.project.utils.SPUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingActivity2 extends MyBaseAppActivity {
	@BindView(R.id.tv_logout)
	Button logOutView;
	@BindView(R.id.menu_cancel_account)
	LinearLayout cancelAccountView;
	@BindView(R.id.cb_auto_save)
	CheckBox autoSaveCB;

	@Override
	public int thisLayoutResourceId() {
		return R.layout.activity_setting2;
	}

	@Override
	public void initializeView() {
		super.initializeView();
		super.initPubTitleBar("设置", true);
	}

	@Override
	public void initData() {
		if (MyUtils.isLogin()) {
			logOutView.setVisibility(View.VISIBLE);
			cancelAccountView.setVisibility(View.VISIBLE);
		} else {
			logOutView.setVisibility(View.GONE);
			cancelAccountView.setVisibility(View.GONE);
		}
		// Runs on every refresh so the checkbox shows the saved preference rather than the last
		// tap.
		updateIsAutoState();
	}

	private void updateIsAutoState(){
		if (isAutoSave()){
			autoSaveCB.setChecked(true);
		}else{
			autoSaveCB.setChecked(false);
		}
	}

	public static boolean isAutoSave(){
		return PreferenceConfig.getKeyValue("auto_recommend",Boolean.class);
	}

	public static void setAutoSave(boolean isAuto){
		PreferenceConfig.setKeyValue("auto_recommend",isAuto);
	}

	/**
	 * ButterKnife routes clicks on all five ids to this single handler.
	 */
	@OnClick({R.id.menu_cancel_account, R.id.menu_update, R.id.menu_clear_cache, R.id.tv_logout,R.id.cb_auto_save})
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.menu_update) {
			new UpdateHelper(SettingActivity2.this, getSupportFragmentManager(), true);
		} else if (v.getId() == R.id.menu_clear_cache) {
			clearCache();
		} else if (v.getId() == R.id.tv_logout) {
			logOutForOld();
		} else if (v.getId() == R.id.menu_cancel_account) {
			onCancelAccountClicked();
		} else if (v.getId() == R.id.cb_auto_save){
			// For non-VIP users the tap has already toggled the box, so updateIsAutoState resets
			// it to the saved false.
			if(MyUtils.isVip()){
				setCheckState();
			} else {
				setAutoSave(false);
				updateIsAutoState();
				MyUtils.startActivity(mContext, VipUpdateActivity2.class);
			}
		}
	}

	private void setCheckState(){
		// A CheckBox toggles before its click handler runs, so isChecked is the new state to save.
		if (autoSaveCB.isChecked()){
			setAutoSave(true);
		}else{
			setAutoSave(false);
		}
	}

	private void clearCache() {
		try {
			// The size is read before clearing, so the dialog reports the amount removed. Any
			// exception skips the dialog and only prints the trace.
			String totalCacheSize = CacheDataUtils.getTotalCacheSize(mContext);
			CacheDataUtils.clearAllCache(mContext);
			MyDialog.newInstance(getString(com.tang.v.R.string.dialog_default_title),0,"成功清除缓存"+totalCacheSize+"M，\n内存将更加流畅哦")
					.setOutCancel(true)
					.setConfirm("确定",null)
					.show(getSupportFragmentManager());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void onCancelAccountClicked() {
		MyDialog.newInstance(getString(com.tang.v.R.string.dialog_default_title), 0,
				"\n注销账号后，所以数据将被\n删除，请您谨慎操作！\n")
				.setOutCancel(true)
				.setConfirm("残忍注销", new OnDialogClickListener() {
					@Override
					public void onClick(View v) {
						cancelAccount();
					}
				})
				.setCancel("我再想想", null)
				.show(getSupportFragmentManager());
	}

	private void cancelAccount() {
		MethodsRequest.cancelAccount(new BaseObserver<BaseEntity<UserVo>>() {
			@Override
			public void onNext(BaseEntity baseEntity) {
				if (MyUtils.isResponseSuccess(baseEntity)) {
					doCancelAccount(baseEntity);
				}
			}
		});
	}

	private void doCancelAccount(BaseEntity baseEntity) {
		// Here the login info is removed only after a successful response, unlike in
		// SettingActivity.
		SPUtils.remove(mContext, "login_info");
		MyUtils.setNickName("");
		MyUtils.setHeaderImagePath("");
		// The global user is replaced with the data the server returns.
		GlobalInfo.userInfo = (UserVo) baseEntity.getData();
		MyUtils.setLoginFlag(false);
		MyUtils.saveUserToLocal(mContext);
		initData();
		EventBus.getDefault().post(new DataOperatMessage(DataOperatMessage.USER_STATE_UPDATE));
		MyUtils.showToast(mContext, "注销成功！");
	}

	private void cancelAccountForOld(Context context) {
		SPUtils.remove(context, "login_info");
		MethodsRequest_old.cancelAccount(new BaseObserver<BaseEntity>() {
			@Override
			public void onNext(BaseEntity baseEntity) {
				logOutForOld();
			}
		});
	}

	private void logOutForOld() {
		// Clears the flag and the global user and reruns the app-start request, then initData
		// hides the account controls.
		MyUtils.setLoginFlag(false);
		GlobalInfo.userInfo = null;
		AppInitialHelper.appStartRequest(mContext);
		initData();
		MyUtils.setNickName("");
		MyUtils.setHeaderImagePath("");
		// USER_STATE_UPDATE notifies other screens of the logout.
		EventBus.getDefault().post(new DataOperatMessage(DataOperatMessage.USER_STATE_UPDATE));
		MyUtils.showToast(this, getString(com.tang.v.R.string.mine_logout_hint));
	}

	/**
	 * ThreadMode.MAIN is needed because initData changes views.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(UserVo data) {
		initData();
	}



}

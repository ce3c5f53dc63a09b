/*
 * Settings screen with share, update check, about page, logout and account cancellation, where
 * logout and cancel are shown only while logged in. Both exit paths clear the login flag and the
 * stored nickname and avatar path, rerun initData to hide those controls, post USER_STATE_UPDATE
 * and show a toast. Sharing first fetches the share configuration into GlobalInfo and opens the
 * dialog when the request completes. Any UserVo posted on EventBus also reruns initData.
 */
package com.common.tang.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.suoqingning.db.R;

import com.common.tang.dialog.MyDialog;
import com.common.tang.helper.AppInitialHelper;
import com.common.tang.helper.ShareHelper;
import com.common.tang.helper.UpdateHelper;
import com.common.tang.net.MethodsRequest;
import com.common.tang.net.MethodsRequest_old;
import com.tang.project.bean.BaseEntity;
import com.tang.project.bean.response.ConfigShareVo;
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

public class SettingActivity extends MyBaseAppActivity {
	/**
	 * Created in initializeView, and goToShare relies on it.
	 */
	ShareHelper shareHelper = null;
	/**
	 * Icon resource id passed to the share dialog. It stays 0 unless setAppIconId is called first.
	 */
	public int appIconId;
	Button logOutView;
	LinearLayout cancelAccountView;

	@Override
	public int thisLayoutResourceId() {
		return R.layout.activity_setting;
	}

	@Override
	public void initializeView() {
		super.initializeView();
		super.initPubTitleBar("设置", true);
		shareHelper = new ShareHelper(this);
		logOutView = findViewById(R.id.tv_logout);
		cancelAccountView = findViewById(R.id.menu_cancel_account);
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
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.menu_share_friend) {
			goToShare();
		} else if (v.getId() == R.id.menu_update) {
			new UpdateHelper(this, getSupportFragmentManager(), true);
		} else if (v.getId() == R.id.menu_about_me) {
			startActivity(new Intent(this, AboutUsActivity.class));
		} else if (v.getId() == R.id.tv_logout) {
			// logOutForOld already shows a success toast, so this branch shows two toasts one
			// after the other.
			logOutForOld();
			MyUtils.showToast(this, getString(com.tang.v.R.string.mine_logout_hint));
		} else if (v.getId() == R.id.menu_cancel_account) {
			// Cancellation runs only after the user confirms. The cancel button has no listener.
			MyDialog.newInstance(0, "是否确认注销？（注销账户后所有数据都将删除）")
					.setOutCancel(true)
					.setCancel("否", null)
					.setConfirm("是", new OnDialogClickListener() {
						@Override
						public void onClick(View v) {
							cancelAccount(mContext);
						}
					}).show(getSupportFragmentManager());
		}
	}

	public void setAppIconId(int appIconId) {
		this.appIconId = appIconId;
	}

	public void goToShare() {
		MethodsRequest.getShare(new BaseObserver<BaseEntity<ConfigShareVo>>(this) {
			@Override
			public void onNext(BaseEntity<ConfigShareVo> configShareVoBaseEntity) {
				// A failed response leaves the previous GlobalInfo.configShareVo in place.
				if (MyUtils.isResponseSuccess(configShareVoBaseEntity)) {
					GlobalInfo.configShareVo = configShareVoBaseEntity.getData();
				}
			}

			@Override
			public void onComplete() {
				// onComplete arrives after onNext, so the dialog uses the new config when the
				// request succeeded. Under Rx rules, onComplete is not delivered after onError.
				super.onComplete();
				shareHelper.showShareDialog(true, appIconId);
			}
		});
	}

	private void cancelAccount(Context context) {
		// The stored login info is removed before the request, so it is gone even if the server
		// call fails.
		SPUtils.remove(context, "login_info");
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
		// The user returned by the server replaces the global one, whereas logOutForOld sets it to
		// null.
		GlobalInfo.userInfo = (UserVo) baseEntity.getData();
		MyUtils.setLoginFlag(false);
		// The user is persisted after the new user and the cleared flag are both in place.
		MyUtils.saveUserToLocal(mContext);
		initData();
		MyUtils.setNickName("");
		MyUtils.setHeaderImagePath("");
		// USER_STATE_UPDATE is posted so other screens react to the logged-out state.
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
		MyUtils.setLoginFlag(false);
		GlobalInfo.userInfo = null;
		// Reruns the app-start request with no user set, then refreshes this screen.
		AppInitialHelper.appStartRequest(mContext);
		initData();
		MyUtils.setNickName("");
		MyUtils.setHeaderImagePath("");
		EventBus.getDefault().post(new DataOperatMessage(DataOperatMessage.USER_STATE_UPDATE));
		MyUtils.showToast(mContext, "注销成功！");
	}

	/**
	 * ThreadMode.MAIN is needed because initData changes views.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(UserVo data) {
		initData();
	}



}

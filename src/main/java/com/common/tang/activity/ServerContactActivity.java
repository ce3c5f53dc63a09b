/*
 * Opens a customer-service chat page in H5WebActivity, building its URL from identifiers kept on
 * the device and from the user profile. A random device id is created once and saved in the
 * default preferences. A user id made from the current time is saved in a private preferences
 * file. When the user is logged in, the stored avatar path and nickname replace the guest
 * defaults.
 */
package com.common.tang.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.webkit.WebView;

import cn.sqcat.h5lib.web.H5WebActivity;

import com.dorbefen.utils.PackageUtil;
import com.tang.project.utils.MyUtils;
import com.tang.v.R;

import java.util.UUID;

public class ServerContactActivity extends MyBaseAppActivity {
	WebView webView;
	String qq,email;

	@Override
	public int thisLayoutResourceId() {
		return cn.suoqingning.db.R.layout.activity_server_contact;
	}

	@Override
	public void initializeView() {
		super.initializeView();
		super.initPubTitleBar(getString(R.string.me_setting_concact_server), true);
		webView = findViewById(cn.suoqingning.db.R.id.web_view);
	}

	@Override
	public void initData() {
		H5WebActivity.onStart(this,getContactUrl(),false);
	}

	private String getContactUrl() {
		String userHeadImg = "https://resource.example/chat/imgs/ic_yonghu.png";
		String userName = "游客";
		String appName = mContext.getResources().getString(com.rx.img.R.string.app_name);
		String kefuName = appName + "客服";
		String kefuHeadImg = "https://resource.example/chat/imgs/ic_kefu.png";

		SharedPreferences sharedPreferences = getSharedPreferences("kefu_sharedfile", Context.MODE_PRIVATE);
		// "0" is returned when no id has been saved yet.
		String userId = sharedPreferences.getString("newUserId", "0");

		String deviceId = PreferenceManager.getDefaultSharedPreferences(this).getString("my_device_id", null);
		// The generated UUID is saved, so later calls reuse the same device id.
		if(TextUtils.isEmpty(deviceId)){
			deviceId = UUID.randomUUID().toString();
			PreferenceManager.getDefaultSharedPreferences(this).edit()
					.putString("my_device_id", deviceId).apply();
		}

		SharedPreferences .Editor editor=sharedPreferences.edit();
		if(TextUtils.isEmpty(userId) || userId == "0"){
			userId = System.currentTimeMillis()+"";
			editor.putString("newUserId",userId);
			editor.apply();
		}

		if(MyUtils.isLogin()){
			userHeadImg = MyUtils.getHeaderImagePath();
			userName = MyUtils.getNickName();
		}
		// Each value is appended as is. The app name appears both inside the service-agent name
		// and as app_name.
		return "http://chat.example/chat-client/index.html?user_id="+userId+"&device_id=" +deviceId+"&avatar="+userHeadImg+"&nickname="+userName
				+"&package_name="+getApplication().getPackageName()
				+"&custom_id=YOUR_CUSTOM_ID&custom_nickname= "+kefuName+"&custom_avatar="+kefuHeadImg
				+"&app_name="+appName
				+"&app_version="+ PackageUtil.getInstance().getVersionName();
	}
}

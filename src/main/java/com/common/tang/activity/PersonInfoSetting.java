/*
 * Lets the user change their avatar and nickname, and opens the number-lock password screen when a
 * password is stored. Tapping the avatar row opens a single-image picker with camera. startCrop
 * turns the picked file into a Uri, and cropPhoto sends it to the system crop action after writing
 * a timestamped target path into iconPath. When the crop result returns, onActivityResult calls
 * setCropBitmapToImagView, which decodes that file, shows it circle-cropped and stores its path.
 * Nickname edits go through an edit dialog, and both kinds of change post GlobalInfo.userInfo on
 * EventBus when a user is loaded.
 */
package com.common.tang.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import cn.suoqingning.db.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.common.tang.helper.MyDialogHelper;
import com.rx.img.RxImagePicker;
import com.rx.img.bean.Image;
import com.tang.project.config.GlobalInfo;
import com.tang.project.listener.OnDialogClickListener;
import com.tang.project.utils.FileUtils;
import com.tang.project.utils.GraphicUtils;
import com.tang.project.utils.MyUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PersonInfoSetting extends MyBaseAppActivity {
	/**
	 * Request code that onActivityResult matches to recognise the crop result.
	 */
	protected final static int REQUEST_CROP = 16;
	ImageView headImage;
	TextView nicknameTV;
	LinearLayout nickNameLayout;
	LinearLayout modifyPasswordLayout;
	/**
	 * Absolute path of the crop output. cropPhoto sets it before launching the crop and
	 * setCropBitmapToImagView reads it back, so the two must run in that order.
	 */
	private String iconPath;

	@Override
	public int thisLayoutResourceId() {
		return R.layout.activity_person_info_setting;
	}

	@Override
	public void initializeView() {
		super.initializeView();
		super.initPubTitleBar("个人信息修改", true);
		findViewById(R.id.menu_modify_head_image).setOnClickListener(this);
		nickNameLayout = findViewById(R.id.menu_modify_nickname);
		nickNameLayout.setOnClickListener(this);
		modifyPasswordLayout = findViewById(R.id.menu_modify_password);
		modifyPasswordLayout.setOnClickListener(this);
		headImage = findViewById(R.id.tv_person_setting_head_image);
		nicknameTV = findViewById(R.id.tv_person_setting_nickname);
	}

	@Override
	public void initData() {
		// Avatar source priority: the locally saved cropped image path first, then the loaded
		// user's server avatar, then the bundled placeholder.
		if (!TextUtils.isEmpty(MyUtils.getHeaderImagePath())) {
			Glide.with(headImage)
					.load(MyUtils.getHeaderImagePath())
					.apply(RequestOptions.bitmapTransform(new CircleCrop()))
					.into(headImage);
		} else if (GlobalInfo.userInfo != null && !TextUtils.isEmpty(GlobalInfo.userInfo.getAvatar())) {
			Glide.with(headImage)
					.load(GlobalInfo.userInfo.getAvatar())
					.apply(RequestOptions.bitmapTransform(new CircleCrop()))
					.into(headImage);
		} else {
			headImage.setImageResource(R.mipmap.icon_avater);
		}
		nicknameTV.setText(MyUtils.getNickName());
		// The password row is shown only when a number-lock password has been stored.
		if (!TextUtils.isEmpty(MyUtils.getNumLockPassword())) {
			modifyPasswordLayout.setVisibility(View.VISIBLE);
		} else {
			modifyPasswordLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.menu_modify_head_image) {
			// The picked list goes to startCrop, and single(true) limits the pick to one image.
			RxImagePicker.with().single(true).showCamera(true).start(this)
					.subscribe(this::startCrop);
		} else if (v.getId() == R.id.menu_modify_nickname) {
			modifyNickName();
		} else if (v.getId() == R.id.menu_modify_password) {
			startActivity(new Intent(this, NumLockActivity.class).putExtra("isSetting", true));
		}
	}

	private void modifyNickName() {
		MyDialogHelper.createEditDialog(PersonInfoSetting.this,
				new OnDialogClickListener() {
					@Override
					public void onClick(View view) {
						String nickname = ((EditText) view).getText().toString();
						// Empty input shows a toast, and nothing is saved or posted.
						if (TextUtils.isEmpty(nickname)) {
							MyUtils.showToast(PersonInfoSetting.this, "昵称不能为空");
							return;
						}
						nicknameTV.setText(nickname);
						MyUtils.setNickName(nickname);
						if (GlobalInfo.userInfo != null) {
							// SettingActivity and SettingActivity2 subscribe to UserVo and rerun
							// their initData when this is posted.
							EventBus.getDefault().post(GlobalInfo.userInfo);
						}
					}
				});
	}

	private void startCrop(List<Image> images) {
		Uri uri = null;
		// A null or empty pick ends the flow without cropping.
		if (images == null || images.size() == 0) return;
		// From Android 7 (N), exposing a raw file Uri to another app throws
		// FileUriExposedException, so a FileProvider content Uri is used. Its authority, package
		// name plus ".fileprovider", must match a declared provider.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			uri = FileProvider.getUriForFile(PersonInfoSetting.this, getPackageName() + ".fileprovider",
					new File(images.get(0).path));
		} else {
			uri = Uri.fromFile(new File(images.get(0).path));
		}
		// The output edge is 100 dp in pixels, for example 300 px on a density-3 screen.
		cropPhoto(uri, GraphicUtils.dp2px(100f));
	}

	private void cropPhoto(Uri uri, int outputSize) {
		if (uri == null) {
			return;
		}
		// The millisecond timestamp gives each crop a new file name, such as 12345_jpg, which is
		// then placed under the cache folder.
		iconPath = System.currentTimeMillis() + "_jpg";
		iconPath = FileUtils.getExternalStorageCachePath("/daoban/cache/" + iconPath);
		File outPutFile = new File(iconPath);
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// The read and write grants let the crop app open the input Uri and write its output.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		intent.putExtra("crop", true);
		// An aspect ratio of 1:1 with equal outputX and outputY requests a square crop.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputSize);
		intent.putExtra("outputY", outputSize);
		intent.putExtra("output", Uri.fromFile(outPutFile));
		intent.putExtra("return-data", true);
		startActivityForResult(intent, REQUEST_CROP);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result except a cancel reaches the switch, but only REQUEST_CROP is acted on.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case REQUEST_CROP:
				setCropBitmapToImagView();
				break;
			}
		}
	}

	private void setCropBitmapToImagView() {
		Bitmap photo = null;
		// Rebuilds a file Uri from iconPath so the content resolver can open the crop output.
		String imgUrl = "file:///" + iconPath;
		Uri uri = Uri.parse(imgUrl);
		try {
			// If the file cannot be opened, the trace is printed and photo stays null. The path is
			// still saved and the event still posted.
			photo = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		Glide.with(this).load(photo)
				.apply(RequestOptions.bitmapTransform(new CircleCrop()))
				.into(headImage);
		// Saving the path makes initData prefer this image on later loads.
		MyUtils.setHeaderImagePath(iconPath);
		if (GlobalInfo.userInfo != null) {
			EventBus.getDefault().post(GlobalInfo.userInfo);
		}
	}
}

/*
 * Shows the image whose URL arrives in the "img_url" intent extra in a zoomable PhotoView, under a
 * titled bar with a transparent status bar and dark status text.
 */
package com.common.tang.activity;

import butterknife.BindView;

import cn.suoqingning.db.R;

import com.dorbefen.framework.statusbar.StatusBarTransluteUtils;
import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;

public class PhotoViewActivity extends MyBaseAppActivity {
	@BindView(R.id.iv_photo)
	PhotoView mPhotoView;

	@Override
	public int thisLayoutResourceId() {
		return R.layout.activity_picture_view;
	}

	@Override
	public void initializeView() {
		super.initializeView();
		super.initPubTitleBar("图片浏览", true);
		StatusBarTransluteUtils.newInstance(this).setStatusBarTransparent().setTextBlack(true);
	}

	@Override
	public void initData() {
		// A missing extra yields null, which is passed to Glide as is.
		String imgUrl = getIntent().getStringExtra("img_url");
		Glide.with(this).load(imgUrl).into(mPhotoView);
	}

}

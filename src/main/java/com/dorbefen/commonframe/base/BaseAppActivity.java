/*
 * Activity base class that adds a lazily created PhotoHelper, whose photo Uri survives activity
 * recreation, and Umeng page tracking in onResume and onPause. It also provides a login check that
 * defers to FrameApplication and helpers that fill and recolour a shared title bar found by fixed
 * view ids. The title bar helpers skip any view the layout lacks, so a layout without a title bar
 * is left untouched. The shorter initPubTitleBar overloads funnel into the four-argument one,
 * where an empty text and -1 mean no menu content.
 */
package com.dorbefen.commonframe.base;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorbefen.commonframe.FrameApplication;
import com.dorbefen.commonframe.R;
import com.dorbefen.commonframe.utils.PhotoHelper;
import com.dorbefen.framework.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * Activity 基类
 */
public abstract class BaseAppActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Created on first use by getPhotoHelper, not when the activity is created.
     */
    private PhotoHelper mPhotoHelper;
    public static final String EXTRA_RESTORE_PHOTO = "extra_photo";

    @Override
    public boolean isLogin() {
        // Reads the static instance, so FrameApplication.onCreate must have run before this is
        // called.
        return FrameApplication.mContext.isLogin();
    }

    //region 操作模块
    protected PhotoHelper getPhotoHelper() {
        if (mPhotoHelper == null) {
            mPhotoHelper = new PhotoHelper(this);
        }
        return mPhotoHelper;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Calling getPhotoHelper here creates a helper even on screens that never used one; the
        // key is written only for a non-null Uri.
        Uri photo = getPhotoHelper().getPhoto();
        if (photo != null) {
            outState.putParcelable(EXTRA_RESTORE_PHOTO, photo);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // Puts back the Uri saved in onSaveInstanceState, so a photo started before the
            // activity was recreated can still be read from the helper.
            Uri photo = savedInstanceState.getParcelable(EXTRA_RESTORE_PHOTO);
            if (photo != null) {
                getPhotoHelper().setPhoto(photo);
            }
        }
    }
    //endregion

    @Override
    protected void onResume() {
        super.onResume();
        // 友盟统计
        MobclickAgent.onPageStart(getClass().getName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 友盟统计
        MobclickAgent.onPageEnd(getClass().getName());
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void initData() {

    }

    @Override
    public boolean isMustLogin() {
        return false;
    }

    /**
     * 初始化Custom TitleBar公共函数
     *
     * @param title       Title内容
     * @param hasBackBtn  是否有返回按钮
     * @param menuContext 菜单按钮文字
     */
    protected void initPubTitleBar(String title, boolean hasBackBtn,
                                   String menuContext) {
        // -1 marks that no menu image is given.
        initPubTitleBar(title, hasBackBtn, menuContext, -1);
    }

    /**
     * 初始化Custom TitleBar公共函数
     *
     * @param title      Title内容
     * @param hasBackBtn 是否有返回按钮
     */
    protected void initPubTitleBar(String title, boolean hasBackBtn) {
        // With an empty text and an image id of -1, the four-argument version hides the menu
        // button.
        initPubTitleBar(title, hasBackBtn, "");
    }

    /**
     * 获取屏幕高度
     */
    public static int getScreenHeight(Context cx) {

        WindowManager manager = (WindowManager) cx.getSystemService(cx.WINDOW_SERVICE);

        DisplayMetrics metrics = new DisplayMetrics();
        // heightPixels is the default display's height in pixels, read into a freshly created
        // DisplayMetrics.
        manager.getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    /**
     * 初始化Custom TitleBar公共函数
     *
     * @param title          Title内容
     * @param hasBackBtn     是否有返回按钮
     * @param menuTextStr    菜单按钮文字
     * @param menuImageResId 菜单按钮图片
     */
    protected void initPubTitleBar(String title, boolean hasBackBtn,
                                   String menuTextStr, int menuImageResId) {
        // 相关界面
        View backBtn = findViewById(R.id.pub_title_back);
        TextView titleView = findViewById(R.id.pub_title_title);
        View menuBtn = findViewById(R.id.pub_title_menu);

        // 左侧按钮不需要显示时，将其隐藏
        if (backBtn != null) {
            // When requested, the back button closes this activity; its visibility is not changed
            // here, so it keeps the layout's value.
            if (hasBackBtn) {
                backBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            } else {
                backBtn.setVisibility(View.GONE);
            }
        }
        if (titleView != null) {
            titleView.setText(title);
        }

        // 右侧菜单按钮
        if (menuBtn != null) {
            TextView menuText = findViewById(R.id.pub_title_menu_text);
            ImageView menuImage = findViewById(R.id.pub_title_menu_img);
            // Menu clicks go to this activity's onClick, which is empty here and is meant to be
            // overridden.
            menuBtn.setOnClickListener(this);
            menuBtn.setVisibility(View.VISIBLE);
            // Text takes priority over the image. For example, ("Save", 5) sets only the text,
            // ("", 5) sets the image, and ("", -1) hides the button.
            if (!TextUtils.isEmpty(menuTextStr) && menuText != null) {
                menuText.setText(menuTextStr);
            } else if (menuImageResId != -1 && menuImage != null) {
                menuImage.setImageResource(menuImageResId);
            } else {
                menuBtn.setVisibility(View.GONE);
            }
        }
    }


    /**
     * 更换TitleBar颜色
     *
     * @param background TitleBar背景色
     * @param content    字体颜色
     */
    protected void changePubTitleColor(int background, int content) {
        // 相关界面
        View rootview = findViewById(R.id.pub_title);
        View backBtn = findViewById(R.id.pub_title_back);
        TextView titleView = findViewById(R.id.pub_title_title);
        View menuBtn = findViewById(R.id.pub_title_menu);

        // background is applied as a resource id, while content is a colour value used as a text
        // colour or a tint.
        if (rootview != null) {
            rootview.setBackgroundResource(background);
        }
        // A back button that is not an ImageView keeps its colour.
        if (backBtn != null && backBtn instanceof ImageView) {
            ((ImageView) backBtn).setColorFilter(content);
        }

        if (titleView != null) {
            titleView.setTextColor(content);
        }
        if (menuBtn != null) {
            TextView menuText = findViewById(R.id.pub_title_menu_text);
            ImageView menuImage = findViewById(R.id.pub_title_menu_img);
            menuBtn.setOnClickListener(this);
            // Only one of text or image is tinted, with text checked first; with neither present,
            // the menu button is hidden.
            if (menuText != null) {
                menuText.setTextColor(content);
            } else if (menuImage != null) {
                menuImage.setColorFilter(content);
            } else {
                menuBtn.setVisibility(View.GONE);
            }
        }

    }
}

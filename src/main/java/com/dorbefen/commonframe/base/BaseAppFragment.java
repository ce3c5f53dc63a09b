/*
 * Fragment base class that mirrors BaseAppActivity for fragments. It adds a lazily created
 * PhotoHelper whose photo Uri is saved under the activity's key and restored in onActivityCreated,
 * plus Umeng page tracking tied to the host context and a login check that defers to
 * FrameApplication. Title bar helpers search the fragment's rootView by fixed ids, add an optional
 * left label, and route back presses to the host. The shorter initPubTitleBar overloads funnel
 * into the five-argument one, where an empty text and -1 mean no menu content.
 */
package com.dorbefen.commonframe.base;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorbefen.commonframe.FrameApplication;
import com.dorbefen.commonframe.R;
import com.dorbefen.commonframe.utils.PhotoHelper;
import com.dorbefen.framework.base.BaseFragment;
import com.umeng.analytics.MobclickAgent;

/**
 * Fragment 基类
 */
public abstract class BaseAppFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Created on first use by getPhotoHelper.
     */
    private PhotoHelper mPhotoHelper;

    @Override
    public boolean isLogin() {
        // Reads the static instance set in FrameApplication.onCreate.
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

        // Uses the same key as BaseAppActivity; a helper is created here even if the fragment
        // never used one.
        Uri photo = getPhotoHelper().getPhoto();
        if (photo != null) {
            outState.putParcelable(BaseAppActivity.EXTRA_RESTORE_PHOTO, photo);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Fragments have no onRestoreInstanceState, so the saved Uri is restored here, once the
        // host activity exists.
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            Uri photo = savedInstanceState.getParcelable(BaseAppActivity.EXTRA_RESTORE_PHOTO);
            if (photo != null) {
                getPhotoHelper().setPhoto(photo);
            }
        }
    }
    //endregion

    @Override
    public void onResume() {
        super.onResume();
        // 友盟统计
        MobclickAgent.onPageStart(getContext().getClass().getName());
        MobclickAgent.onResume(getContext());
    }

    @Override
    public void onPause() {
        super.onPause();
        // 友盟统计
        MobclickAgent.onPageEnd(getContext().getClass().getName());
        MobclickAgent.onPause(getContext());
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
     * @param title      Title内容
     * @param leftTitle  打印在左侧上的字词
     * @param hasBackBtn 是否有返回按钮
     */
    @Override
    protected void initPubTitleBar(String title, String leftTitle, boolean hasBackBtn) {
        // An empty menu text and no image make the five-argument version hide the menu button.
        initPubTitleBar(title, leftTitle, hasBackBtn, "");
    }

    /**
     * 初始化Custom TitleBar公共函数
     *
     * @param title       Title内容
     * @param leftTitle   打印在左侧上的字词
     * @param hasBackBtn  是否有返回按钮
     * @param menuContext 菜单按钮文字
     */
    protected void initPubTitleBar(String title, String leftTitle, boolean hasBackBtn,
                                   String menuContext) {
        // -1 marks that no menu image is given.
        initPubTitleBar(title, leftTitle, hasBackBtn, menuContext, -1);
    }

    /**
     * 初始化Custom TitleBar公共函数
     *
     * @param title          Title内容
     * @param leftTitle      打印在左侧上的字词
     * @param hasBackBtn     是否有返回按钮
     * @param menuTextStr    菜单按钮文字
     * @param menuImageResId 菜单按钮图片
     */
    protected void initPubTitleBar(String title, String leftTitle, boolean hasBackBtn,
                                   String menuTextStr, int menuImageResId) {
        // 相关界面
        View backBtn = rootView.findViewById(R.id.pub_title_back);
        TextView titleView = rootView.findViewById(R.id.pub_title_title);
        View menuBtn = rootView.findViewById(R.id.pub_title_menu);
        // Views are searched in rootView, so this must run after the fragment's view has been
        // created.
        TextView leftView = rootView.findViewById(R.id.pub_left_title);
        // 左侧按钮不需要显示时，将其隐藏
        if (backBtn != null) {
            if (hasBackBtn) {
                backBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Back is delegated to getSumContext().onBackPressed(), so the host
                        // decides what going back means.
                        getSumContext().onBackPressed();
                    }
                });
            } else {
                backBtn.setVisibility(View.GONE);
            }
        }
        // leftTitle fills an optional left label when the layout has one.
        if (leftView != null) {
            leftView.setText(leftTitle);
        }

        if (titleView != null) {
            titleView.setText(title);
        }

        // 右侧菜单按钮
        if (menuBtn != null) {
            TextView menuText = rootView.findViewById(R.id.pub_title_menu_text);
            ImageView menuImage = rootView.findViewById(R.id.pub_title_menu_img);
            // Menu clicks go to this fragment's onClick, which subclasses override.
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
        View rootview = rootView.findViewById(R.id.pub_title);
        // background is applied as a resource id, and content as a colour for text or tint.
        View backBtn = rootView.findViewById(R.id.pub_title_back);
        TextView titleView = rootView.findViewById(R.id.pub_title_title);
        View menuBtn = rootView.findViewById(R.id.pub_title_menu);

        if (rootview != null) {
            rootview.setBackgroundResource(background);
        }
        if (backBtn != null && backBtn instanceof ImageView) {
            ((ImageView) backBtn).setColorFilter(content);
        }

        if (titleView != null) {
            titleView.setTextColor(content);
        }
        if (menuBtn != null) {
            TextView menuText = rootView.findViewById(R.id.pub_title_menu_text);
            ImageView menuImage = rootView.findViewById(R.id.pub_title_menu_img);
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

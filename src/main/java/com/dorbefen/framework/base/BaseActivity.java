/*
 * Abstract activity that runs a fixed lifecycle around the BaseView hooks. onCreate applies the
 * open animation, optionally sets FLAG_SECURE, sets the layout from thisLayoutResourceId, calls
 * initializeView, creates the loading view, registers with EventBus and finally passes the
 * launching intent to initParams. onResume hides the loading view and enforces login for screens
 * that require it; otherwise it calls initData once per isNeedRefresh cycle, which onNewIntent
 * re-arms. Helpers set the action bar title, center it, and recolor the status bar, toolbar, back
 * arrow and overflow button. finish plays the close animation that matches thisAnimType.
 */
package com.dorbefen.framework.base;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.R;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.dorbefen.framework.base.Anim.AnimType;
import com.dorbefen.framework.base.Sum.SumFragmentActivity;
import com.dorbefen.framework.common.LoadingView;
import com.dorbefen.framework.common.LoadingViewImpl;
import com.dorbefen.framework.event.LoginEvent;
import com.dorbefen.framework.event.OrderEvent;
import com.dorbefen.framework.statusbar.StatusBarDefaultUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseActivity extends SumFragmentActivity implements BaseView {

	/**
	 * Starts true so the first onResume calls initData. onResume clears it and onNewIntent sets it
	 * again, so initData runs once per creation or new intent, not on every resume.
	 */
	protected boolean isNeedRefresh = true;

	/**
	 * Created in onCreate after the layout is set. onStop and onResume call hideLoading on it
	 * without a null check, so it must exist before they run.
	 */
	public LoadingView loadingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Applies the enter transition chosen by thisAnimType, and does nothing while a subclass
		// keeps the default null.
		initOpenAnimAction();
		// The flag is set before setContentView, so the window is already secure before any
		// content is drawn.
		if (forbidScreenShots()) {
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_SECURE,
					WindowManager.LayoutParams.FLAG_SECURE);
		}
		// The layout is set before initializeView so that findViewById calls made there can find
		// their views.
		setContentView(thisLayoutResourceId());
		initializeView();
		loadingView = new LoadingViewImpl(this);
		// Registration enables both onEvent subscribers below. onDestroy removes it.
		EventBus.getDefault().register(this);
		// Runs after initializeView, so a subclass can fill views from intent extras; initData
		// comes later, from onResume.
		initParams(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The activity instance is reused here, so the new extras are parsed again and a refresh
		// is re-armed for the next onResume.
		initParams(intent);
		isNeedRefresh = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The check keeps unregister from running when this instance is not registered.
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		loadingView.hideLoading();
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadingView.hideLoading();
        // Login gate. A screen that needs login but has no session posts LoginEvent(false), which
        // closes this screen and every other registered screen that requires login, then returns
        // before initData runs.
        if (isMustLogin() && !isLogin()) {
            EventBus.getDefault().post(new LoginEvent(false));
            finish();
            return;
        }
		if (isNeedRefresh) {
			isNeedRefresh = false;
			initData();
		}
	}

	//接收登录消息
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(LoginEvent event) {
		// Only a logged-out event affects this screen, and only when the screen requires login;
		// other screens ignore it.
		if (isMustLogin() && !event.loginStatus) {
			finish();
		}
	}

	//接收订单消息
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(OrderEvent event) {

	}


	protected void initActionBar(String title) {
		initActionBar(title, false);
	}

	protected void initActionBar(String title, boolean isTitleCenter) {
		// Returns silently when the theme provides no support action bar.
		if (getSupportActionBar() == null) {
			return;
		}
		getSupportActionBar().setTitle(title);
		// These calls show the up arrow. Tapping it arrives at onOptionsItemSelected as
		// android.R.id.home, which finishes the activity.
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		if(isTitleCenter){
			setTitleCenter(title);
		}
	}


	/**
	 * 设置标题居中对齐
	 *
	 * @param title
	 */
	private void setTitleCenter(final String title) {
		final Toolbar toolbar = findViewById(R.id.action_bar);
		if (toolbar == null) return;
		for (int i = 0; i < toolbar.getChildCount(); i++) {
			View view = toolbar.getChildAt(i);
			if (view instanceof TextView) {
				final TextView titleView = (TextView) view;
				// Gravity is set on every TextView child before the text comparison, so
				// non-matching TextViews are centered too.
				titleView.setGravity(Gravity.CENTER);
				if (TextUtils.equals(((TextView) view).getText().toString(), title)) {
					//在toolbar初始化结束之后再设置标题居中
					titleView.post(new Runnable() {
						@Override
						public void run() {
							titleView.setWidth(toolbar.getWidth() - titleView.getLeft() * 2);
						}
					});
					break;
				}
			}
		}
	}

	protected void changeActionBarColor(int colorValue) {
		// errorColor acts as a "no color" value: passing it leaves the bars untouched.
		if (colorValue == errorColor) return;
		final Toolbar bar = findViewById(R.id.action_bar);
		// 修改状态栏文字颜色
		final int textColor = StatusBarDefaultUtils.newInstance(this).setStatusBarColor(colorValue).setTextColor(colorValue);
		if (bar != null) {
			// The toolbar changes are deferred until after pending layout. When there is no
			// toolbar, only the status bar changes.
			bar.post(new Runnable() {
				@Override
				public void run() {
					//修改标题栏背景颜色
					bar.setBackgroundColor(colorValue);
					//修改标题栏标题颜色
					bar.setSubtitleTextColor(textColor);
					bar.setTitleTextColor(textColor);
					//修改标题栏车返回按钮颜色
					Drawable icon = ContextCompat.getDrawable(BaseActivity.this,
							com.dorbefen.framework.R.drawable.abc_ic_ab_back_material);
					// SRC_ATOP keeps the arrow's shape but paints it entirely in textColor.
					icon.setColorFilter(textColor, PorterDuff.Mode.SRC_ATOP);
					bar.setNavigationIcon(icon);
					//修改标题栏中为你按钮颜色
					changeMenuColor((ViewGroup) bar.getRootView(), textColor);
				}
			});
		}
	}

	/**
	 * 修改Actionbar右侧菜单颜色
	 *
	 * @param viewGroup
	 * @param textColor
	 */
	private void changeMenuColor(ViewGroup viewGroup, int textColor) {
		// Depth-first walk over the view tree. Child groups are recursed into, and the overflow
		// button is matched by its class name string. Stopping at the first match ends only the
		// current level, so other branches are still searched.
		if (viewGroup == null || !(viewGroup instanceof ViewGroup)) return;
		for (int i = 0; i < viewGroup.getChildCount(); i++) {
			View child = viewGroup.getChildAt(i);
			if (child instanceof ViewGroup) {
				//递归修改右侧菜单颜色
				changeMenuColor((ViewGroup) child, textColor);
				continue;
			}
			String canonicalName = child.getClass().getName();
			if (canonicalName.contains("ActionMenuPresenter$OverflowMenuButton")) {
				((ImageView) child).setColorFilter(textColor);
				break;
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up navigation finishes the activity, yet the item is still passed to super and super's
		// result is returned.
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 设置打开Activity的动画
	 */
	private void initOpenAnimAction() {
		// Only the enter animation is chosen here. DEFAULT uses the same right-side enter
		// animation as ANIM_RIGHT.
		if (thisAnimType() == null) return;
		switch (thisAnimType()) {
			case ANIM_RIGHT:
				overridePendingTransition(com.dorbefen.framework.R.anim.right_enter, -1);
				break;
			case ANIM_BOTTOM:
				overridePendingTransition(com.dorbefen.framework.R.anim.bottom_enter, -1);
				break;
			case DEFAULT:
				overridePendingTransition(com.dorbefen.framework.R.anim.right_enter, -1);
				break;
		}
	}

	/**
	 * 设置关闭Activity的动画
	 */
	private void initCloseAnimAction() {
		// Mirrors initOpenAnimAction for the exit side, with DEFAULT again matching ANIM_RIGHT.
		if (thisAnimType() == null) return;
		switch (thisAnimType()) {
			case ANIM_RIGHT:
				overridePendingTransition(-1, com.dorbefen.framework.R.anim.right_exit);
				break;
			case ANIM_BOTTOM:
				overridePendingTransition(-1, com.dorbefen.framework.R.anim.bottom_exit);
				break;
			case DEFAULT:
				overridePendingTransition(-1, com.dorbefen.framework.R.anim.right_exit);
				break;
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Runs after super.finish, so every close path, including the up button and the login
		// gate, gets the matching exit transition.
		initCloseAnimAction();
	}

	/**
	 * 设置打开与关闭Activity的动画
	 *
	 * @return
	 */
	protected AnimType thisAnimType() {
		// Returning null skips both custom transitions.
		return null;
	}


	/**
	 * 禁止截图录屏
	 *
	 * @return
	 */
	protected boolean forbidScreenShots() {
		// Override to return true to make onCreate set FLAG_SECURE.
		return false;
	}

	/**
	 * 解析意图的参数
	 *
	 * @param intent 传递参数的意图
	 */
	protected void initParams(Intent intent) {

	}

}

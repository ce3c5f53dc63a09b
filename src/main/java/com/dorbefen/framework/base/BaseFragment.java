/*
 * Abstract fragment that mirrors BaseActivity. onCreateView inflates thisLayoutResourceId only
 * once, caches it in rootView and calls initializeView only on that first inflation; it then
 * creates a loading view and registers with EventBus if the fragment is not registered yet.
 * onResume hides the loading view, applies the login gate and runs initData while isNeedRefresh is
 * set. The title helpers look up the toolbar inside rootView and store it in mToolbar, which
 * changeToolBarColor needs initPubTitleBar to have set first.
 */
package com.dorbefen.framework.base;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.dorbefen.framework.R;
import com.dorbefen.framework.base.Sum.SumFragment;
import com.dorbefen.framework.common.LoadingView;
import com.dorbefen.framework.common.LoadingViewImpl;
import com.dorbefen.framework.event.LoginEvent;
import com.dorbefen.framework.event.OrderEvent;
import com.dorbefen.framework.statusbar.StatusBarDefaultUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

abstract public class BaseFragment extends SumFragment implements BaseView {

	/**
	 * Kept across onCreateView calls, so a fragment whose view is rebuilt, for example after
	 * returning from the back stack, reuses the same hierarchy without re-running initializeView.
	 */
	protected View rootView;
	/**
	 * Set only by initPubTitleBar and null until then; changeToolBarColor does nothing while it is
	 * null.
	 */
	protected Toolbar mToolbar;
	/**
	 * Nothing in this class sets it true again, so initData runs once per fragment instance unless
	 * a subclass resets the flag.
	 */
	protected boolean isNeedRefresh = true;

	public LoadingView loadingView;

	@Override
	public View onCreateView(
			LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(thisLayoutResourceId(), container, false);
			initializeView();
		}
		//初始化加载动画类
		loadingView = new LoadingViewImpl(getContext());
		// The check prevents a second registration when onCreateView runs again for the same
		// instance, since EventBus rejects a subscriber that is already registered.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		return rootView;
	}

	@Override
	public void onStop() {
		super.onStop();
		loadingView.hideLoading();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Guards against the case where no view, and so no loading view, has been created yet.
		if (null != loadingView) {
			loadingView.hideLoading();
		}
        // Posting LoginEvent(false) already makes this fragment's own onEvent call onBackPressed
        // when the fragment is registered. The direct call covers only the unregistered case, so
        // the host's back action runs exactly once either way.
        if (isMustLogin() && !isLogin()) {
            EventBus.getDefault().post(new LoginEvent(false));
            if (!EventBus.getDefault().isRegistered(this)) {
                getSumContext().onBackPressed();
            }
            return;
        }
		if (isNeedRefresh) {
			initData();
			isNeedRefresh = false;
		}
	}

	//接收登录消息
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(LoginEvent event) {
		// Any logged-out event sends the host back, but only when this fragment requires login.
		if (isMustLogin() && !event.loginStatus) {
			getSumContext().onBackPressed();
		}
	}

	//接收订单消息
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(OrderEvent event) {

	}

	protected void initPubTitleBar(String title, String subTitle, boolean isHasBackBtn) {
		initPubTitleBar(title, subTitle, isHasBackBtn, false);
	}

	protected void initPubTitleBar(String title, String subTitle, boolean isHasBackBtn, boolean isTitleCenter) {
		// The toolbar is looked up inside rootView, so this must be called after onCreateView has
		// inflated it.
		mToolbar = rootView.findViewById(R.id.toolbar);
		if (mToolbar != null) {
			mToolbar.setTitle(title);
			if (isHasBackBtn) {
				Drawable icon = ContextCompat.getDrawable(getContext(), R.drawable.abc_ic_ab_back_material);
				// The back arrow is tinted white here; changeToolBarColor can retint it later.
				icon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
				mToolbar.setNavigationIcon(icon);
				mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The navigation click uses the same back path as the login gate.
						getSumContext().onBackPressed();
					}
				});
			}
			if (isTitleCenter) {
				setTitleCenter(title);
			}
		}
	}

	/**
	 * 设置标题居中对齐
	 *
	 * @param title
	 */
	private void setTitleCenter(final String title) {
		// Same centering approach as BaseActivity. Example: toolbar 720 wide with the title's left
		// edge at 120 gives a title width of 720 - 240 = 480.
		for (int i = 0; i < mToolbar.getChildCount(); i++) {
			View view = mToolbar.getChildAt(i);
			if (view instanceof TextView) {
				final TextView titleView = (TextView) view;
				titleView.setGravity(Gravity.CENTER);
				if (TextUtils.equals(((TextView) view).getText().toString(), title)) {
					//在toolbar初始化结束之后再设置标题居中
					titleView.post(new Runnable() {
						@Override
						public void run() {
							titleView.setWidth(mToolbar.getWidth() - titleView.getLeft() * 2);
						}
					});
					break;
				}
			}
		}
	}

	protected void changeToolBarColor(final int colorValue) {
		// Skips when initPubTitleBar was never called or found no toolbar, and when colorValue is
		// the errorColor "no color" value.
		if (mToolbar == null || colorValue == errorColor) return;
		final Drawable icon = ContextCompat.getDrawable(getContext(), R.drawable.abc_ic_ab_back_material);
		mToolbar.post(new Runnable() {
			@Override
			public void run() {
				// 修改状态栏文字颜色
				int textColor = StatusBarDefaultUtils.newInstance(getActivity()).getTextColor(colorValue);
				//修改标题栏背景颜色
				mToolbar.setBackgroundColor(colorValue);
				//修改标题栏标题颜色
				mToolbar.setSubtitleTextColor(textColor);
				mToolbar.setTitleTextColor(textColor);
				//修改标题栏车返回按钮颜色
				icon.setColorFilter(textColor, PorterDuff.Mode.SRC_ATOP);
				mToolbar.setNavigationIcon(icon);
				//修改标题栏中为你按钮颜色
				changeMenuColor((ViewGroup) mToolbar.getRootView(), textColor);
			}
		});
	}

	/**
	 * 修改Actionbar右侧菜单颜色
	 *
	 * @param viewGroup
	 * @param textColor
	 */
	private void changeMenuColor(ViewGroup viewGroup, int textColor) {
		// Same depth-first overflow search as in BaseActivity, stopping only the current level at
		// the first match.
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

}

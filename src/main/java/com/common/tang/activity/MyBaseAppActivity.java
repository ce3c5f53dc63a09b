/*
 * Shared base for the app's activities: it binds ButterKnife views, sizes a status-bar spacer,
 * forwards intent extras to a subclass hook, and offers RecyclerView and loading-state helpers. It
 * also tracks lifecycle state. mStateEnable is true from onStart or onResume until
 * onSaveInstanceState or onStop. isAppOnBackground is set in onStop when the app went to the
 * background or the screen locked. On the next onResume, that flag opens NumLockActivity if the
 * number lock is on and the current screen allows it, and then it is cleared.
 */
package com.common.tang.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.belvalin.daoban.custom.GridSpaceItemDecoration;

import com.dorbefen.commonframe.base.BaseAppActivity;
import com.dorbefen.framework.statusbar.StatusBarTransluteUtils;
import com.billy.android.loading.Gloading;
import com.blankj.utilcode.util.LogUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tang.project.utils.GraphicUtils;
import com.tang.project.utils.MyUtils;
import com.tang.v.R;

public abstract class MyBaseAppActivity extends BaseAppActivity {

    /**
     * Set in initializeView, so the overloads that build layout managers from it must run after
     * that.
     */
    public Activity mContext;
    public Unbinder unbinder;
    protected Gloading.Holder mHolder;
    boolean mStateEnable;
    /**
     * Subclasses clear this to keep the number lock from opening over them; NumLockActivity does
     * so for itself.
     */
    boolean isNumberLockShowForCur = true;
    boolean isAppOnBackground = false;
    public View spanView;

    /**
     * Hook for subclasses; initializeView calls it only when the intent carries extras.
     */
    protected void getBundleExtras(Bundle extras) {
    }

    @Override
    public void initializeView() {
        unbinder = ButterKnife.bind(this);
        adjustMarginTop();
        mContext = this;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            this.getBundleExtras(bundle);
        }

        StatusBarTransluteUtils.newInstance(this).setStatusBarTransparent().setTextBlack(true);
    }

    @Override
    protected void initPubTitleBar(String title, boolean showLeftIcon) {
        this.initPubTitleBar(title, showLeftIcon, "");
    }

    @Override
    protected void initPubTitleBar(String title, boolean showLeftIcon, String titleRightText) {
        // The two- and three-argument overloads chain down to the four-argument one, filling in
        // empty right text and a leftIcon of -1.
        this.initPubTitleBar(title, showLeftIcon, titleRightText, -1);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @Override
    protected void initPubTitleBar(String title, boolean showLeftIcon, String titleRightText, int leftIcon) {
        super.initPubTitleBar(title, showLeftIcon, titleRightText, leftIcon);
        // Resizes the spacer again after the base class has set up the title bar.
        adjustMarginTop();
    }

    /**
     * Sets the optional view_top_span view to the status bar height so content starts below the
     * transparent status bar set in initializeView; layouts without that view are left alone.
     */
    public void adjustMarginTop() {
        spanView = findViewById(R.id.view_top_span);
        if (spanView == null) {
            return;
        }
        int height = GraphicUtils.getStatusBarHeight(this);
        ViewGroup.LayoutParams layoutParams = spanView.getLayoutParams();
        layoutParams.height = height;
        spanView.setLayoutParams(layoutParams);

    }

    public void initRecyclerView(int spanCount, RecyclerView recyclerView, BaseQuickAdapter adapter) {
        // Delegates with a space of 5.
        initRecyclerView(spanCount, recyclerView, adapter, 5);

    }

    /**
     * Vertical staggered grid with spanCount columns, with the shared no-content layout as the
     * adapter's empty view.
     */
    public void initRecyclerView(int spanCount, RecyclerView recyclerView, BaseQuickAdapter adapter, int space) {
        //设置瀑布流布局
        StaggeredGridLayoutManager recommendManager = new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(recommendManager);
        MyUtils.optimizeRecyclerView(recyclerView);
        adapter.setEmptyView(cn.suoqingning.db.R.layout.layout_no_content, recyclerView);
        recyclerView.setAdapter(adapter);

    }

    public void initRecyclerView(int column, int gapHor, int gapVec, RecyclerView recyclerView, RecyclerView.Adapter adapter) {
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, column));
        // Gaps are given in dp and converted to pixels; each call adds another decoration, so
        // calling it twice on one RecyclerView stacks the spacing.
        recyclerView.addItemDecoration(new GridSpaceItemDecoration(column, GraphicUtils.dp2px(gapHor), GraphicUtils.dp2px(gapVec)));
        MyUtils.optimizeRecyclerView(recyclerView);
        recyclerView.setAdapter(adapter);

    }

    public void initRecyclerView(RecyclerView recyclerView, BaseQuickAdapter adapter) {
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        MyUtils.optimizeRecyclerView(recyclerView);
        adapter.setEmptyView(cn.suoqingning.db.R.layout.layout_no_content, recyclerView);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Plain-adapter variant without an empty view, since RecyclerView.Adapter has no setEmptyView.
     */
    public void initRecyclerView(RecyclerView recyclerView, RecyclerView.Adapter adapter) {
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        MyUtils.optimizeRecyclerView(recyclerView);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mStateEnable = true;
    }

    @Override
    protected void onResume() {
        mStateEnable = true;
        super.onResume();
        // Back from the background or a locked screen: ask for the number-lock code first.
        if (isAppOnBackground && isNumberLockShowForCur && MyUtils.isOpenNumLockWindow()) {
            startActivity(new Intent(this, NumLockActivity.class));
        }
        // Cleared on every resume, so the lock opens only once per return from the background.
        isAppOnBackground = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        mStateEnable = false;
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        mStateEnable = false;
        // The background checks are wrapped so that an exception in them cannot skip super.onStop,
        // which Android requires to be called.
        try {
            if ((MyUtils.isAppOnBackground(getApplicationContext()) || MyUtils.isLockScreeen(getApplicationContext())) ) {
                LogUtils.d("thl ddd isAppBackground");
                isAppOnBackground = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    /**
     * True between onStart or onResume and onSaveInstanceState or onStop.
     */
    public boolean isStateEnable() {
        return mStateEnable;
    }

    protected void onLoadRetry() {

    }

    /**
     * Wraps the activity in a Gloading holder only once; its retry action calls onLoadRetry, which
     * does nothing unless a subclass overrides it.
     */
    protected void initLoadingStatusViewIfNeed() {
        if (this.mHolder == null) {
            this.mHolder = Gloading.getDefault().wrap(this).withRetry(new Runnable() {
                public void run() {
                    MyBaseAppActivity.this.onLoadRetry();
                }
            });
        }
    }

    /**
     * Each show method creates the holder on first use, so any of them may be called first.
     */
    public void showLoading() {
        this.initLoadingStatusViewIfNeed();
        this.mHolder.showLoading();
    }

    public void showLoadSuccess() {
        this.initLoadingStatusViewIfNeed();
        this.mHolder.showLoadSuccess();
    }

    public void showLoadFailed() {
        this.initLoadingStatusViewIfNeed();
        this.mHolder.showLoadFailed();
    }

    public void showEmpty() {
        this.initLoadingStatusViewIfNeed();
        this.mHolder.showEmpty();
    }
}

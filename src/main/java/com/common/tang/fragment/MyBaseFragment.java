/*
 * Serves as a base fragment that binds views, sizes a top spacer under the status bar, and offers
 * helpers for lists, navigation and loading states. initializeView must run first: it creates the
 * view bindings from rootView and sets mContext. The linear list setup, the navigation helpers and
 * the loading holder all use mContext. The loading holder is created on the first show call and
 * reused after that, and onDestroy releases the bindings made in initializeView.
 */
package com.common.tang.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.belvalin.daoban.bean.ScheduleBean;
import cn.belvalin.daoban.view.BarChart1;

import com.dorbefen.commonframe.base.BaseAppFragment;
import com.dorbefen.framework.statusbar.StatusBarTransluteUtils;
import com.billy.android.loading.Gloading;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tang.project.utils.GraphicUtils;
import com.tang.project.utils.MyUtils;
import com.tang.v.R;

import java.util.ArrayList;
import java.util.List;

public class MyBaseFragment extends BaseAppFragment {
    /**
     * Uses the runtime subclass's simple name, so each subclass logs under its own name.
     */
    protected final String TAG = this.getClass().getSimpleName();

    protected Unbinder unbinder;

    protected Activity mContext;

    /**
     * Null until initLoadingStatusViewIfNeed first runs, either directly or through a show method.
     */
    protected Gloading.Holder mHolder;
    private View spanView;

    protected BarChart1 barChart1;
    protected ArrayList<String> mNames1;
    protected ArrayList<Long> mData1;

    private List<ScheduleBean> scheduleBeans;

    @Override
    public int thisLayoutResourceId() {
        return 0;
    }

    @Override
    public void initializeView() {
        // Binding needs rootView to be inflated already; the returned Unbinder is kept so
        // onDestroy can release the bindings.
        unbinder = ButterKnife.bind(this, rootView);

        mContext = getActivity();

        adjustMarginTop();

        // Makes the status bar transparent with dark text, which is why adjustMarginTop pads the
        // layout's top spacer.
        StatusBarTransluteUtils.newInstance(mContext).setStatusBarTransparent().setTextBlack(true);
    }

    /**
     * Layouts without a view_top_span view are left unchanged. Otherwise the spacer's height
     * becomes the status bar height plus dp2px(2.0F); for example, a reported height of 72 and a
     * dp2px result of 6 give 78.
     */
    public void adjustMarginTop() {
        spanView = rootView.findViewById(R.id.view_top_span);
        if (spanView == null) {
            return;
        }
        int statusBarHeight = GraphicUtils.getStatusBarHeight(getActivity());
        int height = statusBarHeight + GraphicUtils.dp2px(2.0F);
        ViewGroup.LayoutParams layoutParams = spanView.getLayoutParams();
        layoutParams.height = height;
        spanView.setLayoutParams(layoutParams);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // unbinder stays null if initializeView never ran, so this check avoids a
        // NullPointerException.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void initRecyclerView(int spanCount, RecyclerView rv, BaseQuickAdapter adapter) {
        initRecyclerView(spanCount, rv, adapter, 5);
    }

    /**
     * Lays items out in spanCount vertical staggered columns. layout_no_content serves as the
     * adapter's empty view when it has no items.
     */
    public void initRecyclerView(int spanCount, RecyclerView rv, BaseQuickAdapter adapter, int spacing) {
        rv.setLayoutManager(new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL));
        MyUtils.optimizeRecyclerView(rv);
        adapter.setEmptyView(cn.suoqingning.db.R.layout.layout_no_content, rv);
        rv.setAdapter(adapter);
    }

    /**
     * Reads mContext, so it must be called after initializeView has set it.
     */
    public void initRecyclerView(RecyclerView rv, BaseQuickAdapter adapter) {

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);//创建布局管理
        mLayoutManager.setOrientation(RecyclerView.VERTICAL);
        rv.setLayoutManager(mLayoutManager);

        MyUtils.optimizeRecyclerView(rv);
        adapter.setEmptyView(cn.suoqingning.db.R.layout.layout_no_content, rv);
        rv.setAdapter(adapter);
    }


    protected void readyGo(Class<?> clazz) {
        readyGo(clazz, null);
    }

    protected void readyGo(Class<?> clazz, Bundle bundle) {
        Intent intent = new Intent(mContext, clazz);
        // Extras are attached only for a non-null bundle.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    protected void readyGoThenKill(Class<?> clazz) {
        readyGoThenKill(clazz, null);
    }

    /**
     * The new activity is started first and then the host activity is finished, so going back does
     * not return to the host.
     */
    protected void readyGoThenKill(Class<?> clazz, Bundle bundle) {
        readyGo(clazz, bundle);
        mContext.finish();
    }

    /**
     * Sends no extras; the result comes back to this fragment with requestCode.
     */
    protected void readyGoForResult(Class<?> clazz, int requestCode) {
        Intent intent = new Intent(mContext, clazz);
        startActivityForResult(intent, requestCode);
    }


    /**
     * Wraps the host activity held in mContext, not just this fragment's view, and does so once
     * per fragment. The retry action calls onLoadRetry.
     */
    protected void initLoadingStatusViewIfNeed() {
        if (mHolder == null) {
            mHolder = Gloading.getDefault().wrap(mContext).withRetry(new Runnable() {
                @Override
                public void run() {
                    onLoadRetry();
                }
            });
        }
    }

    /**
     * Each show method creates the holder if needed before switching state, so they can be called
     * in any order.
     */
    public void showLoading() {
        initLoadingStatusViewIfNeed();
        mHolder.showLoading();
    }

    public void showLoadSuccess() {
        initLoadingStatusViewIfNeed();
        mHolder.showLoadSuccess();
    }

    public void showLoadFailed() {
        initLoadingStatusViewIfNeed();
        mHolder.showLoadFailed();
    }

    public void showEmpty() {
        initLoadingStatusViewIfNeed();
        mHolder.showEmpty();
    }

    protected void onLoadRetry() {
        //do retry callback here

    }

    public void setData(List<ScheduleBean> scheduleBeans) {

    }
}

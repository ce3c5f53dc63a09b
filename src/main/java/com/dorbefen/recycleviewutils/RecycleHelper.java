/*
 * Drives paged loading for a list wrapped in a SwipeRefreshLayout. A pull from the top resets the
 * cursor model, the page index and the no-more flag, then asks the listener for page 0. A pull
 * from the bottom asks for the next page unless setNoMore(true) was called; in that case it stops
 * the spinner and calls noMoreData. The caller must call refreshComplete when data arrives, and
 * can store the last loaded item with setLastModel as the cursor for the next request.
 */
package com.dorbefen.recycleviewutils;

import com.dorbefen.recycleviewutils.swipeRefresh.SwipeRefreshLayout;
import com.dorbefen.recycleviewutils.swipeRefresh.SwipeRefreshLayoutDirection;

/**
 * <pre>
 *     desc   : 下拉刷新以及加载更多
 * </pre>
 */
 public class RecycleHelper<T> {
    private RefreshLoadListener loadListener;
    /**
     * Cursor handed back to the listener on each request; null means load from the start.
     */
    private T lastModel;
    /**
     * Set by the caller once the last page is reached; it blocks bottom pulls until the next top
     * refresh clears it.
     */
    private boolean noMore = false;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Page size passed to the listener; it is public so callers can change it before loading.
     */
    public int mPageSize = 10;
    public int mPageIndex = 0;

    public RecycleHelper(RefreshLoadListener loadListener,
                         SwipeRefreshLayout refreshLayout,
                         SwipeRefreshLayoutDirection direction) {
        this.loadListener = loadListener;
        // With a null layout only the listener is kept and no gesture hook is installed;
        // setRefreshing then does nothing, but onRefreshTop can still be called directly.
        if (refreshLayout == null) return;
        this.refreshLayout = refreshLayout;
        refreshLayout.setDirection(direction);

        this.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipeRefreshLayoutDirection direction) {
                if (direction == SwipeRefreshLayoutDirection.TOP) {
                    onRefreshTop();
                } else if (direction == SwipeRefreshLayoutDirection.BOTTOM) {
                    if (!noMore) {
                        onRefreshMore();
                    } else {
                        loadNoData();
                    }
                }
            }
        });
    }

    public RecycleHelper(RefreshLoadListener loadListener,
                         SwipeRefreshLayout refreshLayout) {
        this(loadListener, refreshLayout, SwipeRefreshLayoutDirection.TOP);
    }

    /**
     * 设置是否无更多
     *
     * @param noMore
     */
    public void setNoMore(boolean noMore) {
        this.noMore = noMore;
    }

    /**
     * 刷新完毕
     */
    public void refreshComplete() {
        setRefreshing(false);
    }

    /**
     * 下拉刷新
     */
    public void onRefreshTop() {
        this.lastModel = null;
        this.mPageIndex = 0;
        this.noMore = false;
        setRefreshing(true);
        // lastModel is null and the page index is 0 here, so the listener loads the first page.
        loadListener.onLoadMoreData(lastModel, mPageIndex, mPageSize);
    }

    /**
     * 上拉更多
     */
    private void onRefreshMore() {
        // The index grows by one per bottom pull (0, 1, 2 and so on) and only onRefreshTop resets
        // it.
        mPageIndex += 1;
        setRefreshing(true);
        loadListener.onLoadMoreData(lastModel, mPageIndex, mPageSize);
    }

    /**
     * 无更多数据
     */
    private void loadNoData() {
        setRefreshing(false);
        loadListener.noMoreData();
    }

    private void setRefreshing(boolean refreshing) {
        if (refreshLayout == null) return;
        refreshLayout.setRefreshing(refreshing);
    }

    public T getLastModel() {
        return lastModel;
    }

    public void setLastModel(T lastModel) {
        this.lastModel = lastModel;
    }
}

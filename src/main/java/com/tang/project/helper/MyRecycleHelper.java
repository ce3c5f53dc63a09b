/*
 * Coordinates paged loading for a RecyclerView behind a swipe-refresh layout. A top swipe clears
 * paging state and asks the RefreshLoadListener for page 0; a bottom swipe asks for the next page
 * unless noMore is set, in which case noMoreData is called. The caller passes each page to
 * showData, which appends rows, decides whether more pages exist and stops the spinner. lastModel,
 * stored by the caller, is handed back with each request until a top refresh clears it.
 */
package com.tang.project.helper;

import android.util.Log;

import androidx.recyclerview.widget.RecyclerView;

import com.dorbefen.recycleviewutils.RefreshLoadListener;
import com.dorbefen.recycleviewutils.swipeRefresh.SwipeRefreshLayout;
import com.dorbefen.recycleviewutils.swipeRefresh.SwipeRefreshLayoutDirection;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tang.project.R;

import java.util.List;

public class MyRecycleHelper<T> {

    private boolean noMore = false;//没有数据了
    public int mPageSize = 20;//每页数量
    public int mPageIndex = 0;//页数
    private RefreshLoadListener loadListener;//事件监听
    private SwipeRefreshLayout refreshLayout;//刷新布局
    private T lastModel; //暂存上一条数据，分页接口用到

    /**
     * 初始化
     * @param loadListener 监听器
     * @param refreshLayout 刷新layout
     * @param direction 刷新的方向
     */
    public MyRecycleHelper(RefreshLoadListener loadListener, SwipeRefreshLayout refreshLayout, SwipeRefreshLayoutDirection direction) {
        this.loadListener = loadListener;
        // With a null layout no swipe listener is installed and setRefreshing does nothing, but
        // onRefreshTop and onRefreshMore still drive the listener.
        if (refreshLayout == null)
            return;
        this.refreshLayout = refreshLayout;
        refreshLayout.setDirection(direction);
        this.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipeRefreshLayoutDirection directionNow) {
                Log.d("RecycleHelper", "thl aaa [onRefresh] noMore :" + noMore);
                if (directionNow == SwipeRefreshLayoutDirection.TOP) {
                    onRefreshTop();
                } else if (directionNow == SwipeRefreshLayoutDirection.BOTTOM) {
                    if (!noMore) {
                        onRefreshMore();
                    } else {
                        loadNoData();
                    }
                }
            }
        });
    }

    /**
     * 默认上拉触发
     */
    public MyRecycleHelper(RefreshLoadListener listener, SwipeRefreshLayout refreshLayout) {
        this(listener, refreshLayout, SwipeRefreshLayoutDirection.BOTTOM);
    }

    /**
     * 显示加载home的数据
     */
    public void showData(List<T> list, RecyclerView ui, BaseQuickAdapter<T, BaseViewHolder> adapter) {
        if(!list.isEmpty()){
            adapter.addData(list);
            // With mPageSize 20, a page of 15 rows sets noMore, while a full page of 20 leaves it
            // false so the next bottom swipe requests another page.
            if (list.size() < mPageSize) {
                setNoMore(true);
            }
        }else{
            // An empty first page shows the empty view but leaves noMore false, so a bottom swipe
            // still requests page 1; an empty later page sets noMore.
            if(isFirstPage()){
                if(ui!=null&&adapter!=null)
                    adapter.setEmptyView(R.layout.layout_no_content,ui);
            }else{
                setNoMore(true);
            }
        }
        refreshComplete();
    }

    /**
     * 是否是第一页
     */
    private boolean isFirstPage() {
        return mPageIndex == 0;
    }

    /**
     * 设置全部已经加载完数据
     */
    public void setNoMore(boolean flag) {
        noMore = flag;
    }

    public boolean getNoMore(){
        return noMore;
    }

    /**
     * 加载完数据
     */
    public void refreshComplete() {
        setRefreshing(false);
    }

    /**
     * 下拉刷新
     */
    public void onRefreshTop() {
        // Cleared before the request, so the listener gets null and index 0. Adapter rows are
        // untouched and showData appends, so old rows remain unless the caller clears the adapter.
        lastModel = null;
        mPageIndex = 0;
        noMore = false;
        setRefreshing(true);
        loadListener.onLoadMoreData(lastModel, mPageIndex, mPageSize);
    }

    /**
     * 上拉加载数据
     */
    public void onRefreshMore() {
        if(noMore){
            loadNoData();
            return;
        }
        // Advanced before the request, so the first bottom swipe asks for page 1.
        mPageIndex++;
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

    /**
     * 是否处于加载状态
     */
    private void setRefreshing(boolean refreshing) {
        if (refreshLayout == null) {
            return;
        }
        refreshLayout.setRefreshing(refreshing);
    }

    public T getLastModel() {
        return lastModel;
    }

    public void setLastModel(T lastModel) {
        this.lastModel = lastModel;
    }

}

/*
 * Callbacks for paged list loading: a page request using the last model as cursor, an end-of-data
 * signal, and a data display hook.
 */
package com.dorbefen.recycleviewutils;

import java.util.List;

 public interface RefreshLoadListener<T> {
    public void showData(List<T> list, int dateCount, int pageSize);

    /**
     * 加载更多数据
     */
    public void onLoadMoreData(T lastModel, int pageIndex, int pageSize);

    /**
     * 没有更多数据
     */
    public void noMoreData();
}

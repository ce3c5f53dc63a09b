/*
 * Wraps a list and builds a view per item on request; TagFlowLayout registers a callback through
 * setOnDataChanged, so notifyDataChanged makes it rebuild every tag. A null list counts as zero
 * items.
 */
package cn.belvalin.daoban.flowlayout;

import android.view.View;

import java.util.List;

/**
 * Builds one tag view per item of its list for a TagFlowLayout; notifyDataChanged rebuilds them.
 */
public abstract class TagAdapter<T> {
    private final List<T> mTagDatas;
    private Runnable mOnDataChanged;

    public TagAdapter(List<T> datas) {
        mTagDatas = datas;
    }

    void setOnDataChanged(Runnable onDataChanged) {
        mOnDataChanged = onDataChanged;
    }

    public int getCount() {
        return mTagDatas == null ? 0 : mTagDatas.size();
    }

    public T getItem(int position) {
        return mTagDatas.get(position);
    }

    /**
     * Does nothing until an adapter has been set on a layout.
     */
    public void notifyDataChanged() {
        if (mOnDataChanged != null) {
            mOnDataChanged.run();
        }
    }

    public abstract View getView(FlowLayout parent, int position, T t);
}

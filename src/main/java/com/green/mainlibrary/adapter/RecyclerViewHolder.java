/*
 * RecyclerView holder that by default wraps its item view in a BaseViewHolder. The two-argument
 * constructor skips this, so getViewHolder then returns null.
 */
package com.green.mainlibrary.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewHolder extends RecyclerView.ViewHolder {
    private BaseViewHolder baseViewHolder;

    public RecyclerViewHolder(View itemView) {
        super(itemView);
        baseViewHolder = BaseViewHolder.getViewHolder(itemView);
    }

    /**
     * 不绑定 BaseViewHolder
     */
    public RecyclerViewHolder(View itemView, boolean withoutHolder) {
        super(itemView);
    }

    public BaseViewHolder getViewHolder() {
        return baseViewHolder;
    }

}

package com.green.mainlibrary.adapter;

import android.view.View;

/**
 * The holder of one item view, kept in the view's tag so that a view has a single holder.
 */
public class BaseViewHolder {

    private final View itemView;

    private BaseViewHolder(View itemView) {
        this.itemView = itemView;
    }

    public static BaseViewHolder getViewHolder(View view) {
        Object tag = view.getTag();
        if (tag instanceof BaseViewHolder) {
            return (BaseViewHolder) tag;
        }
        BaseViewHolder holder = new BaseViewHolder(view);
        view.setTag(holder);
        return holder;
    }
}

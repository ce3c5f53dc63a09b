/*
 * Base view holder that keeps its item view's Context for subclasses and offers empty attach,
 * detach and recycle hooks for them to override.
 */
package com.dorbefen.recycleviewutils;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewHolder extends RecyclerView.ViewHolder {
    protected Context mContext;

    public RecyclerViewHolder(View itemView) {
        super(itemView);
        mContext = itemView.getContext();
    }

    public void onViewAttachedToWindow() {}
    public void onViewDetachedFromWindow(){}
    public void onViewRecycled() {}
}

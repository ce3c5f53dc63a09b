package com.dorbefen.recycleviewutils;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * One item of a RecyclerAdapter: its data, its state (0 unselected, 1 selected) and how its view
 * is made and filled.
 */
public abstract class RecyclerDataHolder<T> {

    private final T mData;
    /**
     * Starts at 0, unselected.
     */
    private int mHolderState;

    public RecyclerDataHolder(T data) {
        mData = data;
    }

    /**
     * The adapter calls this on the first holder of the same class, so it must not use this
     * instance's data.
     */
    public abstract RecyclerView.ViewHolder onCreateViewHolder(Context context, ViewGroup parent);

    public abstract void onBindViewHolder(Context context, int position, RecyclerView.ViewHolder vHolder, T data);

    public T getData() {
        return mData;
    }

    public int getHolderState() {
        return mHolderState;
    }

    public void setHolderState(int holderState) {
        mHolderState = holderState;
    }
}

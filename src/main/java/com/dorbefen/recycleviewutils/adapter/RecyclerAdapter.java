/*
 * Backs a RecyclerView with a list of RecyclerDataHolder objects, each of which creates and binds
 * its own view. View types are indexes into mTypes, which records holder classes in the order
 * getItemViewType first sees them. onCreateViewHolder maps a type back to a class and lets the
 * first holder of that class build the view. View lifecycle events are passed on to holders that
 * are RecyclerViewHolder subclasses.
 */
package com.dorbefen.recycleviewutils.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dorbefen.recycleviewutils.RecyclerDataHolder;
import com.dorbefen.recycleviewutils.RecyclerViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over a list of RecyclerDataHolder: each holder makes and binds its own view; holders of
 * one class share a view type.
 */
public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected Context mContext;
    protected List<RecyclerDataHolder> mHolders = new ArrayList<>();
    /**
     * This list only grows: a class stays listed after its holders are removed, so a type number
     * keeps its meaning for views that are already recycled.
     */
    private final List<Class<?>> mTypes = new ArrayList<>();

    public RecyclerAdapter(Context mContext) {
        this.mContext = mContext;
    }

    public void addDataHolder(RecyclerDataHolder holder) {
        mHolders.add(holder);
        // The new holder is last, so its position is the size minus one.
        notifyItemInserted(mHolders.size() - 1);
    }

    public void removeDataHolder(int position) {
        // The position must be in range; the list throws otherwise.
        mHolders.remove(position);
        notifyItemRemoved(position);
    }

    public void clearDataHolder() {
        mHolders.clear();
        notifyDataSetChanged();
    }

    public void updateDataHolder(int position, RecyclerDataHolder holder) {
        mHolders.set(position, holder);
        // Only that row is rebound; the old holder is dropped from the list.
        notifyItemChanged(position);
    }

    @Override
    public int getItemViewType(int position) {
        Class<?> type = mHolders.get(position).getClass();
        if (!mTypes.contains(type)) mTypes.add(type);
        // For holders of classes A, B, A the types are 0, 1, 0.
        return mTypes.indexOf(type);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        for (RecyclerDataHolder holder : mHolders) {
            // Any holder of the class can build the view; if none is left in the list, this
            // throws.
            if (holder.getClass() == mTypes.get(viewType)) {
                return holder.onCreateViewHolder(mContext, parent);
            }
        }
        throw new IllegalStateException("no holder of view type " + viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        RecyclerDataHolder dataHolder = mHolders.get(position);
        // The holder receives its own stored data; the call goes through the raw type, which is
        // why the unchecked warning is suppressed.
        dataHolder.onBindViewHolder(mContext, position, holder, dataHolder.getData());
    }

    @Override
    public int getItemCount() {
        return mHolders.size();
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        if (holder instanceof RecyclerViewHolder) ((RecyclerViewHolder) holder).onViewAttachedToWindow();
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        if (holder instanceof RecyclerViewHolder) ((RecyclerViewHolder) holder).onViewDetachedFromWindow();
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        if (holder instanceof RecyclerViewHolder) ((RecyclerViewHolder) holder).onViewRecycled();
    }
}

/*
 * Single-choice list built on RecyclerAdapter, using holder state 1 for the chosen row.
 * selectPosition marks the given row as chosen. clickPosition toggles that row, so a second click
 * clears the choice. clearSelectState deselects every row. Both selection passes also reset any
 * other row in state 1 back to 0.
 */
package com.dorbefen.recycleviewutils.adapter;

import android.content.Context;

import com.dorbefen.recycleviewutils.RecyclerDataHolder;

/**
 * <pre>
 *     desc   : 单选列表
 * </pre>
 */
public class RecyclerRadioAdapter extends RecyclerAdapter{


    public RecyclerRadioAdapter(Context mContext) {
        super(mContext);
    }


    public void selectPosition(int position) {
        if (mHolders == null) {
            return;
        }

        // Positions at or past the end of the list are ignored and change nothing.
        if (position >= mHolders.size()) return;

        for (int i = 0; i < mHolders.size(); i++) {
            RecyclerDataHolder holder = mHolders.get(i);
            if (holder == null) continue;

            // Only rows whose state actually changes are refreshed, e.g. moving the choice from
            // row 2 to row 5 notifies just rows 2 and 5.
            if (position == i && holder.getHolderState() == 0) {
                holder.setHolderState(1);
                notifyItemChanged(position);
            } else if (position != i && holder.getHolderState() == 1) {
                holder.setHolderState(0);
                notifyItemChanged(i);
            }
        }
    }

    public void clickPosition(int position) {
        if (mHolders == null) {
            return;
        }

        if (position >= mHolders.size()) return;

        for (int i = 0; i < mHolders.size(); i++) {
            RecyclerDataHolder holder = mHolders.get(i);
            if (holder == null) continue;

            if (position == i) {

                // A second click on the chosen row sets it back to 0, leaving nothing selected.
                if (holder.getHolderState() == 0 ){
                    holder.setHolderState(1);
                }else{
                    holder.setHolderState(0);
                }
                notifyItemChanged(position);

            } else if (holder.getHolderState() == 1) {
                holder.setHolderState(0);
                notifyItemChanged(position);
            }
        }

        // A full refresh follows the per-row notifications, so every visible row is rebound.
        notifyDataSetChanged();
    }


    /**
     * 移除选择状态
     */
    public void clearSelectState(){
        if (mHolders == null) return;

        for (int i = 0; i< mHolders.size(); i++){
            RecyclerDataHolder holder = mHolders.get(i);

            // Only selected rows are changed and notified.
            if (holder.getHolderState() == 1) {
                holder.setHolderState(0);
                notifyItemChanged(i);
            }
        }
    }
}

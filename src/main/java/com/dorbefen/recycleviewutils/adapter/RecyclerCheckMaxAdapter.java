/*
 * Adds multi-selection with an upper limit to RecyclerAdapter, keeping each item's choice in its
 * holder state (1 selected, 0 not). selectIndexFix refuses new selections once the limit is
 * reached. selectIndexNoFix instead drops the oldest recorded selection to make room and keeps the
 * order of choices in selectedItems. After every change checkNum is recomputed by scanning all
 * holders. getSelectData reads items through selectedItems, so choices made with selectIndexFix do
 * not appear in its result.
 */
package com.dorbefen.recycleviewutils.adapter;

import android.content.Context;

import com.dorbefen.recycleviewutils.RecyclerDataHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 *     desc   : RecyclerAdapter的扩展类,用于实现多选操作
 * </pre>
 */
public class RecyclerCheckMaxAdapter<T> extends RecyclerAdapter {

    /**
     * Count of holders whose state is 1, rebuilt by calcCheckedNum.
     */
    public int checkNum;
    /**
     * Upper limit on selections. With the one-argument constructor it stays 0, so selectIndexFix
     * cannot select anything until it is set.
     */
    public int checkNumMax;
    /**
     * Selected positions in the order they were chosen; the first entry is the one replaced when
     * the limit is hit.
     */
    public List<Integer> selectedItems;

    public RecyclerCheckMaxAdapter(Context mContext) {
        super(mContext);
        selectedItems = new ArrayList<>();
    }

    public RecyclerCheckMaxAdapter(Context mContext, int checkNumMax) {
        super(mContext);
        this.selectedItems = new ArrayList<>();
        this.checkNumMax = checkNumMax;
        this.selectedItems.clear();
    }

    /**
     * 选择位置
     * 不带记录选中位置
     *
     * @param position
     */
    public void selectIndexFix(int position) {
        if (mHolders == null) return;

        // The limit is clamped to the list size, e.g. a limit of 5 over 3 items becomes 3; the
        // field itself is lowered, so it stays lowered if items are added later.
        if (checkNumMax > mHolders.size() || checkNumMax == mHolders.size()) {
            checkNumMax = mHolders.size();
        }

        if (position < mHolders.size()) {
            int state = mHolders.get(position).getHolderState();
            // Only new selections are blocked at the limit; deselecting an item still goes
            // through.
            if (checkNum >= checkNumMax && state == 0) {
                return;
            }

            if (state == 0) {
                state = 1;
            } else {
                state = 0;
            }
            mHolders.get(position).setHolderState(state);
            notifyItemChanged(position);
            calcCheckedNum();
        }
    }

    /**
     * 选择位置
     * 带记录选中位置
     *
     * @param position
     */
    public void selectIndexNoFix(int position) {
        if (mHolders == null) return;

        if (checkNumMax > mHolders.size() || checkNumMax == mHolders.size()) {
            checkNumMax = mHolders.size();
        }

        int state = mHolders.get(position).getHolderState();

        // 已达上限时取消最早选中的一项
        if (checkNum >= checkNumMax && state == 0) {
            // With no recorded selection there is nothing to replace, so the click is ignored.
            if (selectedItems.isEmpty()) return;
            // For example, with a limit of 2 and picks 4 then 7, choosing 9 clears 4 and leaves
            // [7, 9].
            int firstSelectIndex = selectedItems.get(0);
            mHolders.get(firstSelectIndex).setHolderState(0);
            notifyItemChanged(firstSelectIndex);
            selectedItems.remove(0);
        }

        if (state == 0) {
            state = 1;
        } else {
            state = 0;
        }

        mHolders.get(position).setHolderState(state);
        notifyItemChanged(position);

        if (mHolders.get(position).getHolderState() == 0) {
            // Integer.valueOf makes remove match by value instead of treating position as an
            // index.
            selectedItems.remove(Integer.valueOf(position));
        }else {
            selectedItems.add(position);
        }

        calcCheckedNum();
    }


    @Override
    public void removeDataHolder(int position) {
        super.removeDataHolder(position);
        // The removed position is dropped by value before the remaining entries are shifted.
        selectedItems.remove(Integer.valueOf(position));
        // Later positions shift down by one to match the shortened list, e.g. removing 2 turns [1,
        // 5] into [1, 4].
        for (int i = 0; i < selectedItems.size(); i++) {
            if (selectedItems.get(i) > position) {
                selectedItems.set(i, selectedItems.get(i) - 1);
            }
        }
        calcCheckedNum();
    }

    @Override
    public void clearDataHolder() {
        super.clearDataHolder();
        selectedItems.clear();
        calcCheckedNum();
    }

    @Override
    public void updateDataHolder(int position, RecyclerDataHolder holder) {
        super.updateDataHolder(position, holder);
        // The new holder's state may differ from the old one, so the count is rebuilt;
        // selectedItems is left unchanged.
        calcCheckedNum();
    }

    /**
     * 清空所有选中
     */
    public void clearAll() {
        if (mHolders == null) return;

        for (int i = 0; i < mHolders.size(); i++) {
            RecyclerDataHolder holder = mHolders.get(i);

            if (holder == null) continue;

            if (holder.getHolderState() == 1) {
                holder.setHolderState(0);
                notifyDataSetChanged();
            }
        }

        // Recorded positions are dropped together with the states, so the next selectIndexNoFix
        // starts with no replacement history.
        selectedItems.clear();
        //重新计算
        calcCheckedNum();
    }

    /**
     * 计算选中的个数
     */
    private void calcCheckedNum() {
        checkNum = 0;
        if (mHolders == null) return;

        for (RecyclerDataHolder holder : mHolders) {
            if (holder.getHolderState() == 1) {
                checkNum += 1;
            }
        }
    }

    /**
     * 获取选中的实体
     */
    public List<T> getSelectData() {
        List<T> result = new ArrayList<>();
        if (mHolders != null){
            for (Integer it : selectedItems) {
                // Each recorded position is looked up in mHolders, and its data is cast to T.
                result.add((T) mHolders.get(it).getData());
            }
        }
        return result;
    }
}

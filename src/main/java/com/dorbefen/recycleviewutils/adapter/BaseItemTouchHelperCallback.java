/*
 * Connects ItemTouchHelper gestures to an ItemTouchHelperAdapter. A long-press drag becomes an
 * onItemMove call with the source and target adapter positions, and a swipe becomes an
 * onItemDismiss call. The orientation chosen at construction, vertical by default, decides which
 * directions drag and swipe. Both drag and swipe are always enabled.
 */
package com.dorbefen.recycleviewutils.adapter;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * <pre>
 *     desc   :   ItemTouchHelper.Callback 类只面向那些实现了 ItemTouchHelperAdapter 接口的适配器。
 * </pre>
 */
public class BaseItemTouchHelperCallback extends ItemTouchHelper.Callback {

    /**
     * Compared against RecyclerView.VERTICAL; any other value takes the horizontal branch.
     */
    int  orientation;

    /**
     * recyclerView的一些处理事件、比如相关的增删改查替换的需要的方法
     */
    private ItemTouchHelperAdapter mAdapter;

    /**
     * item布局构造函数
     *
     * @param adapter 适配接口函数
     */
    public BaseItemTouchHelperCallback(ItemTouchHelperAdapter adapter) {
        this(adapter,RecyclerView.VERTICAL);
    }

    /**
     * item布局构造函数
     *
     * @param adapter 适配接口函数
     * @param orientation 方向
     */
    public BaseItemTouchHelperCallback(ItemTouchHelperAdapter adapter,int orientation) {
        this.orientation = orientation;
        this.mAdapter = adapter;
    }



    @Override
    public int getMovementFlags(RecyclerView recyclerView,
                                RecyclerView.ViewHolder viewHolder) {
        //设置滑动类型标记 ,我们可以选择上,下,左,右 或者 拖拽。
        int dragFlags = 0;
        int swipeFlags = 0;
        // Vertical lists drag up or down and swipe only left; otherwise items drag left or right
        // and swipe only down.
        if(orientation == RecyclerView.VERTICAL){
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            swipeFlags = ItemTouchHelper.LEFT;
        }else{
            dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            swipeFlags = ItemTouchHelper.DOWN;
        }
        // makeMovementFlags packs the drag and swipe sets into the single int that ItemTouchHelper
        // expects.
        return makeMovementFlags(dragFlags, swipeFlags);
    }


    /**
     * 拖动触发移动的阈值
     *
     * @return
     */
    @Override
    public float getMoveThreshold(RecyclerView.ViewHolder viewHolder){
        return super.getMoveThreshold(viewHolder);
    }

    /**
     * 用于支持Item在RecyclerView 上的拖拽操作
     * @param recyclerView
     * @param srcPositionViewHolder
     * @param targetPositionViewHolder
     * @return
     */
    @Override
    public boolean onMove(RecyclerView recyclerView
            ,RecyclerView.ViewHolder srcPositionViewHolder
            ,RecyclerView.ViewHolder targetPositionViewHolder) {
        // Both positions are read at the moment of the move; returning true reports the move as
        // done, so ItemTouchHelper keeps following the drag from the new slot.
        mAdapter.onItemMove(srcPositionViewHolder.getAdapterPosition(),
                targetPositionViewHolder.getAdapterPosition());
        return true;
    }

    /**
     * 用于支持Item的滑动删除操作
     * @param viewHolder
     * @param direction
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // The swipe direction is ignored, so any allowed swipe dismisses the item at its current
        // adapter position.
        mAdapter.onItemDismiss(viewHolder.getAdapterPosition());
    }

    /**
     * Item是否支持滑动
     * @return
     */
    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    /**
     * Item是否支持长按拖动
     * @return
     */
    @Override
    public boolean isLongPressDragEnabled() {
        // Dragging starts on a long press without any extra trigger.
        return true;
    }
}

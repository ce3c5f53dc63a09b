/*
 * Receives drag moves between two positions and swipe dismissals from the touch callback.
 */
package com.dorbefen.recycleviewutils.adapter;

 public interface ItemTouchHelperAdapter {

    //数据交换
    void onItemMove(int fromPosition, int toPosition);

    //数据删除
    void onItemDismiss(int position);

}

package com.dorbefen.recycleviewutils;

 /**
  * Click handler that subclasses must supply; check handling is optional.
  */
 public abstract class RecycleItemCallBack<T> {

    /**
     * Item单击事件
     * @param position
     * @param data
     * @param viewId
     */
    public abstract void onItemClick(int position, T data, int viewId);

    /**
     * Item选中事件
     * @param position
     * @param data
     * @param checked
     */
    public  void  onItemCheck(int position, T data,boolean checked){ }
}

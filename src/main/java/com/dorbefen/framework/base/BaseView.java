package com.dorbefen.framework.base;

public interface BaseView {

    /**
     * Sentinel meaning no color; color change methods return early when given it.
     */
    int errorColor = 0x1312D00;

    /**
     * 初始化控件
     */
    void initializeView();

    /**
     * 初始化控件对应的数据
     */
    void initData();

    /**
     * 布局对应的layout_id
     *
     * @return
     */
    int thisLayoutResourceId();

    /**
     * 必须登录，不然直接返回
     *
     * @return
     */
    boolean isMustLogin();

    /**
     * 判断是否已登录
     *
     * @return true已登录
     */
    boolean isLogin();

}

package com.dorbefen.recycleviewutils.swipeRefresh;

/**
 * The edge a refresh is pulled from.
 */
public enum SwipeRefreshLayoutDirection {
    /**
     * SwipeRefreshLayout uses TOP until setDirection is called.
     */
    TOP,
    BOTTOM
}

/*
 * Callbacks a page fragment receives on entry, on return, on leaving, and on back press.
 */
package com.dorbefen.framework.base.Sum;

public interface ISumFragment {
    void onEnter(Object data, int color);

    void onEnter(Object data, int color, int index);

    void onBack();

    void onBackWithData(Object data);

    void onLeave();

    boolean processBackPressed();

}

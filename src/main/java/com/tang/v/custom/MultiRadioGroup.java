/*
 * A LinearLayout that keeps one selected id among its Checkable descendants and reports changes to
 * a single listener. The selection changes only through check(). check() unchecks the view under
 * the previous id, checks the view under the new id, and then stores the id and notifies the
 * listener. An id that resolves to no Checkable view is skipped for the state change but is still
 * stored and reported.
 */
package com.tang.v.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;

public class MultiRadioGroup extends LinearLayout {

    public interface OnCheckedChangeListener {
        /****
         * 当选中的MultiCheckBox改变时回调
         *
         * @param group     当前的MultiRadioGroup布局
         * @param checkedId 当前选中的MultiCheckBox的id
         */
        public void onCheckedChanged(MultiRadioGroup group, int checkedId);
    }

    /**
     * A value of -1 means nothing is checked yet. findViewById returns null for -1, so the first
     * check() has nothing to uncheck.
     */
    private int mCheckedId = -1;
    private OnCheckedChangeListener mOnCheckedChangeListener;

    /*****
     * 构造方法1
     *****/
    public MultiRadioGroup(Context context) {
        super(context);
    }

    /*****
     * 构造方法2
     *****/
    public MultiRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /*****
     * 构造方法3
     *****/
    public MultiRadioGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /****
     * 设置OnCheckedChangeListener接口的回调对象
     *****/
    public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
        mOnCheckedChangeListener = onCheckedChangeListener;
    }

    /***
     * 给checkedId赋值，并通知当前checkId的改变，回调监听
     ***/
    private void setCheckedId(int checkId) {
        mCheckedId = checkId;
        if (mOnCheckedChangeListener != null) {
            mOnCheckedChangeListener.onCheckedChanged(this, mCheckedId);
        }
    }


    /**
     * 获取当前checkButton的id
     *
     * @return
     */
    public int getCheckedRadioButtonId() {
        return mCheckedId;
    }

    /***
     * 通过调整当前组件对应的checkID进行选中状态调整
     *****/
    private void setCheckedStateForView(int viewId, boolean checked) {
        // findViewById searches the whole subtree, so checkable views nested inside child layouts
        // are reached too.
        View checkedView = findViewById(viewId);
        if (checkedView != null && checkedView instanceof Checkable) {
            ((Checkable) checkedView).setChecked(checked);
        }
    }

    /***
     * 通过checkID切换当前组件的选中状态
     *****/
    private void changeCheckedStateForView(int viewId) {
        View checkedView = findViewById(viewId);
        if (checkedView != null && checkedView instanceof Checkable) {
            ((Checkable) checkedView).toggle();
        }
    }


    /*****
     * 通知当前checkID状态改变
     *****/
    public void check(int viewId) {
        // Order matters when viewId equals the current id: unchecking first and then checking
        // leaves the view checked, and the listener still fires.
        setCheckedStateForView(mCheckedId, false);
        setCheckedStateForView(viewId, true);
        setCheckedId(viewId);
    }
}

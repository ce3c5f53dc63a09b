/*
 * Base fragment that stores the data, color and index passed on entry, and leaves the return and
 * leave hooks empty for subclasses. onResume calls onBack on every resume after the first, so
 * subclasses refresh there when the user comes back to the page.
 */
package com.dorbefen.framework.base.Sum;

import android.widget.Toast;

import androidx.fragment.app.Fragment;

public abstract class SumFragment extends Fragment implements ISumFragment {

    protected int mIndex = 0;
    protected boolean mFirstResume = true;

    protected int color;
    protected Object mDataIn;

    /**
     * Returns null when the fragment is not attached, or when its host activity is not a
     * SumFragmentActivity, so callers must check the result.
     */
    public SumFragmentActivity getSumContext(){
        if(getActivity() instanceof SumFragmentActivity){
            return (SumFragmentActivity)getActivity();
        }
        return null;
    }

    /**
     * 首次进入当前页面
     */
    @Override
    public void onEnter(Object data, int color) {
        mDataIn = data;
        this.color = color;
    }

    /**
     * 首次进入当前页面
     *
     * @param index 多页面多实例的序号
     */
    @Override
    public void onEnter(Object data, int color, int index) {
        this.color = color;
        mDataIn = data;
        mIndex = index;
    }

    /**
     * 返回到当前页面
     */
    @Override
    public void onBack() {

    }

    /**
     * 带数据返回
     *
     * @param data 返回的数据
     */
    @Override
    public void onBackWithData(Object data) {

    }


    @Override
    public void onLeave() {

    }

    @Override
    public boolean processBackPressed()
    {
        return false;
    }

    /**
     * Uses mFirstResume to tell the initial display apart from a return to this page.
     */
    @Override
    public void onResume() {
        super.onResume();

        // The first resume only shows the page, so onBack is skipped then; each later resume means
        // the user came back here.
        if (!mFirstResume) {
            onBack();
        }
        mFirstResume = false;
    }


    protected void showToast(String msg, int duration){
        Toast.makeText(getContext(), msg, duration).show();
    }


}

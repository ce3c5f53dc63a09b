/*
 * Hosts a single fragment in R.id.fl_content, chosen by an integer tag in the launching intent.
 * initializeView reads the tag, an optional title bar colour and a Serializable payload from the
 * intent. It then pushes the class returned by the subclass's getFragmentByTag with a bottom
 * animation.
 */
package com.dorbefen.commonframe.base;

import android.content.Intent;
import android.view.View;

import com.dorbefen.commonframe.R;
import com.dorbefen.framework.base.Anim.AnimType;

public abstract class BaseContainerActivity extends BaseAppActivity {

    /**
     * Intent extra keys for the fragment tag, the title bar colour and the payload handed to the
     * fragment.
     */
    public static final String F_TAG = "fragment_tag";
    public static final String F_COLOR = "fragment_color";
    public static final String F_DATA = "fragment_data";

    /**
     * Tag values sent under F_TAG, which getFragmentByTag maps to fragment classes.
     */
    public static final int fragment_about = 1;
    public static final int fragment_setting_camera = 2;
    public static final int fragment_advice = 3;
    public static final int fragment_user_center = 4;
    public static final int fragment_user_info = 5;
    public static final int fragment_user_bind = 6;
    public static final int fragment_user_water = 7;
    public static final int fragment_image_show = 10;

    @Override
    public void onClick(View v) {

    }

    @Override
    public int thisLayoutResourceId() {
        return R.layout.activity_container;
    }

    @Override
    public void initializeView() {
        Intent intent = getIntent();
        int fragmentTag = intent.getIntExtra(F_TAG, -1);
        int bgColor = intent.getIntExtra(F_COLOR, -1);
        // -1 is the default when F_TAG is absent; the activity then shows a toast and closes
        // instead of pushing a fragment.
        if (fragmentTag == -1) {
            showToast("数据异常", 1);
            finish();
            return;
        }
        //颜色为20000000时不更改标题栏颜色
        if(bgColor!=20000000)
            super.changeActionBarColor(bgColor);

        // A missing F_COLOR yields -1, which is not 20000000, so changeActionBarColor(-1) runs
        // before this push; bgColor is also passed on with the fragment.
        pushFragmentToBackStack(getFragmentByTag(fragmentTag), getIntent().getSerializableExtra(F_DATA), bgColor, AnimType.ANIM_BOTTOM);
    }

    /**
     * Subclasses return the fragment class for each tag.
     */
    public abstract Class getFragmentByTag(int fragmentTag);

    @Override
    protected int getFragmentContainerId() {
        return R.id.fl_content;
    }

    @Override
    protected AnimType thisAnimType() {
        return AnimType.ANIM_BOTTOM;
    }
}

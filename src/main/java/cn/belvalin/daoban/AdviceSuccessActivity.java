/*
 * Displays a fixed layout under the shared title bar; the base view setup runs before the title
 * text is set.
 */
package cn.belvalin.daoban;

import com.common.tang.activity.MyBaseAppActivity;

public class AdviceSuccessActivity extends MyBaseAppActivity {


    @Override
    public void initializeView() {
        super.initializeView();
        super.initPubTitleBar("反馈成功", true);
    }

    @Override
    public int thisLayoutResourceId() {
        return R.layout.activity_advice_success;
    }
}

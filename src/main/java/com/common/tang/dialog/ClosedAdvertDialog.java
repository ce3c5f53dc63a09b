/*
 * Advert dialog that supplies its own layout and binds the view fields inherited from
 * BaseClosedAdvertDialog.
 */
package com.common.tang.dialog;

import androidx.appcompat.app.AppCompatActivity;

import cn.suoqingning.db.R;

import com.dorbefen.fh_advertlibrary.dialog.BaseClosedAdvertDialog;

public class ClosedAdvertDialog extends BaseClosedAdvertDialog {

    public ClosedAdvertDialog(AppCompatActivity activity) {
        super(activity);
    }

    @Override
    public void initView() {
        // The content view must be set before the findViewById calls, or they would find nothing
        // to bind.
        setContentView(R.layout.dialog_interaction_ad);
        // View ids come from the com.tang.project R class, while the layout comes from the app's
        // own R.
        rl_content = findViewById(com.tang.project.R.id.rl_content);
        fl_content = findViewById(com.tang.project.R.id.fl_content);
        rl_content1 = findViewById(com.tang.project.R.id.rl_content1);
        bt_cancel = findViewById(com.tang.project.R.id.bt_cancel);
        bt_confirm = findViewById(com.tang.project.R.id.bt_confirm);
    }
}

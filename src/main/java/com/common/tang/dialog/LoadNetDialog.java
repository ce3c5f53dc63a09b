/*
 * ProgressDialog subclass that shows load_net_layout as its content and turns off background
 * dimming.
 */
package com.common.tang.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import cn.suoqingning.db.R;

/**
 * 说明：加载网络时的dialog
 */
@SuppressWarnings("deprecation")
public class LoadNetDialog extends ProgressDialog {

    public LoadNetDialog(Context context) {
        super(context);
    }

    public LoadNetDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.load_net_layout);
        Window window = getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        // A dimAmount of 0 leaves the screen behind the loading view undimmed. The change takes
        // effect only once it is written back through setAttributes.
        wl.dimAmount = 0f;
        window.setAttributes(wl);
    }
}

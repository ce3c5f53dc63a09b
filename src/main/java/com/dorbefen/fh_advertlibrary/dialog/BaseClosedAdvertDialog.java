/*
 * Exit-confirm dialog. The subclass's initView sets the layout and assigns the buttons; cancel
 * then only dismisses, while confirm dismisses and finishes the owning activity.
 */
package com.dorbefen.fh_advertlibrary.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 退出确认弹窗：子类提供布局并绑定控件；取消关闭弹窗，确定关闭页面
 */
public abstract class BaseClosedAdvertDialog extends Dialog {
    protected AppCompatActivity activity;
    protected RelativeLayout rl_content;
    protected FrameLayout fl_content;
    protected RelativeLayout rl_content1;
    protected Button bt_cancel;
    protected Button bt_confirm;

    public BaseClosedAdvertDialog(AppCompatActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must assign bt_cancel and bt_confirm before the next lines, or setting their
        // listeners fails.
        initView();
        bt_cancel.setOnClickListener(v -> dismiss());
        bt_confirm.setOnClickListener(v -> {
            // Dismissing first keeps the dialog from outliving the finished activity's window.
            dismiss();
            activity.finish();
        });
    }

    public abstract void initView();
}

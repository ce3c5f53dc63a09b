/*
 * Click callback for dialogs that receives the View that was clicked.
 */
package com.tang.project.listener;

import android.view.View;

//对话框点击接口回调
public interface OnDialogClickListener {

    void onClick(View v);

}

/*
 * Builds and shows two centered dialogs from inflated layouts: one collects a typed name and
 * passes it to a callback, the other shows a current price and a struck-through old price with
 * confirm and try-out actions. Both methods share one static dialog field. Each dismisses whatever
 * dialog that field holds before creating the next one, and each button handler calls back first
 * and then dismisses through that field.
 */
package com.common.tang.custom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.suoqingning.db.R;

public class DialogManager {

    /**
     * Holds the dialog created most recently; both show methods overwrite it, and click handlers
     * read it at click time, so they dismiss whichever dialog was created last.
     */
    private static Dialog mCommonDialog;

    /**
     * Confirm passes the entered text to the listener and closes the dialog only when the text is
     * non-empty; cancel only closes it.
     */
    public static void AddWorkDialog(Activity context, OnDialogListener listener) {
        final View customerView = LayoutInflater.from(context).inflate(R.layout.activity_customer, null);
        if (mCommonDialog != null) {
            mCommonDialog.dismiss();
        }
        mCommonDialog = new Dialog(context, R.style.dialog_from_center_bg_transparent);
        mCommonDialog.setContentView(customerView);
        mCommonDialog.setCancelable(true);

        Window mCommonDialogWindow = mCommonDialog.getWindow();
        WindowManager.LayoutParams lp = mCommonDialogWindow.getAttributes();
        mCommonDialogWindow.setGravity(Gravity.CENTER);
        mCommonDialog.show();
        // getDimension already returns pixels and the PX unit leaves the value unchanged, so the
        // width is exactly that dimension in pixels, written back after show().
        lp.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.x720), context.getResources().getDisplayMetrics());
        mCommonDialogWindow.setAttributes(lp);

        TextView itakeTheCustomer = customerView.findViewById(R.id.btn_customer_service);
        TextView tvCancle = customerView.findViewById(R.id.tv_cancle);
        EditText iv_edit_text = customerView.findViewById(R.id.iv_edit_text);
        itakeTheCustomer.setOnClickListener(v -> {
            // Empty input shows a toast and returns, leaving the dialog open and the listener
            // uncalled.
            if(iv_edit_text.getText().toString().isEmpty()){
                Toast.makeText(context,"请先输入班次名称",Toast.LENGTH_SHORT).show();
                return;
            }
            listener.confirm(iv_edit_text.getText().toString());
            mCommonDialog.dismiss();
        });
        tvCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCommonDialog.dismiss();
            }
        });
    }


    public static void showVipDialog(Context context, double nowPrice, double oldPrice, OnConfirmManualListener mListener) {
        final View data = LayoutInflater.from(context).inflate(R.layout.dialog_go_vip, null);
        if (mCommonDialog != null) {
            mCommonDialog.dismiss();
        }
        mCommonDialog = new Dialog(context, R.style.dialog_from_center_bg_transparent);
        mCommonDialog.setContentView(data);
        mCommonDialog.setCancelable(true);
        Window mCommonDialogWindow = mCommonDialog.getWindow();
        mCommonDialogWindow.setGravity(Gravity.CENTER);
        mCommonDialog.show();
        WindowManager.LayoutParams lp = mCommonDialog.getWindow().getAttributes();
        // 330 dp is converted with the screen density, e.g. 660 px at density 2.0.
        lp.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 330, context.getResources().getDisplayMetrics());
        mCommonDialog.getWindow().setAttributes(lp);
        TextView oldPriceView = data.findViewById(R.id.old_price);
        TextView nowPriceView = data.findViewById(R.id.now_price);
        // Doubles concatenate in Java's default form, so an old price of 99 appears as 99.0 after
        // the prefix.
        oldPriceView.setText("原 价 ¥ " + oldPrice);
        nowPriceView.setText(nowPrice + "");
        // Setting these flags replaces the paint's flags and gives the old price a strike-through
        // with anti-aliasing.
        oldPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

        data.findViewById(R.id.tv_confirm).setOnClickListener(v -> {
            mListener.confirm();
            mCommonDialog.dismiss();
        });

        data.findViewById(R.id.tv_cancel).setOnClickListener(v -> {
            mListener.tryOut();
            mCommonDialog.dismiss();
        });
    }


    public interface OnDialogListener {
        void confirm(String edittext);

        void cancel(String s);
    }

    public interface OnConfirmManualListener {
        void confirm();

        void tryOut();

    }

}

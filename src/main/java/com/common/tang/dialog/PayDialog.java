/*
 * Payment dialog that shows a price string, lets the user pick one of two payment checkboxes, and
 * hands both the choice and the pay-button click to an OnPayClickListener. newInstance stores the
 * text under "content" and onCreate reads it back. convertView then writes it into tv_pay_price
 * and wires the pay button and the checkboxes. The selected type lives in payType and is passed to
 * the listener when the listener is registered and on every checkbox click.
 */
package com.common.tang.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import cn.suoqingning.db.R;

import com.tang.project.listener.OnDialogClickListener;
import com.tang.project.listener.OnPayClickListener;

/**
 * 说明：进行支付的dialog
 */

public class PayDialog extends BaseNiceDialog implements View.OnClickListener {


    /**
     * The dialog built by the latest newInstance call; each call builds a new one.
     */
    public static PayDialog dialog = new PayDialog();


    private String content;//dialog内容

    private OnPayClickListener payListener;
    private String sureText;
    /**
     * 1 is the default and matches cb_weixin; 2 matches cb_alibaba, as set in onClick.
     */
    private int payType = 1;

    public static PayDialog newInstance(String content) {
        dialog = new PayDialog();
        Bundle bundle = new Bundle();
        bundle.putString("content", content);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArgumentsFromBundle();
    }

    private void getArgumentsFromBundle() {
        Bundle arguments = getArguments();
        if (arguments == null) {
            return;
        }
        content = arguments.getString("content");
    }

    @Override
    public void convertView(ViewHolder holder, BaseNiceDialog dialog) {
        initialContentAndTitleImage(holder);
        initialSureButton(dialog);
        // initialContentAndTitleImage must run first, because it stores the holder in viewHolder,
        // which the other two methods read.
        initialCheckBox();
    }

    CheckBox wxCheckBox;
    CheckBox aliCheckBox;

    public void initialCheckBox() {
        wxCheckBox = viewHolder.getView(R.id.cb_weixin);
        wxCheckBox.setOnClickListener(this);
        aliCheckBox = viewHolder.getView(R.id.cb_alibaba);
        aliCheckBox.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        // The two checkboxes act as a radio pair: clicking one unchecks the other and forces
        // itself checked. Clicking a box that is already checked therefore keeps it checked
        // instead of clearing it.
        if (view.getId() == R.id.cb_weixin) {
            aliCheckBox.setChecked(false);
            wxCheckBox.setChecked(true);
            payType = 1;
        }
        if (view.getId() == R.id.cb_alibaba) {
            wxCheckBox.setChecked(false);
            aliCheckBox.setChecked(true);
            payType = 2;
        }

        // The type is reported on every click, even when it did not change.
        if(null!=payListener){
            payListener.setPayType(payType);
        }

    }

    private void initialSureButton(final BaseNiceDialog dialog) {
        Button pay = viewHolder.getView(R.id.btn_pay_now);
        if (!TextUtils.isEmpty(sureText)) {
            pay.setText(sureText);
        }
        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (payListener != null) {
                    payListener.onClick(v);
                }
                // Dismisses after the pay callback, also when no listener is set.
                dialog.dismiss();
            }
        });
    }


    private void initialContentAndTitleImage(ViewHolder viewHolder) {
        this.viewHolder = viewHolder;
        this.viewHolder.setText(R.id.tv_pay_price, content);
    }

    @Override
    public BaseNiceDialog setCancel(OnDialogClickListener cancel) {
        return null;
    }

    @Override
    public BaseNiceDialog setCancel(String s, OnDialogClickListener cancel) {
        return null;
    }

    @Override
    public BaseNiceDialog setConfirm(OnDialogClickListener listener) {
        return null;
    }

    @Override
    public BaseNiceDialog setConfirm(String sureText, OnDialogClickListener sureListener) {
        return null;
    }

    public BaseNiceDialog setPayClickListener(String sureText, OnPayClickListener payListener) {
        this.sureText = sureText;
        this.payListener = payListener;
        // payListener is dereferenced here, so a null listener throws. The current type, which is
        // 1 unless a checkbox was clicked, is pushed to it at once.
        payListener.setPayType(payType);
        return this;
    }
    public BaseNiceDialog setPayClickListener(OnPayClickListener payListener) {
        this.payListener = payListener;
        payListener.setPayType(payType);
        return this;
    }

    @Override
    public int intLayoutId() {
        return R.layout.dialog_pay;
    }
}

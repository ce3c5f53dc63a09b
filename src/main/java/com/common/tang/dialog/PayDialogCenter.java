/*
 * Payment chooser with two clickable rows, ll_pay_wx and ll_pay_ali, where a tap both selects a
 * payment type and confirms it. newInstance stores a "content" string that onCreate copies into a
 * field, and convertView keeps the holder and wires the two rows. A click sets payType, passes it
 * to the OnPayClickListener, forwards the click to that listener and dismisses the dialog.
 */
package com.common.tang.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import cn.suoqingning.db.R;

import com.tang.project.listener.OnDialogClickListener;
import com.tang.project.listener.OnPayClickListener;

/**
 * 说明：进行支付的dialog
 */

public class PayDialogCenter extends BaseNiceDialog implements View.OnClickListener {


    /**
     * The dialog built by the latest newInstance call; each call builds a new one.
     */
    public static PayDialogCenter dialog = new PayDialogCenter();


    private String content;//dialog内容

    private OnPayClickListener payListener;
    private String sureText;
    /**
     * 1 stands for ll_pay_wx and 2 for ll_pay_ali. A listener registered before any click receives
     * this default.
     */
    private int payType = 1;

    public static PayDialogCenter newInstance(String content) {
        dialog = new PayDialogCenter();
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
        // initialCheckBox looks the rows up through viewHolder, so the holder must be stored
        // first.
        initialCheckBox();
    }

    LinearLayout wxPay;
    LinearLayout aliPay;

    public void initialCheckBox() {
        wxPay = viewHolder.getView(R.id.ll_pay_wx);
        wxPay.setOnClickListener(this);
        aliPay = viewHolder.getView(R.id.ll_pay_ali);
        aliPay.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ll_pay_wx) {

            // Any other view id leaves payType unchanged, and that value is still passed on below.
            payType = 1;
        }else if(view.getId() == R.id.ll_pay_ali){
            payType = 2;
        }

        if(null!=payListener){
            payListener.setPayType(payType);
        }
        // setPayType runs before onClick, so the listener already has the chosen type while
        // handling the click. For example, tapping ll_pay_ali sends 2 and then the click.
        if(null!=payListener){
            payListener.onClick(view);
        }
        // The dialog closes on either row, with or without a listener.
        this.dismiss();
    }


    private void initialContentAndTitleImage(ViewHolder viewHolder) {
        this.viewHolder = viewHolder;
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
        // A null listener throws here, because the current type is pushed to it immediately.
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
        return R.layout.dialog_pay_center;
    }
}

/*
 * Shows a bottom-anchored dialog with two options and reports the type of the checked option to a
 * listener when the user confirms. newInstance puts the title and the SelectorInfo array into the
 * arguments bundle, onCreate reads them back into fields, and convertView binds the views and
 * fills in the title and the two option labels. Clicking either check box unchecks the other and
 * leaves the clicked one checked, so the pair acts like radio buttons. The confirm button passes
 * the chosen option's type to the ICommonListener given through setConfirm(ICommonListener).
 */
package com.common.tang.dialog.selector;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.suoqingning.db.R;

import com.common.tang.dialog.BaseNiceDialog;
import com.common.tang.dialog.ViewHolder;
import com.tang.project.bean.SelectorInfo;
import com.tang.project.listener.ICommonListener;
import com.tang.project.listener.OnDialogClickListener;

public class SelectorDialog extends BaseNiceDialog {
    @BindView(R.id.cb_radio1)
    CheckBox checkBox1;
    @BindView(R.id.cb_radio2)
    CheckBox checkBox2;
    @BindView(R.id.tv_ck_1)
    TextView textView1;
    @BindView(R.id.tv_ck_2)
    TextView textView2;
    @BindView(R.id.dialog_title)
    TextView titleView;

    private String title;
    private String content;
    private int imageId;

    /**
     * Options shown by the dialog. They are used only when the array holds exactly two entries:
     * index 0 belongs to the first check box and index 1 to the second.
     */
    private SelectorInfo[] selectorInfos;
    ICommonListener commonListener;
    int type;
    /**
     * Holds the dialog created by the most recent newInstance call; each call builds a fresh
     * dialog object, so callers hold separate selector dialogs.
     */
    static SelectorDialog dialog = new SelectorDialog();

    /**
     * The static field is replaced before initialDialog runs, because initialDialog configures
     * whatever that field holds. Swapping the two calls would put the new arguments on the
     * previous dialog.
     */
    public static SelectorDialog newInstance(String title, SelectorInfo[] infos) {
        dialog = new SelectorDialog();
        initialDialog(title, infos);
        return dialog;
    }

    /**
     * The keys "title" and "selector_info" must match the ones read in getArgumentsFromBundle, or
     * the fields stay null after onCreate.
     */
    private static void initialDialog(String title,  SelectorInfo[] infos) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putSerializable("selector_info", infos);
        dialog.setArguments(bundle);
        dialog.setGravity(Gravity.BOTTOM);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reading the arguments here fills the title and options before convertView uses them to
        // build the view.
        getArgumentsFromBundle();
    }

    private void getArgumentsFromBundle() {
        Bundle bundle = getArguments();
        // A dialog built without newInstance has no arguments, so the title and options stay null
        // and the option labels keep the text from the layout.
        if (bundle == null) {
            return;
        }
        selectorInfos = (SelectorInfo[]) bundle.getSerializable("selector_info");
        title = bundle.getString("title");
    }

    @Override
    public void convertView(ViewHolder holder, BaseNiceDialog dialog) {
        // The annotated view fields stay null until this bind call, which is why setConfirm checks
        // titleView before using it.
        ButterKnife.bind(this, holder.getConvertView());
        titleView.setText(title);
        // Any array length other than two leaves the labels unchanged, and the confirm button will
        // not close the dialog either.
        if (selectorInfos != null && selectorInfos.length==2) {
            textView1.setText(selectorInfos[0].getInfo());
            textView2.setText(selectorInfos[1].getInfo());
        }
    }

    /**
     * 非空文字时只替换标题，监听不使用
     */
    @Override
    public BaseNiceDialog setConfirm(String text, final OnDialogClickListener onDialogClickListener) {
        if (!TextUtils.isEmpty(text)) {
            // The passed text is used only to decide whether to act; the title always becomes the
            // fixed string. It is written into the arguments so a later onCreate reads it, and
            // into the view if the view is already bound.
            title = "是否开启壁纸声音";
            if (getArguments() != null) {
                getArguments().putString("title", title);
            }
            if (titleView != null) {
                titleView.setText(title);
            }
        }
        return this;
    }

    @Override
    public BaseNiceDialog setCancel(String text, final OnDialogClickListener onDialogClickListener) {
        return null;
    }

    @Override
    public int intLayoutId() {
        return R.layout.dialog_selector;
    }

    @Override
    public BaseNiceDialog setConfirm(OnDialogClickListener onDialogClickListener) {
        return null;
    }

    @Override
    public BaseNiceDialog setCancel(OnDialogClickListener onDialogClickListener) {
        return null;
    }

    /**
     * This overload stores the listener that the confirm button reports the chosen type to;
     * without it, confirming only closes the dialog.
     */
    public BaseNiceDialog setConfirm(ICommonListener commonListener) {
        this.commonListener = commonListener;
        return this;
    }

    @OnClick({R.id.cb_radio1, R.id.cb_radio2, R.id.btn_my_sure})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            // The check box has already toggled itself when this runs, so a click on a box that
            // was checked unchecks it. Re-checking it here keeps that option selected.
            case R.id.cb_radio1:
                checkBox2.setChecked(false);
                if (!checkBox1.isChecked()) {
                    checkBox1.setChecked(true);
                }
                break;
            case R.id.cb_radio2:
                checkBox1.setChecked(false);
                if (!checkBox2.isChecked()) {
                    checkBox2.setChecked(true);
                }
                break;
            case R.id.btn_my_sure:
                // If neither box is checked, no listener call is made but the dialog still closes.
                // If the array is not exactly two entries long, nothing happens at all.
                if (selectorInfos != null && selectorInfos.length==2) {
                    if(commonListener != null && checkBox1.isChecked()){
                        commonListener.update(selectorInfos[0].getType());
                    }else if(commonListener != null && checkBox2.isChecked()){
                        commonListener.update(selectorInfos[1].getType());
                    }
                    // This dismisses this dialog object itself.
                    dismiss();
                }
                break;
        }
    }
}

/*
 * Connects VipUpdateActivity's fields and click handlers to its layout views and releases them in
 * unbind. Here the two payment choices are CheckBoxes that also send clicks to onViewClicked. The
 * confirm button and both agreement links are Buttons kept as fields, and a back image calls
 * backViewOnClicked. Each clickable view is also held in a private field so unbind can remove its
 * listener. Every required lookup throws if the view is missing or has another type.
 */
package com.common.tang.activity;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.suoqingning.db.R;

public class VipUpdateActivity_ViewBinding implements Unbinder {
    private VipUpdateActivity target;
    /**
     * Views whose listeners must be cleared in unbind; there are six, one per clickable view bound
     * below.
     */
    private View wxCheckBoxView;
    private View aliCheckBoxView;
    private View tvPaySureView;
    private View loginMainPrivacyView;
    private View loginPrivacyView;
    private View backBtnView;

    public VipUpdateActivity_ViewBinding(final VipUpdateActivity target) {
        // Uses the window decor view as the search root, so the content layout must already be
        // set.
        this(target, target.getWindow().getDecorView());
    }

    public VipUpdateActivity_ViewBinding(final VipUpdateActivity target, View source) {
        this.target = target;

        // The WeChat choice is both a field and a click source, so tapping it also reaches
        // onViewClicked.
        View view = Utils.findRequiredView(source, R.id.cb_weixin, "field 'wxCheckBox' and method 'onViewClicked'");
        target.wxCheckBox = Utils.castView(view, R.id.cb_weixin, "field 'wxCheckBox'", CheckBox.class);
        wxCheckBoxView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.rb_login = Utils.findRequiredViewAsType(source, R.id.rb_login, "field 'rb_login'", CheckBox.class);
        view = Utils.findRequiredView(source, R.id.cb_alibaba, "field 'aliCheckBox' and method 'onViewClicked'");
        target.aliCheckBox = Utils.castView(view, R.id.cb_alibaba, "field 'aliCheckBox'", CheckBox.class);
        aliCheckBoxView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_pay_sure, "field 'tvPaySure' and method 'onViewClicked'");
        target.tvPaySure = Utils.castView(view, R.id.tv_pay_sure, "field 'tvPaySure'", Button.class);
        tvPaySureView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.login_main_privacy, "field 'login_main_privacy' and method 'onViewClicked'");
        target.login_main_privacy = Utils.castView(view, R.id.login_main_privacy, "field 'login_main_privacy'", Button.class);
        loginMainPrivacyView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.login_privacy, "field 'login_privacy' and method 'onViewClicked'");
        target.login_privacy = Utils.castView(view, R.id.login_privacy, "field 'login_privacy'", Button.class);
        loginPrivacyView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // The back image calls the no-argument backViewOnClicked, so the clicked view is not
        // passed on.
        view = Utils.findRequiredView(source, R.id.iv_back_btn, "field 'backView' and method 'backViewOnClicked'");
        target.backView = Utils.castView(view, R.id.iv_back_btn, "field 'backView'", ImageView.class);
        backBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.backViewOnClicked();
            }
        });
        // The list is bound as a field only and gets no click listener.
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView_vip_pay, "field 'recyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        VipUpdateActivity target = this.target;
        // A second unbind throws because the first one nulls the target.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.wxCheckBox = null;
            target.rb_login = null;
            target.aliCheckBox = null;
            target.tvPaySure = null;
            target.login_main_privacy = null;
            target.login_privacy = null;
            target.backView = null;
            target.recyclerView = null;
            // Clears all six listeners so the views stop holding the activity through their
            // anonymous listeners.
            wxCheckBoxView.setOnClickListener(null);
            wxCheckBoxView = null;
            aliCheckBoxView.setOnClickListener(null);
            aliCheckBoxView = null;
            tvPaySureView.setOnClickListener(null);
            tvPaySureView = null;
            loginMainPrivacyView.setOnClickListener(null);
            loginMainPrivacyView = null;
            loginPrivacyView.setOnClickListener(null);
            loginPrivacyView = null;
            backBtnView.setOnClickListener(null);
            backBtnView = null;
        }
    }
}

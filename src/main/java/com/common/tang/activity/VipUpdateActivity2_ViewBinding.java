/*
 * Connects VipUpdateActivity2's annotated fields and click handler to views in its layout, and
 * undoes that in unbind. Each lookup throws with the field name in its message if the view is
 * missing or has the wrong type. Three views send clicks to onViewClicked through ButterKnife's
 * debouncing listener, which drops rapid repeat clicks. Their references are kept only so unbind
 * can detach those listeners.
 */
package com.common.tang.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.suoqingning.db.R;

public class VipUpdateActivity2_ViewBinding implements Unbinder {
  private VipUpdateActivity2 target;

  private View tvPaySureView;

  private View loginMainPrivacyView;

  private View loginPrivacyView;

  public VipUpdateActivity2_ViewBinding(VipUpdateActivity2 target) {
    // Searches the activity's window decor view, so it must run after the content layout has been
    // set.
    this(target, target.getWindow().getDecorView());
  }

  public VipUpdateActivity2_ViewBinding(final VipUpdateActivity2 target, View source) {
    this.target = target;

    View view;
    target.wxCheckBox = Utils.findRequiredViewAsType(source, R.id.cb_weixin, "field 'wxCheckBox'", RadioButton.class);
    target.rb_login = Utils.findRequiredViewAsType(source, R.id.rb_login, "field 'rb_login'", CheckBox.class);
    target.aliCheckBox = Utils.findRequiredViewAsType(source, R.id.cb_alibaba, "field 'aliCheckBox'", RadioButton.class);
    // The confirm view is both a field and a click source, so its lookup message names both.
    view = Utils.findRequiredView(source, R.id.tv_pay_sure, "field 'tvPaySure' and method 'onViewClicked'");
    target.tvPaySure = Utils.castView(view, R.id.tv_pay_sure, "field 'tvPaySure'", TextView.class);
    tvPaySureView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView_vip_pay, "field 'recyclerView'", RecyclerView.class);
    // The two agreement links get no field, only a click listener routed to onViewClicked.
    view = Utils.findRequiredView(source, R.id.login_main_privacy, "method 'onViewClicked'");
    loginMainPrivacyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.login_privacy, "method 'onViewClicked'");
    loginPrivacyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    VipUpdateActivity2 target = this.target;
    // unbind works once: the target is cleared first, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.wxCheckBox = null;
    target.rb_login = null;
    target.aliCheckBox = null;
    target.tvPaySure = null;
    target.recyclerView = null;

    // Removing the listeners drops the views' references to the activity through the anonymous
    // listener classes.
    tvPaySureView.setOnClickListener(null);
    tvPaySureView = null;
    loginMainPrivacyView.setOnClickListener(null);
    loginMainPrivacyView = null;
    loginPrivacyView.setOnClickListener(null);
    loginPrivacyView = null;
  }
}

/*
 * Connects a MineFragment to the views of its layout and routes clicks on fifteen views to the
 * fragment's single otherOnClicked method. The constructor looks up each view in source and stores
 * five of them in the fragment's fields. It attaches a debouncing click listener to each of the
 * fifteen clickable views and keeps its own reference to each one. unbind reverses all of this: it
 * clears the fragment fields, removes every listener and drops the references, and it may run only
 * once per binding.
 */
package com.common.tang.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.suoqingning.db.R;

/**
 * Holds the bound fragment until unbind runs, plus one reference per clicked view so that unbind
 * can detach that view's listener later.
 */
public class MineFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second call to unbind is detected.
   */
  private MineFragment target;

  /**
   * Each of these view fields is assigned once in the constructor and cleared in unbind; nothing
   * else reads them.
   */
  private View view2131296550;

  private View view2131296514;

  private View view2131296309;

  private View view2131296553;

  private View view2131296552;

  private View view2131296554;

  private View view2131296662;

  private View view2131296450;

  private View view2131296551;

  private View view2131296560;

  private View view2131296549;

  private View view2131296634;

  private View view2131296515;

  private View view2131296559;

  private View view2131296561;

  /**
   * Every lookup uses the required variants, which throw an IllegalStateException naming the
   * quoted field or method when source lacks the id. A layout missing any of these views therefore
   * fails here rather than later with a null field.
   */
  public MineFragment_ViewBinding(MineFragment target, View source) {
    this.target = target;

    View view;
    target.userNameView = Utils.findRequiredViewAsType(source, R.id.tv_vip_user_name, "field 'userNameView'", TextView.class);
    target.headerImage = Utils.findRequiredViewAsType(source, R.id.iv_header_hit_for_login, "field 'headerImage'", ImageView.class);
    // For views that are both a field and a click target, the untyped view is found once and then
    // cast. The same instance gets the field, the stored reference and the listener, and castView
    // fails if the view is not the expected class.
    view = Utils.findRequiredView(source, R.id.menu_cancel_account, "field 'cancelAccountView' and method 'otherOnClicked'");
    target.cancelAccountView = Utils.castView(view, R.id.menu_cancel_account, "field 'cancelAccountView'", TextView.class);
    view2131296550 = view;
    // DebouncingOnClickListener suppresses rapid repeat clicks, so a double tap reaches
    // otherOnClicked once. All fifteen listeners share that one handler, which must tell the views
    // apart by p0.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The anonymous listener captures the constructor's target parameter, not the field.
        // Clearing this.target alone would therefore not release the fragment, so unbind must also
        // remove the listener.
        target.otherOnClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_logout, "field 'loginOut' and method 'otherOnClicked'");
    target.loginOut = Utils.castView(view, R.id.tv_logout, "field 'loginOut'", Button.class);
    view2131296514 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.otherOnClicked(p0);
      }
    });
    target.vipHintView2 = Utils.findRequiredViewAsType(source, R.id.tv_vip_hint2, "field 'vipHintView2'", TextView.class);
    // From here on most ids are bound only for clicks and give the fragment no field.
    view = Utils.findRequiredView(source, R.id.image_vip, "method 'otherOnClicked'");
    view2131296309 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.otherOnClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_suggestion, "method 'otherOnClicked'");
    view2131296553 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.otherOnClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_list, "method 'otherOnClicked'");
    view2131296552 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.otherOnClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_third, "method 'otherOnClicked'");
    view2131296554 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.otherOnClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.other_work, "method 'otherOnClicked'");
    view2131296662 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.otherOnClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_login, "method 'otherOnClicked'");
    view2131296450 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.otherOnClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_contact_service, "method 'otherOnClicked'");
    view2131296551 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.otherOnClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_share_friend, "method 'otherOnClicked'");
    view2131296560 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.otherOnClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_about_us, "method 'otherOnClicked'");
    view2131296549 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.otherOnClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.style_color, "method 'otherOnClicked'");
    view2131296634 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.otherOnClicked(p0);
      }
    });
    // This id comes from the com.tang.project R class rather than cn.suoqingning.db.R, so source
    // must contain the view under that class's id.
    view = Utils.findRequiredView(source, com.tang.project.R.id.pub_title_menu_img, "method 'otherOnClicked'");
    view2131296515 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.otherOnClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_update, "method 'otherOnClicked'");
    view2131296559 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.otherOnClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_withdraw_privacy, "method 'otherOnClicked'");
    view2131296561 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.otherOnClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // Copying target to a local and nulling the field before any clearing makes a second call
    // throw instead of clearing twice.
    MineFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.userNameView = null;
    target.headerImage = null;
    target.cancelAccountView = null;
    target.loginOut = null;
    target.vipHintView2 = null;

    // Removing each listener breaks the link from the view back to the fragment through the
    // captured target. Dropping the field afterwards releases the view from this binding.
    view2131296550.setOnClickListener(null);
    view2131296550 = null;
    view2131296514.setOnClickListener(null);
    view2131296514 = null;
    view2131296309.setOnClickListener(null);
    view2131296309 = null;
    view2131296553.setOnClickListener(null);
    view2131296553 = null;
    view2131296552.setOnClickListener(null);
    view2131296552 = null;
    view2131296554.setOnClickListener(null);
    view2131296554 = null;
    view2131296662.setOnClickListener(null);
    view2131296662 = null;
    view2131296450.setOnClickListener(null);
    view2131296450 = null;
    view2131296551.setOnClickListener(null);
    view2131296551 = null;
    view2131296560.setOnClickListener(null);
    view2131296560 = null;
    view2131296549.setOnClickListener(null);
    view2131296549 = null;
    view2131296634.setOnClickListener(null);
    view2131296634 = null;
    view2131296515.setOnClickListener(null);
    view2131296515 = null;
    view2131296559.setOnClickListener(null);
    view2131296559 = null;
    view2131296561.setOnClickListener(null);
    view2131296561 = null;
  }
}

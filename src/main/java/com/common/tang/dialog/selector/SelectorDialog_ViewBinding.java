/*
 * Connects SelectorDialog's views to its fields and click handler, and later removes those
 * connections. The constructor looks up each view by id inside the source view and assigns the
 * five fields. It routes clicks on the two check boxes and on the confirm button through
 * DebouncingOnClickListener to onViewClicked, and keeps those three views so unbind can clear
 * their listeners. unbind nulls the fields and listeners and can succeed only once.
 */
package com.common.tang.dialog.selector;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.suoqingning.db.R;

public class SelectorDialog_ViewBinding implements Unbinder {
  private SelectorDialog target;

  private View view7f0900b2;

  private View view7f0900b3;

  private View view7f090094;

  /**
   * findRequiredView throws when the id is missing from source. The description string names the
   * field and method so that error shows what failed to bind.
   */
  public SelectorDialog_ViewBinding(SelectorDialog target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.cb_radio1, "field 'checkBox1' and method 'onViewClicked'");
    target.checkBox1 = Utils.castView(view, R.id.cb_radio1, "field 'checkBox1'", CheckBox.class);
    view7f0900b2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.cb_radio2, "field 'checkBox2' and method 'onViewClicked'");
    target.checkBox2 = Utils.castView(view, R.id.cb_radio2, "field 'checkBox2'", CheckBox.class);
    view7f0900b3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.textView1 = Utils.findRequiredViewAsType(source, R.id.tv_ck_1, "field 'textView1'", TextView.class);
    target.textView2 = Utils.findRequiredViewAsType(source, R.id.tv_ck_2, "field 'textView2'", TextView.class);
    target.titleView = Utils.findRequiredViewAsType(source, R.id.dialog_title, "field 'titleView'", TextView.class);
    // The confirm button has no field, only a click handler, so only its view is kept, for
    // unbinding.
    view = Utils.findRequiredView(source, R.id.btn_my_sure, "method 'onViewClicked'");
    view7f090094 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    SelectorDialog target = this.target;
    // target was set to null on the first unbind, so a second call ends here with the exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.checkBox1 = null;
    target.checkBox2 = null;
    target.textView1 = null;
    target.textView2 = null;
    target.titleView = null;

    // Clearing the listeners removes the references that the views hold to this binding and,
    // through it, to the dialog.
    view7f0900b2.setOnClickListener(null);
    view7f0900b2 = null;
    view7f0900b3.setOnClickListener(null);
    view7f0900b3 = null;
    view7f090094.setOnClickListener(null);
    view7f090094 = null;
  }
}

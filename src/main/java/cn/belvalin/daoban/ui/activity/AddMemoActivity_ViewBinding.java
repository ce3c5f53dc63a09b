/*
 * Connects AddMemoActivity's annotated fields and click handler to its layout. The constructor
 * looks up the two text inputs and the date row, and routes clicks on the date row, the save
 * button and the title menu text to onViewClicked through debouncing listeners. unbind clears
 * those fields and listeners and can be called only once.
 */
package cn.belvalin.daoban.ui.activity;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.belvalin.daoban.R;

import com.allen.library.SuperTextView;

public class AddMemoActivity_ViewBinding implements Unbinder {
  private AddMemoActivity target;

  private View startDateView;
  private View saveView;
  private View titleMenuView;

  @UiThread
  public AddMemoActivity_ViewBinding(AddMemoActivity target) {
    // With no explicit root, views are searched from the window's decor view, so the activity's
    // content must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AddMemoActivity_ViewBinding(final AddMemoActivity target, View source) {
    this.target = target;

    View view;
    target.inputTitleEt = Utils.findRequiredViewAsType(source, R.id.et_input_title, "field 'inputTitleEt'", EditText.class);
    target.inputContentEt = Utils.findRequiredViewAsType(source, R.id.et_input_content, "field 'inputContentEt'", EditText.class);
    // Required lookups throw if an id is missing from the layout, and the message names the field
    // or method that needed it.
    view = Utils.findRequiredView(source, R.id.startDate, "field 'startDate' and method 'onViewClicked'");
    target.startDate = Utils.castView(view, R.id.startDate, "field 'startDate'", SuperTextView.class);
    startDateView = view;
    // DebouncingOnClickListener ignores rapid repeated clicks, so a quick second tap does not
    // reach onViewClicked while the first is being handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_save, "method 'onViewClicked'");
    saveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.pub_title_menu_text, "method 'onViewClicked'");
    titleMenuView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AddMemoActivity target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.inputTitleEt = null;
    target.inputContentEt = null;
    target.startDate = null;

    startDateView.setOnClickListener(null);
    startDateView = null;
    saveView.setOnClickListener(null);
    saveView = null;
    titleMenuView.setOnClickListener(null);
    titleMenuView = null;
  }
}

/*
 * Binds CycleShiftListActivity's recycler view field and routes clicks on the add-cycle image to
 * onViewClicked through a debouncing listener. unbind clears the field and detaches the listener,
 * and it can run only once: a second call throws.
 */
package cn.belvalin.daoban.ui.activity;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.belvalin.daoban.R;

public class CycleShiftListActivity_ViewBinding implements Unbinder {
  private CycleShiftListActivity target;

  private View addCycleClickView;

  public CycleShiftListActivity_ViewBinding(CycleShiftListActivity target) {
    // The decor view is the lookup root, so this must run after the activity's content view is
    // set.
    this(target, target.getWindow().getDecorView());
  }

  public CycleShiftListActivity_ViewBinding(final CycleShiftListActivity target, View source) {
    this.target = target;

    View view;
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    // The add image has no field on the activity; its view is kept here only so unbind can remove
    // the listener.
    view = Utils.findRequiredView(source, R.id.img_add_cycle, "method 'onViewClicked'");
    addCycleClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    CycleShiftListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;

    addCycleClickView.setOnClickListener(null);
    addCycleClickView = null;
  }
}

/*
 * Binds CycleShiftActivity's recyclerView field to the layout's recycler_view view, using the
 * window decor view as root when none is given. unbind clears the field and throws if the binding
 * was already cleared.
 */
package cn.belvalin.daoban.ui.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.belvalin.daoban.R;

public class CycleShiftActivity_ViewBinding implements Unbinder {
  private CycleShiftActivity target;

  @UiThread
  public CycleShiftActivity_ViewBinding(CycleShiftActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CycleShiftActivity_ViewBinding(CycleShiftActivity target, View source) {
    this.target = target;

    // Throws if the layout lacks recycler_view or if that view is not a RecyclerView.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CycleShiftActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
  }
}

/*
 * Binds DaoBanHomeActivity's recycler view and sends debounced clicks on the save button to
 * onViewClicked, which closes the screen. unbind nulls the field and removes the listener, and a
 * second call throws IllegalStateException.
 */
package cn.belvalin.daoban.ui.activity;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.belvalin.daoban.R;

public class DaoBanHomeActivity_ViewBinding implements Unbinder {
  private DaoBanHomeActivity target;

  private View saveClickView;

  public DaoBanHomeActivity_ViewBinding(DaoBanHomeActivity target) {
    // Looks views up under the window's decor view, so the layout must already be inflated into
    // the window.
    this(target, target.getWindow().getDecorView());
  }

  public DaoBanHomeActivity_ViewBinding(final DaoBanHomeActivity target, View source) {
    this.target = target;

    View view;
    // Throws if no RecyclerView with this id exists in the source tree.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.daoban_list, "field 'recyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.bt_save, "method 'onViewClicked'");
    saveClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    DaoBanHomeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;

    // Removing the listener drops the reference it holds to the activity through the captured
    // target.
    saveClickView.setOnClickListener(null);
    saveClickView = null;
  }
}

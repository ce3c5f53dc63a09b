/*
 * Binds MemoFragment's recycler view and forwards debounced img_add clicks to onViewClicked;
 * unbind releases both and throws if it runs twice.
 */
package cn.belvalin.daoban.ui.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.belvalin.daoban.R;

public class MemoFragment_ViewBinding implements Unbinder {
  private MemoFragment target;

  /**
   * Kept so that unbind can remove its click listener.
   */
  private View imgAddView;

  public MemoFragment_ViewBinding(final MemoFragment target, View source) {
    this.target = target;

    View view;
    // Fails, naming the field, if recycler_view is absent or is not a RecyclerView.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.img_add, "method 'onViewClicked'");
    imgAddView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    MemoFragment target = this.target;
    // A null target means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;

    imgAddView.setOnClickListener(null);
    imgAddView = null;
  }
}

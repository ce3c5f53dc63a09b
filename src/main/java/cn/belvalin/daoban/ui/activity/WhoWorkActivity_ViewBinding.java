/*
 * Binds WhoWorkActivity's recycler_view, back_icon and img_header views to its fields and sends
 * img_add_cycle clicks to onViewClicked through a debouncing listener. Only img_add_cycle gets a
 * click listener here, so back_icon relies on the listener the activity sets itself in
 * initializeView. unbind nulls all three fields, detaches the listener, and throws if called a
 * second time.
 */
package cn.belvalin.daoban.ui.activity;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.belvalin.daoban.R;

public class WhoWorkActivity_ViewBinding implements Unbinder {
  private WhoWorkActivity target;

  /**
   * Held only so unbind can remove the click listener from the same view.
   */
  private View imgAddCycleView;

  public WhoWorkActivity_ViewBinding(WhoWorkActivity target) {
    // Searches from the window's decor view, so the layout must be set before binding.
    this(target, target.getWindow().getDecorView());
  }

  public WhoWorkActivity_ViewBinding(final WhoWorkActivity target, View source) {
    this.target = target;

    View view;
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.back_icon = Utils.findRequiredViewAsType(source, R.id.back_icon, "field 'back_icon'", ImageView.class);
    target.img_header = Utils.findRequiredViewAsType(source, R.id.img_header, "field 'img_header'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.img_add_cycle, "method 'onViewClicked'");
    imgAddCycleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    WhoWorkActivity target = this.target;
    // The first unbind nulls target, so any repeat call throws here before touching the fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.back_icon = null;
    target.img_header = null;

    imgAddCycleView.setOnClickListener(null);
    imgAddCycleView = null;
  }
}

/*
 * Connects ShiftsSettingActivity to its layout. It finds the recycler_view RecyclerView and stores
 * it in the activity's field, and it sends img_add clicks to onViewClicked through a debouncing
 * listener. unbind reverses both and may run only once per binding.
 */
package cn.belvalin.daoban.ui.activity;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.belvalin.daoban.R;

public class ShiftsSettingActivity_ViewBinding implements Unbinder {
  private ShiftsSettingActivity target;

  /**
   * Kept so unbind can detach the click listener from the same view it was set on.
   */
  private View imgAddView;

  public ShiftsSettingActivity_ViewBinding(ShiftsSettingActivity target) {
    // Uses the window's decor view as the search root, so the activity's layout must already be
    // set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  public ShiftsSettingActivity_ViewBinding(final ShiftsSettingActivity target, View source) {
    this.target = target;

    View view;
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
    ShiftsSettingActivity target = this.target;
    // The first unbind clears target, so a second call finds null and throws instead of clearing
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;

    imgAddView.setOnClickListener(null);
    imgAddView = null;
  }
}

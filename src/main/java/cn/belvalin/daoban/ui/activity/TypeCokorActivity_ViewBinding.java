/*
 * Binds TypeCokorActivity's RecyclerView field to the type_color view and clears it on unbind; no
 * click handlers are wired here.
 */
package cn.belvalin.daoban.ui.activity;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.belvalin.daoban.R;

public class TypeCokorActivity_ViewBinding implements Unbinder {
  private TypeCokorActivity target;

  public TypeCokorActivity_ViewBinding(TypeCokorActivity target) {
    // The decor view is the search root, so the activity's layout must be set before this
    // constructor runs.
    this(target, target.getWindow().getDecorView());
  }

  public TypeCokorActivity_ViewBinding(TypeCokorActivity target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.type_color, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    TypeCokorActivity target = this.target;
    // target is cleared on the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
  }
}

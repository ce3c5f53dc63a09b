/*
 * Binds the type_color RecyclerView into OtherWorkActivity's recyclerView field and nulls it on
 * unbind. There are no click bindings, so no listeners need clearing.
 */
package cn.belvalin.daoban.ui.activity;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.belvalin.daoban.R;

public class OtherWorkActivity_ViewBinding implements Unbinder {
    private OtherWorkActivity target;

    public OtherWorkActivity_ViewBinding(OtherWorkActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public OtherWorkActivity_ViewBinding(OtherWorkActivity target, View source) {
        this.target = target;

        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.type_color, "field 'recyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        OtherWorkActivity target = this.target;
        // Calling unbind a second time throws because target was already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recyclerView = null;
    }
}

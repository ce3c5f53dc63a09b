/*
 * Connects IncreaseShiftActivity's annotated fields and click handling to the inflated views. The
 * constructor finds each view by id and casts it to the field's type. Each clickable id gets a
 * debouncing listener that forwards to onViewClicked, which then dispatches on the view's id. The
 * four clickable views are kept so unbind can detach their listeners; unbind also nulls the
 * activity's fields and may run only once.
 */
package cn.belvalin.daoban.ui.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.belvalin.daoban.R;

import com.allen.library.SuperTextView;

public class IncreaseShiftActivity_ViewBinding implements Unbinder {
    private IncreaseShiftActivity target;

    private View startDateView;
    private View endDateView;
    private View saveView;
    private View deleteView;

    public IncreaseShiftActivity_ViewBinding(IncreaseShiftActivity target) {
        // The one-argument form searches the activity's whole window decor view.
        this(target, target.getWindow().getDecorView());
    }

    public IncreaseShiftActivity_ViewBinding(final IncreaseShiftActivity target, View source) {
        this.target = target;

        // A required lookup throws if the id is missing from the layout, and the quoted
        // description names the field in the message.
        target.shift_name = Utils.findRequiredViewAsType(source, R.id.shift_name, "field 'shift_name'", EditText.class);
        View view;
        // startDate is both a field and a click source, so one lookup serves the cast and the
        // listener.
        view = Utils.findRequiredView(source, R.id.startDate, "field 'startDate' and method 'onViewClicked'");
        target.startDate = Utils.castView(view, R.id.startDate, "field 'startDate'", SuperTextView.class);
        this.startDateView = view;
        // The debouncing listener drops rapid repeat taps, so a double tap does not open two
        // pickers or save twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.endDate, "field 'endDate' and method 'onViewClicked'");
        target.endDate = Utils.castView(view, R.id.endDate, "field 'endDate'", SuperTextView.class);
        this.endDateView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.colorImageView = Utils.findRequiredViewAsType(source, R.id.imageView_target_bg, "field 'colorImageView'", ImageView.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
        // tv_save and tv_delete are bound only for clicks and have no activity field.
        view = Utils.findRequiredView(source, R.id.tv_save, "method 'onViewClicked'");
        this.saveView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_delete, "method 'onViewClicked'");
        this.deleteView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    @Override
    public void unbind() {
        IncreaseShiftActivity target = this.target;
        // A second unbind throws instead of running on bindings that are already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.shift_name = null;
        target.startDate = null;
        target.endDate = null;
        target.colorImageView = null;
        target.recyclerView = null;

        // Clearing the listeners stops these views from holding the activity through the anonymous
        // listener classes.
        startDateView.setOnClickListener(null);
        startDateView = null;
        endDateView.setOnClickListener(null);
        endDateView = null;

        saveView.setOnClickListener(null);
        saveView = null;
        deleteView.setOnClickListener(null);
        deleteView = null;
    }
}

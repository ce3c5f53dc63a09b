/*
 * Connects ScheduleListFragment to its inflated layout. The constructor looks up six required
 * views by id and stores them in the fragment's fields. It then attaches debounced click listeners
 * to four buttons, all forwarding to onViewClicked, and keeps those button views so unbind can
 * detach the listeners. unbind clears every field it set and may run only once; a second call
 * throws IllegalStateException.
 */
package cn.belvalin.daoban.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.belvalin.daoban.R;
import cn.belvalin.daoban.view.BarChart1;

import com.github.mikephil.charting.charts.PieChart;

public class ScheduleListFragment_ViewBinding implements Unbinder {
    private ScheduleListFragment target;

    private View viewMenuCycleShift;
    private View viewMenuShiftSetting;
    private View viewNextMonth;
    private View viewBeforeMonth;

    /**
     * Every id looked up here must exist in source with the expected view type. The string
     * argument names the field or method in the error raised when a view is missing.
     */
    public ScheduleListFragment_ViewBinding(final ScheduleListFragment target, View source) {
        this.target = target;

        View view;
        target.mXBanner = Utils.findRequiredViewAsType(source, R.id.xbanner, "field 'mXBanner'", ImageView.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
        target.mTextYearMonth = Utils.findRequiredViewAsType(source, R.id.tv_year_month, "field 'mTextYearMonth'", TextView.class);
        target.barChart1 = Utils.findRequiredViewAsType(source, R.id.barChart1, "field 'barChart1'", BarChart1.class);
        target.ringPieChart = Utils.findRequiredViewAsType(source, R.id.ring_pie_chart, "field 'ringPieChart'", PieChart.class);
        target.emptyView = Utils.findRequiredViewAsType(source, R.id.ll_empty_view, "field 'emptyView'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.menu_cycle_shift, "method 'onViewClicked'");
        viewMenuCycleShift = view;
        // The debouncing listener lets a quick double tap be handled once, so one tap cannot open
        // two screens or move two months.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.menu_shift_setting, "method 'onViewClicked'");
        viewMenuShiftSetting = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.next_month, "method 'onViewClicked'");
        viewNextMonth = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.before_month, "method 'onViewClicked'");
        viewBeforeMonth = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    public void unbind() {
        ScheduleListFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // target is cleared first, so a repeated unbind hits the null check above.
        this.target = null;

        target.mXBanner = null;
        target.recyclerView = null;
        target.mTextYearMonth = null;
        target.barChart1 = null;
        target.ringPieChart = null;
        target.emptyView = null;

        // Listeners are removed so the button views no longer hold a reference back to the
        // fragment.
        viewMenuCycleShift.setOnClickListener(null);
        viewMenuCycleShift = null;
        viewMenuShiftSetting.setOnClickListener(null);
        viewMenuShiftSetting = null;
        viewNextMonth.setOnClickListener(null);
        viewNextMonth = null;
        viewBeforeMonth.setOnClickListener(null);
        viewBeforeMonth = null;
    }
}

/*
 * Binds the views of CycleShiftEditActivity's layout to its fields and routes clicks on five views
 * to its single onClick method, using Butter Knife helpers. The constructor looks up each required
 * view under the given root, casts and assigns it, keeps a reference to each clickable view and
 * attaches a debouncing listener. unbind reverses all of it. The binding holds the activity in
 * target until unbind runs, and unbind may run only once.
 */
package cn.belvalin.daoban.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.belvalin.daoban.R;

import com.allen.library.SuperTextView;
import com.zhy.view.flowlayout.TagFlowLayout;

public class CycleShiftEditActivity_ViewBinding implements Unbinder {
  private CycleShiftEditActivity target;

  /**
   * Clickable views are kept apart from the activity fields so unbind can detach their listeners,
   * even for views that have no field, such as the clear-cycle and title-menu views.
   */
  private View startDateClickView;

  private View endDateClickView;

  private View buildCalendarClickView;

  private View clearCycleClickView;

  private View titleMenuClickView;

  public CycleShiftEditActivity_ViewBinding(CycleShiftEditActivity target) {
    // Uses the window's decor view as the lookup root, so the activity's content must already be
    // set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  public CycleShiftEditActivity_ViewBinding(final CycleShiftEditActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing from the source tree or the view has the
    // wrong type; the quoted text names the field in that error.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.tagFlowLayout = Utils.findRequiredViewAsType(source, R.id.flow_layout, "field 'tagFlowLayout'", TagFlowLayout.class);
    target.customFlowLayout = Utils.findRequiredViewAsType(source, R.id.custom_flow_layout, "field 'customFlowLayout'", TagFlowLayout.class);
    target.currentCycle = Utils.findRequiredViewAsType(source, R.id.tv_current_cycle, "field 'currentCycle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.startDate, "field 'startDate' and method 'onClick'");
    target.startDate = Utils.castView(view, R.id.startDate, "field 'startDate'", SuperTextView.class);
    startDateClickView = view;
    // DebouncingOnClickListener drops clicks that arrive while an earlier one is still being
    // handled, so a quick double tap reaches onClick once; onClick gets the clicked view and must
    // tell the five sources apart by it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.endDate, "field 'endDate' and method 'onClick'");
    target.endDate = Utils.castView(view, R.id.endDate, "field 'endDate'", SuperTextView.class);
    endDateClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_build_calendar, "field 'buildCalendar' and method 'onClick'");
    target.buildCalendar = Utils.castView(view, R.id.tv_build_calendar, "field 'buildCalendar'", Button.class);
    buildCalendarClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // This view and the title menu image have no activity field and are bound only for their
    // clicks.
    view = Utils.findRequiredView(source, R.id.tv_clear_cycle, "method 'onClick'");
    clearCycleClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.pub_title_menu_img, "method 'onClick'");
    titleMenuClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    CycleShiftEditActivity target = this.target;
    // target is cleared first, so a second unbind fails here instead of nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.tagFlowLayout = null;
    target.customFlowLayout = null;
    target.currentCycle = null;
    target.startDate = null;
    target.endDate = null;
    target.buildCalendar = null;

    startDateClickView.setOnClickListener(null);
    startDateClickView = null;
    endDateClickView.setOnClickListener(null);
    endDateClickView = null;
    buildCalendarClickView.setOnClickListener(null);
    buildCalendarClickView = null;
    clearCycleClickView.setOnClickListener(null);
    clearCycleClickView = null;
    titleMenuClickView.setOnClickListener(null);
    titleMenuClickView = null;
  }
}

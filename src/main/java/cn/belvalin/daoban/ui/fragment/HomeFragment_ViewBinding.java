/*
 * Connects HomeFragment's bound fields and click handler to views inside the inflated layout. The
 * constructor finds each required view, casts it when a field is bound, and gives each of the
 * seven clickable views a debounced listener that forwards to target.onClick. The View fields keep
 * those clickable views only so that unbind can detach their listeners. unbind clears the
 * fragment's view fields and the listeners, and it may run only once.
 */
package cn.belvalin.daoban.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.belvalin.daoban.R;

import com.haibin.calendarview.CalendarView;

public class HomeFragment_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null value marks the binding as already released.
   */
  private HomeFragment target;

  private View tvCityView;

  private View weatherTextView;

  private View nextMonthView;

  private View beforeMonthView;

  private View imgAddView;

  private View line1View;

  private View cycleShiftListView;

  public HomeFragment_ViewBinding(final HomeFragment target, View source) {
    this.target = target;

    // Reused for every view that needs both a lookup and a listener.
    View view;
    // Fails with the quoted description when the id is missing or the view has another type, so
    // the layout and the fields must stay in step.
    target.mCalendarView = Utils.findRequiredViewAsType(source, R.id.calendarView, "field 'mCalendarView'", CalendarView.class);
    target.mTextYearMonth = Utils.findRequiredViewAsType(source, R.id.tv_year_month, "field 'mTextYearMonth'", TextView.class);
    target.classTable = Utils.findRequiredViewAsType(source, R.id.tv_class_table, "field 'classTable'", TextView.class);
    target.memoContent = Utils.findRequiredViewAsType(source, R.id.tv_memo_content, "field 'memoContent'", TextView.class);
    // tv_city carries both a field and a click handler, so it is found once, then cast for the
    // field and kept for unbind.
    view = Utils.findRequiredView(source, R.id.tv_city, "field 'tvcity' and method 'onClick'");
    target.tvcity = Utils.castView(view, R.id.tv_city, "field 'tvcity'", TextView.class);
    tvCityView = view;
    // The debouncing listener ignores a click that follows too closely on another handled click,
    // so a fast double tap does not open an activity twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.tvWeather = Utils.findRequiredViewAsType(source, R.id.tv_weather, "field 'tvWeather'", TextView.class);
    view = Utils.findRequiredView(source, R.id.weather_text, "field 'weather_text' and method 'onClick'");
    target.weather_text = Utils.castView(view, R.id.weather_text, "field 'weather_text'", TextView.class);
    weatherTextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.iv_weather = Utils.findRequiredViewAsType(source, R.id.iv_weather, "field 'iv_weather'", ImageView.class);
    target.img_header = Utils.findRequiredViewAsType(source, R.id.img_header, "field 'img_header'", ImageView.class);
    // next_month has only a click handler; its view is stored for unbind alone.
    view = Utils.findRequiredView(source, R.id.next_month, "method 'onClick'");
    nextMonthView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.before_month, "method 'onClick'");
    beforeMonthView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_add, "method 'onClick'");
    imgAddView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.line1, "method 'onClick'");
    line1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.cycleshiftlistactivity, "method 'onClick'");
    cycleShiftListView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    HomeFragment target = this.target;
    // A second unbind fails here instead of touching fields that are already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulled before the clearing work, so the check above catches any repeat call.
    this.target = null;

    target.mCalendarView = null;
    target.mTextYearMonth = null;
    target.classTable = null;
    target.memoContent = null;
    target.tvcity = null;
    target.tvWeather = null;
    target.weather_text = null;
    target.iv_weather = null;
    target.img_header = null;

    // Removing each listener drops the anonymous class's reference to the fragment.
    tvCityView.setOnClickListener(null);
    tvCityView = null;
    weatherTextView.setOnClickListener(null);
    weatherTextView = null;
    nextMonthView.setOnClickListener(null);
    nextMonthView = null;
    beforeMonthView.setOnClickListener(null);
    beforeMonthView = null;
    imgAddView.setOnClickListener(null);
    imgAddView = null;
    line1View.setOnClickListener(null);
    line1View = null;
    cycleShiftListView.setOnClickListener(null);
    cycleShiftListView = null;
  }
}

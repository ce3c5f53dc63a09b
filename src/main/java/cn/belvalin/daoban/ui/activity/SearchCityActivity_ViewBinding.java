/*
 * Connects SearchCityActivity's annotated fields to views in its layout and sends clicks on four
 * of them to onViewClicked. The constructor finds each view by id, and a required view that is
 * absent raises an error. It keeps references to the clickable views so that unbind can remove
 * their listeners. unbind nulls every field and can run only once; a second call throws.
 */
package cn.belvalin.daoban.ui.activity;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.belvalin.daoban.R;
import cn.belvalin.daoban.flowlayout.TagFlowLayout;

public class SearchCityActivity_ViewBinding implements Unbinder {
  private SearchCityActivity target;

  private View ivArrowView;

  private View ivClearSearchView;

  private View tvLocationResultView;

  private View clearAllRecordsView;

  public SearchCityActivity_ViewBinding(SearchCityActivity target) {
    // The one-argument form searches the window's decor view for the bound views.
    this(target, target.getWindow().getDecorView());
  }

  public SearchCityActivity_ViewBinding(final SearchCityActivity target, View source) {
    this.target = target;

    View view;
    target.editQuery = Utils.findRequiredViewAsType(source, R.id.edit_query, "field 'editQuery'", AutoCompleteTextView.class);
    view = Utils.findRequiredView(source, R.id.iv_arrow, "field 'ivArrow' and method 'onViewClicked'");
    target.ivArrow = Utils.castView(view, R.id.iv_arrow, "field 'ivArrow'", ImageView.class);
    ivArrowView = view;
    // The debouncing listener ignores rapid repeat clicks, then passes the view to onViewClicked,
    // which switches on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.flSearchRecords = Utils.findRequiredViewAsType(source, R.id.fl_search_records, "field 'flSearchRecords'", TagFlowLayout.class);
    target.flCommonRecords = Utils.findRequiredViewAsType(source, R.id.fl_common_records, "field 'flCommonRecords'", TagFlowLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_clear_search, "field 'ivClearSearch' and method 'onViewClicked'");
    target.ivClearSearch = Utils.castView(view, R.id.iv_clear_search, "field 'ivClearSearch'", ImageView.class);
    ivClearSearchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.rv = Utils.findRequiredViewAsType(source, R.id.rv, "field 'rv'", RecyclerView.class);
    target.tvDingwei = Utils.findRequiredViewAsType(source, R.id.tv_dingwei, "field 'tvDingwei'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_location_result, "field 'tvLocationResult' and method 'onViewClicked'");
    target.tvLocationResult = Utils.castView(view, R.id.tv_location_result, "field 'tvLocationResult'", TextView.class);
    tvLocationResultView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // clear_all_records has no field in the activity; only its view is kept here so its listener
    // can be removed later.
    view = Utils.findRequiredView(source, R.id.clear_all_records, "method 'onViewClicked'");
    clearAllRecordsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    SearchCityActivity target = this.target;
    // target is cleared before anything else, so a repeated unbind fails here instead of clearing
    // the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editQuery = null;
    target.ivArrow = null;
    target.flSearchRecords = null;
    target.flCommonRecords = null;
    target.ivClearSearch = null;
    target.rv = null;
    target.tvDingwei = null;
    target.tvLocationResult = null;

    // Removing the listeners drops their references to the activity before the view references are
    // nulled.
    ivArrowView.setOnClickListener(null);
    ivArrowView = null;
    ivClearSearchView.setOnClickListener(null);
    ivClearSearchView = null;
    tvLocationResultView.setOnClickListener(null);
    tvLocationResultView = null;
    clearAllRecordsView.setOnClickListener(null);
    clearAllRecordsView = null;
  }
}

/*
 * Binds CameraFinishActivity's two buttons, photo view and title bar views from its layout, and
 * sends clicks on tv_back and tv_use to onViewClicked through debouncing listeners. Only those two
 * views get listeners here; the activity sets the title back listener itself in initData. unbind
 * clears all five fields and both listeners, and throws if called a second time.
 */
package cn.belvalin.daoban.ui.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.belvalin.daoban.R;

public class CameraFinishActivity_ViewBinding implements Unbinder {
  private CameraFinishActivity target;

  private View backView;
  private View useView;

  @UiThread
  public CameraFinishActivity_ViewBinding(CameraFinishActivity target) {
    // Uses the decor view as the root, so the activity's content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CameraFinishActivity_ViewBinding(final CameraFinishActivity target, View source) {
    this.target = target;

    View view;
    // The field and the click handler share one lookup. castView then checks that the view is a
    // TextView and fails with the field name if it is not.
    view = Utils.findRequiredView(source, R.id.tv_back, "field 'mIvBack' and method 'onViewClicked'");
    target.mIvBack = Utils.castView(view, R.id.tv_back, "field 'mIvBack'", TextView.class);
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_use, "field 'mIvUse' and method 'onViewClicked'");
    target.mIvUse = Utils.castView(view, R.id.tv_use, "field 'mIvUse'", TextView.class);
    useView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mIvPhoto = Utils.findRequiredViewAsType(source, R.id.iv_photo, "field 'mIvPhoto'", ImageView.class);
    target.pub_title_back = Utils.findRequiredViewAsType(source, R.id.pub_title_back, "field 'pub_title_back'", FrameLayout.class);
    target.pub_title_title = Utils.findRequiredViewAsType(source, R.id.pub_title_title, "field 'pub_title_title'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CameraFinishActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvBack = null;
    target.mIvUse = null;
    target.mIvPhoto = null;
    target.pub_title_back = null;
    target.pub_title_title = null;

    // Listeners are detached before the view references are dropped, so the released views no
    // longer hold the activity through them.
    backView.setOnClickListener(null);
    backView = null;
    useView.setOnClickListener(null);
    useView = null;
  }
}

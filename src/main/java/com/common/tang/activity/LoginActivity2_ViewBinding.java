/*
 * Binds LoginActivity2's loginLayout field to the ll_login view found in a source view, by default
 * the window's decor view, and clears it again on unbind.
 */
package com.common.tang.activity;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.suoqingning.db.R;

public class LoginActivity2_ViewBinding implements Unbinder {
  private LoginActivity2 target;

  public LoginActivity2_ViewBinding(LoginActivity2 target) {
    this(target, target.getWindow().getDecorView());
  }

  public LoginActivity2_ViewBinding(LoginActivity2 target, View source) {
    this.target = target;

    target.loginLayout = Utils.findRequiredViewAsType(source, R.id.ll_login, "field 'loginLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    LoginActivity2 target = this.target;
    // A second unbind finds target already null and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loginLayout = null;
  }
}

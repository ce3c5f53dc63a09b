/*
 * Binds SettingActivity2's views and clicks to a layout. The constructor looks up five required
 * views under a source view and stores three of them, cast to their widget types, into the
 * activity's fields. Clicks on all five go to the activity's single onClick through debouncing
 * listeners. The clickable views are kept here so that unbind can detach their listeners; unbind
 * may run only once, and after it the activity's bound fields are null.
 */
package com.common.tang.activity;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.suoqingning.db.R;

public class SettingActivity2_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which later uses that null to detect a second unbind.
     */
    private SettingActivity2 target;

    private View cancelAccountClickView;
    private View logOutClickView;
    private View autoSaveClickView;
    private View updateClickView;
    private View clearCacheClickView;

    public SettingActivity2_ViewBinding(SettingActivity2 target) {
        // Uses the window's decor view as the lookup root, so the activity's content must already
        // be set when this runs.
        this(target, target.getWindow().getDecorView());
    }

    public SettingActivity2_ViewBinding(final SettingActivity2 target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the id is not found under source; the description string is
        // what that error reports.
        view = Utils.findRequiredView(source, R.id.menu_cancel_account, "field 'cancelAccountView' and method 'onClick'");
        target.cancelAccountView = Utils.castView(view, R.id.menu_cancel_account, "field 'cancelAccountView'", LinearLayout.class);
        cancelAccountClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_logout, "field 'logOutView' and method 'onClick'");
        target.logOutView = Utils.castView(view, R.id.tv_logout, "field 'logOutView'", Button.class);
        logOutClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.cb_auto_save, "field 'autoSaveCB' and method 'onClick'");
        target.autoSaveCB = Utils.castView(view, R.id.cb_auto_save, "field 'autoSaveCB'", CheckBox.class);
        autoSaveClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // Update and clear-cache have no field on the activity; only their click listener is
        // attached.
        view = Utils.findRequiredView(source, R.id.menu_update, "method 'onClick'");
        updateClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.menu_clear_cache, "method 'onClick'");
        clearCacheClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        SettingActivity2 target = this.target;
        // A second unbind fails here rather than touching the already-cleared views.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.cancelAccountView = null;
        target.logOutView = null;
        target.autoSaveCB = null;

        // Removing each listener drops the anonymous listeners that reference the activity.
        cancelAccountClickView.setOnClickListener(null);
        cancelAccountClickView = null;
        logOutClickView.setOnClickListener(null);
        logOutClickView = null;
        autoSaveClickView.setOnClickListener(null);
        autoSaveClickView = null;
        updateClickView.setOnClickListener(null);
        updateClickView = null;
        clearCacheClickView.setOnClickListener(null);
        clearCacheClickView = null;
    }
}

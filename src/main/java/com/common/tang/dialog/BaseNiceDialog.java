/*
 * Gives subclasses a dialog fragment whose content is inflated from intLayoutId() and handed to
 * convertView for binding during onCreateView. Gravity, cancelability and window animation are
 * stored by chainable setters and only read in onStart, so a change made after the dialog has
 * started shows only at its next start. Subclasses also supply the cancel and confirm bindings.
 */
package com.common.tang.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.tang.project.listener.OnDialogClickListener;

/**
 * A DialogFragment that inflates intLayoutId() and lets the subclass bind it in convertView. The
 * window's gravity, outside-touch cancel and animation are set before it is shown.
 */
public abstract class BaseNiceDialog extends DialogFragment {

    /**
     * The holder of the bound view; subclasses keep the one they bind here.
     */
    protected ViewHolder viewHolder;
    private int gravity = Gravity.CENTER;
    private boolean outCancel = true;
    private int animStyle;

    public abstract int intLayoutId();

    public abstract void convertView(ViewHolder holder, BaseNiceDialog dialog);

    public abstract BaseNiceDialog setCancel(String text, OnDialogClickListener onDialogClickListener);

    public abstract BaseNiceDialog setCancel(OnDialogClickListener onDialogClickListener);

    public abstract BaseNiceDialog setConfirm(OnDialogClickListener onDialogClickListener);

    public abstract BaseNiceDialog setConfirm(String text, OnDialogClickListener onDialogClickListener);

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set here, before the dialog is created, or it has no effect.
        setStyle(DialogFragment.STYLE_NO_TITLE, com.tang.v.R.style.NiceDialogStyle);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(intLayoutId(), container, false);
        convertView(ViewHolder.create(view), this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog() is null when the fragment is not shown as a dialog, and then the window
        // setup is skipped.
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = gravity;
            // An animStyle of 0 keeps the theme's window animation.
            if (animStyle != 0) {
                window.setWindowAnimations(animStyle);
            }
            window.setAttributes(params);
        }
        // With outCancel false, neither the back key nor an outside touch cancels the dialog.
        setCancelable(outCancel);
    }

    public BaseNiceDialog setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public BaseNiceDialog setOutCancel(boolean outCancel) {
        this.outCancel = outCancel;
        return this;
    }

    public BaseNiceDialog setAnimStyle(int animStyle) {
        this.animStyle = animStyle;
        return this;
    }

    public BaseNiceDialog show(FragmentManager manager) {
        // The tag is the current time in milliseconds, so each show normally gets its own tag.
        show(manager, String.valueOf(System.currentTimeMillis()));
        return this;
    }
}

/*
 * Shows a dialog with a number that counts down by one each second from a start value taken from
 * the fragment arguments. newInstance stores the start under "seconds", onCreate reads it into
 * max, and convertView shows it and starts a java.util.Timer. Each tick posts its decrement to a
 * Handler. onDestroyView stops the timer and drops pending decrements, and the inherited listener
 * setters store nothing and return null.
 */
package com.common.tang.dialog;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import cn.suoqingning.db.R;

import com.tang.project.listener.OnDialogClickListener;

import java.util.Timer;
import java.util.TimerTask;

public class SaveDialog extends BaseNiceDialog {
    Timer timer;
    TextView processTextView;
    private int max = 0;
    private Handler handler = new Handler();

    public static SaveDialog newInstance(int max, int width, int type, String text) {
        Bundle args = new Bundle();
        args.putInt("seconds", max);
        args.putInt("type", width);
        args.putInt("backgroundType", type);
        args.putString("backgroundPath", text);
        SaveDialog dialog = new SaveDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArgumentsFromBundle();
    }

    private void getArgumentsFromBundle() {

        Bundle bundle = getArguments();
        if (null == bundle) {
            return;
        }
        // getInt returns 0 when "seconds" is missing.
        max = bundle.getInt("seconds");
    }

    @Override
    public int intLayoutId() {
        return R.layout.dialog_save;
    }

    @Override
    public void convertView(ViewHolder viewHolder, final BaseNiceDialog dialog) {
        processTextView = viewHolder.getView(R.id.tv_process);
        processTextView.setText(String.valueOf(max));
        // A negative start hides the number. The timer still starts: its first tick decrements
        // max, finds it <= 0 and cancels the timer.
        if (max < 0) {
            processTextView.setVisibility(View.GONE);
        } else {
            processTextView.setVisibility(View.VISIBLE);
        }
        timer = new Timer();
        // The first tick comes after 1000 ms, then one every 1000 ms. With max 3 the text reads 3,
        // then 2, 1 and 0; the tick that reaches 0 cancels the timer and still shows 0.
        timer.schedule(new TimerTask() {
            public void run() {
                handler.postDelayed(new Runnable() {
                    public void run() {
                        // timer is null once onDestroyView has run, so a decrement posted just
                        // before teardown is skipped.
                        if (timer == null) {
                            return;
                        }
                        max--;
                        if (max <= 0) {
                            timer.cancel();
                        }
                        processTextView.setText(String.valueOf(max));
                    }
                }, 5);
            }

        }, 1000, 1000);
    }

    @Override
    public void onDestroyView() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public BaseNiceDialog setCancel(String text, OnDialogClickListener onDialogClickListener) {
        return null;
    }

    @Override
    public BaseNiceDialog setCancel(OnDialogClickListener onDialogClickListener) {
        return null;
    }

    @Override
    public BaseNiceDialog setConfirm(OnDialogClickListener onDialogClickListener) {
        return null;
    }

    @Override
    public BaseNiceDialog setConfirm(String text, OnDialogClickListener onDialogClickListener) {
        return null;
    }

    /**
     * If called before onCreate on a dialog that has arguments, this value is overwritten by
     * "seconds".
     */
    public BaseNiceDialog setCancel(int max) {
        this.max = max;
        return this;
    }


}

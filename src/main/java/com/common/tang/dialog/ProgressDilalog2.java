/*
 * Shows a countdown dialog whose progress view advances by one step each second until it reaches a
 * maximum taken from the fragment arguments. newInstance packs the maximum under "seconds",
 * onCreate reads it back into max, and convertView sets up the progress view and starts a
 * java.util.Timer. Each tick fires on the timer's own thread and hands the view update to a
 * Handler. onDestroyView stops the timer and drops any pending updates, and the inherited listener
 * setters store nothing.
 */
package com.common.tang.dialog;

import android.os.Bundle;
import android.os.Handler;

import cn.suoqingning.db.R;

import com.tang.project.listener.OnDialogClickListener;
import com.tang.v.custom.RoundlProgresWithNum;

import java.util.Timer;
import java.util.TimerTask;

public class ProgressDilalog2 extends BaseNiceDialog {
    /**
     * The dialog built by the latest newInstance call; each call builds a new one.
     */
    public static ProgressDilalog2 dialog = new ProgressDilalog2();
    Timer timer;
    RoundlProgresWithNum mRoundlProgresWithNum;
    private int max = 0;
    /**
     * Handler() binds to the Looper of the thread that builds the dialog, so view updates posted
     * from the timer thread run on that thread.
     */
    private Handler handler = new Handler();

    public static ProgressDilalog2 newInstance(int max, int width, int type, String text) {
        dialog = new ProgressDilalog2();
        Bundle args = new Bundle();
        // Only "seconds" is read back by this class; the other three keys are stored but not read
        // here.
        args.putInt("seconds", max);
        args.putInt("type", width);
        args.putInt("backgroundType", type);
        args.putString("backgroundPath", text);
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
        // getInt returns 0 when "seconds" is absent, which gives a maximum of 0.
        max = bundle.getInt("seconds");
    }

    @Override
    public int intLayoutId() {
        return R.layout.dialog_process;
    }

    @Override
    public void convertView(ViewHolder viewHolder, final BaseNiceDialog dialog) {
        mRoundlProgresWithNum = viewHolder.getView(R.id.mRoundlProgresWithNum);
        mRoundlProgresWithNum.setProgress(0);
        mRoundlProgresWithNum.setMax(max);
        mRoundlProgresWithNum.setSecondsElapsed(max);
        timer = new Timer();
        // The first tick comes after 1000 ms, then one every 1000 ms. With max 3, progress reads
        // 1, 2 and 3 after three ticks; on the fourth, 3 >= 3 cancels the timer, and the update
        // below still runs for that tick.
        timer.schedule(new TimerTask() {
            public void run() {
                handler.postDelayed(new Runnable() {
                    public void run() {
                        // timer is null once onDestroyView has run, so an update posted just
                        // before teardown does nothing.
                        if (timer == null) {
                            return;
                        }
                        if (mRoundlProgresWithNum.getProgress() >= mRoundlProgresWithNum.getMax() || mRoundlProgresWithNum.getSecondsElapsed() < 0) {
                            timer.cancel();
                        }
                        mRoundlProgresWithNum.setProgress((mRoundlProgresWithNum.getProgress() + 1));
                        mRoundlProgresWithNum.reduceSecondsElapsed();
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
        // Drops updates that ticks posted before the timer was cancelled but that have not run
        // yet.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public BaseNiceDialog setCancel(String text, OnDialogClickListener onDialogClickListener) {
        // Ignores the listener and returns null instead of this dialog, as do the other three
        // button setters below.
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
     * If called before onCreate on a dialog that has arguments, this value is replaced, because
     * onCreate reads max from "seconds" again. convertView uses whatever max holds when the view
     * is built.
     */
    public BaseNiceDialog setCancel(int max) {
        this.max = max;
        return this;
    }


}

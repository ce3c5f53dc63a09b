package com.common.tang.dialog;

import android.content.Context;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

/**
 * The progress dialog of a video job: a progress bar and its percentage text, given by the
 * caller's view before init().
 */
public class MediaProgressDialog extends AlertDialog {

    private TextView tvProgress;
    private ProgressBar progressBar;

    public MediaProgressDialog(Context context) {
        super(context);
    }

    public void setTvProgress(TextView tvProgress) {
        this.tvProgress = tvProgress;
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    /**
     * Starts the job's progress at 0%.
     */
    public void init() {
        // setTvProgress and setProgressBar must be called before init(). A maximum of 100 makes
        // progress values read directly as percentages.
        progressBar.setMax(100);
        progressBar.setProgress(0);
        tvProgress.setText("0%");
    }
}

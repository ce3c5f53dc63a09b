/*
 * Supplies the Gloading library with a status view. It reuses the view passed back in when that
 * view is already a GlobalLoadingStatusView, and otherwise builds a new one from the holder's
 * context and retry task. It then applies the requested status and message visibility.
 */
package com.tang.project.adapter;

import android.view.View;

import com.billy.android.loading.Gloading;
import com.tang.project.other.GlobalLoadingStatusView;

/**
 * Global Loading status view
 *
 */
public class GlobalAdapter implements Gloading.Adapter {

    /**
     * A caller sets this marker as the holder's data to hide the message. The check uses equals,
     * so null or any other data leaves the message shown.
     */
    public static final String HIDE_LOADING_STATUS_MSG = "hide_loading_status_msg";

    @Override
    public View getView(Gloading.Holder holder, View convertView, int status) {
        GlobalLoadingStatusView loadedHolder = null;
        // A null convertView, or a view of another type, is not reused and falls through to a new
        // view.
        if (convertView instanceof GlobalLoadingStatusView)
            loadedHolder = (GlobalLoadingStatusView) convertView;

        if (loadedHolder == null) {
            loadedHolder = new GlobalLoadingStatusView(holder.getContext(), holder.getRetryTask());
        }

        loadedHolder.setStatus(status);
        loadedHolder.setMsgViewVisibility(!HIDE_LOADING_STATUS_MSG.equals(holder.getData()));
        return loadedHolder;
    }
}

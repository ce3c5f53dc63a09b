/*
 * Wraps a dialog's root view and caches child-view lookups by id, so repeated getView calls for
 * the same id search the view tree only once. Every setter goes through getView and then applies
 * one property to the view it finds.
 */
package com.common.tang.dialog;

import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder {
    private SparseArray<View> views;

    private View convertView;

    private ViewHolder(View convertView) {
        this.convertView = convertView;
        views = new SparseArray<>();
    }

    public static ViewHolder create(View convertView) {
        return new ViewHolder(convertView);
    }

    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            // SparseArray.get returns null both for a missing key and for a stored null, so an id
            // that was not found is searched again on every call.
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }

        // The cast is unchecked: asking for the wrong view type fails with ClassCastException at
        // the caller's assignment, not here.
        return (T) view;
    }


    public View getConvertView() {
        return convertView;
    }


    public void setText(int viewId, String text) {
        TextView textView = getView(viewId);
        textView.setText(text);
    }

    /**
     * Here resId is a string resource id, which setText resolves; the String overload above sets
     * literal text.
     */
    public void setText(int viewId, int resId) {
        TextView textView = getView(viewId);
        textView.setText(resId);
    }

    /**
     * resId is a drawable resource id.
     */
    public void setImage(int viewId, int resId) {
        ImageView imageView = getView(viewId);
        imageView.setImageResource(resId);
    }

    public void setTextColor(int viewId, int color) {
        TextView textView = getView(viewId);
        textView.setTextColor(color);
    }


    public void setOnClickListener(int viewId, View.OnClickListener listener) {
        View view = getView(viewId);
        view.setOnClickListener(listener);
    }

    public void setBackgroundResource(int viewId, int resid) {
        View view = getView(viewId);
        view.setBackgroundResource(resid);
    }

    public void setBackgroundColor(int viewId, int color) {
        View view = getView(viewId);
        view.setBackgroundColor(color);
    }
}

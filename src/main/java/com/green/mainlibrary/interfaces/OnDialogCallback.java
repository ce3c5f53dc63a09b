/*
 * Generic single-method callback that passes a dialog's click result of type T.
 */
package com.green.mainlibrary.interfaces;

public interface OnDialogCallback<T> {
    void onClick(T code);
}

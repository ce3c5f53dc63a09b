package com.dorbefen.commonframe.base;

import android.view.View;

/**
 * The click listener the base screens hand to their title bar buttons.
 */
public interface OnClickListener extends View.OnClickListener {
}

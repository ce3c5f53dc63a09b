package com.common.tang.dialog;

/**
 * The action sheet's item types: an item's colour and the callback that gets the clicked item's
 * position.
 */
public class ActionSheetDialog {

    public interface OnSheetItemClickListener {
        /**
         * which is the position of the clicked item.
         */
        void onClick(int which);
    }

    public enum SheetItemColor {
        Blue, Red
    }
}

/*
 * Holds one action-sheet entry: its label, the colour value to draw it with, and the click
 * listener, all passed in through the constructor.
 */
package com.common.tang.dialog;

public class SheetItem {
    String name;
    ActionSheetDialog.OnSheetItemClickListener itemClickListener;
    ActionSheetDialog.SheetItemColor color;
    public SheetItem(String name, ActionSheetDialog.SheetItemColor color,
                     ActionSheetDialog.OnSheetItemClickListener itemClickListener) {
        this.name = name;
        this.color = color;
        this.itemClickListener = itemClickListener;
    }

}

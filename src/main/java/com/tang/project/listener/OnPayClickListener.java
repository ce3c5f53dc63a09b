/*
 * Dialog click listener that carries a pay type integer, and its onClick does nothing.
 */
package com.tang.project.listener;

import android.view.View;

public class OnPayClickListener  implements OnDialogClickListener {

    public  void setPayType(int type){
        this.payType=type;
    }
    /**
     * Package-private, and zero until setPayType is called.
     */
    int payType;

    public int getPayType(){
        return  payType;
    }

    @Override
    public void onClick(View v) {

    }
}

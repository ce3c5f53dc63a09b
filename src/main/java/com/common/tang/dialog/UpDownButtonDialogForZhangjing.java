/*
 * Returns the same layout resource that UpDownButtonDialog already uses, so it behaves the same
 * way.
 */
package com.common.tang.dialog;

import cn.suoqingning.db.R;

public class UpDownButtonDialogForZhangjing extends UpDownButtonDialog {

    @Override
    public int intLayoutId() {
        return R.layout.dialog_agreement_zhangjing;
    }
}

/*
 * Callback that reports whether a payment succeeded or failed, with no further detail.
 */
package com.green.mainlibrary.pay;

public interface PayListener {
    void  pay_success();
    void  pay_fail();
}

/*
 * Declares only a private log tag constant and has no methods.
 */
package com.common.tang.utils;

public class AmapPolicyUtil {
    private static final String TAG = "AmapPolicyUtil";
}

package com.tang.project.bean.request;

/**
 * Cancels the account of this device's token.
 */
public class CancelAccountRequestBean extends BaseRequestBean {
}

package com.tang.project.bean.response;

/**
 * The customer-service contact the server configures.
 */
public class ConfigCsdSerVo {

}

/*
 * Holds test login values and a production-environment flag, all mutable.
 */
package com.tang.project.config;

public class TestConfig {

    public static String TEST_PHONE_NUMBER = "10000000000";
    public static String TEST_PHONE_PWD = "0000";

    public static boolean IS_PRODUCT_ENVIRONMENT = false;
}

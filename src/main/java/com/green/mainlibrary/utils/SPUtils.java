package com.green.mainlibrary.utils;

/**
 * The app's SharedPreferences helper under this library's name.
 */
public class SPUtils extends com.tang.project.utils.SPUtils {
}

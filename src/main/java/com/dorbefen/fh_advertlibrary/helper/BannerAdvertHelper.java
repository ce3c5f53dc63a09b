package com.dorbefen.fh_advertlibrary.helper;

/**
 * 轮播横幅广告帮助类；调用方只创建它，不调用任何方法
 */
public class BannerAdvertHelper {
}

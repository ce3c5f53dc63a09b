/*
 * Holds app-wide configuration as mutable static fields: a debug flag, two host names, a secret
 * key and the IDs and keys for social login, SMS, maps, analytics, vendor push and weather
 * services. No field is final, so values are assigned at runtime; only SECRET_KEY has an initial
 * value, and the others start as null or false until something sets them.
 */
package com.dorbefen.framework;

public class ConstantConfig {

	public static boolean DEBUGABLE;
	// 密钥
	public static String SECRET_KEY = "YOUR_SECRET_KEY_";
	
	//域名
	public static String GENERAL_HOST;
	public static String GENERAL_HOST_BUSS;
	
	//腾讯应用id
	public static String TencentAppId;
	public static String TencentAppKey;
	//新浪应用id
	public static String SinaAppId;
	//Mob的id与Key
	public static String MobSMSId;
	public static String MobAppKey;
	public static String MobAppSecret;
	//微信
	public static String WechatAppId;
	public static String WechatAppSecret;
	//高德地图
	public static String AmapAppId;
	//百度地图
	public static String BMapAppId;
	//友盟统计
	public static String UMengAppKey;
	public static String UMengAppSecret;
	//小米推送
	public static String xiaomi_appId;
	public static String xiaomi_appSecret;
	//魅族推送
	public static String meizu_appId;
	public static String meizu_appSecret;
	//华为推送
	public static String huawei_appId;
	public static String huawei_appSecret;
	//OPPO推送
	public static String oppo_appId;
	public static String oppo_appSecret;
	//VIVO推送
	public static String vivo_appId;
	public static String vivo_appSecret;

	//高德天气
	public static String AmapWeatherId;
	//百度天气
	public static String BMapWeatherId;
}

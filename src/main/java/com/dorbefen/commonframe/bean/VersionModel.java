/*
 * Carries the result of an update check: whether to update, whether the update is forced, the
 * target version name and code, description, download address, market packages, time and package
 * MD5. Only Md5, MarketPackages and IsUpdate have setters; the other fields can only be set by
 * reflection, as a JSON converter does.
 */
package com.dorbefen.commonframe.bean;

public class VersionModel {
	// 是否要升级
	private int IsUpdate;
	// 是否强制更新
	private int IsOut;
	// 更新的版本名称
	private String Version;
	// 更新的版本Code
	private int VersionCode;
	// 更新的描述
	private String Description;
	// 更新的地址
	private String AppUrl;
	// 市场包名
	private String MarketPackages;
	// 更新时间
	private String VersionTime;
	// 安装包MD5
	private String Md5;

	public String getMd5() {
		return Md5;
	}

	public void setMd5(String md5) {
		Md5 = md5;
	}

	public String getVersion() {
		return Version;
	}

	public String getDescription() {
		return Description;
	}

	public String getVersionTime() {
		return VersionTime;
	}

	public int getVersionCode() {
		return VersionCode;
	}

	public String getAppUrl() {
		return AppUrl;
	}

	public String getMarketPackages() {
		return MarketPackages;
	}

	public void setMarketPackages(String marketPackages) {
		MarketPackages = marketPackages;
	}

	public int getIsUpdate() {
		return IsUpdate;
	}

	public void setIsUpdate(int isUpdate) {
		IsUpdate = isUpdate;
	}
}

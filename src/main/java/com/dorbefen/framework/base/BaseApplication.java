/*
 * Abstract application that runs the subclass's initAppConfig before initializing the LitePal
 * database, and declares login store, clear and check hooks typed by T.
 */
package com.dorbefen.framework.base;

import android.app.Application;

import org.litepal.LitePal;

abstract public class BaseApplication<T> extends Application {

	protected boolean isLogin;

	@Override
	public void onCreate() {
		super.onCreate();
		initAppConfig();
		//初始化数据库
		LitePal.initialize(this);
	}

	public abstract void initAppConfig();

	/**
	 * 登录成功存储数据
	 */
	abstract public void setLoginIn(T t);

	/**
	 * 退出登录消除数据或没登录返回false
	 */
	abstract public void setLoginOut();

	/**
	 * 判断是否登录，如果登录将登录数据存到static中
	 *
	 * @return 返回登录状态
	 */
	abstract public boolean isLogin();

}

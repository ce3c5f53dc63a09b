/*
 * Application base class that keeps the logged-in user in memory, in step with the single
 * UserModel row stored through LitePal and the "uid_of_login" preference. onCreate publishes the
 * instance in the static mContext, which the activity and fragment base classes read through
 * isLogin, then sets up preferences, app files and Umeng pre-init. isLogin restores state from the
 * database when needed and hands off to setLoginIn or setLoginOut.
 */
package com.dorbefen.commonframe;

import com.dorbefen.commonframe.bean.UserModel;
import com.dorbefen.commonframe.config.AppFileConfig;
import com.dorbefen.commonframe.config.PreferenceConfig;
import com.dorbefen.framework.ConstantConfig;
import com.dorbefen.framework.base.BaseApplication;
import com.umeng.commonsdk.UMConfigure;

import org.litepal.LitePal;

/**
 * APP Application 基类
 */
public abstract class FrameApplication extends BaseApplication<UserModel> {

    /**
     * Assigned in onCreate, so it is null until the Application has been created.
     */
    public static FrameApplication mContext;

    public UserModel mUser;

    @Override
    public void onCreate() {
        super.onCreate();

        mContext = this;

        //初始化类
        PreferenceConfig.init(this);
        AppFileConfig.init(mContext);

        //友盟统计
        UMConfigure.preInit(this, ConstantConfig.UMengAppKey, null);
        UMConfigure.setLogEnabled(false);
    }

    /**
     * 是否登录
     *
     * @return true:登录
     */
    @Override
    public boolean isLogin() {
        //未登录或内存中没有用户时查询
        if (!isLogin || mUser == null) {
            //从数据库读取一次
            UserModel user = LitePal.findFirst(UserModel.class);
            mUser = user;
            if (user == null) {
                // mUser was just set to null here, so setLoginOut skips the delete and only clears
                // the flag and the stored UID.
                setLoginOut();
            } else {
                //已经登录，恢复登录
                setLoginIn(user);
            }
        }

        return isLogin;
    }

    /**
     * 登出
     */
    @Override
    public void setLoginOut() {
        isLogin = false;
        if (mUser != null) {
            mUser.delete();
            mUser = null;
        }
        PreferenceConfig.setKeyValue("uid_of_login", "");
    }

    /**
     * 登录
     */
    @Override
    public void setLoginIn(UserModel user) {
        //登录成功保存用户
        mUser = user;
        // user must be non-null; save() writes it to the database so a later isLogin can restore
        // it after a restart.
        mUser.save();

        isLogin = true;
        //设置默认登录UID
        PreferenceConfig.setKeyValue("uid_of_login", mUser.getF_UserId());
    }
}

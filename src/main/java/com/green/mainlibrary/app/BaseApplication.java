package com.green.mainlibrary.app;

import android.app.Application;
import android.content.Context;

import com.blankj.utilcode.util.Utils;

/**
 * Application of the main library; getContext gives the running application, whatever its class.
 */
public class BaseApplication extends Application {

    public static Context getContext() {
        return Utils.getApp();
    }
}

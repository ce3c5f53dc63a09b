/*
 * Lazily builds one shared instance over BaseRetrofitHelper for the general host and hands out its
 * apiService.
 */
package com.dorbefen.commonframe.http;

import com.dorbefen.commonframe.http.aes.BaseRetrofitHelper;
import com.dorbefen.framework.ConstantConfig;

/**
 * 常规接口
 */
public final class RetrofitHelper extends BaseRetrofitHelper {

    private static RetrofitHelper RETROFIT_CLIENT;

    public static ApiService getInstance() {
        // The second null check inside the lock stops two threads from both constructing an
        // instance.
        if (RETROFIT_CLIENT == null) {
            synchronized (RetrofitHelper.class) {
                if (RETROFIT_CLIENT == null) {
                    RETROFIT_CLIENT = new RetrofitHelper();
                }
            }
        }
        return RETROFIT_CLIENT.apiService;
    }

    private RetrofitHelper() {
        super(false, ConstantConfig.GENERAL_HOST);
    }

}

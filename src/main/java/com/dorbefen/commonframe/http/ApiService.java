/*
 * Declares the Retrofit endpoints as RxJava Observables: the user, feedback and update calls yield
 * BaseModel-wrapped results, while download streams a raw body. Entity arguments are sent as
 * single query parameters, so callers serialize them to strings first. Paths beginning with a
 * slash resolve from the host root and drop any path in the base URL; the others resolve relative
 * to it.
 */
package com.dorbefen.commonframe.http;

import com.dorbefen.commonframe.bean.UserModel;
import com.dorbefen.commonframe.bean.VersionModel;
import com.dorbefen.commonframe.bean.base.BaseModel;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * 接口
 */
public interface ApiService {
    /**
     * login
     */
    @POST("Browser/AppData/RegUser")
    Observable<BaseModel<UserModel>> loginIn(@Query("stringUserEntity") String userEntity);


    /**
     * 反馈建议
     */
    @POST("LR_WaterMark/AppData/AdviceReport")
    Observable<BaseModel<Object>> AdviceReport(@Query("strEntity") String strEntity);

    /**
     * 销毁用户
     */
    @POST("/Browser/AppData/UnRegUserCode")
    Observable<BaseModel<Object>> destroyUser(@Query("stringUserEntity") String userEntity);

    /**
     * 完善用户信息
     */
    @GET("/user/userInfoPost")
    Observable<BaseModel<UserModel>> userInfoPost(@Query("user_password") String password, @Query("QQ_open_id") String qqId, @Query("wechat_open_id") String wechatId,
                                                  @Query("id_photo") String photo, @Query("user_head") String headPic, @Query("real_name") String name);

    /**
     * 退出登录
     */
    @GET("/user/loginOut")
    Observable<BaseModel<Object>> loginOut();

    /**
     * 检查更新
     */
    @GET("/Browser/AppData/GetAppUpdate")
    Observable<BaseModel<VersionModel>> GetAppUpdate(@Query("appname") String appname, @Query("channel") String channel);

    @Streaming
    @GET
    Observable<ResponseBody> download(@Url String url);

}

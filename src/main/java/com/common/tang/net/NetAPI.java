/*
 * Declares the HTTP endpoints as a Retrofit service interface; proxies come from
 * RetrofitFactory_Buss for business calls and from a one-off Retrofit for downloads. Most methods
 * POST a ContentRequestBean body and return an Observable of BaseEntity. That value is converted
 * from JSON by the converter on the Retrofit instance that created the proxy, and nothing is sent
 * until the Observable is subscribed. Paths starting with a slash resolve against the host root of
 * the base URL, dropping any path it has. The cancel path has no leading slash, so it resolves
 * relative to the base URL's path.
 */
package com.common.tang.net;

import com.tang.project.bean.BaseEntity;
import com.tang.project.bean.request.ContentRequestBean;
import com.tang.project.bean.response.AlmanacVo;
import com.tang.project.bean.response.ConfigCsdSerVo;
import com.tang.project.bean.response.ConfigPackageUpdateVo;
import com.tang.project.bean.response.ConfigShareVo;
import com.tang.project.bean.response.GoodsInfoCliVo;
import com.tang.project.bean.response.HelpVo;
import com.tang.project.bean.response.OrderVo;
import com.tang.project.bean.response.SuggestVo;
import com.tang.project.bean.response.UserVo;
import com.tang.project.bean.response.WeatherVo;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface NetAPI {

    /**
     * 启动统计
     *
     * @param mRequestBean
     */
    @POST("/commonconfig/common/appStart")
    Observable<BaseEntity<UserVo>> appStart(@Body ContentRequestBean mRequestBean);

    /**
     * 获取用户信息
     *
     * @param mRequestBean
     */
    @POST("/commonconfig/personal/getUserInfo")
    Observable<BaseEntity<UserVo>> getUserInfo(@Body ContentRequestBean mRequestBean);

    /**
     * 登陆
     *
     * @param mRequestBean
     */
    @POST("/commonpay/personal/login")
    Observable<BaseEntity<UserVo>> login(@Body ContentRequestBean mRequestBean);

    /**
     * 第三方绑定
     *
     * @param mRequestBean
     */
    @POST("/commonconfig/personal/bind")
    Observable<BaseEntity<UserVo>> bindUserInfo(@Body ContentRequestBean mRequestBean);

    /**
     * 注销账号
     *
     * @param mRequestBean
     */
    @POST("commonconfig/personal/cancel")
    Observable<BaseEntity<UserVo>> cancelAccount(@Body ContentRequestBean mRequestBean);

    /**
     * 获取分享
     *
     * @param mRequestBean
     */
    @POST("/commonconfig/common/getShare")
    Observable<BaseEntity<ConfigShareVo>> getShare(@Body ContentRequestBean mRequestBean);

    /**
     * 获取更新
     *
     * @param mRequestBean
     */
    @POST("/commonconfig/common/packageUpdateStatus")
    Observable<BaseEntity<ConfigPackageUpdateVo>> getPackageUpdateStatus(@Body ContentRequestBean mRequestBean);

    /**
     * 应用市场信息
     * @param mRequestBean
     */
    @POST("/commonconfig/common/packageStatus")
    Observable<BaseEntity<Object>> getPackageStatus(@Body ContentRequestBean mRequestBean);


    /**
     * 开会员
     *
     * @param mRequestBean
     */
    @POST("/commonpay/goods/getVipGoods")
    Observable<BaseEntity<List<GoodsInfoCliVo>>> getVipInfo(@Body ContentRequestBean mRequestBean);

    /**
     * 获取权限
     *
     * @param mStringRequestBean
     */
    @POST("/commonpay/pay/getPersonalPermission")
    Observable<BaseEntity<String>> getPersonalPermission(@Body ContentRequestBean mStringRequestBean);

    /**
     * 得到客服QQ
     *
     * @param mContentRequestBean
     */
    @POST("/commonconfig/common/getCsdInfog")
    Observable<BaseEntity<ConfigCsdSerVo>> getServerQQ(@Body ContentRequestBean mContentRequestBean);

    /**
     * 意见反馈
     *
     * @param mRequestBean
     */
    @POST("/commonconfig/common/addLeavingMessage")
    Observable<BaseEntity<SuggestVo>> suggestion(@Body ContentRequestBean mRequestBean);

    /**
     * 支付
     *
     * @param mRequestBean
     */
    @POST("/commonpay/pay/createOrder")
    Observable<BaseEntity<OrderVo>> payForVipWithWX(@Body ContentRequestBean mRequestBean);

    /**
     * 支付
     *
     * @param mRequestBean
     */
    @POST("/commonpay/pay/createOrder")
    Observable<BaseEntity<Object>> payForVipWithAli(@Body ContentRequestBean mRequestBean);

    /**
     * 获取图文介绍
     *
     * @param mResponseBody
     */
    @POST("/commonconfig/instruction/getFloatImage")
    Observable<BaseEntity<HelpVo>> getFloatImage(@Body ContentRequestBean mResponseBody);

    /**
     * 获取图文介绍
     *
     * @param mResponseBody
     */
    @POST("/commonconfig/instruction/getQQImage")
    Observable<BaseEntity<HelpVo>> getQQImage(@Body ContentRequestBean mResponseBody);

    /**
     * 获取图文介绍
     *
     * @param mResponseBody
     */
    @POST("/commonconfig/instruction/getVoiceImage")
    Observable<BaseEntity<HelpVo>> getVoiceImage(@Body ContentRequestBean mResponseBody);

    /**
     * 获取客服QQ号
     *
     * @param url
     */
    @GET
    @Streaming
    Observable<ResponseBody> getKeFu(@Url String url);

    /**
     * 下载水印
     *
     * @param fileUrl
     */
    @Streaming
    @GET
    Observable<ResponseBody> downloadWaterMark(@Url String fileUrl);

    /**
     * 获取图文介绍
     *
     * @param mResponseBody
     */
    @POST("/commonconfig/instruction/getInstructionImg")
    Observable<BaseEntity<HelpVo>> getHelpImage(@Body ContentRequestBean mResponseBody);

    /**
     * 获取黄历
     *
     * @param mResponseBody
     */
    @POST("/commonconfig/calendar/almanac")
    Observable<BaseEntity<AlmanacVo>> getAlmanac(@Body ContentRequestBean mResponseBody);

    /**
     * 获取天气
     *
     * @param mResponseBody
     */
    @POST("/commonconfig/calendar/weather")
    Observable<BaseEntity<WeatherVo>> getWeather(@Body ContentRequestBean mResponseBody);

}

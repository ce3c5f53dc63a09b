package com.dorbefen.fh_advertlibrary.retrofit;

import com.dorbefen.fh_advertlibrary.network.bean.AdvertModel;
import com.dorbefen.fh_advertlibrary.network.bean.FreeTimeModel;

import java.util.List;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * 广告服务器接口
 */
public interface FhAd_API {

    /** 全部广告，location 为空时返回所有广告位 */
    @GET("Api/AppApi/GetAllAdList")
    Observable<FhAd_BaseEntity<List<AdvertModel>>> GetAllAdList(@Query("location") String location);

    /** 免广告设置 */
    @GET("Api/AppApi/GetAppSet")
    Observable<FhAd_BaseEntity<FreeTimeModel>> GetAppSet();

    /** 广告展示/点击/异常统计 */
    @GET("Api/AppApi/GetInfoView")
    Observable<FhAd_BaseEntity<Object>> getInfoView(@Query("guid") String guid,
                                                    @Query("AdMonitorType") int adMonitorType,
                                                    @Query("F_AdErrorCode") String adErrorCode);
}

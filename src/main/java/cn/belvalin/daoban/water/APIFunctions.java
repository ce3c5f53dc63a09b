/*
 * Retrofit interface declaring one GET for weather info by city and key, returned as an RxJava
 * Observable.
 */
package cn.belvalin.daoban.water;

import cn.belvalin.daoban.water.weather.BaseWeatherModel;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface APIFunctions {
    //获取天气信息（地址）
    @GET("/v3/weather/weatherInfo")
    Observable<BaseWeatherModel> getWeather(@Query("city") String city, @Query("key") String key);

}

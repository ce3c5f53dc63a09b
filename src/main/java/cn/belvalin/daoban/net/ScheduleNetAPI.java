/*
 * Declares the Retrofit endpoints for schedule data as RxJava Observables, which
 * ScheduleMethodRequest subscribes to. The two list calls post a ContentRequestBean as the body
 * and decode a BaseEntity that wraps a ThirdPageModel page.
 */
package cn.belvalin.daoban.net;

import cn.belvalin.daoban.bean.ScheduleBean;
import cn.belvalin.daoban.bean.response.ScheduleTemplateBean;
import cn.belvalin.daoban.bean.response.ThirdPageModel;

import com.tang.project.bean.BaseEntity;
import com.tang.project.bean.request.ContentRequestBean;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface ScheduleNetAPI {

    @Streaming
    @GET
    Observable<ResponseBody> downloadMediaFile(@Url String fileUrl);

    @POST("/commonresource/schedule/template-list")
    Observable<BaseEntity<ThirdPageModel<ScheduleTemplateBean>>> getTemplateList(@Body ContentRequestBean userParams);

    @POST("/commonresource/schedule/list")
    Observable<BaseEntity<ThirdPageModel<ScheduleBean>>> getScheduleList(@Body ContentRequestBean userParams);
}

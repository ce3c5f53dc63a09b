/*
 * Retrofit service with two GET endpoints whose query strings are built from the passed map; each
 * returns an RxJava Observable that AppHttpReq subscribes to.
 */
package apache.rio.kluas_update.net;

import apache.rio.kluas_update.bean.AppBean;
import apache.rio.kluas_update.bean.DataModel;
import apache.rio.kluas_update.bean.LogBean;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface UpdateFunctions {

    @GET("/Browser/AppData/GetAppUpdate")
    Observable<DataModel<AppBean>> GetVerison(@QueryMap Map<String, String> params);


    @GET("/Browser/AppApi/RunLog_Code")
    Observable<LogBean<Object>> GetLogInfo(@QueryMap Map<String, String> params);

}

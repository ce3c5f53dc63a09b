/*
 * Issues the schedule web requests. Each static method wraps a new request bean with the inherited
 * getContentUserRequestBean and gets a ScheduleNetAPI proxy from the shared RetrofitFactory_Buss
 * instance. The call runs on the RxJava io scheduler, and the result reaches the caller's
 * BaseObserver on the Android main thread.
 */
package cn.belvalin.daoban.net;

import cn.belvalin.daoban.bean.ScheduleBean;
import cn.belvalin.daoban.bean.request.ScheduleModelBean;
import cn.belvalin.daoban.bean.response.ScheduleTemplateBean;
import cn.belvalin.daoban.bean.response.ThirdPageModel;

import com.common.tang.net.MethodsRequest;
import com.common.tang.net.RetrofitFactory_Buss;
import com.tang.project.bean.BaseEntity;
import com.tang.project.bean.request.ContentRequestBean;
import com.tang.project.bean.request.UserRequestBean;
import com.tang.project.net.retrofit.BaseObserver;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class ScheduleMethodRequest extends MethodsRequest {

    public static void getTemplateList(BaseObserver<BaseEntity<ThirdPageModel<ScheduleTemplateBean>>> observer) {
        // Templates are requested with a new UserRequestBean, and the schedule list below uses a
        // ScheduleModelBean; both go through the same wrapper before posting.
        ContentRequestBean contentUserRequestBean = getContentUserRequestBean(new UserRequestBean());
        // subscribeOn(io) keeps the network call off the main thread, and observeOn(mainThread)
        // lets the observer touch views directly.
        RetrofitFactory_Buss.getInstance().create(ScheduleNetAPI.class)
                .getTemplateList(contentUserRequestBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
    }

    public static void getScheduleList(BaseObserver<BaseEntity<ThirdPageModel<ScheduleBean>>> observer) {
        ContentRequestBean contentUserRequestBean = getContentUserRequestBean(new ScheduleModelBean());
        RetrofitFactory_Buss.getInstance().create(ScheduleNetAPI.class)
                .getScheduleList(contentUserRequestBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
    }
}

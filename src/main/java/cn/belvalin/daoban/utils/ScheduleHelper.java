package cn.belvalin.daoban.utils;

import cn.belvalin.daoban.bean.response.ScheduleTemplateBean;
import cn.belvalin.daoban.bean.response.ThirdPageModel;
import cn.belvalin.daoban.config.MyGlobalInfo;
import cn.belvalin.daoban.net.ScheduleMethodRequest;

import com.tang.project.bean.BaseEntity;
import com.tang.project.net.retrofit.BaseObserver;

import io.reactivex.Observable;

import java.util.List;

/**
 * The shift templates of the business server, each shift with its stored colour; loaded once and
 * then kept in MyGlobalInfo.
 */
public class ScheduleHelper {
    private static final ScheduleHelper INSTANCE = new ScheduleHelper();

    public static ScheduleHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Emits the template list once on the main thread; nothing when the server fails.
     */
    public Observable<List<ScheduleTemplateBean>> getScheduleTempleBean() {
        if (MyGlobalInfo.scheduleTemplateBeans != null) {
            return Observable.just(MyGlobalInfo.scheduleTemplateBeans);
        }
        return Observable.<List<ScheduleTemplateBean>>create(emitter ->
                ScheduleMethodRequest.getTemplateList(new BaseObserver<BaseEntity<ThirdPageModel<ScheduleTemplateBean>>>() {
                    @Override
                    public void onNext(BaseEntity<ThirdPageModel<ScheduleTemplateBean>> entity) {
                        if (entity.isSuccess()) {
                            emitter.onNext(entity.getData().getData());
                        }
                        emitter.onComplete();
                    }
                })).flatMap(this::setScheduleTemplateColor);
    }

    /**
     * Emits once every shift of the templates has its colour; with no shifts at all there is no
     * colour to wait for, so the list is emitted at once.
     */
    private Observable<List<ScheduleTemplateBean>> setScheduleTemplateColor(List<ScheduleTemplateBean> list) {
        int size = 0;
        for (ScheduleTemplateBean bean : list) {
            size += bean.getList().size();
        }
        if (size == 0) {
            MyGlobalInfo.scheduleTemplateBeans = list;
            return Observable.just(list);
        }
        return CycleShiftUtil.setScheduleTemplateColor(list, size);
    }
}

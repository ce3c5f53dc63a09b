/*
 * Loads shift data and gives shifts their display colors. Shift templates are fetched into
 * MyGlobalInfo. The shift list is fetched from the server only when the local LitePal table is
 * empty; it is then colored by fixed names and stored both globally and in the database. Template
 * shifts are colored from saved ColorBean rows, with a static counter tracking the asynchronous
 * lookups until all are done. initFlowLayout renders a shift list as colored tags.
 */
package cn.belvalin.daoban.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import cn.belvalin.daoban.R;
import cn.belvalin.daoban.bean.ColorBean;
import cn.belvalin.daoban.bean.ScheduleBean;
import cn.belvalin.daoban.bean.response.ScheduleTemplateBean;
import cn.belvalin.daoban.bean.response.ThirdPageModel;
import cn.belvalin.daoban.config.MyGlobalInfo;
import cn.belvalin.daoban.net.ScheduleMethodRequest;

import com.common.tang.custom.CustomTextView;
import com.tang.project.bean.BaseEntity;
import com.tang.project.net.retrofit.BaseObserver;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.List;

import org.litepal.LitePal;
import org.litepal.crud.callback.FindCallback;

public class CycleShiftUtil {

    /**
     * Counts finished color lookups for setScheduleTemplateColor. It is static, so every call
     * shares it, and it is reset each time that observable is subscribed.
     */
    private static int sum;

    public static void getTemplateList() {
        // The result is only stored globally and nothing is returned, so readers of
        // MyGlobalInfo.scheduleTemplateBeans see the earlier value until this emits.
        ScheduleHelper.getInstance().getScheduleTempleBean().subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<ScheduleTemplateBean>>() {
            @Override
            public void accept(List<ScheduleTemplateBean> scheduleTemplateBeans) throws Exception {
                MyGlobalInfo.scheduleTemplateBeans = scheduleTemplateBeans;
            }
        });
    }

    public static void getScheduleList() {
        // Skips the network when any ScheduleBean is stored locally; an unsuccessful response
        // changes nothing.
        if (ScheduleBean.getScheduleBeans().size() == 0)
            ScheduleMethodRequest.getScheduleList(new BaseObserver<BaseEntity<ThirdPageModel<ScheduleBean>>>() {
                @Override
                public void onNext(BaseEntity<ThirdPageModel<ScheduleBean>> myEntity) {
                    if (myEntity.isSuccess()) {
                        setScheduleBeanColor(myEntity.getData().getData());
                    }
                }
            });
    }

    /**
     * Emits the templates once, after every shift in them has a color. scheduleBeanSize must equal
     * the total number of shifts across all templates: with templates of 3 and 2 shifts it must be
     * 5, and the fifth callback emits. A smaller value emits before later lookups finish, and a
     * larger value or empty templates never emit or complete.
     */
    public static Observable<List<ScheduleTemplateBean>> setScheduleTemplateColor(final List<ScheduleTemplateBean> scheduleTemplateBeans, final int scheduleBeanSize) {
        return Observable.create(emitter -> {
            sum = 0;
            for (int i = 0; i < scheduleTemplateBeans.size(); i++) {
                List<ScheduleBean> scheduleBeans = scheduleTemplateBeans.get(i).getList();
                for (int y = 0; y < scheduleBeans.size(); y++) {
                    final int finalY = y;
                    ColorBean.getScheduleColor(scheduleBeans.get(y).getScheduleName(), new FindCallback<ColorBean>() {
                        @Override
                        public void onFinish(ColorBean bean) {
                            sum++;
                            // A name with no saved ColorBean falls back to colorPrimary.
                            if (bean == null) {
                                scheduleBeans.get(finalY).setColor(R.color.colorPrimary);
                            } else {
                                scheduleBeans.get(finalY).setColor(bean.getColor());
                            }
                            if (sum == scheduleBeanSize) {
                                MyGlobalInfo.scheduleTemplateBeans = scheduleTemplateBeans;
                                emitter.onNext(scheduleTemplateBeans);
                                emitter.onComplete();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Colors each shift by name: five fixed names get their own color resource and any other name
     * gets colorPrimary. The list then replaces MyGlobalInfo.scheduleBeans and the ScheduleBean
     * table, which is emptied before the save so old rows are not kept alongside the new ones.
     */
    public static void setScheduleBeanColor(List<ScheduleBean> list) {
        for (int i = 0; i < list.size(); i++) {
            ScheduleBean bean = list.get(i);
            switch (bean.getScheduleName()) {
                case "休息":
                    bean.setColor(R.color.color_F9A743);
                    break;
                case "早班":
                    bean.setColor(R.color.color_2CC9C4);
                    break;
                case "夜班":
                    bean.setColor(R.color.color_5766F4);
                    break;
                case "中班":
                    bean.setColor(R.color.color_FA6659);
                    break;
                case "白班":
                    bean.setColor(R.color.color_6DD400);
                    break;
                default:
                    bean.setColor(R.color.colorPrimary);
                    break;
            }
        }
        MyGlobalInfo.scheduleBeans = list;
        LitePal.deleteAll(ScheduleBean.class);
        ScheduleBean.saveAll(list);
    }

    /**
     * Binds shifts to a tag layout. A tag named 添加 uses the add layout and shows no text; every
     * other tag shows its name on a filled background.
     */
    public static void initFlowLayout(List<ScheduleBean> tagData, TagFlowLayout flowlayout, Context context) {
        flowlayout.setAdapter(new TagAdapter<ScheduleBean>(tagData) {
            @Override
            public View getView(FlowLayout parent, int position, ScheduleBean s) {
                View childView;
                if (tagData.get(position).getScheduleName().equals("添加")) {
                    childView = LayoutInflater.from(context).inflate(R.layout.item_child_schedule_add, flowlayout, false);
                } else {
                    childView = LayoutInflater.from(context).inflate(R.layout.item_child_schedule, flowlayout, false);
                    CustomTextView textView = childView.findViewById(R.id.customTextView);
                    textView.setText(s.getScheduleName());
                    // A color of 0 means no resource was set, so colorPrimary is used instead; the
                    // value is a resource id, resolved on the next line.
                    int color = s.getColor() == 0 ? R.color.colorPrimary : s.getColor();

                    textView.setSolidColor(context.getResources().getColor(color));
                }
                return childView;
            }
        });
    }
}

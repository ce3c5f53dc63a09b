/*
 * Shows the shift-setting screen as a list of ScheduleBean entries deduplicated by schedule name.
 * The list is loaded from local storage through ScheduleBean.removeDupliByScheduleName. Only when
 * that returns nothing is it fetched with ScheduleMethodRequest.getScheduleList, passed to
 * CycleShiftUtil.setScheduleBeanColor and then read back locally. initData builds the list once,
 * and updateUI rebuilds it on SCHEDULE_COLOR events. Tapping a row opens IncreaseShiftActivity
 * with that row's bean, and the add icon opens it with no bean.
 */
package cn.belvalin.daoban.ui.activity;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.belvalin.daoban.R;
import cn.belvalin.daoban.adapter.ShiftSettingAdapter;
import cn.belvalin.daoban.bean.ScheduleBean;
import cn.belvalin.daoban.bean.response.ThirdPageModel;
import cn.belvalin.daoban.net.ScheduleMethodRequest;
import cn.belvalin.daoban.utils.CycleShiftUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.common.tang.activity.MyBaseAppActivity;
import com.tang.project.bean.BaseEntity;
import com.tang.project.message.DataOperatMessage;
import com.tang.project.net.retrofit.BaseObserver;
import com.tang.project.utils.MyUtils;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Lists shift types with one entry per schedule name, and reloads the list whenever a
 * DataOperatMessage of type SCHEDULE_COLOR arrives.
 */
public class ShiftsSettingActivity extends MyBaseAppActivity {


    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    private ShiftSettingAdapter adapter;


    /**
     * Holds the list last handed to the adapter; the click listener reads it at click time, so it
     * must always be the same list the adapter shows.
     */
    private List<ScheduleBean>scheduleBeans;
    @Override
    public int thisLayoutResourceId() {
        return R.layout.activity_shifts_setting;
    }

    @Override
    public void initializeView() {
        super.initializeView();
        initPubTitleBar("班次设置",true);
    }

    @Override
    public void initData() {
        super.initData();
        initialRecyclerView();

    }

    /**
     * Called again on every SCHEDULE_COLOR event, so the adapter and click listener are rebuilt
     * each time rather than added to.
     */
    private void initialRecyclerView() {
        adapter = new ShiftSettingAdapter();
        initRecyclerView(recyclerView, adapter);
        scheduleBeans = ScheduleBean.removeDupliByScheduleName();
        // An empty local result starts the network request; until onNext reports success the
        // adapter stays empty, and an unsuccessful response leaves it empty.
        if (scheduleBeans.size() == 0) {
            //如果没查到，就去请求接口，将数据存入本地数据库后，取本地数据
            ScheduleMethodRequest.getScheduleList(new BaseObserver<BaseEntity<ThirdPageModel<ScheduleBean>>>() {
                @Override
                public void onNext(BaseEntity<ThirdPageModel<ScheduleBean>> t) {
                    if (t.isSuccess()) {
                        List<ScheduleBean> data = t.getData().getData();
                        CycleShiftUtil.setScheduleBeanColor(data);
                        // Re-reads local storage instead of showing the fetched data directly, so
                        // rows are deduplicated by name exactly as on the local path.
                        scheduleBeans = ScheduleBean.removeDupliByScheduleName();
                        adapter.replaceData(scheduleBeans);
                    }
                }
            });
        } else {
            adapter.replaceData(scheduleBeans);
        }
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The position indexes the field, which the success path reassigns just before
                // replaceData, so the field and the adapter hold the same list.
                ScheduleBean scheduleBean = scheduleBeans.get(position);
                Bundle bundle = new Bundle();
                // The bean goes under the key "scheduleBean"; the add icon opens the same screen
                // without a bundle.
                bundle.putSerializable("scheduleBean",scheduleBean);
                MyUtils.startActivity(mContext, IncreaseShiftActivity.class,bundle);
            }
        });
    }

    @OnClick(R.id.img_add)
    public void onViewClicked(View view) {
        // The switch handles only img_add, the one view bound to this method.
        switch (view.getId()) {
            case R.id.img_add:
                MyUtils.startActivity(mContext, IncreaseShiftActivity.class);
            break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateUI(DataOperatMessage event) {
        // Only SCHEDULE_COLOR reloads this screen; other DataOperatMessage types are ignored here.
        if (event.getType() == DataOperatMessage.SCHEDULE_COLOR) {
            initialRecyclerView();

        }

    }

}

/*
 * Shows the saved cycle-shift schedules in a list and lets the user add, edit or delete one.
 * refreshList reloads the beans from storage into both the cycleShiftBeans field and the adapter,
 * and the click handlers read that same list by position. Tapping an item opens an edit/delete
 * dialog. A delete first removes the calendar entries between the bean's start and end times, then
 * the bean itself, then reloads the list and broadcasts a SCHEDULE_DELETE event. Adding or editing
 * opens CycleShiftEditActivity, behind VIP status once a cycle already exists, and a SCHEDULE
 * event on the main thread triggers a reload.
 */
package cn.belvalin.daoban.ui.activity;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.belvalin.daoban.R;
import cn.belvalin.daoban.adapter.CurrentCycleShiftAdapter;
import cn.belvalin.daoban.bean.CalendarScheduleBean;
import cn.belvalin.daoban.bean.request.CycleShiftBean;

import com.blankj.utilcode.util.ToastUtils;
import com.common.tang.activity.MyBaseAppActivity;
import com.common.tang.activity.VipUpdateActivity2;
import com.common.tang.dialog.MyDialog;
import com.common.tang.helper.MyDialogHelper;
import com.tang.project.listener.OnDialogClickListener;
import com.tang.project.message.DataOperatMessage;
import com.tang.project.utils.MyUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.crud.callback.UpdateOrDeleteCallback;

public class CycleShiftListActivity extends MyBaseAppActivity {

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    private CurrentCycleShiftAdapter adapter;

    @Override
    public int thisLayoutResourceId() {
        return R.layout.activity_cycle_shift_list;
    }

    @Override
    public void initializeView() {
        super.initializeView();
        super.initPubTitleBar("周期轮班", true);

        initialRecyclerView();
    }

    private void initialRecyclerView() {
        adapter = new CurrentCycleShiftAdapter(this);

        initRecyclerView(recyclerView, adapter);

        // Loads the list before the click listener is attached, so cycleShiftBeans is non-null by
        // the time any handler reads it.
        refreshList();

        adapter.setOnItemClickListener((adapter, view, position) -> {

            MyDialogHelper.showCycleEditDialog(this, new MyDialogHelper.OnAnyLayerClickListener() {

                @Override
                public void onDelete() {
                    MyDialog.newInstance("删除提示", 0, "日历中该时间段班表将会全部删除，确定删除吗？")
                            .setOutCancel(true)
                            .setCancel("删除", new OnDialogClickListener() {

                                @Override
                                public void onClick(View view) {
                                    // The VIP check here applies only when exactly one cycle
                                    // exists; with two or more cycles, deletion goes ahead without
                                    // it.
                                    if (cycleShiftBeans.size() == 1) {
                                        if (!MyUtils.isVip()) {
                                            MyUtils.startActivity(mContext, VipUpdateActivity2.class);
                                            return;
                                        }
                                    }

                                    // position comes from the tapped row and indexes
                                    // cycleShiftBeans, which matches the adapter data because
                                    // refreshList replaces both together.
                                    CycleShiftBean bean = cycleShiftBeans.get(position);
                                    CalendarScheduleBean.deleteByDate(bean.getStartTime(), bean.getEndTime(), new UpdateOrDeleteCallback() {
                                        @Override
                                        public void onFinish(int rowsAffected) {
                                            // The bean row is removed only after the calendar rows
                                            // in its date range are deleted, inside the callback;
                                            // onFinish runs whatever rowsAffected is, including
                                            // zero.
                                            bean.delete();

                                            refreshList();

                                            ToastUtils.showShort("删除成功");

                                            // SCHEDULE_DELETE notifies other screens that calendar
                                            // data changed; this screen only listens for SCHEDULE.
                                            EventBus.getDefault().post(new DataOperatMessage(DataOperatMessage.SCHEDULE_DELETE));
                                        }
                                    });
                                }
                            })
                            .setConfirm("我再想想", null)
                            .show(getSupportFragmentManager());
                }

                @Override
                public void onEdit() {
                    // Editing requires VIP whenever at least one cycle is stored, which holds
                    // whenever a listed item was tapped.
                    if (cycleShiftBeans.size() > 0) {
                        if (!MyUtils.isVip()) {
                            MyUtils.startActivity(mContext, VipUpdateActivity2.class);
                            return;
                        }
                    }

                    Bundle bundle = new Bundle();
                    // The bean is passed as a Serializable under the key cycleShiftBean, for the
                    // edit screen to read.
                    bundle.putSerializable("cycleShiftBean", cycleShiftBeans.get(position));
                    MyUtils.startActivity(CycleShiftListActivity.this, CycleShiftEditActivity.class, bundle);
                }
            });

        });

    }

    List<CycleShiftBean> cycleShiftBeans;

    /**
     * Replaces both the field and the adapter contents with a fresh query result, so positions in
     * the adapter and in cycleShiftBeans stay aligned.
     */
    final void refreshList() {
        cycleShiftBeans = CycleShiftBean.getCycleShiftBeans();
        adapter.replaceData(cycleShiftBeans);
    }

    @Override
    public void initData() {
        super.initData();
    }

    @OnClick({R.id.img_add_cycle})
    public void onViewClicked(View view) {
        int id = view.getId();
        if (id == R.id.img_add_cycle) {

            // The first cycle may be added by any user; each further one requires VIP.
            if (cycleShiftBeans.size() > 0) {
                if (!MyUtils.isVip()) {
                    MyUtils.startActivity(mContext, VipUpdateActivity2.class);
                    return;
                }
            }
            MyUtils.startActivity(mContext, CycleShiftEditActivity.class);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateUI(DataOperatMessage message) {
        // Reloads only for message type SCHEDULE; other types are ignored here.
        if (message.getType() == DataOperatMessage.SCHEDULE) {
            refreshList();
        }
    }
}

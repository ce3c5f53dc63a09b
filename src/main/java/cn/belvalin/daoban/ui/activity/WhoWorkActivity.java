/*
 * Manages the locally stored CycleShiftBean list, which refreshList reads and pushes into the
 * adapter on start and on every SCHEDULE event. Tapping a row opens an edit/delete dialog. Edit
 * passes the bean and its position to CycleShiftEditActivity. Delete first removes the calendar
 * rows between the bean's start and end times, then the bean itself, and posts SCHEDULE_DELETE.
 * The add icon gates creation: with no stored cycles anyone may add, while further cycles need VIP
 * or a remaining reward-video credit. The header image is picked with the index saved by
 * TypeCokorActivity.
 */
package cn.belvalin.daoban.ui.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.belvalin.daoban.R;
import cn.belvalin.daoban.adapter.WhoWorkAdapter;
import cn.belvalin.daoban.bean.CalendarScheduleBean;
import cn.belvalin.daoban.bean.request.CycleShiftBean;

import com.dorbefen.fh_advertlibrary.helper.TTAdRewardVideoHelper;
import com.blankj.utilcode.util.ToastUtils;
import com.common.tang.VipDialog;
import com.common.tang.activity.MyBaseAppActivity;
import com.common.tang.activity.VipUpdateActivity2;
import com.common.tang.custom.DialogManager;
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

public class WhoWorkActivity extends MyBaseAppActivity {
    /**
     * Reassigned only by refreshList together with the adapter data; the row handlers index into
     * it with the adapter position, so the two must not drift apart.
     */
    List<CycleShiftBean>cycleShiftBeans;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.back_icon)
    ImageView back_icon;
    @BindView(R.id.img_header)
    ImageView img_header;
    /**
     * Must match TypeCokorActivity's array entry for entry, since the index saved there selects
     * the header image from here.
     */
    private Integer[] colors = {
            R.mipmap.image_home_banner1, R.mipmap.image_home_banner2,R.mipmap.image_home_banner3,
            R.mipmap.image_home_banner4,R.mipmap.image_home_banner5,R.mipmap.image_home_banner6,
            R.mipmap.image_home_banner7,R.mipmap.image_home_banner8
    };
    private WhoWorkAdapter adapter;

    /**
     * Static, so the value outlives this activity and is shared by every instance; it is set from
     * SCHEDULE events.
     */
    public static int selectPosition;
    @Override
    public int thisLayoutResourceId() {
        return R.layout.activity_who_work;
    }

    @Override
    public void initializeView() {
        super.initializeView();
        back_icon.setOnClickListener(this);
        initialRecyclerView();
        SharedPreferences preferences = getSharedPreferences("my_preferences_back_color", MODE_PRIVATE);
        // Defaults to 0, the first image, when nothing was saved; TypeCokorActivity only saves 0
        // to 7, which fits this array's eight entries.
        int num = preferences.getInt("backKey", 0);
        img_header.setImageResource(colors[num]);

    }

    private void initialRecyclerView() {
        adapter = new WhoWorkAdapter(this);
        initRecyclerView(recyclerView,adapter);
        refreshList();
        // The tapped position i is captured, but the bean is looked up in cycleShiftBeans only
        // when edit or delete actually runs.
        adapter.setOnItemClickListener((adapter1, view, i) -> {
            MyDialogHelper.showCycleEditDialog(WhoWorkActivity.this, new MyDialogHelper.OnAnyLayerClickListener() {
                @Override
                public void onDelete() {
                    // In this dialog the button given by setCancel performs the delete and the one
                    // given by setConfirm does nothing, so the labels, not the method names, show
                    // which action each button runs.
                    MyDialog.newInstance("删除提示",0,"日历中该时间段班表将会全部删除，确定删除吗？")
                            .setOutCancel(true)
                            .setCancel("删除", new OnDialogClickListener() {
                                @Override
                                public void onClick(View v) {
                                    CycleShiftBean shiftBean = cycleShiftBeans.get(i);
                                    // Deletes the calendar rows in the cycle's start-to-end range
                                    // asynchronously; the callback ignores rowsAffected, so the
                                    // cycle is still removed when zero rows matched.
                                    CalendarScheduleBean.deleteByDate(shiftBean.getStartTime(), shiftBean.getEndTime(), new UpdateOrDeleteCallback() {
                                        @Override
                                        public void onFinish(int rowsAffected) {
                                            // The cycle record is removed only after its calendar
                                            // rows are deleted, and SCHEDULE_DELETE tells other
                                            // screens that the calendar changed.
                                            shiftBean.delete();
                                            refreshList();
                                            ToastUtils.showShort("删除成功");
                                            EventBus.getDefault().post(new DataOperatMessage(DataOperatMessage.SCHEDULE_DELETE));


                                        }
                                    });
                                }
                            })
                            .setConfirm("我再想想",null).show(getSupportFragmentManager());
                }

                @Override
                public void onEdit() {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("cycleShiftBean",cycleShiftBeans.get(i));
                    bundle.putInt("position",i);
                    MyUtils.startActivity(WhoWorkActivity.this, CycleShiftEditActivity.class,bundle);
                }
            });
        });
    }

    /**
     * Always re-reads the whole list from storage instead of patching the adapter, which keeps the
     * field and the displayed rows identical after adds, edits and deletes.
     */
    final void refreshList(){
        cycleShiftBeans = CycleShiftBean.getCycleShiftBeans();
        adapter.replaceData(cycleShiftBeans);
    }

    @Override
    public void initData() {
        super.initData();
    }

    @OnClick(R.id.img_add_cycle)
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.back_icon:
                finish();
                break;
            case R.id.img_add_cycle:
                // Checks storage, not the field. Example: with zero stored cycles the add dialog
                // opens directly. With one or more cycles and no VIP, a positive video count plays
                // a reward video, and a count of zero shows the VIP dialog.
                if (CycleShiftBean.getCycleShiftBeans().size()>0&&!MyUtils.isVip()){
                    if (MyUtils.getVideoNum()>0){
                        TTAdRewardVideoHelper ttAdRewardVideoHelper = new TTAdRewardVideoHelper(this);
                        ttAdRewardVideoHelper.showWaterModel("观看一个精彩短视频即可生成到日历", new TTAdRewardVideoHelper.TTAdVideoListener() {
                            @Override
                            public void onNetworkError() {

                            }

                            // Only onSkip spends a credit and continues to the add dialog;
                            // onNetworkError and onPlayComplete do nothing here.
                            @Override
                            public void onSkip() {
                                MyUtils.reduceVideoNum();
                                DialogManager.AddWorkDialog(mContext, new DialogManager.OnDialogListener() {
                                    @Override
                                    public void confirm(String s) {
                                        Bundle bundle = new Bundle();
                                        // The dialog text is passed under the key spelled
                                        // "worlkKye", the same spelling used in the direct add
                                        // path below.
                                        bundle.putString("worlkKye",s);
                                        MyUtils.startActivity(mContext, CycleShiftEditActivity.class,bundle);
                                    }

                                    @Override
                                    public void cancel(String s) {

                                    }
                                });

                            }

                            @Override
                            public void onPlayComplete() {

                            }
                        });
                    }else {
                        VipDialog.newInstance("开通会员","此功能是VIP功能，开通会员即可自定义排班").setConfirm("立即开通", new OnDialogClickListener() {
                            @Override
                            public void onClick(View v) {
                                MyUtils.startActivity(WhoWorkActivity.this, VipUpdateActivity2.class);

                            }
                        }).show(getSupportFragmentManager());
                    }

                }else {

                    // Reached by VIP users and by anyone who has no stored cycle yet, with no
                    // video or credit involved.
                    DialogManager.AddWorkDialog(mContext, new DialogManager.OnDialogListener() {
                        @Override
                        public void confirm(String s) {
                            Bundle bundle = new Bundle();
                            bundle.putString("worlkKye",s);
                            MyUtils.startActivity(mContext, CycleShiftEditActivity.class,bundle);
                        }

                        @Override
                        public void cancel(String s) {

                        }
                    });

                }

                break;
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateUI(DataOperatMessage event){
        // Only SCHEDULE refreshes the list and records the item position from the event.
        if (event.getType()==DataOperatMessage.SCHEDULE){
            refreshList();
            selectPosition = event.getItemPosition();
        }
    }
}

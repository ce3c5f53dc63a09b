/*
 * Lets the user build a repeating shift cycle and turn it into day-by-day calendar entries over a
 * chosen date range, either as a new cycle or by editing or deleting one passed in the intent. The
 * shift list comes from a template tapped in the grid, from the template screen opened for a
 * result, or from adding custom shifts one at a time, and tapping a chip in the cycle marks it as
 * today's shift. Building checks the dates, the list and overlap with other saved cycles, and may
 * make non-VIP users watch a reward video first. It then rotates the list to line up with today
 * and saves the entries and the cycle record through LitePal's async callbacks, which end in
 * mHandler sending the user back to the home screen.
 */
package cn.belvalin.daoban.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.belvalin.daoban.R;
import cn.belvalin.daoban.adapter.RegularShiftAdapter;
import cn.belvalin.daoban.bean.CalendarScheduleBean;
import cn.belvalin.daoban.bean.ScheduleBean;
import cn.belvalin.daoban.bean.request.CycleShiftBean;
import cn.belvalin.daoban.bean.response.ScheduleTemplateBean;
import cn.belvalin.daoban.event.MessageEvent;
import cn.belvalin.daoban.utils.CycleShiftUtil;
import cn.belvalin.daoban.utils.ListUtils;
import cn.belvalin.daoban.utils.PickerViewUtils;
import cn.belvalin.daoban.utils.ScheduleHelper;

import com.dorbefen.fh_advertlibrary.helper.TTAdRewardVideoHelper;
import com.allen.library.SuperTextView;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chad.library.adapter.base.BaseViewHolder;
import com.common.tang.VipDialog;
import com.common.tang.activity.HomeActivity;
import com.common.tang.activity.MyBaseAppActivity;
import com.common.tang.activity.VipUpdateActivity2;
import com.common.tang.custom.CustomTextView;
import com.common.tang.dialog.MyDialog;
import com.tang.project.listener.OnDialogClickListener;
import com.tang.project.message.DataOperatMessage;
import com.tang.project.utils.DateUtils;
import com.tang.project.utils.MyUtils;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.LitePal;
import org.litepal.crud.callback.SaveCallback;
import org.litepal.crud.callback.UpdateOrDeleteCallback;

/**
 * Describe:日历生成页面
 */
public class CycleShiftEditActivity extends MyBaseAppActivity implements RegularShiftAdapter.OnItemClickListener {

    /**
     * Grid adapter that shows at most two templates from ScheduleHelper plus a trailing "更多"
     * entry, whose click opens the full template list.
     */
    private RegularShiftAdapter adapter;
    @BindView(R.id.tv_current_cycle)
    TextView currentCycle;
    @BindView(R.id.tv_build_calendar)
    Button buildCalendar;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.flow_layout)
    TagFlowLayout tagFlowLayout;
    @BindView(R.id.custom_flow_layout)
    TagFlowLayout customFlowLayout;
    @BindView(R.id.startDate)
    SuperTextView startDate;
    @BindView(R.id.endDate)
    SuperTextView endDate;

    /**
     * Index in scheduleBeanList of the shift marked as today's. It is -1 until a template is drawn
     * with tag true or setCurPos finds a match, and setCalendarData rotates the list around it.
     */
    private int selectPos = -1;
    /**
     * Marker view of the chip currently marked as today's. setCalendarData refuses to build while
     * it is null if today lies inside the chosen range.
     */
    private ImageView selectImg;
    private ScheduleTemplateBean scheduleTemplateBean;//排班类型
    private List<ScheduleBean> scheduleBeanList = new ArrayList<>();//排班时间

    /**
     * Request code for CycleShiftActivity, matched again in onActivityResult.
     */
    private static final int CYCLE_SHIFT_CODE = 101;
    /**
     * Saved on the cycle record by saveCycleShiftBean. It is set from the edited cycle in
     * initializeView and from a non-empty "worlkKye" extra in initData.
     */
    private String whoWork = "";

    /**
     * Set when a custom shift past the fourth tag is tapped, and cleared when a template is picked
     * in the grid.
     */
    private Boolean isMore = false;
    /**
     * Runs on the main thread after the background save callbacks finish. It tells the home screen
     * to refresh via event SCHEDULE with the edited position, opens HomeActivity and closes this
     * screen.
     */
    private final Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            EventBus.getDefault().post(new DataOperatMessage(DataOperatMessage.SCHEDULE, myPosition, null));
            ToastUtils.showShort("排班设置成功！");
            MyUtils.startActivityThenKill(mContext, HomeActivity.class);
            EventBus.getDefault().post(new MessageEvent("Hello, EventBus!"));
            finish();
        }
    };
    /**
     * Non-null only in edit mode. It switches on the title with the delete icon, the own-range
     * overlap rule, the delete-before-save path and update instead of insert.
     */
    CycleShiftBean editedCycleShiftBean;
    /**
     * The record that gets written. In edit mode it is read again from the same extra, so it still
     * holds the old range until saveCycleShiftBean overwrites it, and setCalendarData relies on
     * that to delete the old entries.
     */
    private CycleShiftBean cycleShiftBean; //全局变量，判断修改还是新生成
    /**
     * Index from the "position" extra (0 if absent), sent back in the SCHEDULE event.
     */
    private int myPosition;

    @Override
    public int thisLayoutResourceId() {
        return R.layout.activity_cycle_shift_edit;
    }

    @Override
    public void initializeView() {
        super.initializeView();
        editedCycleShiftBean=(CycleShiftBean) getIntent().getSerializableExtra("cycleShiftBean");
        myPosition=getIntent().getIntExtra("position",0);
        if(editedCycleShiftBean==null){
            initPubTitleBar("排班周期", true);
        }
        else{
            initPubTitleBar("排班周期", true,"",R.mipmap.icon_delete);
            whoWork=editedCycleShiftBean.getWhoWork();
        }
        initialRecyclerView();
        startDate.getRightTopTextView().setHint("请选择开始日期");
        endDate.getRightTopTextView().setHint("请选择结束日期");
    }

    private void initialRecyclerView() {
        adapter = new RegularShiftAdapter(this);
        initRecyclerView(4, recyclerView, adapter);
        // Only the first two templates are kept: five saved templates give two cards plus the
        // footer, while one template gives one card plus the footer.
        ScheduleHelper.getInstance().getScheduleTempleBean().subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<ScheduleTemplateBean>>() {
                    @Override
                    public void accept(List<ScheduleTemplateBean> scheduleTemplateBeans) throws Exception {
                        List<ScheduleTemplateBean> list = new ArrayList<>();
                        if (scheduleTemplateBeans.size() > 2) {
                            for (int i = 0; i < 2; i++) {
                                list.add(scheduleTemplateBeans.get(i));
                            }
                        } else {
                            list.addAll(scheduleTemplateBeans);
                        }

                        adapter.replaceData(list);
                        // The footer is added after replaceData so it sits behind the templates,
                        // and onSetIemClick tells it apart by its view type.
                        adapter.addData(new ScheduleTemplateBean("更多"));
                    }
                });
    }

    @Override
    public void onSetIemClick(BaseViewHolder helper, ScheduleTemplateBean scheduleTemplateBean) {
        // The footer opens the full template list. Any other card replaces the cycle with that
        // template's shifts and redraws with tag true, so the first shift becomes today's.
        if (helper.getItemViewType() == RegularShiftAdapter.ITEM_FOOTER) {
            MyUtils.readyGoForResult(this, CycleShiftActivity.class, CYCLE_SHIFT_CODE);
        } else {
            isMore = false;
            currentCycle.setText("当前周期（" + scheduleTemplateBean.getList().size() + "）天");
            this.scheduleTemplateBean = scheduleTemplateBean;
            scheduleBeanList.clear();
            scheduleBeanList.addAll(scheduleTemplateBean.getList());
            initTagFlowLayout(scheduleBeanList, tagFlowLayout, this, true);
        }
    }

    @Override
    public void initData() {
        super.initData();
        initCustomSchedule();
        // Only one chip carries the today marker: the previous marker is hidden before the tapped
        // one is shown and its position stored.
        tagFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                if (selectImg != null) {
                    selectImg.setVisibility(View.GONE);
                }
                ImageView img = view.findViewById(R.id.img_today);
                selectImg = img;
                img.setVisibility(View.VISIBLE);
                selectPos = position;
                return true;
            }
        });

        if(getIntent().getStringExtra("worlkKye")!=null&&!getIntent().getStringExtra("worlkKye").isEmpty()){
            whoWork=getIntent().getStringExtra("worlkKye");
        }


        // Edit mode rebuilds the shift list from the template that matches the cycle's short name
        // and restores the saved range. setCurPos runs before drawing, and tag false keeps its
        // index, so the chip matching today's saved entry is marked.
        if (editedCycleShiftBean != null) {
            cycleShiftBean = (CycleShiftBean) getIntent().getSerializableExtra("cycleShiftBean");

            scheduleBeanList = ScheduleTemplateBean.getScheduleBeansByShortName(cycleShiftBean.getShortName()).getList();
            if (scheduleBeanList == null) {
                // Without a matching template the method stops here, leaving the date views and
                // the extras below untouched.
                return;
            }

            startTime = cycleShiftBean.getStartTime();
            endTime = cycleShiftBean.getEndTime();

            //找到今天所在的班次
            setCurPos();
            //显示周期中的班次
            initTagFlowLayout(scheduleBeanList, tagFlowLayout, this, false);
            //显示当前周期
            currentCycle.setText("当前周期（" + scheduleBeanList.size() + "）天");
        } else {
            // A new cycle defaults to a range from today to the same day one year later.
            Calendar calendar = Calendar.getInstance();
            startTime = DateUtils.getSplitDateStr(calendar);
            calendar.add(Calendar.YEAR, 1);
            endTime = DateUtils.getSplitDateStr(calendar);
        }
        startDate.setRightString(startTime);
        endDate.setRightString(endTime);

        // Extras from the caller: "getMore" equal to "更多" jumps straight to the template list.
        // Otherwise a "workType" template fills the cycle and "workposition" selects a grid card.
        // Any exception here, such as a non-numeric position, is swallowed.
        try {
            if (getIntent().getSerializableExtra("getMore") != null && getIntent().getSerializableExtra("getMore").equals("更多")) {
                MyUtils.readyGoForResult(this, CycleShiftActivity.class, CYCLE_SHIFT_CODE);
            } else {
                if (getIntent().getSerializableExtra("workType") != null) {
                    ScheduleTemplateBean workType = (ScheduleTemplateBean) getIntent().getSerializableExtra("workType");
                    currentCycle.setText("当前周期（" + workType.getList().size()+ "）天");
                    this.scheduleTemplateBean = workType;
                    scheduleBeanList.clear();
                    scheduleBeanList.addAll(workType.getList());
                    initTagFlowLayout(scheduleBeanList, tagFlowLayout, this, true);
                }
                if (getIntent().getStringExtra("workposition") != null) {
                    adapter.setCurPos(Integer.parseInt(getIntent().getStringExtra("workposition")));
                }
            }

        } catch (Exception e) {

        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Looks up the calendar entry already saved for the current time and marks the first shift in
     * the cycle with the same name. If there is no entry or no match, selectPos keeps its value.
     */
    private void setCurPos() {
        //排班周期
        CalendarScheduleBean scheduleBean = CalendarScheduleBean.getScheduleBeanByDate(Calendar.getInstance().getTimeInMillis());
        if (scheduleBean == null) {
            return;
        }
        for (int i = 0; i < scheduleBeanList.size(); i++) {
            if (scheduleBean.getScheduleName().equals(scheduleBeanList.get(i).getScheduleName())) {
                selectPos = i;
                break;
            }
        }
    }

    /**
     * Rebuilt when event type SCHEDULE_COLOR arrives, so shifts created on the add screen show up
     * on return.
     */
    private void initCustomSchedule() {
        //自定义排班班次
        List<ScheduleBean> scheduleBeans = ScheduleBean.removeDupliByScheduleName();
        //添加标记
        scheduleBeans.add(new ScheduleBean("添加"));
        // The "添加" marker is added last, which the click handler below relies on to tell the add
        // action from a real shift.
        CycleShiftUtil.initFlowLayout(scheduleBeans, customFlowLayout, this);

        customFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // Tapping the last tag (the "添加" marker) opens IncreaseShiftActivity. Tapping any
                // other tag appends that shift to the end of the cycle, so the same shift can
                // appear several times, then redraws with the first shift marked.
                if(position>3) {
                    isMore=true;
                }
                if (position == scheduleBeans.size() - 1) {
                    MyUtils.startActivity(mContext, IncreaseShiftActivity.class);
                } else {
                    scheduleBeanList.add(scheduleBeans.get(position));
                    initTagFlowLayout(scheduleBeanList, tagFlowLayout, CycleShiftEditActivity.this, true);
                    currentCycle.setText("当前周期（" + scheduleBeanList.size() + "）天");
                }
                return true;
            }
        });
    }


    @Override
    @OnClick({R.id.startDate, R.id.endDate, R.id.tv_clear_cycle, R.id.tv_build_calendar,R.id.pub_title_menu_img})
    public void onClick(View view) {
        switch (view.getId()) {
            //清除周期
            case R.id.tv_clear_cycle:
                // Clearing also drops the template, so setCalendarData will create a new one.
                initTagFlowLayout(new ArrayList<>(), tagFlowLayout, this, true);
                this.scheduleTemplateBean = null;
                scheduleBeanList.clear();
                currentCycle.setText("当前周期（" + 0 + "）天");
                break;
            //生成日历
            case R.id.tv_build_calendar:
                // Each failed check re-enables the button and returns before anything is saved.
                if (ObjectUtils.isEmpty(startTime)) {
                    buildCalendar.setEnabled(true);
                    ToastUtils.showShort("请选择开始日期");
                    return;
                }
                if (ObjectUtils.isEmpty(endTime)) {
                    buildCalendar.setEnabled(true);
                    ToastUtils.showShort("请选择结束日期");
                    return;
                }
                if (scheduleBeanList.size() == 0) {
                    buildCalendar.setEnabled(true);
                    ToastUtils.showShort("请选择轮班");
                    return;
                }
                if (editedCycleShiftBean != null) {
                    // The dates are zero-padded yyyy-MM-dd strings, so string comparison follows
                    // date order. An edited cycle that stays within its old range skips the
                    // overlap check, and IsDateSection also skips the cycle's own record.
                    boolean insideOwnRange = startTime.compareTo(cycleShiftBean.getStartTime()) >= 0 && endTime.compareTo(cycleShiftBean.getEndTime()) <= 0;
                    if (!insideOwnRange && IsDateSection()) {
                        ToastUtils.showShort("日期范围与其他周期中的日期范围冲突，请选择其他日期");
                        buildCalendar.setEnabled(true);
                        return;
                    }
                } else {
                    if (IsDateSection()) {
                        buildCalendar.setEnabled(true);
                        ToastUtils.showShort("日期范围与其他周期中的日期范围冲突，请选择其他日期");
                        return;
                    }
                }

                //已有保存的排班周期且是新建周期时
                if (CycleShiftBean.getCycleShiftBeans().size() > 0&&getIntent().getExtras()==null) {
                    //不是会员或者观看视频
                    if (!MyUtils.isVip()) {
                        //有视频次数
                        buildCalendar.setEnabled(true);
                        if (MyUtils.getVideoNum() > 0) {
                            TTAdRewardVideoHelper ttAdvertHelper = new TTAdRewardVideoHelper(this);
                            ttAdvertHelper.showWaterModel("观看一个精彩短视频即可生成到日历", new TTAdRewardVideoHelper.TTAdVideoListener() {
                                @Override
                                public void onPlayComplete() {

                                }

                                @Override
                                public void onNetworkError() {

                                }

                                @Override
                                public void onSkip() {
                                    MyUtils.reduceVideoNum();
                                    setCalendarData();
                                }
                            });
                        } else {
                            VipDialog.newInstance(R.mipmap.imag_bg_vip, "当前功能，VIP可用，加入\nVIP解锁全部功能～")
                                    .setConfirm("立即加入", new OnDialogClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            MyUtils.startActivity(mContext, VipUpdateActivity2.class);
                                        }
                                    }).show(getSupportFragmentManager());
                        }
                        return;
                    }
                }

                setCalendarData();
                break;
            // The picker opens on the current value and passes the chosen yyyy-MM-dd string to
            // getStartTime, which refuses a start after the end.
            case R.id.startDate:
                //startTime 转换成calendar 对象传入
                PickerViewUtils.showDatePicker(this, DateUtils.dateToCalendar(startTime), "yyyy-MM-dd", this::getStartTime);
                break;
            case R.id.endDate:
                //endTime 转换成calendar 对象传入
                PickerViewUtils.showDatePicker(this, DateUtils.dateToCalendar(endTime), "yyyy-MM-dd", this::getEndTime);
                break;
            case R.id.pub_title_menu_img:
                // The delete action is wired to the dialog's cancel button, labelled 删除. The
                // confirm button, labelled 我再想想, has no listener and only closes the dialog.
                MyDialog.newInstance("删除提示", 0, "日历中该时间段班表将会全部删除，确定删除吗？")
                        .setOutCancel(true)
                        .setCancel("删除", new OnDialogClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Deletes the calendar entries in the cycle's range first. The
                                // cycle record is removed only once that delete finishes, then
                                // event SCHEDULE_DELETE is posted.
                                CalendarScheduleBean.deleteByDate(cycleShiftBean.getStartTime(),cycleShiftBean.getEndTime(), new UpdateOrDeleteCallback() {
                                    @Override
                                    public void onFinish(int rowsAffected) {
                                        LitePal.delete(CycleShiftBean.class,cycleShiftBean.getId());
                                        ToastUtils.showShort("删除成功");
                                        EventBus.getDefault().post(new DataOperatMessage(DataOperatMessage.SCHEDULE_DELETE));
                                        finish();
                                    }
                                });
                            }
                        }).setConfirm("我再想想",null).show(getSupportFragmentManager());
                break;
        }
    }

    /**
     * Count of entries generated so far, which is also the day offset from startTime for the next
     * entry.
     */
    int day = 0;
    /**
     * Days in the range counting both ends (getDays plus one).
     */
    int totalDays = 0;

    //当前时间的周期
    int todays = 0;
    /**
     * Builds one CalendarScheduleBean per day from startTime by cycling through scheduleBeanList,
     * then saves the entries asynchronously. The save callback calls saveCycleShiftBean. The
     * button is disabled here, and the early exits below re-enable it.
     */
    private void setCalendarData(){
        buildCalendar.setEnabled(false);
        //当前选中的日期 yyyy-MM-dd
        String strSelectTime = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis()));
        // A parse failure is only logged and the button re-enabled. The method goes on with the
        // previous totalDays and todays.
        try {
            //比较天数
            totalDays = DateUtils.getDays(startTime, endTime) + 1;
            //比较今天是周期里的第几天,因为选择的周期不一定都是从星期一开始,

            todays = DateUtils.getDays(startTime,strSelectTime);
        } catch (Exception e) {
            e.printStackTrace();
            buildCalendar.setEnabled(true);
        }

        if (scheduleTemplateBean == null) {
            scheduleTemplateBean = new ScheduleTemplateBean();
        }
        // The shift list joined by ListUtils with "、" becomes the short name of both the template
        // and the cycle. Edit mode later finds the template by this name.
        String shortName = ListUtils.listToString(scheduleBeanList, "、");
        scheduleTemplateBean.setShortName(shortName);

        if (cycleShiftBean == null) {
            cycleShiftBean = new CycleShiftBean();
        }
        //保存排班周期和排班名
        ScheduleTemplateBean.saveAll(scheduleTemplateBean, scheduleBeanList, cycleShiftBean);
        //保存排班表
        List<CalendarScheduleBean> calendarScheduleBeans = new ArrayList<>();


        // If today lies in the range, the list is rotated so the marked shift falls on today's
        // offset. With [A,B,C], selectPos 1 and todays 4, the first rotate by 3-1=2 gives [B,C,A]
        // and the second by 4%3=1 gives [A,B,C], so index 1 (today) holds B. If today is outside
        // the range, the list is used as it is from startTime.
        try {
            //判断当前日期是否包括在选择的周期里面
            if (DateUtils.belongCalendar(strSelectTime, startTime, endTime)) {
                //当前日期包括在选择的周期里面
                if (selectImg == null) {
                    //需要点击选择班次
                    ToastUtils.showShort("点击上方班次 选择今日班次");
                    buildCalendar.setEnabled(true);

                    return;
                }
                //旋转排班周期，将选择的班次排在第一位
                Collections.rotate(scheduleBeanList, scheduleBeanList.size() - selectPos);
                //使排班周期的第一个排班 正好对上当前日期。
                Collections.rotate(scheduleBeanList, todays % scheduleBeanList.size());//周期所走的天数也在走，与当前周期对应上

            }

            //生成日历
            for (int i = 0; i <= totalDays; i++) {
                // Each entry is dated startTime plus day, and a shift with colour 0 falls back to
                // colorPrimary.
                if (scheduleBeanList.size() - 1 >= 0) {
                    ScheduleBean scheduleBean = scheduleBeanList.get(i);
                    calendarScheduleBeans.add(new CalendarScheduleBean(scheduleBean.getScheduleName(),
                            scheduleBean.getColor() == 0 ? R.color.colorPrimary : scheduleBean.getColor(),
                            DateUtils.getFutureDate(startTime, day)
                    ));
                    day++;
                }
                // After the last shift, i is set to -1 so the loop's i++ restarts the list at 0.
                if (i == scheduleBeanList.size() - 1) {
                    i = -1;
                }
                // This is the real exit. With 3 shifts and totalDays 7, i runs 0,1,2,0,1,2,0 and
                // the loop stops after the seventh entry.
                if (day == totalDays) {
                    break;
                }
            }

            // In edit mode the entries in the old range are deleted first, while cycleShiftBean
            // still holds the old dates, and the new entries are saved only after that finishes,
            // so no stale days remain. In both branches saveCycleShiftBean runs whether or not the
            // save succeeded.
            if (editedCycleShiftBean != null) {
                CalendarScheduleBean.deleteByDate(cycleShiftBean.getStartTime(),cycleShiftBean.getEndTime(), new UpdateOrDeleteCallback() {
                    @Override
                    public void onFinish(int rowsAffected) {
                        LitePal.saveAllAsync(calendarScheduleBeans).listen(new SaveCallback() {
                            @Override
                            public void onFinish(boolean success) {
                                saveCycleShiftBean(shortName);
                            }
                        });
                    }
                });
            } else {
                LitePal.saveAllAsync(calendarScheduleBeans).listen(new SaveCallback() {
                    @Override
                    public void onFinish(boolean success) {
                        saveCycleShiftBean(shortName);
                    }
                });
            }
        } catch (ParseException e) {
            // A ParseException from the date helpers closes the screen without saving any entries,
            // although the template was already saved above.
            e.printStackTrace();
            finish();
        }

    }

    /**
     * 保存周期信息
     */
    private void saveCycleShiftBean(String shortName) {
        // Copies the final range, owner, cycle length and short name into the record. It updates
        // the record by id in edit mode and inserts it otherwise, then hands off to mHandler for
        // the navigation.
        cycleShiftBean.setStartTime(startTime);
        cycleShiftBean.setEndTime(endTime);
        cycleShiftBean.setWhoWork(whoWork);
        cycleShiftBean.setDays(scheduleBeanList.size());
        cycleShiftBean.setShortName(shortName);
        if (editedCycleShiftBean != null) {
            cycleShiftBean.update(cycleShiftBean.getId());
        } else {
            cycleShiftBean.save();
        }

        Message message = new Message();
        // The handler does not read what; any message triggers it.
        message.what = 1;
        mHandler.sendMessage(message);

    }


    /**
     * Selected range as yyyy-MM-dd strings. The picker callbacks keep the start on or before the
     * end.
     */
    private String startTime;
    private String endTime;

    /**
     * Returns true if the chosen range intersects the range of any other saved cycle; in edit mode
     * the cycle's own record is skipped by id. If a saved range cannot be parsed, the screen is
     * finished and the loop goes on to the next cycle.
     */
    private boolean IsDateSection() {
        List<CycleShiftBean> cycleShiftBeans = CycleShiftBean.getCycleShiftBeans();


        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd");

        Date chosenEnd = null;
        Date chosenStart = null;
        try {
            chosenStart = s.parse(startTime);
            chosenEnd = s.parse(endTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (cycleShiftBeans.size() > 0) {
            for (int i = 0; i < cycleShiftBeans.size(); i++) {
                if (editedCycleShiftBean != null && cycleShiftBeans.get(i).getId() == cycleShiftBean.getId()) {
                    continue;
                }
                Date startDate = null;
                Date endDate = null;
                String cyStartTime = cycleShiftBeans.get(i).getStartTime();
                String cyEndTime = cycleShiftBeans.get(i).getEndTime();

                try {
                    startDate = s.parse(cyStartTime);
                    endDate = s.parse(cyEndTime);
                    //判断两个时间范围是否存在交集
                    if (DateUtils.IsInterSection(startDate, endDate, chosenStart, chosenEnd)) {
                        return true;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                    finish();
                }


            }
        }


        return false;
    }


    /**
     * Draws list into the given layout. Tag true resets the today marker to the first shift, while
     * false keeps selectPos. selectImg is set when the adapter inflates the marked chip, and
     * entries named "添加" get the add layout instead of a coloured chip.
     */
    public void initTagFlowLayout(List<ScheduleBean> list, TagFlowLayout tagFlowLayout, Context context, boolean tag) {
        selectPos = tag ? 0 : selectPos;
        tagFlowLayout.setAdapter(new TagAdapter<ScheduleBean>(list) {
            @Override
            public View getView(FlowLayout parent, int position, ScheduleBean o) {
                View view;
                if (list.get(position).getScheduleName().equals("添加")) {
                    view = LayoutInflater.from(context).inflate(R.layout.item_child_schedule_add, tagFlowLayout, false);
                    ImageView imageView = view.findViewById(R.id.img_add_or_delete);
                    imageView.setImageResource(R.mipmap.icon_zengjia);
                } else {
                    view = LayoutInflater.from(context).inflate(R.layout.item_child_schedule, tagFlowLayout, false);
                    CustomTextView customTextView = view.findViewById(R.id.customTextView);
                    customTextView.setText(o.getScheduleName());
                    customTextView.setSolidColor(context.getResources().getColor(o.getColor() == 0 ? R.color.colorPrimary : o.getColor()));
                    if (position == selectPos) {
                        ImageView img = view.findViewById(R.id.img_today);
                        selectImg = img;
                        img.setVisibility(View.VISIBLE);
                    }


                }
                return view;
            }
        });
    }

    /**
     * @param returnedData 选择的日期 yyyy-MM-dd
     */
    private void getStartTime(String returnedData) {
        // compareDates above 0 means the first date is later. A start after the end is refused and
        // the old value kept.
        if (DateUtils.compareDates(returnedData, endTime) > 0) {
            buildCalendar.setEnabled(true);
            ToastUtils.showShort("开始日期不能在束日期后!");
        } else {
            startDate.setRightString(returnedData);
            this.startTime = returnedData;
        }
    }

    private void getEndTime(String returnedData) {
        // The same rule from the other side: an end before the start is refused and the old value
        // kept.
        if (DateUtils.compareDates(startTime, returnedData) > 0) {
            buildCalendar.setEnabled(true);
            ToastUtils.showShort("结束日期不能在开始日期前!");
        } else {
            endDate.setRightString(returnedData);
            this.endTime = returnedData;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code CYCLE_SHIFT_RESULT_CODE carries the chosen template. If it is absent, the list
        // is left empty and the cycle shows 0 days.
        if (requestCode == CYCLE_SHIFT_CODE && resultCode == CycleShiftActivity.CYCLE_SHIFT_RESULT_CODE) {
            scheduleBeanList.clear();
            this.scheduleTemplateBean = (ScheduleTemplateBean) data.getSerializableExtra("scheduleTemplateBean");
            if (scheduleTemplateBean != null) {
                scheduleBeanList = this.scheduleTemplateBean.getList();
            }
            initTagFlowLayout(scheduleBeanList, tagFlowLayout, this, true);
            currentCycle.setText("当前周期（" + scheduleBeanList.size() + "）天");
        }

    }

    /**
     * Receives bus events on the main thread; only SCHEDULE_COLOR is handled.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateUI(DataOperatMessage dataOperatMessage) {
        if (dataOperatMessage.getType() == DataOperatMessage.SCHEDULE_COLOR) {

            initCustomSchedule();
        }
    }


}

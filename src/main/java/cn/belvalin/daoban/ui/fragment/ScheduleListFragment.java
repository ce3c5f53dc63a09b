/*
 * Shows one month of shifts: a year and month header, a list of each shift name with its day
 * count, a bar chart and a ring pie chart, and an empty view when the month has no shifts.
 * initData sets the year, the month and a Calendar cursor, and the month buttons move that cursor
 * and rebuild the data from CalendarScheduleBean queries. initCurScheduleData fills the list and
 * the bar chart, and initCurSchedulePieData fills the list again and the ring chart. onResume
 * redraws only the pie, and schedule events redraw only the list and the bars.
 */
package cn.belvalin.daoban.ui.fragment;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.belvalin.daoban.R;
import cn.belvalin.daoban.adapter.ScheduleAdapter;
import cn.belvalin.daoban.bean.CalendarScheduleBean;
import cn.belvalin.daoban.bean.ScheduleBean;
import cn.belvalin.daoban.ui.activity.CycleShiftListActivity;
import cn.belvalin.daoban.ui.activity.ShiftsSettingActivity;
import cn.belvalin.daoban.utils.PieChartManager;
import cn.belvalin.daoban.view.BarChart1;
import cn.sqcat.h5lib.util.BannerInnerPageCallBack;

import com.dorbefen.fh_advertlibrary.helper.BannerAdvertHelper;
import com.common.tang.activity.VipUpdateActivity2;
import com.common.tang.fragment.MyBaseFragment;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.PieEntry;
import com.tang.project.message.DataOperatMessage;
import com.tang.project.utils.DateUtils;
import com.tang.project.utils.MyUtils;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ScheduleListFragment extends MyBaseFragment implements BannerInnerPageCallBack {

    @BindView(R.id.xbanner)
    ImageView mXBanner;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.tv_year_month)
    TextView mTextYearMonth;
    @BindView(R.id.barChart1)
    BarChart1 barChart1;
    @BindView(R.id.ring_pie_chart)
    PieChart ringPieChart;
    @BindView(R.id.ll_empty_view)
    LinearLayout emptyView;

    /**
     * Month is 1-based (1 to 12), unlike Calendar.MONTH. Both fields are kept in step with now and
     * passed to every schedule query.
     */
    private int year, month;
    /**
     * Parallel lists, rebuilt on each initCurScheduleData call and handed to the bar chart: the
     * day count, shift name and color resource id of one shift sit at the same index.
     */
    protected ArrayList<Long> mData1;
    protected ArrayList<String> mNames1;
    protected ArrayList<Integer> colors;

    private ScheduleAdapter adapter;

    /**
     * Month cursor that initData must set before any month button is handled, because
     * getYearAndMonth moves it in place.
     */
    private Calendar now;

    BannerAdvertHelper helper = new BannerAdvertHelper();



    /**
     * Routes the four header buttons. Moving forward a month is gated: a non-VIP user is sent to
     * the upgrade screen and the month stays put, while going back a month is always allowed.
     */
    @OnClick({R.id.menu_cycle_shift, R.id.menu_shift_setting, R.id.next_month, R.id.before_month})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.menu_cycle_shift:
                MyUtils.startActivity(mContext, CycleShiftListActivity.class);
                break;
            case R.id.menu_shift_setting:
                MyUtils.startActivity(mContext, ShiftsSettingActivity.class);
                break;
            case R.id.next_month:
                if (!MyUtils.isVip()) {
                    MyUtils.startActivity(mContext, VipUpdateActivity2.class);
                    return;
                }else {
                    getYearAndMonth(1);
                }
                break;
            case R.id.before_month:
                getYearAndMonth(-1);
                break;
            default:
                break;
        }
    }

    /**
     * Shifts the cursor by i months and redraws. Calendar carries across year ends: from December,
     * i = 1 gives MONTH 0 of the next year, shown as month 1, and from January, i = -1 gives month
     * 12 of the previous year.
     */
    private void getYearAndMonth(int i) {
        now.add(Calendar.MONTH, i);
        year = now.get(Calendar.YEAR);
        month = now.get(Calendar.MONTH) + 1;
        // The first label comes from DateUtils in initData, but every later label is built here
        // from year and month.
        mTextYearMonth.setText(year + "年" + month + "月");
        initCurScheduleData();
        initCurSchedulePieData();
    }

    @Override
    public int thisLayoutResourceId() {
        return R.layout.fragment_schedule_list;
    }

    @Override
    public void initData() {
        super.initData();
        // Order matters: year and month must be set before initialRecyclerView, which uses them to
        // size the adapter and query this month's shifts.
        now = Calendar.getInstance();
        year = now.get(Calendar.YEAR);
        month = now.get(Calendar.MONTH) + 1;
        mTextYearMonth.setText(DateUtils.getCurStrWithChina());
        initialRecyclerView();
        mXBanner.setImageResource(R.mipmap.im_sy_banner);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the ring chart and the list, so changes made on other screens show in the pie on
        // return; the bar chart is left as it was.
        initCurSchedulePieData();
    }

    private void initialRecyclerView() {
        // The adapter is created once, and later month changes only replace its data.
        adapter = new ScheduleAdapter(DateUtils.getMonthOfDay(year, month));
        initRecyclerView(recyclerView, adapter);
        initCurScheduleData();

        initCurSchedulePieData();
    }



    /**
     * Counts the days of each distinct shift name in the shown month and feeds the ring chart.
     * Each slice is labelled with its name and day count (a shift on 8 days reads "name 8天") and
     * colored from the bean's color resource. The list data is replaced with the same counts. On
     * an empty month it shows the empty view and returns early, leaving the list and the pie data
     * as they were.
     */
    private void initCurSchedulePieData() {
        List<ScheduleBean> mData = new ArrayList<>();

        List<Integer> dataList = new ArrayList<>();
        PieChartManager ringChartManager = new PieChartManager(ringPieChart);
        List<PieEntry> values = new ArrayList<>();

        List<String> mNames = new ArrayList<>();
        List<Integer> mData1 = new ArrayList<>();
        //组装数据
        List<BarEntry> values2 = new ArrayList<>();
        // removeDupliByScheduleName keeps one bean per shift name, so each name gives one slice;
        // the day count itself comes from a separate getCalendarDays query.
        List<CalendarScheduleBean> calendarScheduleBeans = CalendarScheduleBean.removeDupliByScheduleName(CalendarScheduleBean.getScheduleBean(year, month));
        if (calendarScheduleBeans.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            ringPieChart.setVisibility(View.GONE);
            return;
        }
        ringPieChart.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        // the index is advanced when the bar entry is built
        for (int i = 0; i < calendarScheduleBeans.size(); ) {
            CalendarScheduleBean bean = calendarScheduleBeans.get(i);
            String scheduleName = bean.getScheduleName();

            int calendarDays = CalendarScheduleBean.getCalendarDays(year, month, scheduleName);
            // bean.getColor() holds a color resource id, so it is resolved to a color value here
            // for the chart.
            int color =  getResources().getColor(bean.getColor());
            dataList.add(color);

            //组装饼图数据
            PieEntry pieEntry = new PieEntry(calendarDays, scheduleName + " " + calendarDays + "天");
            values.add(pieEntry);

            // Bar x values start at 1: the first shift gets x = 1, the second x = 2.
            values2.add(new BarEntry(++i, calendarDays));
            mNames.add(scheduleName);
            mData1.add(calendarDays);
            mData.add(new ScheduleBean(scheduleName, calendarDays, bean.getColor()));
        }
        ringChartManager.showRingPieChart(values, dataList);
        adapter.replaceData(mData);
    }

    /**
     * Rebuilds the list, the bar chart and the three field lists for the current month. Unlike
     * initCurSchedulePieData it does not return after the visibility toggle.
     */
    private void initCurScheduleData() {
        List<ScheduleBean> mData = new ArrayList<>();
        List<CalendarScheduleBean> calendarScheduleBeans = CalendarScheduleBean.removeDupliByScheduleName(CalendarScheduleBean.getScheduleBean(year, month));
        // With no shifts this month the list and the bars below are emptied.
        if (calendarScheduleBeans.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            ringPieChart.setVisibility(View.GONE);
        } else {
            ringPieChart.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
        mNames1 = new ArrayList<>();
        mData1 = new ArrayList<>();
        colors = new ArrayList<>();
        for (int i = 0; i < calendarScheduleBeans.size(); i++) {
            CalendarScheduleBean bean = calendarScheduleBeans.get(i);

            String scheduleName = bean.getScheduleName();
            int calendarDays = CalendarScheduleBean.getCalendarDays(year, month, scheduleName);
            mData.add(new ScheduleBean(scheduleName, calendarDays, bean.getColor()));

            mNames1.add(scheduleName);
            // Day counts are widened to long for BarChartSet.
            mData1.add((long) calendarDays);
            colors.add(bean.getColor());
        }
        adapter.replaceData(mData);
        barChart1.BarChartSet(mData1, mNames1, colors);
    }

    @Override
    public void initializeView() {
        super.initializeView();
        initPubTitleBar("", "排班", false, "");

    }

    @Override
    public void goInnerPage(String innerUrl) {

    }

    @Override
    public void toSmallProgram(Context mContext, String id, String userName, String path) {
        final IWXAPI iwxapi = WXAPIFactory.createWXAPI(mContext, id); //自己的appid
        // If WeChat is not installed, a toast is shown and no launch request is sent.
        if (!iwxapi.isWXAppInstalled()) {
            Toast.makeText(mContext, "请安装手机微信", Toast.LENGTH_LONG).show();
            return;
        }
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = userName; //小程序的原始id 公众号id
        req.path = path; //拉起小程序页面的可带参路径，不填默认拉起小程序首页
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE; // 可选打开 开发版，体验版和正式版
        iwxapi.sendReq(req);
    }


    /**
     * Delivered on the main thread, because the handler touches views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateUI(DataOperatMessage message) {
        // Only message types SCHEDULE, SCHEDULE_COLOR and SCHEDULE_DELETE trigger a refresh, and
        // it only redraws the list and bar chart, not the pie chart.
        switch (message.getType()) {
           case DataOperatMessage.SCHEDULE:
           case DataOperatMessage.SCHEDULE_COLOR:
           case DataOperatMessage.SCHEDULE_DELETE:
               initCurScheduleData();
                break;
            default: break;
        }
    }
}

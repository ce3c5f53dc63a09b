/*
 * Runs the home screen: a month calendar marked with schedule entries, the chosen day's shift
 * hours and memo, and today's weather for the current city. initData marks the current month and
 * fills in the shift and memo for today. onResume reloads the city from the last saved MyCityBean
 * and fetches a 15-day forecast, whose first entry is written to the weather views on the UI
 * thread. Selecting a date redraws the month's marks and, on a user click, moves curDate and the
 * shift and memo texts to that day; the add button opens the memo editor at curDate.
 * HeContentUtil's static city id and name are shared state that this class both reads and
 * overwrites.
 */
package cn.belvalin.daoban.ui.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.belvalin.daoban.R;
import cn.belvalin.daoban.bean.CalendarScheduleBean;
import cn.belvalin.daoban.bean.MemoBean;
import cn.belvalin.daoban.bean.MyCityBean;
import cn.belvalin.daoban.bean.ScheduleBean;
import cn.belvalin.daoban.ui.activity.AddMemoActivity;
import cn.belvalin.daoban.ui.activity.CycleShiftListActivity;
import cn.belvalin.daoban.ui.activity.SearchCityActivity;
import cn.belvalin.daoban.utils.HeContentUtil;
import cn.belvalin.daoban.utils.WeatherUtil;

import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.common.tang.fragment.MyBaseFragment;
import com.common.tang.helper.WeatherApiServiceHelper;
import com.haibin.calendarview.CalendarView;
import com.qweather.sdk.bean.base.Code;
import com.qweather.sdk.bean.weather.WeatherDailyBean;
import com.qweather.sdk.view.QWeather;
import com.tang.project.message.DataOperatMessage;
import com.tang.project.utils.DateUtils;
import com.tang.project.utils.MyUtils;
import com.tang.project.utils.SPUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.LitePal;

/**
 * Registers itself in initializeView as the calendar's select listener, so date changes arrive
 * through onCalendarSelect.
 */
public class HomeFragment extends MyBaseFragment implements CalendarView.OnCalendarSelectListener {
    @BindView(R.id.calendarView)
    CalendarView mCalendarView;
    @BindView(R.id.tv_year_month)
    TextView mTextYearMonth;
    @BindView(R.id.tv_class_table)
    TextView classTable;
    @BindView(R.id.tv_memo_content)
    TextView memoContent;
    @BindView(R.id.tv_city)
    TextView tvcity;
    @BindView(R.id.tv_weather)
    TextView tvWeather;
    @BindView(R.id.weather_text)
    TextView weather_text;
    @BindView(R.id.iv_weather)
    ImageView iv_weather;
    @BindView(R.id.img_header)
    ImageView img_header;
    /**
     * Set once in initData and reused by updateUI as "today"; nothing in this class advances it
     * afterwards.
     */
    Calendar now;
    /**
     * Date handed to the memo editor; it starts as DateUtils.getTodayStr() and becomes the clicked
     * day in "yyyy-MM-dd" form.
     */
    private String curDate;
    private Integer[] colors = new Integer[]
            {R.mipmap.image_home_banner1,
                    R.mipmap.image_home_banner2,
                    R.mipmap.image_home_banner3,
                    R.mipmap.image_home_banner4,
                    R.mipmap.image_home_banner5,
                    R.mipmap.image_home_banner6,
                    R.mipmap.image_home_banner7,
                    R.mipmap.image_home_banner8};

    @Override
    public int thisLayoutResourceId() {
        return R.layout.fragment_home;
    }

    @Override
    public void initData() {
        super.initData();
        //初始化日历控件
        initCalendar(mCalendarView.getCurYear(), mCalendarView.getCurMonth());
        // The current time feeds both the shift lookup and the memo lookup, so the first screen
        // shows today's data without any click.
        curDate = DateUtils.getTodayStr();
        now = Calendar.getInstance();
        getClassTable(now.getTimeInMillis());
        getMemo(now.getTimeInMillis());

        // Stores the static city id and name as they stand when initData runs, under
        // "lastLocation" and "nowCityName".
        SPUtils.put(requireContext(), "lastLocation", HeContentUtil.NOW_CITY_ID);
        SPUtils.put(requireContext(), "nowCityName", HeContentUtil.NOW_CITY_NAME);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Called on every resume, so a city saved while another screen was open shows when the
        // user comes back.
        updateAppWidget(mContext);
        SharedPreferences ourInfo = requireContext().getSharedPreferences("my_preferences_back_color", Context.MODE_PRIVATE);
        int backKey = ourInfo.getInt("backKey", 0);
    }

    /**
     * Picks the current city, shows its name, then requests a 15-day forecast asynchronously; the
     * weather views change only when the response arrives.
     */
    public void updateAppWidget(Context context) {
        List<MyCityBean> cityBeans = LitePal.findAll(MyCityBean.class);
        // With no saved city, the static id and name keep their earlier values; otherwise the last
        // row returned by findAll becomes the current city.
        if (cityBeans.size() > 0) {
            MyCityBean myCityBean = cityBeans.get(cityBeans.size() - 1);
            HeContentUtil.NOW_CITY_ID = myCityBean.getCityId();
            HeContentUtil.NOW_CITY_NAME = myCityBean.getCityName();
        }
        tvcity.setText(HeContentUtil.NOW_CITY_NAME);
        // 显示15天预报中今天的天气
        WeatherApiServiceHelper.getInstance().getWeather15Day(context, HeContentUtil.NOW_CITY_ID, new QWeather.OnResultWeatherDailyListener() {
            @Override
            public void onError(Throwable throwable) {
                // Errors are only logged; the weather views keep whatever they showed before.
                Log.d("yxdxyd", "" + throwable);
            }

            @Override
            public void onSuccess(WeatherDailyBean weatherDailyBean) {
                // The listener may be called off the main thread, and views may only be touched on
                // it.
                ThreadUtils.runOnUiThread(() -> {
                    // Entry 0 is read only after the code and list checks.
                    List<WeatherDailyBean.DailyBean> daily = weatherDailyBean.getDaily();
                    if (weatherDailyBean.getCode() == Code.OK && daily != null && !daily.isEmpty()) {
                        Log.d("yxdxyd", "成功" + daily.get(0).toString());
                        // Takes the first entry of the daily list: today's forecast.
                        WeatherDailyBean.DailyBean dailyBean = daily.get(0);
                        // A maximum of "25" is shown as "25°C".
                        String s = dailyBean.getTempMax() + "\u00b0C";
                        tvWeather.setText(s);

                        weather_text.setText(dailyBean.getTextDay().toString());
                        // WeatherUtil maps the day's icon code to a drawable resource.
                        iv_weather.setImageResource(WeatherUtil.getWeatherIcon(dailyBean.getIconDay()));
                    }
                });
            }
        });
    }

    /**
     * Builds the view's marks for one month. Each schedule entry of curYear/curMonth becomes a
     * scheme calendar on the day of its createTime, coloured by the entry's colour resource and
     * labelled with its schedule name. Only the day comes from createTime; year and month come
     * from the arguments, so an entry created on day 14 marks day 14 of the requested month.
     */
    private void initCalendar(int curYear, int curMonth) {
        List<CalendarScheduleBean> scheduleBeans = CalendarScheduleBean.getScheduleBean(curYear, curMonth);

        Map<String, com.haibin.calendarview.Calendar> map = new HashMap<>();
        for (int i = 0; i < scheduleBeans.size(); i++) {
            String createTime = scheduleBeans.get(i).getCreateTime();
            Calendar now = Calendar.getInstance();
            now.setTime(DateUtils.getDate(createTime));
            // The key is the scheme calendar's own toString, so two entries giving equal strings
            // keep only the later one; the colour is a resource id resolved through
            // Resources.getColor.
            map.put(getSchemeCalendar(curYear, curMonth, now.get(Calendar.DATE), mContext.getResources().getColor(scheduleBeans.get(i).getColor()), scheduleBeans.get(i).getScheduleName()).toString(),
                    getSchemeCalendar(curYear, curMonth, now.get(Calendar.DATE), mContext.getResources().getColor(scheduleBeans.get(i).getColor()), scheduleBeans.get(i).getScheduleName()));
        }
        // The finished map is handed to the view in one call.
        mCalendarView.setSchemeDate(map);
    }

    @Override
    public void initializeView() {
        super.initializeView();
        mCalendarView.setOnCalendarSelectListener(this);
        // Uses the same "year年month月" header format that setDateInfo writes after later
        // selections.
        mTextYearMonth.setText(mCalendarView.getCurYear() + "年" + mCalendarView.getCurMonth() + "月");
    }

    /**
     * 给时间添加多项内容
     *
     * @param year
     * @param month
     * @param day
     * @param color
     * @param text
     * @return
     */
    private com.haibin.calendarview.Calendar getSchemeCalendar(int year, int month, int day, int color, String text) {
        // Each call returns a new instance; besides the single colour and text, three schemes are
        // attached: one default Scheme and two with a fixed colour and short labels.
        com.haibin.calendarview.Calendar calendar = new com.haibin.calendarview.Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        calendar.setSchemeColor(color);//如果单独标记颜色、则会使用这个颜色
        calendar.setScheme(text);
        calendar.addScheme(new com.haibin.calendarview.Calendar.Scheme());
        calendar.addScheme(0xFF008800, "假");
        calendar.addScheme(0xFF008800, "节");
        return calendar;
    }

    /**
     * Routes the seven bound ids: the city text, line1 and the weather text open city search, the
     * arrows page the calendar, cycleshiftlistactivity opens the cycle-shift list, and img_add
     * opens the memo editor.
     */
    @Override
    @OnClick({R.id.next_month, R.id.before_month, R.id.img_add, R.id.line1, R.id.tv_city, R.id.weather_text, R.id.cycleshiftlistactivity})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_city:
            case R.id.line1:
            case R.id.weather_text:
                MyUtils.startActivity(mContext, SearchCityActivity.class);
                break;
            case R.id.next_month:
                mCalendarView.scrollToNext();
                break;
            case R.id.before_month:
                mCalendarView.scrollToPre();
                break;
            case R.id.cycleshiftlistactivity:
                MyUtils.startActivity(mContext, CycleShiftListActivity.class);
                break;
            case R.id.img_add:
                // curDate holds the last clicked day, or today's string if no day was clicked, and
                // that is the date the editor receives.
                Bundle bundle = new Bundle();
                bundle.putString("curDate", curDate);
                MyUtils.startActivity(mContext, AddMemoActivity.class, bundle);
                break;
        }
    }

    @Override
    public void onCalendarOutOfRange(com.haibin.calendarview.Calendar calendar) {
    }

    /**
     * Runs for every selection the view reports; the header and the month's marks follow each one,
     * but curDate, shift and memo change only when isClick is true.
     */
    @Override
    public void onCalendarSelect(com.haibin.calendarview.Calendar calendar, boolean isClick) {
        setDateInfo(calendar);
        // Marks are rebuilt for the selected day's month, so paging to another month shows that
        // month's entries.
        initCalendar(calendar.getYear(), calendar.getMonth());

        if (isClick) {
            // Pads month and day to two digits, giving "yyyy-03-05" for day 5 of month 3.
            curDate = new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTimeInMillis());
            getClassTable(calendar.getTimeInMillis());
            getMemo(calendar.getTimeInMillis());
        }
    }

    /**
     * Shows the memo stored for the day of timeInMillis; a missing memo and empty content both
     * clear the text rather than leaving the previous day's memo.
     */
    private void getMemo(long timeInMillis) {
        MemoBean memosByDate = MemoBean.getMemosByDate(timeInMillis);
        if (memosByDate == null) {
            memoContent.setText("");
            return;
        }
        String content = memosByDate.getContent();
        if (ObjectUtils.isNotEmpty(content)) {
            memoContent.setText(content);
        } else {
            memoContent.setText("");
        }
    }

    /**
     * Makes two lookups: the day's schedule entry gives a schedule name, and that name finds the
     * shift's start and end times, so start 08:00 and end 16:00 show as "08:00~16:00". If either
     * lookup returns null, "无" is shown.
     */
    private void getClassTable(long timeInMillis) {
        CalendarScheduleBean scheduleBean = CalendarScheduleBean.getScheduleBeanByDate(timeInMillis);
        if (scheduleBean == null) {
            classTable.setText("无");
            return;
        }
        ScheduleBean schedule = ScheduleBean.getScheduleTime(scheduleBean.getScheduleName());
        if (schedule != null) {
            classTable.setText(schedule.getStartTime() + "~" + schedule.getEndTime());
        } else {
            classTable.setText("无");
        }
    }

    private void setDateInfo(com.haibin.calendarview.Calendar calendar) {
        mTextYearMonth.setText(calendar.getYear() + "年" + calendar.getMonth() + "月");
    }

    /**
     * Delivered on the main thread, so the view updates below need no thread switch.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateUI(DataOperatMessage message) {
        // SCHEDULE, SCHEDULE_COLOR, SCHEDULE_DELETE and MEMO all trigger a full refresh back to
        // today; MemoFragment reacts only to MEMO.
        if (message.getType() == DataOperatMessage.SCHEDULE || message.getType() == DataOperatMessage.SCHEDULE_COLOR || message.getType() == DataOperatMessage.SCHEDULE_DELETE || message.getType() == DataOperatMessage.MEMO) {
            // Rebuilds the marks for the view's current month before scrolling back to today; the
            // shift and memo are read for the day stored in now, not for curDate.
            initCalendar(mCalendarView.getCurYear(), mCalendarView.getCurMonth());
            mCalendarView.scrollToCurrent();
            getClassTable(now.getTimeInMillis());
            getMemo(now.getTimeInMillis());
        }
    }
}

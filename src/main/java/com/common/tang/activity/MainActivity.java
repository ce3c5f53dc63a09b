/*
 * Builds the app's five-tab home screen by filling the tab labels, unselected and selected icon
 * lists and fragments that the base home activity reads, and recolors the selected icons from a
 * saved theme index. initialContent fills all eight selected-icon sets and adds the chosen set to
 * selectIcon. onResume later overwrites those same five slots in place, so it relies on them
 * already existing. initData runs the start-up request, records the first launch time to drive a
 * three-day free period in GlobalInfo, and offers the VIP dialog when MyUtils reports no VIP.
 */
package com.common.tang.activity;

import android.content.SharedPreferences;

import cn.belvalin.daoban.bean.CalendarScheduleBean;
import cn.belvalin.daoban.event.MessageEvent;
import cn.belvalin.daoban.ui.fragment.CameraByOpenGlActivity;
import cn.belvalin.daoban.ui.fragment.HomeFragment;
import cn.belvalin.daoban.ui.fragment.MemoFragment;
import cn.belvalin.daoban.ui.fragment.ScheduleListFragment;
import cn.suoqingning.db.R;

import com.common.tang.custom.DialogManager;
import com.common.tang.fragment.MineFragment;
import com.common.tang.helper.AppInitialHelper;
import com.tang.project.bean.response.UserVo;
import com.tang.project.config.GlobalInfo;
import com.tang.project.utils.MyUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class MainActivity extends BaseHomeActivity {

    /**
     * Tab labels, aligned by index with normalIcon, selectIcon and the fragments list: 0 is the
     * home tab, 3 the watermark check-in tab and 4 the personal tab.
     */
    List<String> tabText = new ArrayList<>();
    /**
     * Unselected tab icons, one per tab, the same for every theme.
     */
    List<Object> normalIcon = new ArrayList<>();
    /**
     * Selected tab icons. This same list object is assigned to super.selectIcon, so the in-place
     * updates in onResume change what the base class holds.
     */
    List<Object> selectIcon = new ArrayList<>();
    /**
     * Icon1 through Icon8 each hold five selected-state icon resource ids in tab order; the saved
     * backKey 0 to 7 picks which set is copied into selectIcon.
     */
    List<Object> Icon1 = new ArrayList<>();
    List<Object> Icon2 = new ArrayList<>();
    List<Object> Icon3 = new ArrayList<>();
    List<Object> Icon4 = new ArrayList<>();
    List<Object> Icon5 = new ArrayList<>();
    List<Object> Icon6 = new ArrayList<>();
    List<Object> Icon7 = new ArrayList<>();
    List<Object> Icon8 = new ArrayList<>();
    /**
     * Preference file and key holding the first-launch time in milliseconds; an absent key reads
     * as -1.
     */
    private static final String PREF_NAME = "MyAppPrefs";
    private static final String FIRST_USE_TIME_KEY = "first_use_time";

    /**
     * Refreshed on every onResume together with year and month.
     */
    private Calendar now;
    private int year;
    private int month;

    @Override
    public void onResume() {
        super.onResume();
        now = Calendar.getInstance();
        year = now.get(Calendar.YEAR);
        // Calendar months are 0-based, so January (0) is stored as 1.
        month = now.get(Calendar.MONTH) + 1;
        // Re-reads the theme index on each resume, so a color picked on another screen shows on
        // return here; a missing key means theme 0.
        SharedPreferences pref = getSharedPreferences("my_preferences_back_color", MODE_PRIVATE);
        int backKey = pref.getInt("backKey", 0);
        switch (backKey) {
            case 0:
                // set only replaces existing slots and throws if selectIcon has fewer than five
                // entries, so this depends on initialContent having added them; a backKey outside
                // 0 to 7 leaves the icons as they were.
                selectIcon.set(0, Icon1.get(0));
                selectIcon.set(1, Icon1.get(1));
                selectIcon.set(2, Icon1.get(2));
                selectIcon.set(3, Icon1.get(3));
                selectIcon.set(4, Icon1.get(4));
                break;
            case 1:
                selectIcon.set(0, Icon2.get(0));
                selectIcon.set(1, Icon2.get(1));
                selectIcon.set(2, Icon2.get(2));
                selectIcon.set(3, Icon2.get(3));
                selectIcon.set(4, Icon2.get(4));
                break;
            case 2:
                selectIcon.set(0, Icon3.get(0));
                selectIcon.set(1, Icon3.get(1));
                selectIcon.set(2, Icon3.get(2));
                selectIcon.set(3, Icon3.get(3));
                selectIcon.set(4, Icon3.get(4));
                break;
            case 3:
                selectIcon.set(0, Icon4.get(0));
                selectIcon.set(1, Icon4.get(1));
                selectIcon.set(2, Icon4.get(2));
                selectIcon.set(3, Icon4.get(3));
                selectIcon.set(4, Icon4.get(4));
                break;
            case 4:
                selectIcon.set(0, Icon5.get(0));
                selectIcon.set(1, Icon5.get(1));
                selectIcon.set(2, Icon5.get(2));
                selectIcon.set(3, Icon5.get(3));
                selectIcon.set(4, Icon5.get(4));
                break;
            case 5:
                selectIcon.set(0, Icon6.get(0));
                selectIcon.set(1, Icon6.get(1));
                selectIcon.set(2, Icon6.get(2));
                selectIcon.set(3, Icon6.get(3));
                selectIcon.set(4, Icon6.get(4));
                break;
            case 6:
                selectIcon.set(0, Icon7.get(0));
                selectIcon.set(1, Icon7.get(1));
                selectIcon.set(2, Icon7.get(2));
                selectIcon.set(3, Icon7.get(3));
                selectIcon.set(4, Icon7.get(4));
                break;
            case 7:
                selectIcon.set(0, Icon8.get(0));
                selectIcon.set(1, Icon8.get(1));
                selectIcon.set(2, Icon8.get(2));
                selectIcon.set(3, Icon8.get(3));
                selectIcon.set(4, Icon8.get(4));
                break;
            default:
                break;
        }
    }

    @Override
    public void initialContent() {
        // Each theme list must get exactly five ids in tab order, because both switch blocks read
        // indices 0 to 4.
        Icon1.add(R.mipmap.icon_tab_home_pre1);
        Icon1.add(R.mipmap.icon_tab_paiban_pre1);
        Icon1.add(R.mipmap.icon_tab_beiwanglu_pre1);
        Icon1.add(R.mipmap.icon_tab_daka_pre1);
        Icon1.add(R.mipmap.icon_tab_me_pre1);
        Icon2.add(R.mipmap.icon_tab_home_pre2);
        Icon2.add(R.mipmap.icon_tab_paiban_pre2);
        Icon2.add(R.mipmap.icon_tab_beiwanglu_pre2);
        Icon2.add(R.mipmap.icon_tab_daka_pre2);
        Icon2.add(R.mipmap.icon_tab_me_pre2);
        Icon3.add(R.mipmap.icon_tab_home_pre3);
        Icon3.add(R.mipmap.icon_tab_paiban_pre3);
        Icon3.add(R.mipmap.icon_tab_beiwanglu_pre3);
        Icon3.add(R.mipmap.icon_tab_daka_pre3);
        Icon3.add(R.mipmap.icon_tab_me_pre3);
        Icon4.add(R.mipmap.icon_tab_home_pre4);
        Icon4.add(R.mipmap.icon_tab_paiban_pre4);
        Icon4.add(R.mipmap.icon_tab_beiwanglu_pre4);
        Icon4.add(R.mipmap.icon_tab_daka_pre4);
        Icon4.add(R.mipmap.icon_tab_me_pre4);
        Icon5.add(R.mipmap.icon_tab_home_pre5);
        Icon5.add(R.mipmap.icon_tab_paiban_pre5);
        Icon5.add(R.mipmap.icon_tab_beiwanglu_pre5);
        Icon5.add(R.mipmap.icon_tab_daka_pre5);
        Icon5.add(R.mipmap.icon_tab_me_pre5);
        Icon6.add(R.mipmap.icon_tab_home_pre6);
        Icon6.add(R.mipmap.icon_tab_paiban_pre6);
        Icon6.add(R.mipmap.icon_tab_beiwanglu_pre6);
        Icon6.add(R.mipmap.icon_tab_daka_pre6);
        Icon6.add(R.mipmap.icon_tab_me_pre6);
        Icon7.add(R.mipmap.icon_tab_home_pre7);
        Icon7.add(R.mipmap.icon_tab_paiban_pre7);
        Icon7.add(R.mipmap.icon_tab_beiwang_pre7);
        Icon7.add(R.mipmap.icon_tab_daka_pre7);
        Icon7.add(R.mipmap.icon_tab_me_pre7);
        Icon8.add(R.mipmap.image_home_banne8);
        Icon8.add(R.mipmap.icon_tab_paiban_pre8);
        Icon8.add(R.mipmap.icon_tab_beiwang_pre8);
        Icon8.add(R.mipmap.icon_tab_daka_pre8);
        Icon8.add(R.mipmap.icon_tab_me_pre8);
        tabText.add("首页");
        tabText.add("排班");
        tabText.add("备忘录");
        tabText.add("水印打卡");
        tabText.add("我的");

        // Uses the year and month fields, with month 1-based as onResume stores it.
        CalendarScheduleBean.getScheduleBean(year, month);
        SharedPreferences pref = getSharedPreferences("my_preferences_back_color", MODE_PRIVATE);
        int backKey = pref.getInt("backKey", 0);
        // Unlike onResume, this first pass uses add to create the five slots; with a backKey
        // outside 0 to 7 nothing is added and selectIcon stays empty.
        switch (backKey) {
            case 0:
                selectIcon.add(Icon1.get(0));
                selectIcon.add(Icon1.get(1));
                selectIcon.add(Icon1.get(2));
                selectIcon.add(Icon1.get(3));
                selectIcon.add(Icon1.get(4));
                break;
            case 1:
                selectIcon.add(Icon2.get(0));
                selectIcon.add(Icon2.get(1));
                selectIcon.add(Icon2.get(2));
                selectIcon.add(Icon2.get(3));
                selectIcon.add(Icon2.get(4));
                break;
            case 2:
                selectIcon.add(Icon3.get(0));
                selectIcon.add(Icon3.get(1));
                selectIcon.add(Icon3.get(2));
                selectIcon.add(Icon3.get(3));
                selectIcon.add(Icon3.get(4));
                break;
            case 3:
                selectIcon.add(Icon4.get(0));
                selectIcon.add(Icon4.get(1));
                selectIcon.add(Icon4.get(2));
                selectIcon.add(Icon4.get(3));
                selectIcon.add(Icon4.get(4));
                break;
            case 4:
                selectIcon.add(Icon5.get(0));
                selectIcon.add(Icon5.get(1));
                selectIcon.add(Icon5.get(2));
                selectIcon.add(Icon5.get(3));
                selectIcon.add(Icon5.get(4));
                break;
            case 5:
                selectIcon.add(Icon6.get(0));
                selectIcon.add(Icon6.get(1));
                selectIcon.add(Icon6.get(2));
                selectIcon.add(Icon6.get(3));
                selectIcon.add(Icon6.get(4));
                break;
            case 6:
                selectIcon.add(Icon7.get(0));
                selectIcon.add(Icon7.get(1));
                selectIcon.add(Icon7.get(2));
                selectIcon.add(Icon7.get(3));
                selectIcon.add(Icon7.get(4));
                break;
            case 7:
                selectIcon.add(Icon8.get(0));
                selectIcon.add(Icon8.get(1));
                selectIcon.add(Icon8.get(2));
                selectIcon.add(Icon8.get(3));
                selectIcon.add(Icon8.get(4));
                break;
            default:
                break;
        }

        normalIcon.add(R.mipmap.home_tab_icon_shouye);
        normalIcon.add(R.mipmap.home_tab_icon_paiban);
        normalIcon.add(R.mipmap.home_tab_icon_beiwanglu);
        normalIcon.add(R.mipmap.icon_tab_daka);
        normalIcon.add(R.mipmap.home_tab_icon_wode);

        // Hands these list objects to the base home activity rather than copies, so later changes
        // to them are visible there.
        super.tabText = tabText;
        super.normalIcon = normalIcon;
        super.selectIcon = selectIcon;

        // Fragment order must match tabText and the icon lists; the camera screen at index 3 sits
        // under the check-in tab.
        fragments.add(new HomeFragment());
        fragments.add(new ScheduleListFragment());
        fragments.add(new MemoFragment());
        fragments.add(new CameraByOpenGlActivity());
        fragments.add(new MineFragment());
    }

    @Subscribe
    public void onMessageEvent(MessageEvent messageEvent) {
        messageEvent.getMessage();
        // Any MessageEvent delivered to this subscriber switches to the first tab, whatever its
        // message.
        setSelectTab(0);
    }

    @Override
    public void initData() {
        super.initData();
        // Runs the start-up request before vipSetting, which runs it a second time once the free
        // period has expired.
        AppInitialHelper.appStartRequest(mContext);
        vipSetting();

        // If MyUtils reports no VIP, a dialog offers the upgrade screen; the try-out choice has no
        // action here.
        if (!MyUtils.isVip()) {
            //立即开通
            DialogManager.showVipDialog(this, 0, 0, new DialogManager.OnConfirmManualListener() {
                @Override
                public void confirm() {
                    MyUtils.startActivity(mContext, VipUpdateActivity2.class);
                }

                @Override
                public void tryOut() {

                }
            });

        }
    }

    /**
     * Uses the stored first-launch time as a trial clock. With no stored time it marks the app
     * free, saves the current time and gives GlobalInfo.userInfo VIP level 1, creating the user
     * object if it is null. On later launches it checks the elapsed time: with first use at T, a
     * launch at T plus 259,200,001 ms clears isFree and repeats the start-up request; within three
     * days nothing here changes.
     */
    private void vipSetting() {
        SharedPreferences prefs = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        long firstUseTime = prefs.getLong(FIRST_USE_TIME_KEY, -1);

        if (firstUseTime == -1) { // 第一次使用
            GlobalInfo.isFree = true;
            SharedPreferences.Editor editor = prefs.edit();
            // Once a time is stored, this branch is skipped on every later launch unless the
            // preferences are cleared.
            editor.putLong(FIRST_USE_TIME_KEY, System.currentTimeMillis());
            editor.apply();

            if (GlobalInfo.userInfo != null) {
                GlobalInfo.userInfo.setVip(1);
            } else {
                GlobalInfo.userInfo = new UserVo();
                GlobalInfo.userInfo.setVip(1);
            }
        } else {
            long currentTime = System.currentTimeMillis();
            // 3 * 24 * 60 * 60 * 1000 is 259,200,000, which fits in an int and is widened to long
            // for the comparison; the test is strict, so exactly three days still counts as within
            // the period.
            if (currentTime - firstUseTime > 3 * 24 * 60 * 60 * 1000) { // 超过三天
                GlobalInfo.isFree = false;
                AppInitialHelper.appStartRequest(mContext);

            }
        }
    }

}

/*
 * Screen for adding a named shift or editing an existing one, with a start time, end time and
 * color. initData picks the mode: if the intent has extras, it reads a serialized ScheduleBean
 * under "scheduleBean" and fills in the name, times and color. Otherwise the fields start empty
 * and the color defaults to colorPrimary. Color choices from a loaded bean or a tapped swatch go
 * through setColorImagViewBackgroundColor, which records the resource id and tints the preview.
 * Save and delete write through the static helpers on ScheduleBean, CalendarScheduleBean and
 * ColorBean, then post an EventBus message and close the screen.
 */
package cn.belvalin.daoban.ui.activity;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.belvalin.daoban.R;
import cn.belvalin.daoban.adapter.ColorChooseAdapter;
import cn.belvalin.daoban.bean.CalendarScheduleBean;
import cn.belvalin.daoban.bean.ColorBean;
import cn.belvalin.daoban.bean.ScheduleBean;
import cn.belvalin.daoban.utils.PickerViewUtils;

import com.allen.library.SuperTextView;
import com.blankj.utilcode.util.ObjectUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.common.tang.activity.MyBaseAppActivity;
import com.tang.project.message.DataOperatMessage;
import com.tang.project.utils.DateUtils;

import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;

/**
 * Swatch taps arrive from ColorChooseAdapter as a position through onItemClick.
 */
public class IncreaseShiftActivity extends MyBaseAppActivity implements ColorChooseAdapter.OnItemClickListener {


    @BindView(R.id.shift_name)
    EditText shift_name;
    @BindView(R.id.startDate)
    SuperTextView startDate;
    @BindView(R.id.endDate)
    SuperTextView endDate;
    @BindView(R.id.imageView_target_bg)
    ImageView colorImageView;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    private ColorChooseAdapter adapter;
    /**
     * Holds a color resource id, not an ARGB value. It is resolved with getResources().getColor
     * only to paint the preview, and is stored unchanged on save.
     */
    private int color = R.color.colorPrimary;
    /**
     * Positions reported by the adapter index this array directly, so the adapter must be filled
     * from it, as initialRecyclerView does, for a tap to map to the right color.
     */
    private Integer[] colors = {R.color.color_2CC9C4, R.color.color_FA6659, R.color.color_F9A743, R.color.color_7DB085, R.color.color_F14A02, R.color.color_F9AEB3, R.color.color_6DD400, R.color.color_8A55A1, R.color.color_4850C5, R.color.black, R.color.progress_color};
    /**
     * HH:mm strings taken from the loaded bean or from the pickers; on a new shift they stay unset
     * until a picker assigns them.
     */
    private String startTime, endTime;
    /**
     * Non-null means edit mode; after a successful add it also holds the newly saved bean.
     */
    private ScheduleBean scheduleBean;

    @Override
    public int thisLayoutResourceId() {
        return R.layout.activity_increase_shift;
    }

    @Override
    public void initializeView() {
        super.initializeView();
        // The title uses the same extras test as initData, so the title matches the mode the data
        // is loaded in.
        if (getIntent().getExtras() != null) {
            super.initPubTitleBar("修改班次", true);
        } else {
            super.initPubTitleBar("增加班次", true);
        }


    }

    @Override
    public void initData() {
        super.initData();
        if (getIntent().getExtras() != null) {
            Bundle extras = getIntent().getExtras();
            // Extras can exist without this key; then scheduleBean stays null and saving behaves
            // as an add, although the title reads as an edit.
            scheduleBean = (ScheduleBean) extras.getSerializable("scheduleBean");
            if (scheduleBean != null) {
                shift_name.setText(scheduleBean.getScheduleName());
                startDate.setRightString(scheduleBean.getStartTime());
                endDate.setRightString(scheduleBean.getEndTime());
                startTime = scheduleBean.getStartTime();
                endTime = scheduleBean.getEndTime();
                // A stored color of 0 means none was set, so colorPrimary is shown instead;
                // passing 0 would make the setter return and leave the preview unchanged.
                setColorImagViewBackgroundColor(scheduleBean.getColor() == 0 ? R.color.colorPrimary : scheduleBean.getColor());
            }

        }
        initialRecyclerView();

    }

    private void initialRecyclerView() {
        adapter = new ColorChooseAdapter(this);
        initRecyclerView(6, recyclerView, adapter);
        adapter.replaceData(Arrays.asList(colors));
    }

    @Override
    public void onItemClick(int position) {
        setColorImagViewBackgroundColor(colors[position]);

    }

    /**
     * Returns early if the bound view is null, before binding or after unbind, or if the id is 0;
     * either way the previous color is kept.
     */
    private void setColorImagViewBackgroundColor(int color) {
        if (colorImageView == null) {
            return;
        }
        if (color == 0) {
            return;
        }
        this.color = color;
        // The cast requires the layout to give the preview a GradientDrawable (shape) background;
        // setColor replaces its fill and keeps the shape.
        GradientDrawable gradientDrawable = (GradientDrawable) colorImageView.getBackground();
        gradientDrawable.setColor(getResources().getColor(color));
        colorImageView.setBackground(gradientDrawable);
    }


    @OnClick({R.id.endDate, R.id.startDate, R.id.tv_save, R.id.tv_delete})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.startDate:
                // The lambda parameter shadows the field, so this.startTime is the field. A new
                // start is refused with a toast if it falls after the current end: with the end at
                // 17:00, picking 18:00 is refused and 08:00 is stored.
                PickerViewUtils.showTimePicker(this, "HH:mm", startTime -> {
                    if (DateUtils.compareDates(startTime, endTime) > 0) {
                        ToastUtils.showShort("开始时间不能在束时间后!");
                    } else {
                        startDate.setRightString(startTime);
                        this.startTime = startTime;
                    }
                });
                break;

            case R.id.endDate:
                // Mirrors the start check against the current start: with the start at 08:00,
                // picking 07:00 is refused and 16:00 is stored.
                PickerViewUtils.showTimePicker(this, "HH:mm", endTime -> {
                    if (DateUtils.compareDates(startTime, endTime) > 0) {
                        ToastUtils.showShort("结束时间不能在开始时间前!");
                    } else {
                        endDate.setRightString(endTime);
                        this.endTime = endTime;
                    }
                });
                break;
            case R.id.tv_save:
                String scheduleName = shift_name.getText().toString();
                if (ObjectUtils.isEmpty(scheduleName)) {
                    ToastUtils.showShort("请输入班次名");
                    return;
                }
                // Edit mode accepts a name that is unchanged or not used by any schedule. Renaming
                // "Day" to "Night" fails when "Night" exists, while saving "Day" unchanged passes
                // even though "Day" exists.
                if (scheduleBean != null) {  //修改
                    if (scheduleBean.getScheduleName().equals(scheduleName) || !ScheduleBean.existWithName(scheduleName)) {
                        // The old name is passed last so the helper can locate the record being
                        // rewritten.
                        ScheduleBean.setScheduleTime(startTime, endTime, scheduleName, color, scheduleBean.getScheduleName());
                        // The calendar entries are keyed by the old name, so they are updated
                        // alongside the schedule itself; a renamed shift gets a color record under
                        // its new name.
                        CalendarScheduleBean.update(scheduleName,color,scheduleBean.getScheduleName());
                        if (scheduleBean.getScheduleName().equals(scheduleName)) {
                            ColorBean.setScheduleColor(scheduleName, color);
                        } else {
                            ColorBean.saveColor(scheduleName, color);
                        }
                    } else {
                        ToastUtils.showShort("'" + scheduleName + "'" + "已被您使用过了，换一个吧");
                        return;
                    }
                } else {
                    // Add mode rejects any name that is already in use.
                    if (ScheduleBean.existWithName(scheduleName)) {
                        ToastUtils.showShort("'" + scheduleName + "'" + "已被您使用过了，换一个吧");
                        return;
                    } else {  //增加
                        scheduleBean = new ScheduleBean();
                        scheduleBean.setScheduleName(scheduleName);
                        scheduleBean.setStartTime(startTime);
                        scheduleBean.setEndTime(endTime);
                        scheduleBean.setColor(color);
                        scheduleBean.save();
                        ColorBean.saveColor(scheduleBean.getScheduleName(), color);
                    }
                }
                // SCHEDULE_COLOR tells listeners to reload the shift data. It is posted only after
                // a successful save or delete, because the early returns skip it.
                EventBus.getDefault().post(new DataOperatMessage(DataOperatMessage.SCHEDULE_COLOR));
                finish();
                break;
            case R.id.tv_delete:
                // In add mode nothing is stored yet, so only the message and finish run.
                if (scheduleBean != null) {
                    ScheduleBean.deleteSchedule(scheduleBean.getScheduleName());
                }
                EventBus.getDefault().post(new DataOperatMessage(DataOperatMessage.SCHEDULE_COLOR));
                finish();
                break;

        }
    }


}

/*
 * Shows each shift type with its day count and a progress bar scaled to the month's length given
 * at construction.
 */
package cn.belvalin.daoban.adapter;

import cn.belvalin.daoban.R;
import cn.belvalin.daoban.bean.ScheduleBean;
import cn.belvalin.daoban.custom.ZzHorizontalProgressBar;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class ScheduleAdapter extends BaseQuickAdapter<ScheduleBean, BaseViewHolder> {
    private int monthOfDay;

    public ScheduleAdapter(int monthOfDay) {
        super(R.layout.item_schedule);
        this.monthOfDay = monthOfDay;
    }

    @Override
    protected void convert(BaseViewHolder helper, ScheduleBean item) {
        helper.setText(R.id.tv_schedule_type, item.getScheduleName());
        helper.setText(R.id.tv_schedule_day, item.getDays() + "天");
        ZzHorizontalProgressBar sbSchedule = helper.getView(R.id.sb_schedule);
        // With a 30-day month and 6 days, the bar is one fifth full.
        sbSchedule.setMax(monthOfDay);
        sbSchedule.setProgress(item.getDays());
        // A colour id of 0 means none was set and falls back to the primary colour; other values
        // are colour resource ids.
        sbSchedule.setProgressColor(helper.itemView.getResources().getColor(item.getColor() == 0 ? R.color.colorPrimary : item.getColor()));

    }
}

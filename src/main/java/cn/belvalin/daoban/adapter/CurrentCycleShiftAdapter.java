/*
 * Renders each rotation-cycle entry as a row showing its title, start and end times, length in
 * days and short name. The constructor's context is not kept.
 */
package cn.belvalin.daoban.adapter;

import android.content.Context;

import cn.belvalin.daoban.R;
import cn.belvalin.daoban.bean.request.CycleShiftBean;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class CurrentCycleShiftAdapter extends BaseQuickAdapter<CycleShiftBean, BaseViewHolder> {
    public CurrentCycleShiftAdapter(Context context) {
        super(R.layout.item_current_shift);
    }

    @Override
    protected void convert(BaseViewHolder helper, CycleShiftBean item) {

        // A null or empty name falls back to a fixed label plus the 1-based position, so row 0 is
        // numbered 1.
        if (item.getWhoWork() != null && !item.getWhoWork().isEmpty()) {
            helper.setText(R.id.cycle_title, item.getWhoWork());
        } else {
            helper.setText(R.id.cycle_title, "轮班周期" + (helper.getLayoutPosition() + 1));
        }
        helper.setText(R.id.startTime, item.getStartTime());
        helper.setText(R.id.endTime, item.getEndTime());
        helper.setText(R.id.cycle, item.getDays() + "天");
        helper.setText(R.id.shortName, item.getShortName());
    }
}

/*
 * Lists shifts with their time range and a name badge filled with the shift's colour.
 */
package cn.belvalin.daoban.adapter;

import cn.belvalin.daoban.R;
import cn.belvalin.daoban.bean.ScheduleBean;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.common.tang.custom.CustomTextView;

public class ShiftSettingAdapter extends BaseQuickAdapter<ScheduleBean, BaseViewHolder> {
    public ShiftSettingAdapter() {
        super(R.layout.item_shift_setting);
    }

    @Override
    protected void convert(BaseViewHolder helper, ScheduleBean item) {
        // Start and end are joined with a full-width tilde.
        helper.setText(R.id.tv_classify_time, item.getStartTime() + "～" + item.getEndTime());
        CustomTextView cv = helper.getView(R.id.customTextView);
        cv.setText(item.getScheduleName());
        // A colour of 0 falls back to the primary colour; otherwise the value is treated as a
        // colour resource id.
        cv.setSolidColor(helper.itemView.getResources().getColor(item.getColor() == 0 ? R.color.colorPrimary : item.getColor()));
    }
}

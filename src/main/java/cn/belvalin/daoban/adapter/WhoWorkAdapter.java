/*
 * Lists rotation cycles by name and marks the one whose position matches the static selection held
 * by WhoWorkActivity.
 */
package cn.belvalin.daoban.adapter;

import android.content.Context;

import cn.belvalin.daoban.R;
import cn.belvalin.daoban.bean.request.CycleShiftBean;
import cn.belvalin.daoban.ui.activity.WhoWorkActivity;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class WhoWorkAdapter extends BaseQuickAdapter<CycleShiftBean, BaseViewHolder> {
    public WhoWorkAdapter(Context context) {
        super(R.layout.item_who_work);
    }

    @Override
    protected void convert(BaseViewHolder helper, CycleShiftBean item) {
        // A null or empty name falls back to a fixed label plus the 1-based position.
        if (item.getWhoWork() != null && !item.getWhoWork().isEmpty()) {
            helper.setText(R.id.cycle_title, item.getWhoWork());
        } else {
            helper.setText(R.id.cycle_title, "轮班周期" + (helper.getLayoutPosition() + 1));
        }
        // The selection lives in a static field outside the adapter, so after changing it the
        // caller must notify the adapter for the marker to move.
        if (helper.getLayoutPosition() ==
                WhoWorkActivity.selectPosition) {
            helper.setVisible(R.id.now_select, true);
        } else {
            helper.setVisible(R.id.now_select, false);
        }

    }
}

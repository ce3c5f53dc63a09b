/*
 * Lists schedule templates, each as an optional name line above a flow layout of its shifts. The
 * isShow flag, fixed when the adapter is built, decides whether names appear for every row.
 * Filling the flow layout is left to CycleShiftUtil, which receives the template's list and the
 * stored context. Taps on the row's root view report the layout position to the optional listener.
 */
package cn.belvalin.daoban.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.belvalin.daoban.R;
import cn.belvalin.daoban.bean.response.ScheduleTemplateBean;
import cn.belvalin.daoban.utils.CycleShiftUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zhy.view.flowlayout.TagUnClickFlowLayout;

public class CycleShiftListAdapter extends BaseQuickAdapter<ScheduleTemplateBean, BaseViewHolder> {
    Context context;
    OnItemClickListener onItemClickListener;
    private boolean isShow;

    public CycleShiftListAdapter(Context context, boolean isShow, OnItemClickListener onItemClickListener) {
        super(R.layout.item_cycle_shift);
        this.context = context;
        this.onItemClickListener = onItemClickListener;
        this.isShow = isShow;
    }

    @Override
    protected void convert(BaseViewHolder helper, ScheduleTemplateBean item) {
        TextView tvScheduleTemplateName = helper.getView(R.id.tv_schedule_template_name);
        // Both branches set visibility so that a recycled row never keeps the state from a
        // different bind.
        if (isShow) {
            tvScheduleTemplateName.setVisibility(View.VISIBLE);
            helper.setText(R.id.tv_schedule_template_name, item.getScheduleTemplateName());
        } else {
            tvScheduleTemplateName.setVisibility(View.GONE);
        }
        TagUnClickFlowLayout tagUnClickFlowLayout = helper.getView(R.id.flow_layout);
        CycleShiftUtil.initFlowLayout(item.getList(), tagUnClickFlowLayout, context);

        // The listener is read at tap time, so a null listener simply makes taps do nothing.
        helper.getView(R.id.root_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(helper.getLayoutPosition());
                }
            }
        });
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

}

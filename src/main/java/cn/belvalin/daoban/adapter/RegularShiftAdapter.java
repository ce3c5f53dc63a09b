/*
 * Presents schedule templates as a single-choice radio list in which the last row acts as a footer
 * that clears the choice. curPos holds the chosen layout position (-1 for none), and each bind
 * checks only the matching row's radio button. A tap updates curPos, then informs the listener and
 * redraws; setCurPos lets callers set the choice from outside.
 */
package cn.belvalin.daoban.adapter;

import android.widget.RadioButton;

import cn.belvalin.daoban.R;
import cn.belvalin.daoban.bean.response.ScheduleTemplateBean;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class RegularShiftAdapter extends BaseQuickAdapter<ScheduleTemplateBean, BaseViewHolder> {
    OnItemClickListener itemOnClickedListener;
    public static final int ITEM_FOOTER = 65809;
    private int curPos = -1;

    public RegularShiftAdapter(OnItemClickListener listener) {
        super(R.layout.item_cycle_regular);
        this.itemOnClickedListener = listener;
    }

    public void setCurPos(int curPos){
        this.curPos = curPos;
        notifyDataSetChanged();
    }

    @Override
    protected int getDefItemViewType(int position) {
        // The last position gets the footer type; an empty list yields -1, so nothing is tagged.
        if (position == mData.size() - 1) {
            return ITEM_FOOTER;
        }
        return super.getDefItemViewType(position);
    }

    @Override
    protected void convert(BaseViewHolder helper, ScheduleTemplateBean item) {
        helper.setText(R.id.tv_schedule_template_name, item.getScheduleTemplateName());

        RadioButton view = helper.getView(R.id.tv_schedule_template_name);

        if (curPos != helper.getLayoutPosition()){
            view.setChecked(false);
        }else {
            view.setChecked(true);
        }
        helper.itemView.setOnClickListener(v -> {
            // Example with 4 rows: tapping row 3, the footer, sets curPos to -1, so no radio stays
            // checked, the footer's included.
            if (helper.getItemViewType() == ITEM_FOOTER) {
                curPos = -1;
            }else {
                curPos = helper.getLayoutPosition();
            }
            // The redraw happens only when a listener exists; without one curPos changes but rows
            // show the old state until the next refresh.
            if (itemOnClickedListener != null){
                itemOnClickedListener.onSetIemClick(helper, item);
                notifyDataSetChanged();
            }
        });
    }

    public interface OnItemClickListener {
        void onSetIemClick(BaseViewHolder baseViewHolder, ScheduleTemplateBean data);
    }
}

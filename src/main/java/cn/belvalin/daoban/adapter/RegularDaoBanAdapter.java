/*
 * Shows schedule templates as cards whose top strip and name background are picked from four shape
 * pairs by position. The last item is given a separate footer view type. A tap on a card's content
 * area passes the holder and template to the listener supplied at construction. setCurPos stores a
 * position and redraws the whole list, but binding here does not read it.
 */
package cn.belvalin.daoban.adapter;

import cn.belvalin.daoban.R;
import cn.belvalin.daoban.bean.response.ScheduleTemplateBean;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class RegularDaoBanAdapter extends BaseQuickAdapter<ScheduleTemplateBean, BaseViewHolder> {
    OnItemClickListener itemOnClickedListener;
    /**
     * View type returned for the last row; it must differ from the base adapter's default type and
     * from the library's own header and footer types.
     */
    public static final int ITEM_FOOTER = 65809;
    private int curPos = -1;

    public RegularDaoBanAdapter(OnItemClickListener listener) {
        super(R.layout.item_daoban_regular);
        this.itemOnClickedListener = listener;
    }

    public void setCurPos(int curPos){
        this.curPos = curPos;
        notifyDataSetChanged();
    }

    @Override
    protected int getDefItemViewType(int position) {
        // With three items position 2 is the footer; an empty list gives -1, which no position
        // matches.
        if (position == mData.size() - 1) {
            return ITEM_FOOTER;
        }
        return super.getDefItemViewType(position);
    }

    @Override
    protected void convert(BaseViewHolder helper, ScheduleTemplateBean item) {
        helper.setText(R.id.tv_schedule_template_name, item.getScheduleTemplateName());
        // Only positions 0 to 3 match a case; later rows set no background here and show whatever
        // the layout or a recycled view already has.
        switch (helper.getAdapterPosition()) {
            case 0:
                helper.setBackgroundRes(R.id.top_view, R.drawable.top_shape1);
                helper.setBackgroundRes(R.id.tv_schedule_template_name, R.drawable.below_shape1);
                break;
            case 1:
                helper.setBackgroundRes(R.id.top_view, R.drawable.top_shape2);
                helper.setBackgroundRes(R.id.tv_schedule_template_name, R.drawable.below_shape2);
                break;
            case 2:
                helper.setBackgroundRes(R.id.top_view, R.drawable.top_shape3);
                helper.setBackgroundRes(R.id.tv_schedule_template_name, R.drawable.below_shape3);
                break;
            case 3:
                helper.setBackgroundRes(R.id.top_view, R.drawable.top_shape4);
                helper.setBackgroundRes(R.id.tv_schedule_template_name, R.drawable.below_shape4);
                break;
        }

        // The listener is called without a null check, so one must be supplied.
        helper.getView(R.id.content_view).setOnClickListener(v -> {
            itemOnClickedListener.onSetIemClick(helper, item);
        });
    }

    public interface OnItemClickListener {
        void onSetIemClick(BaseViewHolder baseViewHolder, ScheduleTemplateBean item);
    }


}

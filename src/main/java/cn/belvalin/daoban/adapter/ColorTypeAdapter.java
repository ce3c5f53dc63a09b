/*
 * Shows background images as a single-choice list. Each bind sets the image from a drawable
 * resource id and shows the check marker only on the row whose layout position equals the
 * remembered selection. A tap stores the old and new positions, rebinds both rows so the marker
 * moves, then reports the position to the optional listener.
 */
package cn.belvalin.daoban.adapter;

import android.view.View;
import android.widget.ImageView;

import cn.belvalin.daoban.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class ColorTypeAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {
    private int curSelected = -1;
    private int lastSelected = -1;
    OnItemClickListener onItemClickListener;

    public ColorTypeAdapter(ColorTypeAdapter.OnItemClickListener onItemClickListener) {
        super(R.layout.item_list_back_choose);
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    protected void convert(final BaseViewHolder helper, Integer item) {
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: row 2 selected, tap row 5; rows 2 and 5 rebind, hiding the marker on 2
                // and showing it on 5.
                lastSelected = curSelected;
                curSelected = helper.getLayoutPosition();
                if (lastSelected != -1) {
                    notifyItemChanged(lastSelected);
                }
                notifyItemChanged(curSelected);
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(helper.getLayoutPosition());
                }
            }
        });
        ImageView imageView = helper.getView(R.id.item_color_img);
        ImageView selectView = helper.getView(R.id.item_select);

        // Both branches set visibility because recycled rows may still carry the marker from an
        // earlier bind.
        if (curSelected == helper.getLayoutPosition()) {
            selectView.setVisibility(View.VISIBLE);
        } else {
            selectView.setVisibility(View.GONE);
        }
        imageView.setImageResource(item);
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}

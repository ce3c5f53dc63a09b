/*
 * Binds a list of colour resource ids to round swatches and remembers which row was tapped last.
 * Each bind resolves the id to a colour and paints it onto the swatch's background shape. Each tap
 * moves the remembered selection, asks the list to rebind the old and new rows, and then reports
 * the position to the optional listener.
 */
package cn.belvalin.daoban.adapter;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;

import cn.belvalin.daoban.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class ColorChooseAdapter extends BaseQuickAdapter<Integer, BaseViewHolder> {
    /**
     * Layout position of the most recent tap, or -1 before any tap.
     */
    private int curSelected = -1;
    private int lastSelected = -1;
    OnItemClickListener onItemClickListener;

    public ColorChooseAdapter(ColorChooseAdapter.OnItemClickListener onItemClickListener) {
        super(R.layout.item_list_color_choose);
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    protected void convert(final BaseViewHolder helper, Integer item) {
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lastSelected = curSelected;
                curSelected = helper.getLayoutPosition();
                // Skipped on the first tap, when no earlier row exists; tapping row 2 and then row
                // 5 rebinds rows 2 and 5.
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
        // The cast requires the item layout's background to be a shape drawable; item is a colour
        // resource id, not a packed colour.
        GradientDrawable drawable = (GradientDrawable) imageView.getBackground();
        drawable.setColor(helper.itemView.getResources().getColor(item));
        imageView.setBackground(drawable);
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}

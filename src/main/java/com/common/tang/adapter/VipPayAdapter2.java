/*
 * Shows the shared goods collection as selectable price cards, giving one card a gold background
 * and the rest a white one. playPosition holds the highlighted row and playPositionLast the row
 * highlighted before it, both starting at 0, so the first card is gold until another is tapped. A
 * tap records the new row, passes its goods item to the listener, and rebinds only the new and the
 * previous rows rather than the whole list.
 */
package com.common.tang.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.suoqingning.db.R;

import com.tang.project.bean.response.GoodsInfoCliVo;
import com.tang.project.config.GlobalInfo;
import com.tang.project.listener.IPayClickedListener;

public class VipPayAdapter2
        extends RecyclerView.Adapter<VipPayAdapter2.ViewHolder> {
    private IPayClickedListener payClickedListener;
    /**
     * Highlighted row; it stays at or above 0 because it is only ever set to a bound position.
     */
    private int playPosition = 0;
    /**
     * Row whose highlight must be cleared on the next tap.
     */
    private int playPositionLast = 0;

    /**
     * Used only to load the background drawables during binding.
     */
    private Context context;


    public VipPayAdapter2(Context context,IPayClickedListener payClickedListener){
        this.context=context;
        this.payClickedListener = payClickedListener;
    }
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_list_vip_pay4, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        GoodsInfoCliVo goodsInfoCliVo = GlobalInfo.goodsInfoCliVos.get(position);
        holder.subTitleTextView.setText(goodsInfoCliVo.getSubTitle());
        holder.priceTextView.setText(""+goodsInfoCliVo.getDisPrice());
        holder.oldPriceTextView.setText("原价¥" + goodsInfoCliVo.getOrgPrice());
        // With playPosition 2, rows 0, 1 and 3 take the white edge and row 2 the gold one; the
        // original price is struck through in both branches.
        if (playPosition >= 0 && position != playPosition) {
            holder.oldPriceTextView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            holder.mainLinearLayout.setBackground(context.getResources().getDrawable(R.drawable.shape_bg_edging_10_white));
        } else {
            holder.oldPriceTextView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            holder.mainLinearLayout.setBackground(context.getResources().getDrawable(R.drawable.shape_bg_edging_10_gold));
        }

        holder.mainLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the value captured when this holder was bound, not one read at tap
                // time.
                playPosition = position;
                payClickedListener.onClicked(goodsInfoCliVo);
                //刷新当前条目样式
                notifyItemChanged(position);
                //刷新之前条目样式
                if (playPositionLast >= 0) {
                    // Example: with the highlight on row 2, tapping row 4 rebinds 4 and then 2,
                    // and playPositionLast becomes 4. Tapping the same row twice rebinds it twice,
                    // which only redraws it.
                    notifyItemChanged(playPositionLast);
                }
                //更新之前点击条目位置
                playPositionLast = position;
            }
        });
    }

    @Override
    public int getItemCount() {
        return GlobalInfo.goodsInfoCliVos.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView priceTextView;
        private TextView oldPriceTextView;
        private TextView subTitleTextView;
        private LinearLayout mainLinearLayout;
        ImageView adImageView;
        TextView reductionTv;
        private ViewHolder(View view) {
            super(view);
            initView(view);
        }

        private void initView(View view) {
            oldPriceTextView = view.findViewById(R.id.textView_old_price);

            priceTextView = view.findViewById(R.id.textView_price);
            subTitleTextView = view.findViewById(R.id.textView_sub_title);

            mainLinearLayout = view.findViewById(R.id.ll_price_pay);

            reductionTv = view.findViewById(R.id.iv_ad_reduction);

            adImageView = view.findViewById(R.id.iv_ad);
        }
    }
}

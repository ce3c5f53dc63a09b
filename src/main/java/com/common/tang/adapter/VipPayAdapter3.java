/*
 * Shows the shared goods collection as price cards where one row at a time is marked through the
 * view's selected state, which the layout's drawables can react to. selectedPosition starts at 0,
 * so the first row is selected until a tap or setSelectedPosition moves it. Recommended items show
 * a tag image and a red price, while others hide the tag and use a brown price. Every selection
 * change refreshes the whole list, so each row recomputes its selected flag against the one stored
 * position.
 */
package com.common.tang.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.suoqingning.db.R;

import com.tang.project.bean.response.GoodsInfoCliVo;
import com.tang.project.config.GlobalInfo;
import com.tang.project.listener.IPayClickedListener;

public class VipPayAdapter3
        extends RecyclerView.Adapter<VipPayAdapter3.ViewHolder> {
    private IPayClickedListener payClickedListener;
    /**
     * Package-visible index of the selected row; a value outside the list leaves no row selected.
     */
    int selectedPosition;

    /**
     * Lets the host preselect a row; the full refresh redraws both the old and the new selection.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    private Context context;


    public VipPayAdapter3(Context context,IPayClickedListener payClickedListener){
        this.context=context;
        this.payClickedListener = payClickedListener;
    }
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_list_vip_pay3, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        GoodsInfoCliVo goodsInfoCliVo = GlobalInfo.goodsInfoCliVos.get(position);
        holder.priceTextView.setText("¥" + goodsInfoCliVo.getDisPrice());
        holder.oldPriceTextView.setText("原价：¥" + goodsInfoCliVo.getOrgPrice());
        holder.subTitleTextView.setText(goodsInfoCliVo.getSubTitle());
        // Only the value 1 counts as recommended, and any other value takes the plain branch;
        // INVISIBLE hides the tag but keeps its space in the layout.
        if (goodsInfoCliVo.getRecommend() == 1) {
            holder.imgOdd.setVisibility(View.VISIBLE);
            holder.priceTextView.setTextColor(0xFFD0021B);
        }else {
            holder.imgOdd.setVisibility(View.INVISIBLE);
            holder.priceTextView.setTextColor(0xFF5F4C44);
        }

        holder.rlPrice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is stored and the refresh requested before the listener runs, so the
                // new selection is already scheduled when the callback receives the item.
                selectedPosition = position;
                notifyDataSetChanged();
                payClickedListener.onClicked(goodsInfoCliVo);
            }
        });
        if (selectedPosition!=position) {
            holder.rlPrice.setSelected(false);
        }
        // The state is set explicitly in both cases because a recycled holder may still carry
        // selected from an earlier row.
        if (selectedPosition == position) {
            holder.rlPrice.setSelected(true);
        }else{
            holder.rlPrice.setSelected(false);
        }
    }

    @Override
    public int getItemCount() {
        return GlobalInfo.goodsInfoCliVos.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView priceTextView;
        private TextView oldPriceTextView;
        private TextView subTitleTextView;
        private ImageView imgOdd;
        private RelativeLayout rlPrice;
        private ViewHolder(View view) {
            super(view);
            initView(view);
        }

        private void initView(View view) {
            oldPriceTextView = view.findViewById(R.id.textView_old_price);
            oldPriceTextView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

            imgOdd = view.findViewById(R.id.img_vip_tag);

            rlPrice = view.findViewById(R.id.rl_price);

            priceTextView = view.findViewById(R.id.textView_price);
            subTitleTextView = view.findViewById(R.id.textView_sub_title);
        }
    }
}

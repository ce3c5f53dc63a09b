/*
 * Lists the goods held in the shared GlobalInfo.goodsInfoCliVos collection as pay rows, each
 * showing a discounted price, a struck-through original price and a subtitle, with a buy button.
 * The row count and each bound row both read that same static collection by index, so its size
 * must not change unless the adapter is notified. A tap on a row's button hands that row's goods
 * object to the listener given at construction.
 */
package com.common.tang.adapter;

import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.suoqingning.db.R;

import com.tang.project.bean.response.GoodsInfoCliVo;
import com.tang.project.config.GlobalInfo;
import com.tang.project.listener.IPayClickedListener;

public class VipPayAdapter
        extends RecyclerView.Adapter<VipPayAdapter.ViewHolder> {
    /**
     * Receives the goods item whose buy button was tapped; it is not null-checked, so a null
     * listener fails only on the first tap.
     */
    private IPayClickedListener payClickedListener;


    public VipPayAdapter(IPayClickedListener payClickedListener){
        this.payClickedListener = payClickedListener;
    }
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_list_vip_pay, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // position indexes the shared collection directly, so row 0 shows the first goods item in
        // it.
        GoodsInfoCliVo goodsInfoCliVo = GlobalInfo.goodsInfoCliVos.get(position);
        holder.priceTextView.setText("¥" + goodsInfoCliVo.getDisPrice());
        holder.oldPriceTextView.setText("原价：¥" + goodsInfoCliVo.getOrgPrice());
        holder.subTitleTextView.setText(goodsInfoCliVo.getSubTitle());
        // A fresh listener is set on every bind because a recycled holder would otherwise keep the
        // click target of the item it showed before.
        holder.payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                payClickedListener.onClicked(goodsInfoCliVo);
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
        private Button payButton;
        private ViewHolder(View view) {
            super(view);
            initView(view);
        }

        private void initView(View view) {
            oldPriceTextView = view.findViewById(R.id.textView_old_price);
            // The strike-through is set once per holder because every row shows the original price
            // crossed out; setFlags replaces all the paint's flags with this one.
            oldPriceTextView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

            priceTextView = view.findViewById(R.id.textView_price);
            subTitleTextView = view.findViewById(R.id.textView_sub_title);

            payButton = view.findViewById(R.id.btn_buy);
        }
    }
}

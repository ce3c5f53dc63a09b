/*
 * Shows memos with their creation date, title and content, rotating through three header icons by
 * list position. The constructor's context is not used.
 */
package cn.belvalin.daoban.adapter;

import android.content.Context;

import cn.belvalin.daoban.R;
import cn.belvalin.daoban.bean.MemoBean;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class MemoAdapter extends BaseQuickAdapter<MemoBean, BaseViewHolder> {
    public MemoAdapter(Context context) {
        super(R.layout.item_memo);
    }

    @Override
    protected void convert(BaseViewHolder holder, MemoBean item) {
        // Position modulo 3 picks the icon: position 4 gives 1, the second icon. A position of -1,
        // which Java's remainder keeps at -1, falls to the default case.
        switch (holder.getAbsoluteAdapterPosition() % 3) {
            case 0:
                holder.setImageResource(R.id.head_icon, R.mipmap.im_bwl_bq_1);
                break;
            case 1:
                holder.setImageResource(R.id.head_icon, R.mipmap.im_bwl_bq_2);
                break;
            case 2:
                holder.setImageResource(R.id.head_icon, R.mipmap.im_bwl_bq_3);
                break;
            default:
                holder.setImageResource(R.id.head_icon, R.mipmap.im_bwl_bq_1);
                break;
        }
        holder.setText(R.id.tv_create_time, item.getCreateDate());
        holder.setText(R.id.tv_title, item.getTitle());
        holder.setText(R.id.tv_content, item.getContent());
    }
}

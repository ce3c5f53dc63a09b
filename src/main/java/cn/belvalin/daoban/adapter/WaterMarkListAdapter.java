/*
 * Shows watermark templates as image-and-name rows and hands the tapped template to a listener set
 * after construction. The context needed for image loading is taken from the parent when holders
 * are created, which always happens before the first bind. A checked index is stored and exposed
 * for callers, but binding does not read it.
 */
package cn.belvalin.daoban.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.belvalin.daoban.R;
import cn.belvalin.daoban.bean.WaterMarkBean;

import com.bumptech.glide.Glide;

import java.util.List;

public class WaterMarkListAdapter extends RecyclerView.Adapter<WaterMarkListAdapter.ViewHolder> {
    private Context mCtx;
    private List<WaterMarkBean> waterModelList;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Index remembered for callers; defaults to the first entry and is not range-checked.
     */
    private int checked = 0;

    public WaterMarkListAdapter(List<WaterMarkBean> waterModelList) {
        this.waterModelList = waterModelList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Captured here because the adapter is built without a context and Glide needs one in
        // onBindViewHolder.
        mCtx = parent.getContext();
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_watermark, parent, false);
        return new ViewHolder(v);
    }

    public int getChecked() {
        return checked;
    }

    /**
     * Returns the adapter so the call can be chained after construction.
     */
    public WaterMarkListAdapter setChecked(int checked) {
        this.checked = checked;
        return this;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        WaterMarkBean waterMarkBean = waterModelList.get(position);
        // The drawable id is boxed to Integer so Glide loads it as a resource id rather than as a
        // number.
        Glide.with(mCtx)
                .load(Integer.valueOf(waterMarkBean.getDrawableId()))
                .into(holder.iwmIvWatermark);
        holder.iwmTvName.setText(waterMarkBean.getName());
        // The listener is read at tap time, so one set after binding still receives clicks; with
        // none set, taps do nothing.
        holder.itemView.setOnClickListener(v -> {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClickListener(waterMarkBean);
            }
        });

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the view never asks to bind a position against it.
        return waterModelList == null ? 0 : waterModelList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView iwmTvName;
        private ImageView iwmIvWatermark;

        ViewHolder(View view) {
            super(view);
            iwmIvWatermark = view.findViewById(R.id.iwm_iv_watermark);
            iwmTvName = view.findViewById(R.id.iwm_tv_name);
        }
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClickListener(WaterMarkBean waterMarkBean);
    }

}

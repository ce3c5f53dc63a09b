/*
 * Shows the watermarks of one type in a three-column grid and reports the type of a tapped
 * watermark to the enclosing WaterMarkTypeDialog. The type id travels in the arguments bundle, and
 * initData reads it back from there, builds the list with RouterUtils.doAddWater and hands it to
 * WaterMarkListAdapter. initEvent then attaches the click listener, which needs the adapter that
 * initData has already created.
 */
package cn.belvalin.daoban.ui;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.belvalin.daoban.R;
import cn.belvalin.daoban.adapter.WaterMarkListAdapter;
import cn.belvalin.daoban.bean.WaterMarkBean;
import cn.belvalin.daoban.dialog.WaterMarkTypeDialog;
import cn.belvalin.daoban.utils.RouterUtils;

import com.green.mainlibrary.app.BaseFragment;

import java.util.List;

public class WaterMarkFragment extends BaseFragment {
    private String waterTypeId;
    private WaterMarkTypeDialog.WaterChooseInterface waterChooseInterface;
    private WaterMarkListAdapter waterMarkListAdapter;
    private RecyclerView fwRvWatermark;
    /**
     * Used when the system recreates the page: the type id comes back with the arguments and a
     * click reports to the parent WaterMarkTypeDialog's waterChooseInterface.
     */
    public WaterMarkFragment() {
    }

    /**
     * Stores the id under the key "waterTypeId", which initData reads back, so both spellings must
     * change together.
     */
    public WaterMarkFragment(String waterTypeId, WaterMarkTypeDialog.WaterChooseInterface waterChooseInterface) {
        this.waterTypeId = waterTypeId;
        this.waterChooseInterface = waterChooseInterface;
        Bundle arguments = new Bundle();
        arguments.putString("waterTypeId", waterTypeId);
        setArguments(arguments);
    }

    @Override
    protected void initView(View view) {
        fwRvWatermark = view.findViewById(R.id.fw_rv_watermark);
    }

    @Override
    protected void initData() {
        fwRvWatermark.setLayoutManager(new GridLayoutManager(getContext(),3));
        waterTypeId = requireArguments().getString("waterTypeId");
        List<WaterMarkBean> listDate = RouterUtils.doAddWater(waterTypeId);
        waterMarkListAdapter = new WaterMarkListAdapter(listDate);
        fwRvWatermark.setAdapter(waterMarkListAdapter);
    }

    @Override
    protected void initEvent() {
        // Null beans are ignored. A click is reported through getParentFragment rather than the
        // stored field, so the fragment must be hosted inside a WaterMarkTypeDialog for the cast
        // to succeed.
        waterMarkListAdapter.setOnItemClickListener(bean -> {
            if (bean!=null){
                ((WaterMarkTypeDialog) getParentFragment()).getWaterChooseInterface().onSelect(bean.getType());
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_water_mark;
    }
}

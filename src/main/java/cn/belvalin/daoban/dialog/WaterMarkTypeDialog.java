/*
 * Shows a dialog whose ViewPager gets its pages from WaterMarkFragmentAdapter, built from the
 * categories in RouterUtils.WATER_TYPE_WORK and the listener held in waterChooseInterface, so a
 * style picked on any page reaches the caller through onSelect. The listener must be set before
 * the view is created: onViewCreated hands the field's current value to the adapter once, so a
 * later setter call doesn't reach the pages, and an unset field passes null.
 */
package cn.belvalin.daoban.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import cn.belvalin.daoban.R;
import cn.belvalin.daoban.adapter.WaterMarkFragmentAdapter;
import cn.belvalin.daoban.utils.RouterUtils;

import java.util.Arrays;

/**
 * The watermark type choice of the camera: one page of styles per category; a picked style's type
 * goes to waterChooseInterface.
 */
public class WaterMarkTypeDialog extends DialogFragment {
    private WaterChooseInterface waterChooseInterface;

    public interface WaterChooseInterface {
        void onSelect(String type);
    }

    public void setWaterChooseInterface(WaterChooseInterface waterChooseInterface) {
        this.waterChooseInterface = waterChooseInterface;
    }

    public WaterChooseInterface getWaterChooseInterface() {
        return waterChooseInterface;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_water_mark_type, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewPager viewPager = view.findViewById(R.id.dwm_vp_watermark);
        // The child fragment manager ties the page fragments to this dialog's lifecycle rather
        // than to the host activity's.
        viewPager.setAdapter(new WaterMarkFragmentAdapter(getChildFragmentManager(),
                Arrays.asList(RouterUtils.WATER_TYPE_WORK), waterChooseInterface));
    }
}

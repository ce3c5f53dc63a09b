/*
 * Pages watermark categories, one fragment per category name, with the same name as the tab title.
 * The list and the shared choice listener are passed into every page fragment, so all pages report
 * selections to one place.
 */
package cn.belvalin.daoban.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import cn.belvalin.daoban.dialog.WaterMarkTypeDialog;
import cn.belvalin.daoban.ui.WaterMarkFragment;

import java.util.List;

public class WaterMarkFragmentAdapter extends FragmentPagerAdapter {
    private List<String> waterClassfyModelList;
    private WaterMarkTypeDialog.WaterChooseInterface waterChooseInterface;

    public WaterMarkFragmentAdapter(FragmentManager fm,  List<String> waterClassfyModelList,WaterMarkTypeDialog.WaterChooseInterface listener) {
        // With this behaviour only the visible page reaches the resumed state; the others are held
        // at started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.waterClassfyModelList = waterClassfyModelList;
        waterChooseInterface = listener;
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.setPrimaryItem(container, position, object);

    }
    @NonNull
    @Override
    public Fragment getItem(int position) {
        // A fresh fragment is built on each call; the pager asks for one only when no fragment for
        // that position is already attached.
        return new WaterMarkFragment(waterClassfyModelList.get(position),waterChooseInterface);
    }

    @Override
    public int getCount() {
        // Page count and titles come from the same list, so each tab lines up with its fragment.
        return waterClassfyModelList.size();
    }
    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return waterClassfyModelList.get(position);
    }

}

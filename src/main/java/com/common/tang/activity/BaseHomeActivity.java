package com.common.tang.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import cn.suoqingning.db.R;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * Home screen with a row of tabs under a content area. The subclass fills tabText, normalIcon,
 * selectIcon (or hands in its own lists) and fragments in initialContent(), which runs once, in
 * onCreate, before onResume. Tab i shows fragments.get(i) and hides the others. The icon lists are
 * read again after each resume, so the subclass may change their entries in onResume.
 */
public abstract class BaseHomeActivity extends MyBaseAppActivity {

    protected List<String> tabText = new ArrayList<>();
    protected List<Object> normalIcon = new ArrayList<>();
    protected List<Object> selectIcon = new ArrayList<>();
    protected List<Fragment> fragments = new ArrayList<>();
    private LinearLayout tabLayout;
    private int selectTab;

    public abstract void initialContent();

    @Override
    public int thisLayoutResourceId() {
        return R.layout.activity_base_home;
    }

    @Override
    public void initializeView() {
        super.initializeView();
        initialContent();
        tabLayout = findViewById(R.id.ll_home_tab);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.size(); i++) {
            transaction.add(R.id.fl_home_content, fragments.get(i));
            View tab = getLayoutInflater().inflate(R.layout.item_home_tab, tabLayout, false);
            final int index = i;
            tab.setOnClickListener(v -> setSelectTab(index));
            tabLayout.addView(tab);
        }
        transaction.commit();
        setSelectTab(0);
    }

    /**
     * Shows tab index's fragment, hides the others and marks the tab.
     */
    public void setSelectTab(int index) {
        selectTab = index;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.size(); i++) {
            if (i == index) {
                transaction.show(fragments.get(i));
            } else {
                transaction.hide(fragments.get(i));
            }
        }
        transaction.commitAllowingStateLoss();
        showTabs();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        showTabs();
    }

    private void showTabs() {
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            View tab = tabLayout.getChildAt(i);
            boolean selected = i == selectTab;
            TextView text = tab.findViewById(R.id.tv_tab_text);
            text.setText(tabText.get(i));
            text.setTextColor(ContextCompat.getColor(this, selected ? R.color.tab_checked_color : R.color.tab_default_color));
            Glide.with(this).load(selected ? selectIcon.get(i) : normalIcon.get(i)).into((ImageView) tab.findViewById(R.id.iv_tab_icon));
            tab.setSelected(selected);
        }
    }
}

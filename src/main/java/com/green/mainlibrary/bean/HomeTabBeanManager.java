/*
 * Collects home-screen tab entries and flattens them into parallel arrays of normal icons,
 * selected icons and labels, plus a fragment list, all indexed by tab position. Callers add
 * entries with addTab or setHomeTabBeanList, then call calculate before reading the getters,
 * because the arrays and the fragment list are filled only there. The getters hand out the live
 * arrays and list, not copies.
 */
package com.green.mainlibrary.bean;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class HomeTabBeanManager {

    private List<HomeTabBean> homeTabBeanList = new LinkedList<>(); // 首页的tab页面集合
    private final List<Fragment> fragments = new ArrayList<>(); // fragment集合--带显示
    private int[] normalIcon = new int[0]; // 正常状态下的Icon
    private int[] selectIcon = new int[0]; // 选中状态下的Icon
    private String[] tabText = new String[0]; // tab文字

    public void addTab(HomeTabBean bean) {
        homeTabBeanList.add(bean);
    }

    /**
     * Rebuilds the outputs from the current tab list. fragments is cleared first so repeated calls
     * don't duplicate entries. Each array is then resized to index + 1 on every step, so three
     * tabs give arrays of length 3, with slot i taken from tab i.
     */
    public void calculate() {
        fragments.clear();
        int homeTabSize = homeTabBeanList.size();

        for (int index = 0; index < homeTabSize; index++) {
            HomeTabBean tabBean = homeTabBeanList.get(index);

            // 扩展数组长度
            normalIcon = Arrays.copyOf(normalIcon, index + 1);
            selectIcon = Arrays.copyOf(selectIcon, index + 1);
            tabText = Arrays.copyOf(tabText, index + 1);

            // 赋值
            normalIcon[index] = tabBean.getNormalIcon();
            selectIcon[index] = tabBean.getSelectedIcon();
            tabText[index] = tabBean.getNameLabel();
            fragments.add(tabBean.getFragment());
        }
    }


    public List<HomeTabBean> getHomeTabBeanList() {
        return homeTabBeanList;
    }

    public void setHomeTabBeanList(List<HomeTabBean> homeTabBeanList) {
        this.homeTabBeanList = homeTabBeanList;
    }

    public List<Fragment> getFragments() {
        return fragments;
    }

    public int[] getNormalIcon() {
        return normalIcon;
    }

    public void setNormalIcon(int[] normalIcon) {
        this.normalIcon = normalIcon;
    }

    public int[] getSelectIcon() {
        return selectIcon;
    }

    public void setSelectIcon(int[] selectIcon) {
        this.selectIcon = selectIcon;
    }

    public String[] getTabText() {
        return tabText;
    }

    public void setTabText(String[] tabText) {
        this.tabText = tabText;
    }
}

/*
 * An immutable holder for one home tab's label, two icon values and page fragment.
 */
package com.green.mainlibrary.bean;

import androidx.fragment.app.Fragment;

/**
 * One home tab: its label, icons and page.
 */
public class HomeTabBean {

    private final String nameLabel;
    private final int normalIcon;
    private final int selectedIcon;
    /**
     * The caller creates the fragment, and each bean keeps that one instance for its whole life.
     */
    private final Fragment fragment;

    public HomeTabBean(String nameLabel, int normalIcon, int selectedIcon, Fragment fragment) {
        this.nameLabel = nameLabel;
        this.normalIcon = normalIcon;
        this.selectedIcon = selectedIcon;
        this.fragment = fragment;
    }

    public String getNameLabel() {
        return nameLabel;
    }

    public int getNormalIcon() {
        return normalIcon;
    }

    public int getSelectedIcon() {
        return selectedIcon;
    }

    public Fragment getFragment() {
        return fragment;
    }
}

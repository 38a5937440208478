/*
 * Feeds a ViewPager from the public fragments list: the page count is the list size, and each page
 * is the element at that position, cast to Fragment.
 */
package com.lordavia.ad.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class ContentTabViewPagerAdapter extends FragmentPagerAdapter {
    /**
     * Must be assigned before the pager first asks for pages, because getCount and getItem read it
     * directly.
     */
    public List fragments;

    @Override
    public int getCount() {
        return fragments.size();
    }
    @Override
    public Fragment getItem(int position) {
        return (Fragment) fragments.get(position);
    }

    protected ContentTabViewPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }
}

/*
 * ViewPager adapter for the NIHSS pages. Each page shows the root view of the pager at the same
 * index, and its tab title comes from the titles entry at that index. Root views are added when a
 * page is instantiated and removed when it is destroyed.
 */
package com.galsadex.emergency.view.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.galsadex.emergency.pager.BaseNisPager;

import java.util.List;

/**
 * NIHSS各页面的适配器,页面i的标题是titles的第i项
 */
public class NissPagerAdapter extends PagerAdapter {
    private List<BaseNisPager> pagerList;
    private List<String> titles;

    public NissPagerAdapter(List<BaseNisPager> pagerList, List<String> titles) {
        this.pagerList = pagerList;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return pagerList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The same root view object is reused every time. Removing it in destroyItem lets it be
        // added again without a "view already has a parent" error.
        View view = pagerList.get(position).getRootView();
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // titles must have at least as many entries as pagerList, or this throws
        // IndexOutOfBoundsException.
        return titles.get(position);
    }
}

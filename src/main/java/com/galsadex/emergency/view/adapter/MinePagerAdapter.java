/*
 * Base ViewPager adapter over a plain data list, where each page is a single View. Subclasses
 * supply instantiateItem. They must add their View to the container and return that same View,
 * because isViewFromObject compares by identity and destroyItem casts the object back to View.
 */
package com.galsadex.emergency.view.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 数据列表的ViewPager适配器，子类在instantiateItem中生成页面
 */
public abstract class MinePagerAdapter<T> extends PagerAdapter {
    protected Context context;
    protected List<T> datas;

    public MinePagerAdapter(Context context, List<T> datas) {
        this.context = context;
        this.datas = datas;
    }

    /**
     * Not a PagerAdapter override; a helper for subclasses and callers. It throws when datas is
     * null.
     */
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public int getCount() {
        // A null list gives zero pages instead of failing.
        return datas == null ? 0 : datas.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}

/*
 * ViewPager adapter for the pages of the chat "+" panel. Each time a page is instantiated, it
 * builds the page through BasePager.initView and then shows or hides that page's specialty buttons
 * based on type. A button listed under both specialties is always shown.
 */
package com.galsadex.emergency.view.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.galsadex.emergency.view.activity.AidChatActivity;

import java.util.List;

/**
 * "+"面板的ViewPager适配器。急救类型 1 胸痛：隐藏只属于卒中的按钮；2 卒中：隐藏只属于胸痛的按钮；其它：全部显示
 */
public class MyPagerAdapter extends PagerAdapter {
    private List<BasePager> list;
    /**
     * Defaults to 0, which shows every button. Visibility is applied only in instantiateItem, so
     * setType has to be called before pages are created to take effect.
     */
    private int type;

    public MyPagerAdapter(List<BasePager> list) {
        this.list = list;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        BasePager pager = list.get(position);
        // The cast requires the ViewPager to live in an AidChatActivity.
        View view = pager.initView((AidChatActivity) container.getContext());
        for (Button b : pager.XTList) {
            // Example: with type 2 (stroke), a button only in XTList becomes GONE, while one also
            // in CZList stays VISIBLE.
            b.setVisibility(type != 2 || pager.CZList.contains(b) ? View.VISIBLE : View.GONE);
        }
        for (Button b : pager.CZList) {
            // Mirror of the loop above: with type 1 (chest pain), stroke-only buttons are hidden.
            b.setVisibility(type != 1 || pager.XTList.contains(b) ? View.VISIBLE : View.GONE);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}

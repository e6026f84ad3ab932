/*
 * One page of buttons in the chat screen's "+" panel. initView is the only entry point. It stores
 * the activity, empties the two specialty lists, and then calls the three abstract hooks in a
 * fixed order. MyPagerAdapter reads XTList and CZList after initView returns, to hide buttons that
 * do not fit the current case type.
 */
package com.galsadex.emergency.view.adapter;

import android.view.View;
import android.widget.Button;

import com.galsadex.emergency.view.activity.AidChatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天界面"+"面板中的一页按钮
 */
public abstract class BasePager {
    /**
     * Set before any hook runs, so subclasses can use it in intView.
     */
    public AidChatActivity context;
    public View view;
    /** 胸痛急救才显示的按钮 */
    public List<Button> XTList = new ArrayList<>();
    /** 卒中急救才显示的按钮 */
    public List<Button> CZList = new ArrayList<>();

    /**
     * 为当前聊天界面生成这一页
     */
    public View initView(AidChatActivity context) {
        this.context = context;
        // The lists are cleared on every call because the ViewPager can instantiate the same page
        // more than once. Without this, buttons would be added again on each call.
        XTList.clear();
        CZList.clear();
        // intView must assign view and find the buttons before addList files them into the lists.
        // Only then does intData wire the listeners.
        intView();
        addList();
        intData();
        return view;
    }

    /** 加载布局，找到按钮 */
    public abstract View intView();

    /** 设置监听 */
    public abstract void intData();

    /** 把专科按钮分到XTList、CZList */
    public abstract void addList();
}

/*
 * Base class for the NIHSS pages: each subclass builds its view in initView and stores the chosen
 * score and note in the public static fields, which every page and instance share as one form
 * state. Scores start at -1 and texts at null until a page writes them.
 */
package com.galsadex.emergency.pager;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galsadex.emergency.bean.SosMsg;
import com.galsadex.emergency.view.activity.NihissActivity;

/**
 * NIHSS的基类
 */
public abstract class BaseNisPager implements View.OnClickListener {
    public NihissActivity context;
    public View view;
    public TextView txt_title;
    public ImageButton imgbtn_text;

    public static int valueAll = 0;

    public static int relazieValueA = -1;
    public static int relazieValueB = -1;
    public static int relazieValueC = -1;
    public static int stareValue = -1;
    public static int horzionValue = -1;
    public static int faceValue = -1;
    public static int upLeftValue = -1;
    public static int downLeftValue = -1;
    public static int downRightValue = -1;
    public static int upRightValue = -1;
    public static int limbsValue = -1;
    public static int feelValue = -1;
    public static int lanValue = -1;
    public static int obstacleValue = -1;
    public static int ignoreValue = -1;

    public static String relazieTextA;

    public static String relazieTextB;

    public static String relazieTextC;

    public static String stareText;

    public static String horzionText;

    public static String faceText;

    public static String upLeftText;

    public static String downLeftText;

    public static String downRightText;

    public static String upRightText;

    public static String limbsText;
    public static String feelText;

    public static String lanText;

    public static String obstacleText;

    public static String ignoreText;




    /**
     * Null when built with the one-argument constructor; FacioplegiaPager treats a non-null value
     * as saved data and shows it read-only.
     */
    public SosMsg sosMsg;

    public BaseNisPager(NihissActivity context) {
        this.context = context;
        // initView runs inside this constructor, before any subclass field initializer or
        // constructor body, so it may only use fields the subclass assigns within initView itself.
        this.view = initView();
    }

    public BaseNisPager(NihissActivity context, SosMsg sosMsg) {
        this.context = context;
        // Assigned before initView so the subclass can read it while building the view.
        this.sosMsg = sosMsg;
        this.view = initView();
    }

    public abstract View initView();

    /**
     * 对界面的控件赋值
     */
    public abstract void initData();

    /**
     * 获取当前真正的布局
     */
    public View getRootView() {
        return view;
    }

}

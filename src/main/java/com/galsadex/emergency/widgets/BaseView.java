/*
 * Base for chat-row views that live inside an AidChatActivity. Every constructor casts its context
 * to that activity and runs init. init inflates the subclass's layout into this view, reads the
 * saved text size and two image-display options, and then calls intView so the subclass can find
 * its children. Callers then pass a message to setData and draw it with refreshUi.
 */
package com.galsadex.emergency.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.galsadex.emergency.MyApplication;
import com.galsadex.emergency.SharedPreferencesHelper;
import com.galsadex.emergency.bean.SosMsg;
import com.galsadex.emergency.view.activity.AidChatActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

abstract public class BaseView extends RelativeLayout {
    protected AidChatActivity mActivity;
    protected DisplayImageOptions conentOptions;
    protected DisplayImageOptions options;
    protected ImageLoader loader;
    protected int pSize;
    /**
     * An int that callers store and read back; nothing in this class reads it.
     */
    private int play;

    public BaseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // A context that is not an AidChatActivity makes this cast throw ClassCastException, so
        // these views can only be built from that activity.
        init((AidChatActivity) context);
    }

    public BaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init((AidChatActivity) context);
    }

    public BaseView(Context context) {
        super(context);
        init((AidChatActivity) context);
    }

    protected void init(AidChatActivity activity) {
        this.mActivity = activity;
        // Inflation has to come before intView, because subclasses look up their children by id
        // inside this layout.
        View.inflate(mActivity, getLayoutId(), this);
        // The base text size is read once per view, and subclasses derive their own sizes from it
        // by an offset.
        pSize = SharedPreferencesHelper.getInstance().getTextSizes();
        options = MyApplication.getInstance().getLoadUtils().getOptionsFrom();
        this.conentOptions = MyApplication.getInstance().getLoadUtils().getOptions();
        loader = ImageLoader.getInstance();
        // intView runs inside the superclass constructor, before the subclass's field
        // initializers. A subclass field that is set here and also has an initializer is
        // overwritten once super() returns.
        intView();
    }

    /**
     * 返回布局
     */
    public abstract int getLayoutId();

    /**
     * 各项组件的初始化
     */
    protected abstract void intView();


    /**
     * 设置数据
     */
    public abstract void setData(SosMsg msg);

    /**
     * 列表刷新
     */
    public abstract void refreshUi(boolean isDel);

    public int getPlay() {
        return play;
    }

    public void setPlay(int play) {
        this.play = play;
    }
}

/*
 * Wraps a non-cancelable Dialog that shows a looping frame animation and a message, which defaults
 * to the loading string. The constructors only store the layout id and the message. builder()
 * inflates the layout, starts the animation and creates the dialog. It must run before show,
 * dismiss or isShowing, because all three use the dialog it creates.
 */
package com.galsadex.emergency.widgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsadex.emergency.R;

/**
 * 模态加载器样式
 * 自定义的加载器
 */
public class LoadingDialog {

    private Context context;
    private Dialog mDialog;
    private int layoutResId;
    private TextView tips_loading_msg;
    private String message = null;
    private ImageView progressBar;
    private AnimationDrawable animationDrawable;

    public LoadingDialog(Context context, int layoutResID) {
        this.layoutResId = layoutResID;
        this.context = context;//获取当前的上下文
        message = context.getResources().getString(R.string.loading);
    }

    public LoadingDialog(Context context, int layoutResID, String message) {
        this(context, layoutResID);
        this.message = message;
    }

    public void builder() {
        //加载布局并且更改图片
        LayoutInflater inflater = LayoutInflater.from(context);
        // The layout must contain tips_loading_msg and progress_ani_view, otherwise the lookups
        // below return null.
        View view = inflater.inflate(layoutResId, null);
        tips_loading_msg = (TextView) view.findViewById(R.id.tips_loading_msg);
        tips_loading_msg.setText(message);
        //添加加载动画
        progressBar = (ImageView) view.findViewById(R.id.progress_ani_view);
        progressBar.setImageResource(R.anim.progress_view_animation);
        animationDrawable = ((AnimationDrawable) progressBar.getDrawable());
        if (animationDrawable != null) {
            // The animation is not one-shot, so its frames repeat until the dialog goes away. It
            // is started before the dialog is shown.
            animationDrawable.setOneShot(false);
            animationDrawable.start();
        }
        //获取dialog
        mDialog = new Dialog(context, R.style.dialog_2);
        mDialog.setContentView(view);
        // Neither back nor an outside touch can close this dialog, so the caller must call
        // dismiss.
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
    }

    public void show() {
        mDialog.show();
    }

    public void dismiss() {
        mDialog.dismiss();
    }

    public boolean isShowing() {
        return mDialog.isShowing();
    }
}

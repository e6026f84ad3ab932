/*
 * Builds a modal dialog with a title and a message, and returns a wrapper so that
 * setPositiveButton and show can be chained. The static build call inflates the content layout
 * into a new Dialog, fills both text views and sets the window width. setPositiveButton gives the
 * Dialog to a MOnClickListener, which dismisses it on click.
 */
package com.galsadex.emergency.widgets;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.galsadex.emergency.R;

/**
 * Each build call creates a new instance holding its own Dialog.
 */
public class TansforDialog {
    /**
     * Set only in build, so setPositiveButton and show must be called on an instance that build
     * returned.
     */
    private  Dialog dialog;
    public  static TansforDialog build(Context context,String title,String msg){
        TansforDialog mDialog=new TansforDialog();

        DisplayMetrics dm = context.getResources()
                .getDisplayMetrics();

        // The width is the shorter screen side minus 100 px, so it is the same in portrait and
        // landscape; for example, 1080x1920 gives 980.
        int width = 0;
        if (dm.widthPixels < dm.heightPixels)
            width = dm.widthPixels -100;
        else
            width = dm.heightPixels-100;
        mDialog.dialog=new Dialog(context, R.style.dialog);
        mDialog.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.dialog.setContentView(R.layout.dig_show_return);
        // Taps outside the dialog are ignored, so only the button listener can close it.
        mDialog.dialog.setCanceledOnTouchOutside(false);
        Log.w("MDialog", "mDialog.dialog." + mDialog.dialog.findViewById(R.id.bt_ok));
        TextView tv_msg=(TextView)mDialog.dialog.findViewById(R.id.txt_return);
        TextView tv_title=(TextView)mDialog.dialog.findViewById(R.id.txt_tit);
        tv_title.setText(title);
        tv_msg.setText(msg);
        WindowManager.LayoutParams wlp = mDialog.dialog.getWindow().getAttributes();
        wlp.width = width;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        return mDialog;
    }


    public TansforDialog setPositiveButton(String name,MOnClickListener onClickListener){
        Button btn=(Button)dialog.findViewById(R.id.txt_ok);
        // A null or empty name keeps the button text from the layout.
        if (name!=null&&!name.equals("")){
             btn.setText(name);
        }
        // The listener needs the Dialog so it can dismiss it; a null listener is still passed to
        // the button, which removes any click handler.
        if (onClickListener!=null){
            onClickListener.dialog=dialog;
        }
        btn.setOnClickListener(onClickListener);
        return this;
    }



    /**
     * Dismisses the dialog whose positive button this listener was set on.
     */
    public static class MOnClickListener implements View.OnClickListener{
        private Dialog dialog;

        @Override
        public void onClick(View v) {
            // Stays null until the listener is passed to setPositiveButton; until then a click
            // does nothing.
            if (dialog!=null){
                dialog.dismiss();
            }
        }
    }

    public void show(){
        dialog.show();
    }
}

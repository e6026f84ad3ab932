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
 * Holds one shared instance, and each build call gives it a new Dialog, so the instance always
 * refers to the most recently built dialog.
 */
public class TansforDialog {
    private  Dialog dialog;
    private static TansforDialog mDialog;
    public  static TansforDialog build(Context context,String title,String msg){
        if (mDialog==null){
            mDialog=new TansforDialog();
        }

        DisplayMetrics dm = context.getResources()
                .getDisplayMetrics();

        // The width is the shorter screen side minus 100 pixels, so it fits in either orientation.
        // For example, 1080x1920 gives 980.
        int width = 0;
        if (dm.widthPixels < dm.heightPixels)
            width = dm.widthPixels -100;
        else
            width = dm.heightPixels-100;
        mDialog.dialog=new Dialog(context, R.style.dialog);
        mDialog.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.dialog.setContentView(R.layout.dig_show_return);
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


    /**
     * A null or empty name keeps the button text from the layout. Returns this so calls can be
     * chained before show.
     */
    public TansforDialog setPositiveButton(String name,MOnClickListener onClickListener){
        Button btn=(Button)dialog.findViewById(R.id.txt_ok);
        if (name!=null&&!name.equals("")){
             btn.setText(name);
        }
        btn.setOnClickListener(onClickListener);
        return this;
    }



    /**
     * Dismisses the dialog held by the shared instance, which is the one from the latest build
     * call, not necessarily the one that was clicked.
     */
    public static class MOnClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            mDialog.dialog.dismiss();
        }
    }

    public void show(){
        dialog.show();
    }
}

/*
 * Shows a LoadingDialog with an optional message and dismisses it automatically 30 seconds after
 * the last show. show replaces any dialog already showing and restarts the timer by posting a
 * delayed Handler message. dismiss hides the dialog and cancels that message. recycle dismisses
 * the dialog, clears all pending messages and drops the dialog and context references.
 */
package com.galsadex.emergency.widgets;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.galsadex.emergency.R;

/**
 * 方便取消ProgressDialog的工具类
 *
 */
public class ProgressDialogUtil {

    private static final int WHAT = 16;
    private Context context;
    private LoadingDialog dialog;
    private String message = null;


    public ProgressDialogUtil(Context context) {
        this.context = context;
    }


    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Uses the passed context from now on, so the object can still show after recycle has cleared
     * the old one.
     */
    public void show(Context mContext) {
        this.context = mContext;
        if (isShowing()) {
            dialog.dismiss();
        }
        if (message == null) {
            dialog = new LoadingDialog(context, R.layout.view_tips_loading);
        } else {
            dialog = new LoadingDialog(context, R.layout.view_tips_loading, message);
        }

        dialog.builder();
        dialog.show();
        // Clearing the pending timeout first means repeated calls restart the 30-second countdown
        // rather than stacking several.
        mHandler.removeMessages(WHAT);
        Message  msg=Message.obtain();
        msg.what=WHAT;
        mHandler.sendMessageDelayed(msg,30*1000);

    }


    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        mHandler.removeMessages(WHAT);
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void recycle() {
        if (dialog != null) {
            dialog.dismiss();
        }
        mHandler.removeCallbacksAndMessages(null);
        dialog=null;
        context=null;
    }


    /**
     * The no-argument Handler binds to the Looper of the thread that creates this object. The
     * timeout therefore runs dismiss on that thread.
     */
    private Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            dismiss();
        }
    };
}

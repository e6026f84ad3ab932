/*
 * Dialog with two panes: a volume pane whose image follows an input level, and a progress pane
 * that shows a number. show() always returns to the volume pane with the lowest-level image.
 * setProgressMessage switches to the number pane. setCloseMessage shows the volume pane with its
 * message but without the image. volunmAnimation picks one of seven images for a level, and
 * dismiss also resets the image to the first one.
 */
package com.galsadex.emergency.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsadex.emergency.R;

/**
 * 带音量动画和进度显示的模态框
 */
public class MProgressDialog {

    private ImageView loadingImage;
    private TextView progress_message;
    public Dialog mDialog;
    private LinearLayout layout;
    private TextView progress_text;
    private LinearLayout layout_1;

    /**
     * The dialog is built here, as soon as the object exists, so every method can be called right
     * after construction.
     */
    public MProgressDialog(Context context) {
        //加载布局
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_progress, null);
        loadingImage = (ImageView) view.findViewById(R.id.progress_view);
        layout_1 = (LinearLayout) view.findViewById(R.id.progress_layout_1);
        layout = (LinearLayout) view.findViewById(R.id.progress_layout);
        progress_text = (TextView) view.findViewById(R.id.progress_text);
        progress_message = (TextView) view.findViewById(R.id.progress_message);
        //获取dialog
        mDialog = new Dialog(context, R.style.dialog_1);
        // By default, neither back nor an outside touch closes the dialog.
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setContentView(view);
    }

    public void show() {
        layout.setVisibility(View.VISIBLE);
        loadingImage.setVisibility(View.VISIBLE);
        progress_message.setVisibility(View.VISIBLE);
        loadingImage.setImageResource(R.drawable.volunms_1);
        layout_1.setVisibility(View.GONE);
        mDialog.show();
    }

    public void setProgressMessage(int progress) {
        layout.setVisibility(View.GONE);
        layout_1.setVisibility(View.VISIBLE);
        // The raw number is shown with no unit, so 42 shows as 42.
        progress_text.setText(String.valueOf(progress));
    }

    public void setCloseMessage() {

        layout.setVisibility(View.VISIBLE);
        // The message stays visible while the level image is hidden.
        loadingImage.setVisibility(View.GONE);
        layout_1.setVisibility(View.GONE);
    }


    public void setCanceledOnTouchOutside(boolean cancel) {
        // Passing true also makes the dialog cancelable, as Dialog does, which overrides the
        // constructor's setting.
        mDialog.setCanceledOnTouchOutside(cancel);
    }


    public void volunmAnimation(double propertiesSize) {
        // Negative values and anything above 70 fall to the last branch.
        if (propertiesSize <= 30 && propertiesSize >= 0) {
            loadingImage.setImageResource(R.drawable.volunms_1);
        } else if (propertiesSize <= 35 && propertiesSize > 30) {
            loadingImage.setImageResource(R.drawable.volunms_2);
        } else if (propertiesSize <= 40 && propertiesSize > 35) {
            loadingImage.setImageResource(R.drawable.volunms_3);
        } else if (propertiesSize <= 55 && propertiesSize > 40) {
            loadingImage.setImageResource(R.drawable.volunms_4);
        } else if (propertiesSize <= 60 && propertiesSize > 55) {
            loadingImage.setImageResource(R.drawable.volunms_5);
        } else if (propertiesSize <= 70 && propertiesSize > 60) {
            loadingImage.setImageResource(R.drawable.volunms_6);
        } else {
            loadingImage.setImageResource(R.drawable.volunms_7);
        }
    }

    public void dismiss() {
        // Does nothing while the dialog is hidden, so the image is reset only on an actual
        // dismiss.
        if (mDialog.isShowing()) {
            mDialog.dismiss();
            loadingImage.setImageResource(R.drawable.volunms_1);
        }

    }

    public boolean isShowing() {
        return mDialog.isShowing();
    }
}

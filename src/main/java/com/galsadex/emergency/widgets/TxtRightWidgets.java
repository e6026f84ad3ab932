/*
 * Binds one SosMsg to a right-side text row showing the send status, date, avatar and message
 * text. As in the left row, setData only stores the message and refreshUi redraws only while one
 * is set. A long press highlights the text outside history mode and opens the activity's
 * resend/delete popup at the last touch x. setTextViewTack, registered by the one-argument
 * constructor, resets the highlight.
 */
package com.galsadex.emergency.widgets;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galsadex.emergency.R;
import com.galsadex.emergency.bean.SosMsg;
import com.galsadex.emergency.constvalue.HttpRequest;
import com.galsadex.emergency.utils.ToDBCutils;
import com.galsadex.emergency.view.activity.AidChatActivity;
import com.galsadex.emergency.view.activity.BaseActivity;
import com.galsadex.emergency.view.activity.DoctorParticularActivity;

public class TxtRightWidgets extends BaseView implements BaseActivity.TextViewTack {

    private ImageView head_image;
    private TextView docname;
    private TextView aid_date;
    private TextView aid_detial;
    private SosMsg mMsg;
    private LinearLayout dig_txtright_lay;
    /**
     * Holds the raw x of the latest touch minus 110. It is set on every touch and passed to the
     * popup on long press.
     */
    public int pointX;
    private ProgressBar mProgressbar;
    private ImageView  send_failed;

    public TxtRightWidgets(Context context) {
        super(context);
        // Only this constructor registers the row for setTextViewTack.
        mActivity.registPopWindowDimissCallback(this);
    }
    public TxtRightWidgets(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TxtRightWidgets(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void intView() {
        mProgressbar = (ProgressBar) findViewById(R.id.text_status);
        send_failed = (ImageView) findViewById(R.id.send_failed_stutus);
        aid_date = (TextView) findViewById(R.id.aid_txtright_date);
        head_image = (ImageView) findViewById(R.id.head_txtright_image);
        docname = (TextView) findViewById(R.id.txtright_docname);
        aid_detial = (TextView) findViewById(R.id.aid_txtright_detial);
        dig_txtright_lay=(LinearLayout) findViewById(R.id.dig_txtright_lay);
        // The maximum ems come from AidChatActivity.nummax once, when the views are found, rather
        // than on each bind.
        aid_detial.setMaxEms(AidChatActivity.nummax);
    }

    @Override
    public void setData(SosMsg sosMsg) {
        this.mMsg=sosMsg;
    }

    @Override
    public void refreshUi(boolean refresh) {
        if(mMsg!=null){
            // The status indicator is updated first, from the message's send status.
            msgStatusChange();//判断消息状态
            aid_date.setText(mMsg.getMsgsubmitTime());//时间
            aid_date.setTextSize(pSize - 4);
            //设置头像
            if (!TextUtils.isEmpty(mMsg.getDocpic())) {
                loader.displayImage(HttpRequest.BASEPATH + mMsg.getDocpic(), head_image, options);
            } else {
                loader.displayImage("drawable://2130837666", head_image, options);
            }
            head_image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mActivity, DoctorParticularActivity.class);
                    intent.putExtra("docId", String.valueOf(mMsg.getDocid()));
                    mActivity.startActivity(intent);
                    mActivity.overridePendingTransition(R.anim.move_next_in,R.anim.move_next_out);
                }
            });


            // Unlike the left row, this opens the popup without checking whether the text is
            // empty.
            dig_txtright_lay.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {

                    if(!mActivity.mDataModel.isHistory()) {
                        aid_detial.setBackgroundColor(getResources().getColor(R.color.txt_back));
                    }

                    mActivity.showResendAndDelteView(view, mMsg, pointX, aid_detial.getText().toString());

                    return false;
                }
            });

            dig_txtright_lay.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    pointX=((int) motionEvent.getRawX()-110);
                    Log.e("pointX",pointX+"");
                    return false;
                }
            });

            //设置用户文字
            if (!TextUtils.isEmpty(mMsg.getText())) {
                // Non-empty message text is shown here; empty text clears the view below.
                aid_detial.getPaint().setFakeBoldText(false);
                // Logs the converted text at error level on every bind with text.
                Log.e("TEXT", "info------" + ToDBCutils.toDBC(mMsg.getText()));
                aid_detial.setText(ToDBCutils.toDBC(mMsg.getText()));
            } else {
                // Empty text is cleared so a reused row does not keep the previous message.
                aid_detial.setText("");
            }
            aid_detial.setTextSize(pSize);
        }
    }

    //判断消息状态
    public void msgStatusChange() {
        // Status 1 shows the failure icon, 0 shows nothing, and 2 shows the spinner. The checks
        // are independent, so any other value leaves both views as they were.
        if (mMsg.getSend_stutus() == 1) {//发送失败
            send_failed.setVisibility(View.VISIBLE);
            mProgressbar.setVisibility(View.GONE);
        }
        if(mMsg.getSend_stutus()==0){//发送成功
            send_failed.setVisibility(View.GONE);
            mProgressbar.setVisibility(View.GONE);
        }
        if(mMsg.getSend_stutus()==2){//发送中
            send_failed.setVisibility(View.GONE);
            mProgressbar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getLayoutId() {
        // Layout resource for this row; intView looks up its child ids in it.
        return R.layout.aid_text_right;

    }

    @Override
    public void setTextViewTack() {
        // Resets the text background to transparent, undoing the long-press highlight.
        aid_detial.setBackgroundColor(getResources().getColor(R.color.transparent));
    }
}

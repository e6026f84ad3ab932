/*
 * Binds one SosMsg to a left-side chat row that shows the doctor's avatar, name and time, a bold
 * type label, a text or score body, an optional voice clip and an optional picture thumbnail.
 * setData only stores the message, and refreshUi later reads it to reset and fill every child
 * view. refreshUi also wires click handlers that open a zoomed picture, the doctor's details or a
 * detail screen, and it starts asynchronous voice and image loads whose callbacks check that the
 * row still shows the same data. A touch listener records where the row was last touched so the
 * long-press popup can be placed there, and setTextViewTack clears the highlight that the long
 * press applies.
 */
package com.galsadex.emergency.widgets;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galsadex.emergency.MyApplication;
import com.galsadex.emergency.R;
import com.galsadex.emergency.bean.ImgInfo;
import com.galsadex.emergency.bean.MP3InfoEntity;
import com.galsadex.emergency.bean.SosMsg;
import com.galsadex.emergency.constvalue.HttpRequest;
import com.galsadex.emergency.http.OkHttpClientManager;
import com.galsadex.emergency.utils.DensityUtil;
import com.galsadex.emergency.utils.SkipToView;
import com.galsadex.emergency.utils.ToDBCutils;
import com.galsadex.emergency.utils.TypeJudge;
import com.galsadex.emergency.view.activity.BaseActivity;
import com.galsadex.emergency.view.activity.DoctorParticularActivity;
import com.galsadex.emergency.view.activity.ZoomImageActivity;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.squareup.okhttp.Request;

import java.util.ArrayList;

/**
 * Implements TextViewTack so the hosting activity can ask the row to drop its long-press
 * highlight.
 */
public class AidChatTextWidgets extends BaseView  implements BaseActivity.TextViewTack{
    private TextView aid_date,voice_duration;
    private ImageView head_image;
    private TextView docname;
    private TextView aid_type;
    private TextView aid_detial;
    private LinearLayout aid_chattext_lay;
    private ProgressBar progressBar;
    private ImageView voice;
    private ImageView image;
    private LinearLayout layout_voice;
    /**
     * Message bound by setData. The anonymous listeners read this field when the event fires, so
     * they act on whatever message is bound at that moment.
     */
    private SosMsg mMsg;
    private TextView look_more;
    /**
     * Raw screen X of the latest touch on the bubble, minus 110 pixels. It is passed to the
     * resend/delete popup on long press.
     */
    public int pointX;
    public AidChatTextWidgets(Context context) {
        super(context);
        // Only this constructor registers the row for the popup-dismiss callback; the
        // attribute-based constructors do not.
        mActivity.registPopWindowDimissCallback(this);
    }

    public AidChatTextWidgets(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AidChatTextWidgets(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void intView() {
        aid_date = (TextView) findViewById(R.id.aid_date_left);
        head_image = (ImageView) findViewById(R.id.head_image_left);
        docname = (TextView) findViewById(R.id.docname_left);
        aid_type = (TextView) findViewById(R.id.aid_type_left);
        aid_detial = (TextView) findViewById(R.id.aid_detial_left);
        aid_chattext_lay = (LinearLayout) findViewById(R.id. aid_chattext_lay);
        progressBar = (ProgressBar) findViewById(R.id.image_progress_left_image);
        voice = (ImageView) findViewById(R.id.voice_iamge_pic_left);
        image = (ImageView) findViewById(R.id.image_display_left_image);
        voice_duration = (TextView) findViewById(R.id.voice_duration_pic_left);
        layout_voice = (LinearLayout) findViewById(R.id.layout_voice_pic_left);
        look_more = (TextView) findViewById(R.id.aid_other_left);
    }

    @Override
    public void setData(SosMsg sosMsg) {
        this.mMsg=sosMsg;
    }

    @Override
    public void refreshUi(boolean isHistory) {
        // With no bound message the views are left exactly as they were.
        if(mMsg==null)return;
        // Hides the media views first so a previous message's voice or picture does not stay
        // visible when the widget is refilled; the sections below re-show only what this message
        // contains.
        voice.setVisibility(GONE);
        image.setVisibility(GONE);
        voice_duration.setVisibility(GONE);
        layout_voice.setVisibility(GONE);
        aid_date.setText(mMsg.getMsgsubmitTime());
        aid_date.setTextSize(pSize-4);
        docname.setText(mMsg.getDocname());
        docname.setTextSize(pSize-2);
        String type= TypeJudge.isjudge(mMsg);
        // The label is hidden when TypeJudge returns "其他", but its text and style are still set.
        if(type.equals("其他")){
            aid_type.setVisibility(GONE);
        }else{
            aid_type.setVisibility(VISIBLE);
        }
        aid_type.getPaint().setFakeBoldText(true);
        aid_type.setText(ToDBCutils.toDBC(type));
        aid_type.setTextSize(pSize+1);
        look_more.setVisibility(View.GONE);
        look_more.setTextSize(pSize - 1);
        if(!TextUtils.isEmpty(mMsg.getText())) {
            aid_detial.setVisibility(View.VISIBLE);
            aid_detial.setText(ToDBCutils.toDBC(mMsg.getText()));
            // Limits the body width to about a third of the screen. For example, a 1080 px screen
            // gives 360, and a 40 px text size gives 9 ems. getTextSize here returns the size in
            // effect before the setTextSize below applies pSize.
            int x = DensityUtil.getScreenWidth(mActivity) / 3;
            aid_detial.setMaxEms((int) (x / aid_detial.getTextSize()));
        }else
        {
            // Without text, the body depends on the message type. Type 15 shows the doctor's name
            // with a fixed suffix, 20 shows the grace value and 21 the NIHSS score, both with the
            // "see more" link. Any other type hides and clears the body.
            aid_detial.setVisibility(View.VISIBLE);
            if(mMsg.getType()==15)
            {
                aid_detial.setText(ToDBCutils.toDBC(mMsg.getDocname()+" 创建急救"));
            }else if(mMsg.getType()==20){
                aid_detial.setText(ToDBCutils.toDBC(mMsg.getContent().getGraceValue()+"分"));
                look_more.setText(ToDBCutils.toDBC("查看更多>>"));
                look_more.setVisibility(View.VISIBLE);
            }else if(mMsg.getType()==21)
            {
                aid_detial.setText(ToDBCutils.toDBC(mMsg.getContent().getNIHSS().getNIHSSScore()+"分"));
                look_more.setText(ToDBCutils.toDBC("查看更多>>"));
                look_more.setVisibility(View.VISIBLE);
            }else{
                aid_detial.setVisibility(View.GONE);
                aid_detial.setText("");
            }
        }
        aid_detial.setTextSize(pSize);
        // Only the first voice entry is shown.
        if(mMsg.getMp3list().size()>0)
        {
            final MP3InfoEntity mp3=mMsg.getMp3list().get(0);
            layout_voice.setVisibility(VISIBLE);
            voice.setVisibility(VISIBLE);
            voice_duration.setVisibility(VISIBLE);
            voice_duration.setText(ToDBCutils.toDBC(mp3.getDuration()+"s"));
            final String filePic=mp3.getLocalUrl();
            layout_voice.setAlpha(1);
            // With no local file, the clip is dimmed to half opacity while it downloads. On error
            // it stays dimmed.
            if(TextUtils.isEmpty(filePic))
            {
                layout_voice.setAlpha(0.5f);
                MyApplication.getInstance().getRequestManager().getVoice(mp3, new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {

                    }

                    @Override
                    public void onResponse(String response) {
                        // Restores full opacity only if the same entry is still first in the bound
                        // message, so a late download does not alter a row now showing other data.
                        if(mMsg.getMp3list().size()>0 && mMsg.getMp3list().get(0)==mp3)
                            layout_voice.setAlpha(1);
                    }
                });

            }
            voice.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If the file has arrived, playback starts after setPlay(-1). Otherwise the
                    // click only requests the download again, with no callback, and plays nothing.
                    if (!TextUtils.isEmpty(mp3.getLocalUrl())) {
                        setPlay(-1);
                        mActivity.playVoiceNew(mp3.getLocalUrl(), voice);
                    } else {
                        MyApplication.getInstance().getRequestManager().getVoice(mp3, null);
                    }
                }
            });
        }else
        {
            voice.setVisibility(View.GONE);
            voice_duration.setVisibility(View.GONE);
        }
        if(mMsg.getPiclist().size()>0) {
            // The thumbnail is requested at a 100x100 target size.
            ImageSize imageSize = new ImageSize(100, 100);
            // Captured so the load callbacks can detect that the row was rebound to another
            // message while loading. The progress bar is hidden in either case.
            final SosMsg boundMsg = mMsg;
            loader.loadImage(HttpRequest.BASEPATH + mMsg.getPiclist().get(0).getUrl(), imageSize, conentOptions, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                    progressBar.setVisibility(VISIBLE);
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    progressBar.setVisibility(GONE);
                    if(mMsg!=boundMsg) return;
                    // On failure a placeholder fills a square one third of the screen wide.
                    int x = DensityUtil.getScreenWidth(mActivity) / 3;
                    image.setVisibility(VISIBLE);
                    ViewGroup.LayoutParams layoutParams = image.getLayoutParams();
                    layoutParams.width = x;
                    layoutParams.height = x;
                    image.setLayoutParams(layoutParams);
                    image.setImageResource(R.drawable.album_off);
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    // The loaded bitmap is shown in a square of screen width / 3, for example
                    // 360x360 on a 1080 px screen.
                    int x = DensityUtil.getScreenWidth(mActivity) / 3;
                    progressBar.setVisibility(GONE);
                    if(mMsg!=boundMsg) return;
                    image.setVisibility(VISIBLE);
                    ViewGroup.LayoutParams layoutParams = image.getLayoutParams();
                    layoutParams.width = x;
                    layoutParams.height = x;
                    image.setLayoutParams(layoutParams);
                    image.setImageBitmap(bitmap);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds a one-item list from the first picture of the message bound at click
                    // time and opens the zoom screen with it.
                    ArrayList<String> picLst = new ArrayList<String>();
                    picLst.add(HttpRequest.BASEPATH + mMsg.getPiclist().get(0).getUrl());
                    Intent intent = new Intent(mActivity, ZoomImageActivity.class);
                    intent.putStringArrayListExtra("pathList", picLst);
                    mActivity.startActivity(intent);
                }
            });
        }else
        {
            image.setVisibility(GONE);
        }

        // The link is set up for every message, but it is visible only for types 20 and 21.
        look_more.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SkipToView.toSkipActvity(mActivity, mMsg);
            }
        });

        aid_chattext_lay.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Opens the popup unless the body is both empty and hidden, which is the
                // fallthrough type case. Returning false leaves the long press unconsumed.
                if(!aid_detial.getText().toString().isEmpty()||aid_detial.getVisibility()!=View.GONE)
                {
                    // The body is highlighted only for live data, not history. setTextViewTack
                    // clears it again.
                    if(!mActivity.mDataModel.isHistory()) {
                        aid_detial.setBackgroundColor(getResources().getColor(R.color.txt_back));
                    }
                    mActivity.showResendAndDelteView(view, mMsg, pointX, aid_detial.getText().toString());
                }
                return false;
            }
        });

        aid_chattext_lay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Shifts the touch X left by 110 px before storing it. Returning false lets the
                // touch go on to the long-click handling.
                pointX=(int) motionEvent.getRawX()-110;
                return false;
            }
        });

        if(!TextUtils.isEmpty(mMsg.getDocpic()))
        {
            // Uses the server avatar when a path exists, otherwise a fixed drawable resource URI.
            loader.displayImage(HttpRequest.BASEPATH + mMsg.getDocpic(),  head_image,options);
        }else
        {
            loader.displayImage("drawable://2130837666",  head_image,options);
        }

        head_image.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //医生详情
                Intent intent = new Intent(mActivity, DoctorParticularActivity.class);
                // The doctor id is passed as a string extra under "docId".
                intent.putExtra("docId", String.valueOf(mMsg.getDocid()));
                mActivity.startActivity(intent);
                mActivity.overridePendingTransition(R.anim.move_next_in, R.anim.move_next_out);

            }
        });


    }

    @Override
    public int getLayoutId() {
        // Layout inflated for this row. Every id looked up in intView must exist in it.
        return R.layout.activity_aid_desc;
    }



    @Override
    public void setTextViewTack() {
       // Undoes the long-press highlight by making the body background transparent.
       aid_detial.setBackgroundColor(getResources().getColor(R.color.transparent));
    }
}

/*
 * A right-aligned chat row that shows one SosMsg: setData stores the message, and refreshUi fills
 * in its date, type label, text or score summary, first voice clip, first picture and the doctor's
 * avatar, and sets up their click handlers. refreshUi does nothing until setData has supplied a
 * non-null message. The image-load and voice-download callbacks check against the message or clip
 * bound when they were started, so a late result does not change a row that now shows another
 * message. A long press highlights the text and asks the activity for a resend/delete popup at the
 * last touch X, and setTextViewTack clears that highlight when the popup closes.
 */
package com.galsadex.emergency.widgets;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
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
import com.galsadex.emergency.view.activity.FirstMedicelActivity;
import com.galsadex.emergency.view.activity.ZoomImageActivity;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.squareup.okhttp.Request;

import java.util.ArrayList;

public class AidChatTextWidgetsRight extends BaseView implements BaseActivity.TextViewTack{
    private ImageView voice;
    private ImageView image;
    private LinearLayout layout_voice;
    private LinearLayout aid_chattextright_lay;
    private TextView voice_duration;
    private TextView aid_date;
    private TextView aid_type;
    private TextView docname;
    private TextView aid_detial;
    private ImageView head_image;
    /**
     * Raw touch X minus 110 px, stored on every touch of the bubble and read later by the
     * long-press handler to place the popup.
     */
    private int pointX;//点击的x轴坐标
    private ProgressBar progressBar;
    private ProgressBar send_msg_progressbar;
    private ImageView send_msg_fail;
    private TextView look_more;
    /**
     * Click handlers read this field when they fire, so they act on the message bound at that
     * moment, not the one bound when they were set up.
     */
    private SosMsg mMsg;
    public AidChatTextWidgetsRight(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AidChatTextWidgetsRight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AidChatTextWidgetsRight(Context context) {
        super(context);

        // Registers this view so the activity calls setTextViewTack when the popup closes;
        // mActivity must already be set by the superclass constructor.
        mActivity.registPopWindowDimissCallback(this);
    }

    @Override
    protected void intView() {
        // refreshUi uses each of these fields without a null check, so every id must exist in the
        // layout returned by getLayoutId.
        send_msg_progressbar= (ProgressBar)findViewById(R.id.send_msg_progressbar);
        send_msg_fail= (ImageView)findViewById(R.id.send_msg_fail);
        aid_date=(TextView)findViewById(R.id.aid_date_right);
        head_image=(ImageView)findViewById(R.id.head_image_right);
        docname=(TextView)findViewById(R.id.docname_right);
        aid_type=(TextView)findViewById(R.id.aid_news_right);
        aid_detial=(TextView)findViewById(R.id.aid_detial_right);
        aid_chattextright_lay=(LinearLayout)findViewById(R.id.aid_chattextright_lay);
        progressBar = (ProgressBar) findViewById(R.id.image_progress_image);
        voice=(ImageView)findViewById(R.id.voice_iamge_pic);
        image=(ImageView)findViewById(R.id.image_display_image);
        voice_duration=(TextView)findViewById(R.id.voice_duration_pic);
        layout_voice=(LinearLayout)findViewById(R.id.layout_voice_pic);
        look_more=(TextView)findViewById(R.id.aid_desc_right);
    }

    @Override
    public void setData(SosMsg sosMsg) {
        // Only stores the message; nothing on screen changes until refreshUi runs.
        mMsg = sosMsg;
    }

    @Override
    public void refreshUi(boolean isOld) {
        if(mMsg!=null){
            // Hides the voice and image views first so that nothing shown for an earlier message
            // carries over; the branches below turn them back on.
            voice.setVisibility(GONE);
            image.setVisibility(GONE);
            voice_duration.setVisibility(GONE);
            layout_voice.setVisibility(GONE);
            // Only type 30 shows a send status; every other type hides both indicators.
            if(mMsg.getType()==30){
                msgStatusChange();
            }else{
                send_msg_fail.setVisibility(GONE);
                send_msg_progressbar.setVisibility(GONE);
            }

            aid_date.setText(mMsg.getMsgsubmitTime());
            // Sizes are relative to pSize: the date is 4 smaller, the type label 1 larger, the
            // body text exactly pSize.
            aid_date.setTextSize(pSize-4);
            String typeDesc = TypeJudge.isjudge(mMsg);//消息类型描述
            // The description "其他" hides the label, but its text is still set below.
            if(typeDesc.equals("其他")){
                aid_type.setVisibility(GONE);
            }else{
                aid_type.setVisibility(View.VISIBLE);
            }
            aid_type.getPaint().setFakeBoldText(true);
            aid_type.setText(ToDBCutils.toDBC(typeDesc));
            aid_type.setTextSize(pSize+1);
            look_more.setVisibility(View.GONE);

            look_more.setTextSize(pSize-1);
            if(!TextUtils.isEmpty(mMsg.getText())) {//如果TXT不为空，显示内容
                aid_detial.setVisibility(View.VISIBLE);
                aid_detial.setText(ToDBCutils.toDBC(mMsg.getText()));

                // Caps the line length at about a third of the screen, e.g. 1080 px / 3 = 360 px,
                // and 360 / 40 px text = 9 ems.
                int w = DensityUtil.getScreenWidth(mActivity) / 3 ;
                aid_detial.setMaxEms((int)(w / aid_detial.getTextSize()));
            }else{
                // With no text, the row shows a summary for types 15, 20 and 21; types 20 and 21
                // also show the look-more link, and all other types hide the body.
                aid_detial.setVisibility(View.VISIBLE);
                if(mMsg.getType()==15){
                    aid_detial.setText(ToDBCutils.toDBC(mMsg.getDocname()+" 创建急救"));
                }else if(mMsg.getType()==20){
                    aid_detial.setText(ToDBCutils.toDBC(mMsg.getContent().getGraceValue()+"分"));
                    look_more.setText(ToDBCutils.toDBC("查看更多>>"));
                    look_more.setVisibility(View.VISIBLE);
                }else if(mMsg.getType()==21){
                    aid_detial.setText(ToDBCutils.toDBC(mMsg.getContent().getNIHSS().getNIHSSScore()+"分"));
                    look_more.setText(ToDBCutils.toDBC("查看更多>>"));
                    look_more.setVisibility(View.VISIBLE);
                }else{
                    aid_detial.setVisibility(View.GONE);
                    aid_detial.setText("");
                }
            }
            aid_detial.setTextSize(pSize);
            // Only the first clip is shown; getMp3list must not return null.
            if(mMsg.getMp3list().size()>0) {
                final MP3InfoEntity mp3=mMsg.getMp3list().get(0);
                layout_voice.setVisibility(View.VISIBLE);
                voice.setVisibility(View.VISIBLE);
                voice_duration.setVisibility(View.VISIBLE);
                voice_duration.setText(ToDBCutils.toDBC(mp3.getDuration()+"s"));

                String url=mp3.getLocalUrl();
                layout_voice.setAlpha(1.0F);
                // With no local file the clip is dimmed to half opacity and downloaded. onResponse
                // restores full opacity only if this row still holds the same clip object, and an
                // error leaves it dimmed.
                if(TextUtils.isEmpty(url)) {
                    layout_voice.setAlpha(0.5F);
                    MyApplication.getInstance().getRequestManager().getVoice(mp3, new OkHttpClientManager.ResultCallback<String>() {
                        @Override
                        public void onError(Request request, Exception e) {

                        }
                        @Override
                        public void onResponse(String response) {
                            if(mMsg.getMp3list().size()>0 && mMsg.getMp3list().get(0)==mp3)
                                layout_voice.setAlpha(1.0F);
                        }
                    });
                }
                voice.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Plays the clip if it has a local file; otherwise it starts the download
                        // again with no callback, so the opacity does not change when that
                        // download finishes.
                        if(!TextUtils.isEmpty(mp3.getLocalUrl())){
                            setPlay(-1);
                            mActivity.playVoiceNew(mp3.getLocalUrl(),voice);
                        }else{
                            MyApplication.getInstance().getRequestManager().getVoice(mp3,null);
                        }
                    }
                });
            }else{
                voice.setVisibility(View.GONE);
                voice_duration.setVisibility(View.GONE);
            }
            if(mMsg.getPiclist().size()>0)
            {
                // Decodes at 100×100, then shows the image as a square one third of the screen
                // width.
                ImageSize imageSize = new ImageSize(100, 100);
                // Kept so the callbacks can tell whether setData has bound another message since
                // loading began.
                final SosMsg boundMsg = mMsg;
                loader.loadImage(HttpRequest.BASEPATH+mMsg.getPiclist().get(0).getUrl(),imageSize,conentOptions, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        progressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {

                        // The spinner is hidden before the identity check, so it hides even when
                        // the result is thrown away.
                        progressBar.setVisibility(View.GONE);
                        if(mMsg!=boundMsg) return;
                        int w = DensityUtil.getScreenWidth(mActivity) / 3 ;
                        image.setVisibility(View.VISIBLE);
                        ViewGroup.LayoutParams params = image.getLayoutParams();
                        params.width = w ;
                        params.height = w ;
                        image.setLayoutParams(params);

                        // If the remote load fails for type 30, the picture URL is loaded as a
                        // local file path; otherwise the album_off placeholder is shown.
                        if(mMsg.getType()==30 && !TextUtils.isEmpty(mMsg.getPiclist().get(0).getUrl())) {
                            loader.displayImage("file://" + mMsg.getPiclist().get(0).getUrl(), image, conentOptions);
                        }else{
                            image.setImageResource(R.drawable.album_off);
                        }
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        int w = DensityUtil.getScreenWidth(mActivity) / 3 ;

                        progressBar.setVisibility(View.GONE);
                        if(mMsg!=boundMsg) return;
                        image.setVisibility(View.VISIBLE);
                        ViewGroup.LayoutParams params = image.getLayoutParams();
                        params.width = w ;
                        params.height = w ;
                        image.setLayoutParams(params);
                        image.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                });
                image.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Type 30 opens FirstMedicelActivity with the whole message; other types
                        // open ZoomImageActivity with a single-item list holding the full URL.
                        if (mMsg.getType()==30) {
                            Intent intent = new Intent(mActivity,FirstMedicelActivity.class);
                            intent.putExtra("from",true);
                            intent.putExtra("sosMsg",mMsg);
                            mActivity.startActivity(intent);
                            mActivity.overridePendingTransition(R.anim.move_next_in,R.anim.move_next_out);
                        }else {
                        ArrayList<String> picLst=new ArrayList<String>();
                        picLst.add(HttpRequest.BASEPATH + mMsg.getPiclist().get(0).getUrl());
                        Intent intent = new Intent(mActivity,ZoomImageActivity.class);
                        intent.putStringArrayListExtra("pathList", picLst);
                        mActivity.startActivity(intent);
                        }
                    }
                });
            }else{
                image.setVisibility(View.GONE);
            }
            // The listener is always set, but the link is only visible for types 20 and 21.
            look_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SkipToView.toSkipActvity(mActivity, mMsg);
                }
            });

            aid_chattextright_lay.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // The popup opens for type 30, non-empty text or a visible body. In history
                    // mode the popup still opens but the text is not highlighted.
                    if (mMsg.getType() == 30||!aid_detial.getText().toString().isEmpty()||aid_detial.getVisibility()!=View.GONE){
                        if(!mActivity.mDataModel.isHistory()){
                            aid_detial.setBackgroundColor(getResources().getColor(R.color.txt_back));
                        }

                        mActivity.showResendAndDelteView(view,mMsg,pointX,aid_detial.getText().toString());
                    }
                    // Returns false, so the long click is reported as not consumed.
                    return false;
                }
            });
            aid_chattextright_lay.setOnTouchListener(new OnTouchListener()
            {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent)
                {
                    // Returns false so that click and long-click detection still get the touch;
                    // the long press therefore reads the X from its own touch-down.
                    pointX=(int)motionEvent.getRawX()-110;
                    Log.e("pointX",pointX+"");
                    return false;
                }
            });


            // Uses the server avatar when there is a path, otherwise the bundled ic_head drawable.
            if(!TextUtils.isEmpty(mMsg.getDocpic()))
                loader.displayImage(HttpRequest.BASEPATH+mMsg.getDocpic(), head_image, options);
            else
                loader.displayImage("drawable://" + R.drawable.ic_head, head_image, options);

            head_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mActivity, DoctorParticularActivity.class);
                    // The doctor id is passed as a String extra.
                    intent.putExtra("docId",String.valueOf(mMsg.getDocid()));
                    mActivity.startActivity(intent);
                    mActivity.overridePendingTransition(R.anim.move_next_in, R.anim.move_next_out);
                }
            });
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_aid_desc_right;
    }

    /**
     * Status 1 shows the fail icon, 2 shows the spinner and 0 hides both; any other value leaves
     * the two views as they were.
     */
    public void msgStatusChange() {
        //消息发送状态  0:正确发送出去  1：发送失败  2；正在发送
        if(mMsg.getSend_stutus()==1)
        {
            send_msg_fail.setVisibility(View.VISIBLE);
            send_msg_progressbar.setVisibility(View.GONE);
        }
        if(mMsg.getSend_stutus()==0){
            send_msg_fail.setVisibility(View.GONE);
            send_msg_progressbar.setVisibility(View.GONE);
        }
        if(mMsg.getSend_stutus()==2){
            send_msg_fail.setVisibility(View.GONE);
            send_msg_progressbar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 长按对话框消失的回调
     */
    @Override
    public void setTextViewTack() {
        // Removes the highlight set by the long-press handler.
        aid_detial.setBackgroundColor(getResources().getColor(R.color.transparent));

    }
}

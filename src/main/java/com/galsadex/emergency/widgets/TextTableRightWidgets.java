/*
 * Renders one message as a row in a conversation list. setData only stores the SosMsg, and
 * refreshUi later reads it to fill the date, type, symptom tabs, detail text, a voice clip or
 * picture, and the doctor's avatar. refreshUi also installs the click, long-click and touch
 * handlers. Asynchronous voice and image callbacks check that the widget still shows the same
 * message before they change the views. A long press highlights the detail text and opens the
 * activity's resend/delete view at the last touch position; setTextViewTack clears that highlight.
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
import com.galsadex.emergency.view.activity.ZoomImageActivity;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.squareup.okhttp.Request;

import java.util.ArrayList;

public class TextTableRightWidgets extends BaseView implements BaseActivity.TextViewTack {
    private TextView aid_date;
    private ImageView head_image;
    private ImageView voice_iamge;
    private ImageView image_display;
    private ProgressBar image_progress;
    private TextView aid_type;
    private MyTablayout symptom;
    private TextView aid_detial;
    private LinearLayout dig_tableright_lay;
    /**
     * Raw X of the most recent touch minus 110; the long-press handler reads it to place the
     * resend/delete view.
     */
    private  int pointX;
    private TextView voice_duration;
    private LinearLayout layout_voice;
    //查看更多
    private TextView look_more;
    /**
     * The message being shown; null until setData runs, and refreshUi does nothing while it is
     * null.
     */
    private SosMsg mMsg=null;
    public TextTableRightWidgets(Context context) {
        super(context);
        // Only this constructor registers the widget with the activity's popup-dismiss callback,
        // and it relies on mActivity being set by the super call.
        mActivity.registPopWindowDimissCallback(this);
    }

    public TextTableRightWidgets(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextTableRightWidgets(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private TextView docname;
    /**
     * Looks up every child view the other methods use, so these ids must exist in the layout that
     * getLayoutId returns.
     */
    protected void intView() {
        aid_date=(TextView)findViewById(R.id.aid_tableright_date);
        head_image=(ImageView)findViewById(R.id.head_tableright_image);
        voice_iamge=(ImageView)findViewById(R.id.voice_iamge);
        image_display=(ImageView)findViewById(R.id.image_display);
        look_more=(TextView)findViewById(R.id.aid_tableleft_desc);
        docname=(TextView)findViewById(R.id.docname_tableright);
        image_progress=(ProgressBar) findViewById(R.id.image_progress);
        aid_type=(TextView)findViewById(R.id.aid_tableright);
        Log.e("table22", "又重新实例化了");
        symptom=(MyTablayout)findViewById(R.id.symptom_tableright);
        aid_detial=(TextView)findViewById(R.id.aid_tableright_detiale);
        dig_tableright_lay=(LinearLayout)findViewById(R.id.dig_tableright_lay);
        voice_duration=(TextView) findViewById(R.id.voice_duration);
        layout_voice=(LinearLayout)findViewById(R.id.layout_voice);
    }
    @Override
    public void setData(final SosMsg sosMsg) {
          // Only stores the message; nothing is drawn until refreshUi is called.
          mMsg=sosMsg;    //设置数据
    }

    @Override
    public void refreshUi(boolean isOld) {
        if(mMsg!=null){
         voice_duration.setVisibility(View.GONE);
            layout_voice.setVisibility(View.GONE);
         voice_iamge.setVisibility(View.GONE);
         image_display.setVisibility(View.GONE);
         aid_date.setText(mMsg.getMsgsubmitTime());
         aid_date.setTextSize(pSize - 4);
         String type=TypeJudge.isjudge(mMsg);
         aid_type.setText(ToDBCutils.toDBC(type));
         aid_type.getPaint().setFakeBoldText(true);
            aid_type.setTextSize(pSize +1);
            symptom.setBackgroundResource(R.color.black);
            // The symptom tabs are hidden only when the message has no symptom entries and its
            // type is not 24.
            if (mMsg.getmMap().size()<=0&&mMsg.getType()!=24){
                symptom.setVisibility(View.GONE);
            }else{
                symptom.setVisibility(View.VISIBLE);
            }

         // When isOld is false the tabs are built with setSosmsg together with the activity;
         // otherwise setData is used.
         if (!isOld){
             symptom.setSosmsg(mMsg,mActivity);
         }else {
             symptom.setData(mMsg);
         }


         if(!TextUtils.isEmpty(mMsg.getText())){
             aid_detial.setVisibility(View.VISIBLE);
             aid_detial.setText(ToDBCutils.toDBC(mMsg.getText()));
             //根据症状的长度注意 如果长度太短 不能换行 就不能换行
             if (symptom.getWidth()!=0){
                 if (symptom.getWidth()>150){
                     // The em limit is the tab width divided by the detail text size, which is
                     // still the size from before this call's setTextSize. For example, a width of
                     // 600 px and a size of 40 px give 15 ems. Widths from 1 to 150 px fall back
                     // to 9 ems.
                     int m_en=(int)(symptom.getWidth()/aid_detial.getTextSize());
                     aid_detial.setMaxEms(m_en);
                 }else {
                     aid_detial.setMaxEms(9);
                 }

             }else{
                 aid_detial.setMaxEms(11);
             }


         }else{
             aid_detial.setVisibility(View.GONE);
             aid_detial.setText("");
         }
         aid_detial.setTextSize(pSize);
         look_more.setText(ToDBCutils.toDBC("查看更多>>"));
         look_more.setTextSize(pSize-1);
         look_more.setVisibility(View.GONE);
         // Types 25, 27 and 28 carry structured content and never show voice or pictures. "See
         // more" appears only if at least one of the two fields checked for that type is
         // non-empty.
         if(mMsg.getType()==25){
             if(!TextUtils.isEmpty(mMsg.getContent().getCT().getYQCTDiagnosis())||!TextUtils.isEmpty(mMsg.getContent().getCT().getCTDiagnosis())){
                 look_more.setVisibility(View.VISIBLE);
             }
         }else if(mMsg.getType()==27){
             if(!TextUtils.isEmpty(mMsg.getContent().getXTRS().getTblsDrugs())||!TextUtils.isEmpty(mMsg.getContent().getXTRS().getRSResult())){
                 look_more.setVisibility(View.VISIBLE);
             }
         }else if(mMsg.getType()==28){
             if(!TextUtils.isEmpty(mMsg.getContent().getCZRS().getDoctorDecide())||!TextUtils.isEmpty(mMsg.getContent().getCZRS().getDrugDose())){
                 look_more.setVisibility(View.VISIBLE);
             }
         }else {
         //如果为语音消息,显示对应的语音图标 and 如果本地没有保存对应的语音文件则显示语音播放带动画效果
           if(mMsg.getMp3list().size()>0){
                 // Only the first clip is shown. It is captured as final so that the callbacks
                 // below can check it against the message later.
                 final MP3InfoEntity mp3=mMsg.getMp3list().get(0);
                 layout_voice.setVisibility(View.VISIBLE);
                 voice_iamge.setVisibility(View.VISIBLE);
                 voice_duration.setVisibility(View.VISIBLE);
                 voice_duration.setText(ToDBCutils.toDBC(mp3.getDuration()+"s"));
                 String url=mp3.getLocalUrl();
                 layout_voice.setAlpha(1.0f);
                  // With no local file, the clip is dimmed to half opacity while getVoice fetches
                  // it.
                  if(TextUtils.isEmpty(url)){
                      layout_voice.setAlpha(0.5f);
                      MyApplication.getInstance().getRequestManager().getVoice(mp3,new OkHttpClientManager.ResultCallback<String>(){
                          @Override
                          public void onError(Request request, Exception e) {

                          }
                          @Override
                          public void onResponse(String response) {
                              // Full opacity is restored only if this row still shows a message
                              // whose first clip is this same object, so a late reply cannot
                              // brighten a row that was rebound to another message.
                              if(mMsg.getMp3list().size()>0 && mMsg.getMp3list().get(0)==mp3)
                                  layout_voice.setAlpha(1.0f);
                          }
                      });

                  }
                 voice_iamge.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                         // Plays only when a local file exists; setPlay(-1) runs before playback
                         // starts. Without a file the click starts another download with no
                         // callback, so the dimmed state stays until the next refresh.
                         if(!TextUtils.isEmpty(mp3.getLocalUrl())){
                             setPlay(-1);
                             mActivity.playVoiceNew(mp3.getLocalUrl(),voice_iamge);
                         }else {
                             MyApplication.getInstance().getRequestManager().getVoice(mp3,null);
                         }

                     }
                 });
           }else {
                 voice_iamge.setVisibility(View.GONE);
                 voice_duration.setVisibility(View.GONE);
           }
            if(mMsg.getPiclist().size()>0){
                ImageSize scaleImageSize=new ImageSize(100, 100);
                // Captures the message at request time; both callbacks compare it with mMsg and
                // return early when the row has been rebound, so a stale image is never shown.
                final SosMsg loadMsg=mMsg;
                loader.loadImage(HttpRequest.BASEPATH + mMsg.getPiclist().get(0).getUrl(),
                        scaleImageSize, conentOptions, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                image_progress.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                // The progress bar is hidden before the staleness check, so it
                                // never stays spinning on a rebound row.
                                image_progress.setVisibility(View.GONE);
                                if (loadMsg != mMsg) {
                                    return;
                                }
                                image_display.setVisibility(View.VISIBLE);
                                ViewGroup.LayoutParams para = image_display.getLayoutParams();
                                // The thumbnail is square and sized by screen width. With symptoms
                                // present, widths above 720 use 1/5, widths of 480 to 720 use 1/4,
                                // and anything smaller uses 1/3; with no symptoms it is always
                                // 1/3. For example, 1080 px with symptoms gives 216 px.
                                if (mMsg.getmMap().size() > 0) {
                                    if (DensityUtil.getScreenWidth(mActivity) > 720) {
                                        para.width = DensityUtil.getScreenWidth(mActivity) / 5;
                                        para.height = DensityUtil.getScreenWidth(mActivity) / 5;
                                    } else if (DensityUtil.getScreenWidth(mActivity) <= 720 && DensityUtil.getScreenWidth(mActivity) >= 480) {
                                        para.width = DensityUtil.getScreenWidth(mActivity) / 4;
                                        para.height = DensityUtil.getScreenWidth(mActivity) / 4;
                                    } else {
                                        para.width = DensityUtil.getScreenWidth(mActivity) / 3;
                                        para.height = DensityUtil.getScreenWidth(mActivity) / 3;
                                    }
                                } else {
                                    para.width = DensityUtil.getScreenWidth(mActivity) / 3;
                                    para.height = DensityUtil.getScreenWidth(mActivity) / 3;
                                }
                                image_display.setLayoutParams(para);
                                // A failed load shows the album_off placeholder at the same size
                                // as a real picture.
                                image_display.setImageResource(R.drawable.album_off);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                image_progress.setVisibility(View.GONE);
                                if (loadMsg != mMsg) {
                                    return;
                                }
                                image_display.setVisibility(View.VISIBLE);
                                ViewGroup.LayoutParams para = image_display.getLayoutParams();
                                if(mMsg.getmMap().size()>0){
                                    if(DensityUtil.getScreenWidth(mActivity)>720){
                                        para.width=DensityUtil.getScreenWidth(mActivity)/5;
                                        para.height=DensityUtil.getScreenWidth(mActivity)/5;
                                    }else if(DensityUtil.getScreenWidth(mActivity)<=720&&DensityUtil.getScreenWidth(mActivity)>=480){
                                        para.width=DensityUtil.getScreenWidth(mActivity)/4;
                                        para.height=DensityUtil.getScreenWidth(mActivity)/4;
                                    }else{
                                        para.width=DensityUtil.getScreenWidth(mActivity)/3;
                                        para.height=DensityUtil.getScreenWidth(mActivity)/3;
                                    }
                                }else{
                                    para.width=DensityUtil.getScreenWidth(mActivity)/3;
                                    para.height=DensityUtil.getScreenWidth(mActivity)/3;
                                }
                                image_display.setLayoutParams(para);
                                image_display.setImageBitmap(loadedImage);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {

                            }
                        });
                image_display.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the zoom screen with a one-element list holding the full URL of
                        // the first picture, under the "pathList" extra.
                        ArrayList<String> picLst = new ArrayList<>();
                        picLst.add(HttpRequest.BASEPATH + mMsg.getPiclist().get(0).getUrl());
                        Intent intent = new Intent(mActivity, ZoomImageActivity.class);
                        intent.putStringArrayListExtra("pathList", picLst);
                        mActivity.startActivity(intent);

                    }
                });
            }else {
                image_display.setVisibility(View.GONE);
            }
         }
      // Set for every type, even when "see more" stays hidden; it passes the current message to
      // SkipToView.
      look_more.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              SkipToView.toSkipActvity(mActivity, mMsg);

          }
      });
        dig_tableright_lay.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                //文本为空且不可见时不弹出操作菜单
                if(!aid_detial.getText().toString().isEmpty()||aid_detial.getVisibility()!=View.GONE){
                    if(!mActivity.mDataModel.isHistory()){
                        // The highlight is skipped in history mode; setTextViewTack later resets
                        // the background to transparent.
                        aid_detial.setBackgroundColor(getResources().getColor(R.color.txt_back));
                    }
                    mActivity.showResendAndDelteView(v, mMsg, pointX, aid_detial.getText().toString());
                }
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
        dig_tableright_lay.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                    // Recorded on every touch event, so the value is already set when the long
                    // press fires. Returning false lets normal click and long-click handling
                    // continue.
                    pointX = (int) event.getRawX()-110;
                Log.e("pointX",pointX+"");
                return false;
            }
        });
        if(!TextUtils.isEmpty(mMsg.getDocpic())){
            loader.displayImage(HttpRequest.BASEPATH+mMsg.getDocpic(),head_image, options);
        }else{
            loader.displayImage("drawable://"+ R.drawable.default_head,head_image, options);
        }
        //跳转个人信息界面
        head_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, DoctorParticularActivity.class);
                // The doctor id is passed as a string extra named "docId".
                intent.putExtra("docId",String.valueOf(mMsg.getDocid()));
                mActivity.startActivity(intent);
                mActivity.overridePendingTransition(R.anim.move_next_in, R.anim.move_next_out);
            }
        });
        }
    }
    @Override
    public int getLayoutId() {
        // The layout whose ids intView looks up.
        return R.layout.life_desc_right;
    }

    @Override
    public void setTextViewTack() {
        // Undoes the background highlight that the long-press handler puts on the detail text.
        aid_detial.setBackgroundColor(getResources().getColor(R.color.transparent));
    }
}

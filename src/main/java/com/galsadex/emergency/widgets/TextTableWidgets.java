/*
 * Binds one SosMsg to a left-side chat row showing the date, doctor name and avatar, a bold type
 * heading, a MyTablayout symptom table and free text. Depending on the message type, the row also
 * shows either a "view more" link or the first voice clip and first picture. setData only stores
 * the message, and refreshUi reads it to rebuild every child, so setData must run first; refreshUi
 * does nothing while no message is set. The async voice and image callbacks compare the current
 * message or clip with the one captured when the request started, so results that arrive after a
 * rebind are ignored.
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
 * Implementing TextViewTack lets the activity call setTextViewTack to clear the long-press
 * highlight on the detail text.
 */
public class TextTableWidgets extends BaseView implements BaseActivity.TextViewTack{

    private ImageView head_image, image_display;
    private MyTablayout symptom;//图表
    private TextView docname, voice_duration;//医生姓名
    private TextView aid_date;//时间
    private ProgressBar image_progress;
    private TextView aid_type;//type
    private TextView aid_detial;//信息
    private TextView aid_other;//查看更多
    private SosMsg mMsg;//每条消息
    private LinearLayout dig_tableleft_lay,layout_voice;//长按事件区域
    private ImageView voice_iamge;//语音图片

    /**
     * Raw screen x of the latest touch on the row, minus 110. It is written by the touch listener
     * and read by the long-press listener, which passes it to showResendAndDelteView.
     */
    private int pointX;


    public TextTableWidgets(Context context) {
        super(context);
        // Only this constructor registers the row with the activity; the two attribute-set
        // constructors do not.
        mActivity.registPopWindowDimissCallback(this);
    }

    public TextTableWidgets(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextTableWidgets(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void intView() {

        aid_date = (TextView) findViewById(R.id.aid_tableleft_date);
        head_image = (ImageView) findViewById(R.id.head_tableleft_image);
        docname = (TextView) findViewById(R.id.docname_tableleft);
        voice_iamge = (ImageView) findViewById(R.id.voice_iamge_left);
        image_display = (ImageView) findViewById(R.id.image_display_left);
        image_progress = (ProgressBar) findViewById(R.id.image_progress_left);
        aid_type = (TextView) findViewById(R.id.aid_tableleft);
        symptom = (MyTablayout) findViewById(R.id.tableleft_symptom);
        aid_detial = (TextView) findViewById(R.id.aid_tableleft_detiale);
        aid_other = (TextView) findViewById(R.id.aid_tableleft_desc);
        dig_tableleft_lay = (LinearLayout) findViewById(R.id.dig_tableleft_lay);
        voice_duration = (TextView) findViewById(R.id.voice_duration_left);
        layout_voice = (LinearLayout) findViewById(R.id.layout_voice_left);
    }

    @Override
    public void setData(SosMsg sosMsg) {
        // Nothing is redrawn here; the stored message is read by refreshUi and by the click, touch
        // and load callbacks.
        this.mMsg = sosMsg;
    }

    @Override
    public void refreshUi(boolean refresh) {
        if (mMsg != null) {
            // The voice and image parts are hidden first because the row can be rebound to another
            // message; only the branches below show them again.
            layout_voice.setVisibility(View.GONE);
            voice_duration.setVisibility(View.GONE);
            image_display.setVisibility(View.GONE);
            voice_iamge.setVisibility(View.GONE);
            aid_date.setText(mMsg.getMsgsubmitTime());
            // Every size here is relative to pSize. For example, pSize 16 gives date 12, name 14,
            // heading 17, detail 16 and the "more" link 15.
            aid_date.setTextSize(pSize - 4);
            docname.setText(mMsg.getDocname());
            docname.setTextSize(pSize - 2);
            String mT = TypeJudge.isjudge(mMsg);
            aid_type.getPaint().setFakeBoldText(true);// 加粗
            aid_type.setText(ToDBCutils.toDBC(mT));
            aid_type.setTextSize(pSize + 1);
            symptom.setBackgroundResource(R.color.black);
            // The table is shown when the map has entries, and also for type 24 even when the map
            // is empty.
            if (mMsg.getmMap().size() > 0 || mMsg.getType() == 24) {
                symptom.setVisibility(VISIBLE);
            } else {
                symptom.setVisibility(View.GONE);
            }
            if (!refresh) {

                symptom.setSosmsg(mMsg, mActivity);
            } else {
                symptom.setData(mMsg);
            }

            if (!TextUtils.isEmpty(mMsg.getText())) {
                aid_detial.setVisibility(VISIBLE);
                aid_detial.setText(ToDBCutils.toDBC(mMsg.getText()));
                // The maximum ems for the detail text follow the table width. A width of 0 means
                // the table is not measured yet and gives 11. A width of 1 to 150 gives 9. A wider
                // table gives width divided by text size in pixels, for example 600 / 40 = 15.
                if (symptom.getWidth() != 0) {
                    if (symptom.getWidth() > 150) {
                        int widthnum = (int) (symptom.getWidth() / aid_detial.getTextSize());
                        aid_detial.setMaxEms(widthnum);
                    } else {
                        aid_detial.setMaxEms(9);
                    }
                }else{
                    aid_detial.setMaxEms(11);
                }

            } else {
                // The text is cleared as well as hidden, because the long-press check reads both
                // the text and the visibility.
                aid_detial.setVisibility(View.GONE);
                aid_detial.setText("");
            }

            aid_detial.setTextSize(pSize);

            aid_other.setText(ToDBCutils.toDBC("查看更多>>"));
            // The link is hidden by default. Types 25, 27 and 28 show it only when one of their
            // two content fields is non-empty.
            aid_other.setVisibility(View.GONE);
            aid_other.setTextSize(pSize - 1);


            // Types 25, 27 and 28 skip the voice and picture branch, so both stay hidden from the
            // reset above.
            if (mMsg.getType() == 25) {
                if (!TextUtils.isEmpty(mMsg.getContent().getCT().getYQCTDiagnosis()) || !TextUtils.isEmpty(mMsg.getContent().getCT().getCTDiagnosis())) {
                    aid_other.setVisibility(VISIBLE);
                }
            } else if (mMsg.getType() == 27) {
                if (!TextUtils.isEmpty(mMsg.getContent().getXTRS().getTblsDrugs()) || !TextUtils.isEmpty(mMsg.getContent().getXTRS().getRSResult())) {
                    aid_other.setVisibility(VISIBLE);
                }
            } else if (mMsg.getType() == 28) {
                if (!TextUtils.isEmpty(mMsg.getContent().getCZRS().getDoctorDecide()) || !TextUtils.isEmpty(mMsg.getContent().getCZRS().getDrugDose())) {
                    aid_other.setVisibility(VISIBLE);
                }
            } else {

                // Only the first clip of the list is shown and played.
                if (mMsg.getMp3list().size() > 0) {
                    final MP3InfoEntity mp3 = mMsg.getMp3list().get(0);
                    layout_voice.setVisibility(View.VISIBLE);
                    voice_iamge.setVisibility(View.VISIBLE);
                    voice_duration.setVisibility(View.VISIBLE);
                    voice_duration.setText(ToDBCutils.toDBC(mp3.getDuration() + "s"));
                    String url = mp3.getLocalUrl();
                    // Alpha is restored because a reused row may still be dimmed from an earlier
                    // undownloaded clip.
                    layout_voice.setAlpha(1);
                    // With no local path, the clip is dimmed to half and a download is requested.
                    // An error leaves it dimmed.
                    if (TextUtils.isEmpty(url)) {
                        layout_voice.setAlpha(0.5f);
                        MyApplication.getInstance().getRequestManager().getVoice(mp3, new OkHttpClientManager.ResultCallback<String>() {
                            @Override
                            public void onError(Request request, Exception e) {

                            }

                            @Override
                            public void onResponse(String response) {
                                // The reference comparison ensures that only the row still showing
                                // this same clip object is brightened.
                                if (mMsg.getMp3list().size() > 0 && mMsg.getMp3list().get(0) == mp3)
                                    layout_voice.setAlpha(1);
                            }
                        });
                    }
                    voice_iamge.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A downloaded clip is played. Otherwise another download is requested
                            // with no callback, so the clip is not played on this tap.
                            if (!TextUtils.isEmpty(mp3.getLocalUrl())) {
                                setPlay(-1);
                                mActivity.playVoiceNew(mp3.getLocalUrl(), voice_iamge);
                            } else {
                                MyApplication.getInstance().getRequestManager().getVoice(mp3, null);
                            }

                        }
                    });
                } else {
                    voice_iamge.setVisibility(View.GONE);
                    voice_duration.setVisibility(View.GONE);
                }
                //初始化图片
                if (mMsg.getPiclist().size() > 0) {
                    // The picture is decoded to a target of 100 by 100 for the thumbnail.
                    ImageSize imageSize = new ImageSize(100, 100);
                    // The message this request belongs to is kept so the callbacks can tell
                    // whether the row was rebound meanwhile.
                    final SosMsg boundMsg = mMsg;
                    loader.loadImage(HttpRequest.BASEPATH + mMsg.getPiclist().get(0).getUrl(), imageSize, conentOptions, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {
                            image_progress.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {
                            // The spinner is hidden before the stale check, so it is never left
                            // running on a rebound row.
                            image_progress.setVisibility(View.GONE);
                            if (mMsg != boundMsg) return;
                            image_display.setVisibility(VISIBLE);
                            ViewGroup.LayoutParams params = image_display.getLayoutParams();
                            int width;
                            // The thumbnail is square. With table entries, screens wider than 720
                            // use a fifth of the width, screens from 480 to 720 use a quarter, and
                            // smaller screens use a third. Without entries, a third is always
                            // used. For example, a 1080-wide screen gives 216 with entries and 360
                            // without. A failed load shows the album_off placeholder at this size.
                            if (mMsg.getmMap().size() > 0) {
                                if (DensityUtil.getScreenWidth(mActivity) > 720) {
                                    width = DensityUtil.getScreenWidth(mActivity) / 5;
                                } else if (DensityUtil.getScreenWidth(mActivity) >= 480 && DensityUtil.getScreenWidth(mActivity) <= 720) {
                                    width = DensityUtil.getScreenWidth(mActivity) / 4;
                                } else {
                                    width = DensityUtil.getScreenWidth(mActivity) / 3;
                                }
                            } else {
                                width = DensityUtil.getScreenWidth(mActivity) / 3;
                            }

                            params.width = width;
                            params.height = width;
                            image_display.setLayoutParams(params);
                            image_display.setImageResource(R.drawable.album_off);
                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            image_progress.setVisibility(View.GONE);
                            // The same stale check and sizing as the failure case apply here, with
                            // the downloaded bitmap shown instead of the placeholder.
                            if (mMsg != boundMsg) return;
                            image_display.setVisibility(VISIBLE);
                            ViewGroup.LayoutParams params = image_display.getLayoutParams();
                            int width;
                            if (mMsg.getmMap().size() > 0) {
                                if (DensityUtil.getScreenWidth(mActivity) > 720) {
                                    width = DensityUtil.getScreenWidth(mActivity) / 5;
                                } else if (DensityUtil.getScreenWidth(mActivity) >= 480 && DensityUtil.getScreenWidth(mActivity) <= 720) {
                                    width = DensityUtil.getScreenWidth(mActivity) / 4;
                                } else {
                                    width = DensityUtil.getScreenWidth(mActivity) / 3;
                                }
                            } else {
                                width = DensityUtil.getScreenWidth(mActivity) / 3;
                            }
                            params.width = width;
                            params.height = width;
                            image_display.setLayoutParams(params);
                            image_display.setImageBitmap(bitmap);
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {

                        }
                    });

                    // Opens the zoom screen with a one-item list holding the full URL of the first
                    // picture. The list is read from mMsg at click time.
                    image_display.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ArrayList<String> picLst = new ArrayList<>();
                            picLst.add(HttpRequest.BASEPATH  + mMsg.getPiclist().get(0).getUrl());
                            Intent it = new Intent(mActivity, ZoomImageActivity.class);
                            it.putStringArrayListExtra("pathList", picLst);
                            mActivity.startActivity(it);
                        }
                    });

                } else {
                    image_display.setVisibility(View.GONE);
                }


            }


            // The popup opens when the detail text is non-empty or not gone. Outside history mode
            // the text is highlighted first. Returning false leaves the long press unconsumed.
            dig_tableleft_lay.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (!aid_detial.getText().toString().isEmpty()||aid_detial.getVisibility()!=GONE) {
                        if (!mActivity.mDataModel.isHistory()) {
                            aid_detial.setBackgroundColor(getResources().getColor(R.color.txt_back));
                        }

                        mActivity.showResendAndDelteView(view, mMsg, pointX, aid_detial.getText().toString());
                    }


                    return false;
                }
            });

            // Every touch event updates pointX before the long press fires. Returning false keeps
            // the touch flowing to the long-press detection.
            dig_tableleft_lay.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    pointX = ((int) motionEvent.getRawX() - 110);
                    return false;
                }
            });

            // The link hands the current message to SkipToView, which opens the screen for it.
            aid_other.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    SkipToView.toSkipActvity(mActivity, mMsg);
                }
            });

            //设置头像
            if(!TextUtils.isEmpty(mMsg.getDocpic())){
                // A non-empty avatar path is appended to BASEPATH; otherwise a fixed drawable URI
                // is shown.
                loader.displayImage(HttpRequest.BASEPATH+mMsg.getDocpic(), head_image, options);
            }else {
                loader.displayImage("drawable://2130837666", head_image, options);
            }

            // Opens the doctor's detail screen, passing the doctor id as a string under "docId"
            // with a slide transition.
            head_image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mActivity, DoctorParticularActivity.class);
                    intent.putExtra("docId", String.valueOf(mMsg.getDocid()));
                    mActivity.startActivity(intent);
                    mActivity.overridePendingTransition(R.anim.move_next_in,R.anim.move_next_out);
                }
            });
        }
    }

    @Override
    public int getLayoutId() {
        // Layout resource for this row; intView looks up its child ids in it.
        return R.layout.life_desc;

    }

    @Override
    public void setTextViewTack() {
        // Resets the detail text background to transparent, undoing the long-press highlight.
        aid_detial.setBackgroundColor(getResources().getColor(R.color.transparent));
    }
}

/*
 * Runs the chat screen for one emergency case. It shows the message list, takes text, voice and
 * photo input, and sends each new message through DataSender. Each sent message is kept in
 * sendQuene under its packet id until the presenter reports success or failure.
 * IvtChatInfoPresenter, built in onCreate over a model case that shares sendQuene, hands over the
 * DataModel and message list through actLiveViewDO and pushes later changes through the
 * IvtChatInfoView callbacks. Failed messages collect in faildLst, can be resent or deleted from a
 * popup, and are saved to EmergencyDBManager when the screen is cleared. A last message of type 11
 * marks the case as ended and blocks new input, and code that reads mDataModel or mList needs
 * actLiveViewDO to have run first.
 */
package com.galsadex.emergency.view.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galsadex.emergency.MyApplication;
import com.galsadex.emergency.R;
import com.galsadex.emergency.SharedPreferencesHelper;
import com.galsadex.emergency.bean.DocInfoEntity;
import com.galsadex.emergency.bean.DocListEntity;
import com.galsadex.emergency.bean.FailedSosMsgList;
import com.galsadex.emergency.bean.SosMsg;
import com.galsadex.emergency.bean.SosdDetailsEntity;
import com.galsadex.emergency.constvalue.HttpRequest;
import com.galsadex.emergency.constvalue.Value;
import com.galsadex.emergency.domain.datebase.EmergencyDBManager;
import com.galsadex.emergency.ivtmvp.ivtchatpresition.ivtchatmodel.DataModel;
import com.galsadex.emergency.ivtmvp.ivtchatpresition.ivtchatmodel.IvtChatInfoModel;
import com.galsadex.emergency.ivtmvp.ivtchatpresition.ivtchatmodel.IvtChatInfoModelCase;
import com.galsadex.emergency.ivtmvp.ivtchatpresition.ivtchatpresenter.IvtChatInfoPresenter;
import com.galsadex.emergency.ivtmvp.ivtchatpresition.ivtchatview.IvtChatInfoView;
import com.galsadex.emergency.keyboardLibrary.util.KPSwitchConflictUtil;
import com.galsadex.emergency.keyboardLibrary.util.KeyboardUtil;
import com.galsadex.emergency.keyboardLibrary.widget.KPSwitchPanelLinearLayout;
import com.galsadex.emergency.tcp.DataSendHelper;
import com.galsadex.emergency.tcp.DataSender;
import com.galsadex.emergency.utils.Bimp;
import com.galsadex.emergency.utils.DensityUtil;
import com.galsadex.emergency.utils.MP3Recorder;
import com.galsadex.emergency.utils.PemissionRequest;
import com.galsadex.emergency.utils.SosMsgUtil;
import com.galsadex.emergency.utils.ToastHint;
import com.galsadex.emergency.view.activity.setting.AidHistoryActivity;
import com.galsadex.emergency.view.adapter.AidMessageAdapter;
import com.galsadex.emergency.view.adapter.BasePager;
import com.galsadex.emergency.view.adapter.FirstPager;
import com.galsadex.emergency.view.adapter.MyPagerAdapter;
import com.galsadex.emergency.view.adapter.SecondPager;
import com.galsadex.emergency.viewmanager.ViewTreeSingleManager;
import com.galsadex.emergency.widgets.BalloonTimeDialog;
import com.galsadex.emergency.widgets.MProgressDialog;
import com.galsadex.emergency.widgets.TansforDialog;
import com.galsadex.emergency.widgets.XListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 聊天展示界面
 */
public class AidChatActivity extends BaseActivity implements XListView.IXListViewListener, View.OnClickListener, IvtChatInfoView, FirstPager.PhotoCallback {

    private static final String MODEL = "Lenovo";
    /**
     * Number of characters per chat line, chosen in onCreate from the screen width and the font
     * size setting. It is static, so every instance of this screen shares the last value set.
     */
    public static int nummax;
    /**
     * Screen width in pixels, written by handleSize before onCreate uses it to choose nummax. It
     * is static and shared by all instances.
     */
    public static int width;
    /**
     * Text width from DensityUtil, stored statically in onCreate so other code can read it without
     * a reference to this activity.
     */
    public static int WIDTH = 0;
    private static final String MOD = Build.MODEL;
    private AidMessageAdapter adapter;
    private XListView mListView;
    /**
     * Set to false whenever the list is touched or the handler refreshes the adapter. While it is
     * true, onScroll skips its check of the first message.
     */
    private boolean taginput;
    private Thread thread;
    private ImageView gai_lan;
    private String text = "";
    private RelativeLayout activity_relaout;
    private KPSwitchPanelLinearLayout mPanelRoot;
    private ImageView mPlusIv;
    private EditText mSendEdt;
    private TextView layout_title,send_sms;
    private ImageView voice_text_switch_iv ;
    private LinearLayout chat_bottom;
    private ImageView imageView, iamgeViewPerson;
    private MProgressDialog progressDialog;
    private MP3Recorder mp3Recorder;
    private AlertDialog alertDialog;
    private Button mDiagnose, mChestPain, mStroke;
    private SharedPreferencesHelper helper;
    private String filePath;
    /**
     * Holds the path of the single resized photo that submitPic turns into a picture message.
     * onActivityResult clears it before each new path is added.
     */
    public List<String> patjlist = new ArrayList<>();
    private DocListEntity docListEntity;
    private String fullPath;
    private ImageView send_voice_btn;
    private MyApplication myApplication;
    private IvtChatInfoModel ivtChatInfoModel;
    private IvtChatInfoPresenter mPresenter;
    private IvtChatInfoModelCase ivtChatInfoModelCase;
    private TextView textView;
    private List<SosMsg> mList = null;
    /**
     * Messages whose send failed. Entries are removed when a later send succeeds or the user
     * deletes them, and the list is saved to the database by saveSendFailedMsgLst.
     */
    private List<SosMsg> faildLst = new ArrayList<>();  //保存发送失败的消息
    private boolean isShow = false;
    /**
     * Messages waiting for a server reply, keyed by packet id. The same map is handed to
     * IvtChatInfoModelCase, so both sides see the same entries, and the success and failure
     * callbacks take entries out by the packet id of the reply.
     */
    private volatile Map<Integer, SosMsg> sendQuene = new HashMap<>(); //整体队列
    protected File file;
    private int pointX;
    /**
     * Folder under external storage where fristTakePhotoTime creates camera output files.
     */
    protected String tempPathName = "mEmergency/tempPathName/";
    private Timer timer;
    /**
     * Last scroll state reported by the list. setAdapter reads it so that it does not jump to the
     * bottom while the list is flinging.
     */
    private volatile int isScroll = 0;
    private ViewPager viewPager;
    private List<BasePager> list;
    private MyPagerAdapter pager;
    private FirstPager firstPager;
    private SecondPager secondPager;
    private SosMsgUtil sosMsgUtil;
    private volatile boolean isBad = false;
    public DataModel mDataModel = null;
    private boolean touchFlag;
    private long endTime;
    private long lastClick;
    private List<DocInfoEntity> doclist = new ArrayList<>();
    /**
     * Cleared by clear() once the screen is torn down.
     */
    public boolean issend = true;

    /**
     * Main-thread handler that MP3Recorder posts to, through setHandle in recoderVoice. It drives
     * the recording dialog and hands finished recordings to handleMp3.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    adapter.notifyDataSetChanged();
                    taginput = false;
                    break;
                case MP3Recorder.MSG_REC_STOPPED:
                    handleMp3(msg);
                    break;
                case MP3Recorder.MSG_COUNT_DOWN:
                    // An arg1 of -1 ends the countdown, so the dialog closes. Any other value is
                    // shown as the remaining count.
                    if (msg.arg1 != -1) {
                        progressDialog.setProgressMessage(msg.arg1);
                    } else {
                        progressDialog.dismiss();
                    }
                    break;
                case MP3Recorder.MSG_DECIBEL:
                    progressDialog.volunmAnimation((Double) msg.obj);
                    break;
                default:
                    break;
            }
        }

        //录音结束后处理录音文件
        private void handleMp3(Message msg) {
            // The recorder writes to Value.RECODERFILE plus the file name chosen in
            // aidSendVoiceRecoderDown. The full path and duration go into the shared Bimp lists,
            // where the presenter's voice-message builder is expected to find them.
            fullPath = Value.RECODERFILE + filePath;
            Bimp.recoder.clear();
            Bimp.recoder.add(fullPath);
            progressDialog.setCloseMessage();
            String time = (String) msg.obj;
            // msg.obj holds the recording length as a string. A non-numeric value makes parseInt
            // throw, and a length of 0 is rejected as too short, so no message is built.
            int t = Integer.parseInt(time);
            if (t > 0) {
                Bimp.time.clear();
                Bimp.time.add(time);
                submitVoice(18);
            } else {
                ToastHint.getInstance().showHint("录音时间太短", Toast.LENGTH_SHORT);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("recycle", "onCreate");
        // Static flags are set before the layout and presenter exist. clear() resets isFirst to
        // false when the screen goes away.
        MyApplication.isFirst = true;
        WIDTH = DensityUtil.getTxtWidth(this);
        // Broadcasts the stop-alarm action when the chat opens.
        sendBroadcast(new Intent("com.galsadex.emergency.stopAlarm"));
        setContentView(R.layout.activity_aid_chat);
        if (sosMsgUtil == null) {
            sosMsgUtil = new SosMsgUtil();
        }
        //MVP设计模式
        ivtChatInfoModel = new IvtChatInfoModel();
        // The model case is created first, and the presenter is then built around it. The
        // presenter's handler is passed back into the model case, so results from the model come
        // back through the presenter.
        ivtChatInfoModelCase = new IvtChatInfoModelCase(ivtChatInfoModel);
        // Shares this activity's pending-send map with the model case, so both work on one queue.
        ivtChatInfoModelCase.setSendQ(sendQuene);
        mPresenter = new IvtChatInfoPresenter(this, ivtChatInfoModelCase);
        mPresenter.setmList(ivtChatInfoModelCase.getmList());
        ivtChatInfoModelCase.setHandler(mPresenter.getHandler());
        helper = SharedPreferencesHelper.getInstance();
        myApplication = MyApplication.getInstance();
        intview();
        progressDialog = new MProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        // xListViewConfig calls handleSize, which fills the static width. It must run before the
        // nummax table below, which reads that width.
        xListViewConfig();
        //计算聊天，摘要文字个数
        if (width >= 720 && width <= 1080) {
            //字体默认大小=0
            if (sizeType == -1) {
                // Characters per line depend on a width band and on sizeType. For example, a 1080
                // px wide screen with sizeType 1 falls in the 720 to 1080 band and gets 11, while
                // a 1440 px screen with the same setting gets 18. In this band only, -1 and 0 are
                // told apart (14 against 12).
                nummax = 14;
            } else if (sizeType == 0) {
                nummax = 12;
            } else if (sizeType == 1) {
                //字体稍大
                nummax = 11;
            } else if (sizeType == 2) {
                //字体较大
                nummax = 9;
            } else {
                //字体最大
                nummax = 8;
            }
        } else if (width > 1080) {
            //字体默认大小=0
            if (sizeType <= 0) {
                // Above 1080 px, any sizeType of 0 or less gets the largest count.
                nummax = 19;
            } else if (sizeType == 1) {
                //字体稍大
                nummax = 18;
            } else if (sizeType == 2) {
                //字体较大
                nummax = 15;
            } else {
                //字体最大
                nummax = 14;
            }
        } else {
            //字体默认大小=0
            if (sizeType <= 0) {
                // Screens narrower than 720 px use the smallest counts, from 11 down to 8.
                nummax = 11;
            } else if (sizeType == 1) {
                //字体稍大
                nummax = 10;
            } else if (sizeType == 2) {
                //字体较大
                nummax = 9;
            } else {
                //字体最大
                nummax = 8;
            }
        }
        Log.e("TxtRightWidgets", width + "====" + nummax);
        // Hands the launching intent to the presenter. Until actLiveViewDO is called back,
        // mDataModel and mList stay null.
        mPresenter.handlerIntentParameter(getIntent());
    }

    /**
     * Returns the font size value pSize, read from SharedPreferencesHelper in onResume.
     */
    public int getSize() {
        return pSize;
    }

    public ListView getListView() {
        return mListView;
    }

    /**
     * Enables both pull-to-refresh and load-more. Pulls reach onRefresh and onLoadMore through the
     * listener registered with id 1.
     */
    private void xListViewConfig() {
        mListView.setPullRefreshEnable(true);
        mListView.setPullLoadEnable(true);
        mListView.setRefreshTime();
        mListView.setXListViewListener(this, 1);
        //在发现listview滚动的时候监听
        handleSize();
        // Any touch on the list stops voice playback and resets taginput. A finger lifted off the
        // list also closes the keyboard or the input panel.
        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        KPSwitchConflictUtil.hidePanelAndKeyboard(mPanelRoot);
                        break;
                }
                taginput = false;
                player.stopPlay();
                // Returning false lets the list still handle the touch, so scrolling and item
                // clicks keep working.
                return false;
            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only stored here. setAdapter reads it to avoid jumping to the bottom during a
                // fling.
                isScroll = scrollState;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // When the top message has msgid 1, isRefresh is set and the refresh state of the
                // list is switched off. After that, onRefresh disables pull refresh instead of
                // asking the presenter for older data.
                if (mList.size() > 0 && !taginput) {
                    if (mList.get(0).getMsgid() == 1) {
                        isRefresh = true;
                        mListView.setIsRefresh(false);
                    }
                }
            }
        });


    }

    //处理字体
    private void handleSize() {
        // Reads the real display width into the static width field. The title text is set 4 units
        // larger than the current pSize.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;
        layout_title.setTextSize(pSize + 4);
    }


    /**
     * Links the keyboard and the extra-input panel so that only one of them shows at a time. The
     * plus icon switches between them, and mSendEdt is the text field.
     */
    public void attchPanelView() {
        KeyboardUtil.attach(this, mPanelRoot, new KeyboardUtil.OnKeyboardShowingListener() {
            @Override
            public void onKeyboardShowing(boolean isShowing) {

            }
        });
        KPSwitchConflictUtil.attach(mPanelRoot, mPlusIv, mSendEdt, new KPSwitchConflictUtil.SwitchClickListener() {
            @Override
            public void onClickSwitch(boolean switchToPanel) {
               // Opening the panel forces text mode. The input field is shown, the hold-to-talk
               // button is hidden and, if voice mode was on, the switch icon is reset. Focus
               // leaves the field so the keyboard does not come back.
               if (switchToPanel){
                   mSendEdt.setVisibility(View.VISIBLE);
                   send_voice_btn.setVisibility(View.GONE);
                   if (isCut){
                       voice_text_switch_iv.setImageResource(R.drawable.cut_voice_select);
                       isCut = false;
                   }
                   mSendEdt.clearFocus();

               }else{
                   mSendEdt.requestFocus();
               }
            }


        });
    }

    private void intview() {

        //多类型输入
        mPanelRoot = (KPSwitchPanelLinearLayout) findViewById(R.id.panel_root);
        // Tells the panel to ignore the recommended height and keep its own size.
        mPanelRoot.setIgnoreRecommendHeight(true);
        send_voice_btn = (ImageView) findViewById(R.id.send_voice_btn);
        mSendEdt = (EditText) findViewById(R.id.send_edt);
        mPlusIv = (ImageView) findViewById(R.id.plus_iv);
        send_sms = (TextView) findViewById(R.id.send_sms);
        send_sms.setOnClickListener(this);
        voice_text_switch_iv = (ImageView)findViewById(R.id.voice_text_switch_iv);
        voice_text_switch_iv.setOnClickListener(this);
        //多类型输入
        attchPanelView();
        // The watcher swaps the plus icon and the send button depending on whether the field has
        // text.
        mSendEdt.addTextChangedListener(new InputTextWatch());
        layout_title = (TextView) findViewById(R.id.layout_title);
        activity_relaout = (RelativeLayout) findViewById(R.id.activity_relaout);
        // Measures the root layout with unspecified constraints before the first layout pass.
        activity_relaout.measure(0, 0);
        //摘要概览
        gai_lan = (ImageView) findViewById(R.id.gai_lan);
        gai_lan.setOnClickListener(this);
        //输入框绑定聊天页面
        chat_bottom = (LinearLayout) findViewById(R.id.chat_bottom);
        imageView = (ImageView) findViewById(R.id.title_back_img);
        imageView.setOnClickListener(this);
        iamgeViewPerson = (ImageView) findViewById(R.id.id_adding);
        iamgeViewPerson.setVisibility(View.VISIBLE);
        iamgeViewPerson.setBackgroundResource(R.drawable.person_bt);
        iamgeViewPerson.setOnClickListener(this);

        mListView = (XListView) findViewById(R.id.list_chat);
        // Jumps to the last message only if a list already exists when the views are bound.
        if (mList != null && mList.size() > 0) {
            mListView.setSelection(mList.size() - 1);
        }
        viewPager = (ViewPager) findViewById(R.id.aid_pager);
        // Registers the hold-to-talk touch handling on send_voice_btn.
        recoderVoice();
    }

    /**
     * Builds the two-page pager. A page object already registered with ViewTreeSingleManager is
     * reused, and only new pages are created and registered. A reused FirstPager only gets its
     * photo callback reset, not the current DataModel. mDataModel must be set before this runs,
     * because it supplies the ids and the sostype given to the pager adapter.
     */
    private void addPager() {
        if (ViewTreeSingleManager.getInstance().isFinishInflate("FirstPager")) {
            firstPager = (FirstPager) ViewTreeSingleManager.getInstance().getInilatePager("FirstPager");
            firstPager.setPhotoCallback(this);
        } else {
            firstPager = new FirstPager(mDataModel.getDocId(), mDataModel.getSosId());
            firstPager.setDataModel(mDataModel);
            firstPager.setPhotoCallback(this);
            ViewTreeSingleManager.getInstance().addView("FirstPager", firstPager);
        }
        if (ViewTreeSingleManager.getInstance().isFinishInflate("SecondPager")) {
            secondPager = (SecondPager) ViewTreeSingleManager.getInstance().getInilatePager("SecondPager");
        } else {
            secondPager = new SecondPager();
            ViewTreeSingleManager.getInstance().addView("SecondPager", secondPager);
        }
        list = new ArrayList<>();
        list.clear();
        list.add(firstPager);
        list.add(secondPager);
        pager = new MyPagerAdapter(list);
        // The case type decides how MyPagerAdapter presents its pages. handlePager calls addPager
        // again whenever a type 22 message changes it.
        pager.setType((mDataModel.getSostype()));
        viewPager.setAdapter(pager);
    }

    /**
     * Creates the list adapter on first use over the shared mList, so later changes to mList show
     * after a notify call. It then invalidates the list to force a redraw.
     */
    private void setAdapter(int position) {
        if (adapter == null) {
            adapter = new AidMessageAdapter(AidChatActivity.this, mList, mDataModel.getDocId(), sosMsgUtil);
            mListView.setAdapter(adapter);
        }

        // Jumps to the bottom only when the caller passes 0 and the list is not flinging.
        if (isScroll != AbsListView.OnScrollListener.SCROLL_STATE_FLING && position == 0) {
            mListView.setSelection(mList.size() - 1);
        }
        adapter.notifyDataSetInvalidated();

    }
    /**
     * Press-and-hold recording. A press checks that the case is open and starts recording, while a
     * release or a cancel stops it. The recorder is created lazily and reports back through the
     * handler.
     */
    private void recoderVoice() {
        send_voice_btn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The recorder is made on the first touch after it was cleared. redirectTo and
                // clear set it to null, so a fresh one is made after returning to the screen.
                if (mp3Recorder == null) {
                    mp3Recorder = new MP3Recorder(filePath, 8000);
                    mp3Recorder.setHandle(handler);
                }
                // The touch time is saved in a field so that the permission callback can start
                // recording later with it.
                endTime = System.currentTimeMillis();
                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        // touchFlag records whether the finger is still down. The permission
                        // callback checks it, so recording does not start after the user has
                        // already let go.
                        touchFlag = false;
                        if (!isEnd()){
                            // On Android versions with runtime permissions, recording waits for
                            // the permission result. Code 0 routes the grant in locakCallback back
                            // to aidSendVoiceRecoderDown.
                            if (PemissionRequest.getInstance().checkBuildVersion()){
                                String[] pemission = new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                                PemissionRequest.getInstance().requestMultiPermission(AidChatActivity.this, pemission, 0, locakCallback);
                            }else {
                                aidSendVoiceRecoderDown(endTime);
                            }
                            // The back and add-person buttons and the list items are blocked while
                            // holding. The release branch unblocks them.
                            imageView.setClickable(false);
                            iamgeViewPerson.setClickable(false);
                            mListView.setChildClick(true);
                            lastClick = System.currentTimeMillis();

                        }else {
                            showErrorMsg("该急救已结束");
                        }

                        break;

                    case MotionEvent.ACTION_UP:
                        // Releasing stops the recorder. The stop message then reaches the handler,
                        // which sends the voice message. lastClick is set to this touch time so
                        // the 700 ms throttle counts from the release.
                        touchFlag = true;
                        imageView.setClickable(true);
                        iamgeViewPerson.setClickable(true);
                        progressDialog.dismiss();
                        mListView.setChildClick(false);
                        mp3Recorder.stop();
                        lastClick = endTime;
                        break;
                    // A cancelled gesture also stops the recorder but does not unblock the two
                    // title buttons.
                    case MotionEvent.ACTION_CANCEL:
                        progressDialog.dismiss();
                        mListView.setChildClick(false);
                        mp3Recorder.stop();
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Shared callback for both runtime permission requests. Code 0 comes from hold-to-talk and
     * code 2 from startPhoto. A denial does nothing.
     */
    PemissionRequest.RPermissionCallback locakCallback = new PemissionRequest.RPermissionCallback() {
        @Override
        public void onPermissionGrant(int requestCode, @NonNull String[] permissions) {
            if (requestCode == 0) {
                // Starts recording only if the finger is still held when the permission is
                // granted.
                if (!touchFlag){
                    aidSendVoiceRecoderDown(endTime);
                }
            }else if (requestCode == 2){
                // Camera permission granted, so the capture intent is launched.
                fristTakePhotoTime();
            }
        }

        @Override
        public void onPermissionDeny(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        }
    };

    /**
     * Throttles recording starts to one per 700 ms after lastClick. For example, a release at
     * t=1000 followed by a press at t=1500 gives 500 < 700, so a toast is shown and nothing
     * records. The time argument is not used, because the current time is read again. Always
     * returns true.
     */
    public boolean aidSendVoiceRecoderDown(long time) {
        player.stopPlay();
        endTime = System.currentTimeMillis();
        if ((endTime - lastClick) < 700) {
            ToastHint.getInstance().showHint("点击太频繁，请稍后点击", Toast.LENGTH_SHORT);
        }else {
            // Each recording gets a file name from the current time in milliseconds. handleMp3
            // later puts this name after Value.RECODERFILE.
            filePath = System.currentTimeMillis() + ".mp3";
            mp3Recorder.start(filePath);
            progressDialog.show();
            imageView.setClickable(false);
            iamgeViewPerson.setClickable(false);
            mListView.setChildClick(true);
            lastClick = System.currentTimeMillis();
        }
        return true;

    }


    /**
     * Publishes which case is on screen through static fields of MyApplication, restores the
     * unsent draft saved in onPause for this case, and resumes the presenter.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.e("recycle", "onResume");
        // The font size is read again on every resume, so a change made on another screen applies
        // here.
        pSize = SharedPreferencesHelper.getInstance().getTextSizes();
        MyApplication.aidShow = true;
        MyApplication.sosid = mDataModel.getSosId();
        isShow = true;
        // Drafts are kept per case in the application's text map under the case id.
        if (myApplication.getTxtMap().containsKey(mDataModel.getSosId())) {
            mSendEdt.setText(myApplication.getTxtMap().get(mDataModel.getSosId()));
        }
        mPresenter.resume();
        addSensorEventListener();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // Transfer type -1 is stored before opening the assistant-person screen. Any recorded
            // file path left in Bimp is dropped first.
            case R.id.id_adding:
                helper.setTransfer_type(-1);
                KPSwitchConflictUtil.hidePanelAndKeyboard(mPanelRoot);
                Intent intent = new Intent(AidChatActivity.this, AssistPersonActivity.class);
                intent.putExtra("sosId", mDataModel.getSosId());
                intent.putExtra("remind", myApplication.getRemind(mDataModel.getSosId()));
                intent.putExtra("owner_docid", mDataModel.getOwner_docid());
                intent.putExtra("from", mDataModel.isHistory());
                intent.putExtra("patientName", mDataModel.getPaientName());
                // Any recorded file path left in Bimp is dropped before leaving.
                clearVoice();
                startActivity(intent);
                break;
            case R.id.gai_lan:
                Bundle bundle = new Bundle();
                // The overview address is the base path plus the overview endpoint, with the case
                // id as the SOSID query parameter.
                String overviewUrl = HttpRequest.getBASEPATH() + HttpRequest.OVERVIEWOFCHAT + "?SOSID=" + mDataModel.getSosId();
                bundle.putString("overviewUrl", overviewUrl);
                redirectTo(ChatOverviewActivity.class, bundle);
                break;

            // Three buttons in the transfer-type dialog from showChooseDialog store transfer type
            // 0, 1 or 2 before opening hospital selection.
            case R.id.btn_diagnose:
                alertDialog.dismiss();
                helper.setTransfer_type(0);
                redirectTo(SelectHospitoalActivity.class);
                break;
            case R.id.btn_chest_pain:
                alertDialog.dismiss();
                helper.setTransfer_type(1);
                redirectTo(SelectHospitoalActivity.class);
                break;
            case R.id.btn_stroke:
                alertDialog.dismiss();
                helper.setTransfer_type(2);
                redirectTo(SelectHospitoalActivity.class);
                break;
            case R.id.title_back_img:
                quitActivity();
                break;
            // Switches between typing and hold-to-talk. Going to voice saves the draft into the
            // text field and empties the input. Going back to text restores it with the cursor at
            // the end and opens the keyboard.
            case R.id.voice_text_switch_iv:
                if (isCut){
                    voice_text_switch_iv.setImageResource(R.drawable.cut_voice_select);
                    send_voice_btn.setVisibility(View.GONE);
                    KPSwitchConflictUtil.showKeyboard(mPanelRoot,mSendEdt);
                    mSendEdt.setText(text);
                    mSendEdt.setSelection(text.length());
                    isCut = false;
                }else{
                    voice_text_switch_iv.setImageResource(R.drawable.cut_keyboard_select);
                    send_voice_btn.setVisibility(View.VISIBLE);
                    // The draft is kept in the field and the input is emptied, so the hidden field
                    // shows no text while in voice mode.
                    text = mSendEdt.getText().toString();
                    mSendEdt.setText(""); //保存之前的文字信息
                    KPSwitchConflictUtil.hidePanelAndKeyboard(mPanelRoot);
                    isCut = true;
                }

                break;
            // Sends typed text unless the last message is of type 11. An empty list also allows
            // sending. The saved voice-mode draft is reset so it is not brought back later.
            case R.id.send_sms:
                if (mList.size() > 0) {
                    if (mList.get(mList.size() - 1).getType() != 11) {
                        text = "";
                        submitText();
                        adapter.notifyDataSetChanged();
                    } else {
                        showErrorMsg("该急救已结束");
                    }
                }else if (mList.size() == 0){
                    text = "";
                    submitText();
                    adapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }

    /**
     * True for an empty list as well as for a case whose last message has type 11. Hold-to-talk
     * therefore refuses to record before any message is loaded, while text and photo sending allow
     * an empty list.
     */
    public boolean isEnd() {
        return mList.size() <= 0 || mList.get(mList.size() - 1).getType() == 11;
    }

    /**
     * isRefresh is set once the top message has msgid 1, and onRefresh then turns pull refresh
     * off. isfristEnt is true after a pull refresh and false after load-more, and refreshUI only
     * jumps to the bottom when it is false.
     */
    private boolean isRefresh = false;
    private boolean isfristEnt = false;
    /**
     * True while the input bar is in hold-to-talk mode.
     */
    private boolean isCut = false;

    /**
     * Leaving order: release the player, tear down and save state through clear, hide the
     * keyboard, open the history list or the main screen depending on where the case came from,
     * reset the login state of the sender, then finish.
     */
    private void quitActivity() {
        player.release();
        clear();
        KPSwitchConflictUtil.hidePanelAndKeyboard(mPanelRoot);
        if (mDataModel.isHistory()) {
            redirectTo(AidHistoryActivity.class);
        } else {
            redirectTo(MainActivity.class);
        }
        DataSendHelper.getInstance().resetLogin();
        finish();
    }

    /**
     * Keeps the stored failed messages in step with the case. An ended case (last type 11) or an
     * empty list deletes the stored ones for this case id. Otherwise, a non-empty faildLst is
     * converted by the presenter and saved as one list.
     */
    public void saveSendFailedMsgLst() {
        if (mList.size() > 0) {
            if (mList.get(mList.size() - 1).getType() == 11) {
                EmergencyDBManager.getInstance().deleteSosIdFailedMsg(mDataModel.getSosId());
            } else {
                if (faildLst.size() != 0) {
                    FailedSosMsgList sosMsgList = new FailedSosMsgList();
                    sosMsgList.setMsglst(mPresenter.changeDataType(faildLst));
                    EmergencyDBManager.getInstance().saveAllFailMessageLst(sosMsgList);
                }
            }
        } else {
            EmergencyDBManager.getInstance().deleteSosIdFailedMsg(mDataModel.getSosId());
        }

    }

    /**
     * Pull-to-refresh asks the presenter for older data from the first visible position, limited
     * by isFastClick. Once isRefresh is set, the pull gesture is switched off instead.
     */
    @Override
    public void onRefresh(int id) {
        isfristEnt = true;
        if (!isRefresh) {
            if (isFastClick()) {
                mPresenter.refreshData(mListView.getFirstVisiblePosition());
            }
        } else {
            mListView.setPullRefreshEnable(false);
        }
    }

    /**
     * Load-more asks the presenter for newer messages. It clears isfristEnt so refreshUI jumps to
     * the newest message.
     */
    @Override
    public void onLoadMore(int id) {
        isfristEnt = false;
        if (isFastClick()) {
            mPresenter.loadNewData();
        }
    }

    //提交语音
    private void submitVoice(int type) {
        // Builds a voice message from the Bimp recording through the presenter. It is sent only if
        // its first mp3 entry points to a file that exists. The message is queued by packet id and
        // shown before the network call, so the ack or failure callback can find it.
        SosMsg sosMsg = mPresenter.produceMsgMp3Proxy();
        if (sosMsg != null) {
            if (sosMsg.getMp3list().get(0).getUrl() != null
                    && new File(sosMsg.getMp3list().get(0).getUrl()).exists()) {
                sendQuene.put(sosMsg.getPacketId(), sosMsg);
                mList.add(sosMsg);
                setAdapter(-1);
                DataSender.getInstance().submitAvoice(sosMsg);
            } else {
                ToastHint.getInstance().showHint("数据不能为空", Toast.LENGTH_SHORT);
            }
        }

    }

    //提交文字
    private void submitText() {
        // The trimmed text is what gets sent. replaceBlank is only used to reject input made only
        // of whitespace, such as a space and a newline.
        String descTxt = mSendEdt.getText().toString().trim();
        if (!TextUtils.isEmpty(replaceBlank(descTxt))) {
            SosMsg sosMsg = mPresenter.produceMsgTxtProxy(descTxt);
            // The message is put in the queue before the send call, so a fast reply from the
            // server still finds it by packet id.
            sendQuene.put(sosMsg.getPacketId(), sosMsg); //保存文本消息到发送队列
            mList.add(sosMsg);
            setAdapter(-1);
            DataSender.getInstance().submitAtext(sosMsg);
            // The field is cleared after sending and after an empty send, which also makes the
            // watcher show the plus icon again.
            mSendEdt.setText("");
        } else {
            ToastHint.getInstance().showHint("发送内容不能为空");
            mSendEdt.setText("");
        }
    }



    /**
     * The message and text of the bubble whose popup is open. The popup click listener acts on
     * them.
     */
    private SosMsg tempMsg;
    private String tempTxt;
    private PopupWindow popupWindow;

    //弹出气泡选择重发或者保存
    public void showResendAndDelteView(View parentView, final SosMsg sosMsg, int point, String txt) {
        // History cases offer no popup actions.
        if (mDataModel.isHistory()) {
            return;
        }
        // A failed text message (status 1, type 19) gets resend, delete and two copy actions. Any
        // type other than 18 and 30 gets the two copy actions. A failed voice (18) or picture (30)
        // gets the same two-button layout relabelled as resend and delete. The click listener then
        // reads those two buttons by message type.
        tempMsg = sosMsg;
        tempTxt = txt;
        View popView = null;
        if (sosMsg.getSend_stutus() == 1 && sosMsg.getType() == 19) {
            popView = LayoutInflater.from(this).inflate(R.layout.chat_send_filaed_pop, null);
            TextView repety_send = (TextView) popView.findViewById(R.id.retry_send_failedmsg);
            TextView delete_send = (TextView) popView.findViewById(R.id.delete_send_failedmsg1);
            TextView copy_send = (TextView) popView.findViewById(R.id.copy_send_dmsg);
            TextView copy_txt = (TextView) popView.findViewById(R.id.copy_txt_dmsg);
            delete_send.setOnClickListener(onClickListener);
            repety_send.setOnClickListener(onClickListener);
            copy_send.setOnClickListener(onClickListener);
            copy_txt.setOnClickListener(onClickListener);
        } else if (sosMsg.getType() != 30 && sosMsg.getType() != 18) {
            popView = LayoutInflater.from(this).inflate(R.layout.chat_copy, null);
            TextView copy_send_two = (TextView) popView.findViewById(R.id.copy_send_two);
            TextView copy_txt_two = (TextView) popView.findViewById(R.id.copy_txt_two);
            copy_send_two.setOnClickListener(onClickListener);
            copy_txt_two.setOnClickListener(onClickListener);

        } else if (sosMsg.getSend_stutus() == 1 && sosMsg.getType() == 18) {
            popView = LayoutInflater.from(this).inflate(R.layout.chat_copy, null);
            TextView copy_send_two = (TextView) popView.findViewById(R.id.copy_send_two);
            TextView copy_txt_two = (TextView) popView.findViewById(R.id.copy_txt_two);
            copy_send_two.setOnClickListener(onClickListener);
            copy_txt_two.setOnClickListener(onClickListener);
            copy_send_two.setText("重发");
            copy_txt_two.setText("删除");
        } else if (sosMsg.getSend_stutus() == 1 && sosMsg.getType() == 30) {
            popView = LayoutInflater.from(this).inflate(R.layout.chat_copy, null);
            TextView copy_send_two = (TextView) popView.findViewById(R.id.copy_send_two);
            TextView copy_txt_two = (TextView) popView.findViewById(R.id.copy_txt_two);
            copy_send_two.setOnClickListener(onClickListener);
            copy_txt_two.setOnClickListener(onClickListener);
            copy_send_two.setText("重发");
            copy_txt_two.setText("删除");
        }

        // Focusable and outside-touchable with a background, so a tap outside closes the popup and
        // the dismiss listener runs.
        popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置可以获得焦点
        popupWindow.setFocusable(true);
        // 设置点击窗口外边窗口消失
        popupWindow.setOutsideTouchable(true);
        // 设置弹出窗体的背景
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        int[] location = new int[2];
        parentView.getLocationOnScreen(location);
        // Shown at the given x and 40 px above the top of the tapped view on screen.
        popupWindow.showAtLocation(parentView, Gravity.NO_GRAVITY, point, location[1] - 40);
        popupWindow.setOnDismissListener(onDismissListener);
    }

    /**
     * Closing the popup calls notifyPopDimiss.
     */
    PopupWindow.OnDismissListener onDismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            notifyPopDimiss(); //气泡收回
        }
    };


    /**
     * Handles popup actions for tempMsg. The two-button layout's ids mean resend and delete for
     * voice and picture messages, and copy actions for everything else.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // Delete removes the failed message from the chat, from the failed list and from
                // its database row.
                case R.id.delete_send_failedmsg1:
                    mList.remove(tempMsg);
                    sendQuene.remove(tempMsg);
                    faildLst.remove(tempMsg);
                    EmergencyDBManager.getInstance().deleteOneFailedMsg(tempMsg);
                    adapter.notifyDataSetChanged();
                    popupWindow.dismiss();
                    break;

                case R.id.retry_send_failedmsg:
                    // Resend is refused once the case has ended. Otherwise the status goes to 2
                    // and the message goes back into sendQuene under the same packet id, so the
                    // next ack or failure callback finds it again.
                    if (mList.size() > 0 && mList.get(mList.size() - 1).getType() != 11) {
                        final SosMsg temp5 = tempMsg;
                        temp5.setSend_stutus(2);
                        adapter.notifyDataSetChanged();
                        sendQuene.remove(temp5.getPacketId());
                        sendQuene.put(temp5.getPacketId(), temp5);
                        popupWindow.dismiss();
                        DataSender.getInstance().submitAtext(tempMsg);
                    } else {
                        popupWindow.dismiss();
                        showErrorMsg("该急救已结束");
                    }
                    break;
                // For types 18 and 30 this button means resend. Pictures go through sub_TouchPic
                // with a progress dialog that the ack or failure callback dismisses, and voice
                // goes through submitAvoice. For other types it copies tempTxt to the clipboard,
                // and empty text is ignored.
                case R.id.copy_send_two:
                case R.id.copy_send_dmsg:
                    if (tempMsg.getType() == 18 || tempMsg.getType() == 30) {
                        if (mList.size() > 0 && mList.get(mList.size() - 1).getType() != 11) {
                            final SosMsg temp6 = tempMsg;
                            temp6.setSend_stutus(2);
                            adapter.notifyDataSetChanged();
                            sendQuene.remove(temp6.getPacketId());
                            sendQuene.put(temp6.getPacketId(), temp6);
                            popupWindow.dismiss();
                            if (tempMsg.getType() == 30) {
                                getProgress().show(AidChatActivity.this);
                                DataSender.getInstance().sub_TouchPic(temp6);
                            } else {
                                DataSender.getInstance().submitAvoice(temp6);
                            }
                        } else {
                            popupWindow.dismiss();
                            showErrorMsg("该急救已结束");
                        }
                    } else {
                        if (!tempTxt.isEmpty()) {
                            cmb.setText(tempTxt);
                            popupWindow.dismiss();
                            Toast.makeText(AidChatActivity.this, "已复制到剪切板", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;


                case R.id.copy_txt_dmsg:
                case R.id.copy_txt_two:
                    // For voice and picture this button deletes, the same way as the delete action
                    // above. For other types it copies tempTxt to the clipboard and also puts it
                    // into the input field.
                    if (tempMsg.getType() == 18 || tempMsg.getType() == 30) {
                        mList.remove(tempMsg);
                        sendQuene.remove(tempMsg);
                        faildLst.remove(tempMsg);
                        EmergencyDBManager.getInstance().deleteOneFailedMsg(tempMsg);
                        adapter.notifyDataSetChanged();
                        popupWindow.dismiss();

                    } else {
                        if (!tempTxt.isEmpty()) {
                            cmb.setText(tempTxt);
                            mSendEdt.setText(cmb.getText().toString());
                            popupWindow.dismiss();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Touches that reach the activity itself close the keyboard and the panel.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        KPSwitchConflictUtil.hidePanelAndKeyboard(mPanelRoot);
        return super.onTouchEvent(event);
    }

    /**
     * On return, any notification for this case is cancelled, the patient name is shown again and
     * an open transfer dialog is closed.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        Log.e("recycle", "onRestart");
        MyApplication.getInstance().cancalNotification(mDataModel.getSosId());
        textView.setText(mDataModel.getPaientName());
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    /**
     * Resets the static case id and tears down state through clear. clear also runs from
     * quitActivity, so the teardown steps in it can run twice on that path.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication.sosid = 0;
        clear();
        if (webView != null) {
            webView.destroy();
        }
    }

    /**
     * Stops and drops any recorder and stops playback before opening another screen. The case id,
     * doctor id and case type are always added to the intent.
     */
    public void redirectTo(Class<?> cls) {
        if (mp3Recorder != null) {
            mp3Recorder.forceStop();
            mp3Recorder = null;
        }
        player.stopPlay();
        Intent intent = new Intent(this, cls);
        intent.putExtra("sosId", mDataModel.getSosId());
        intent.putExtra("docId", mDataModel.getDocId());
        intent.putExtra("sostype", mDataModel.getSostype());
        startActivity(intent);
    }

    /**
     * Same as the other redirectTo, but the bundle is added first, so the three case values win if
     * the bundle uses the same keys.
     */
    public void redirectTo(Class<?> cls, Bundle bundle) {
        if (mp3Recorder != null) {
            mp3Recorder.forceStop();
            mp3Recorder = null;
        }
        player.stopPlay();
        Intent intent = new Intent(this, cls);
        intent.putExtras(bundle);
        intent.putExtra("sosId", mDataModel.getSosId());
        intent.putExtra("docId", mDataModel.getDocId());
        intent.putExtra("sostype", mDataModel.getSostype());
        startActivity(intent);

    }

    /**
     * Empties the shared list of recorded file paths.
     */
    public void clearVoice() {
        Bimp.recoder.clear();
    }

    /**
     * Destroys the presenter, resets the static start state, saves or deletes failed messages,
     * releases the player and empties the shared recording lists. saveSendFailedMsgLst needs mList
     * and mDataModel, so this must run before they are gone.
     */
    public void clear() {
        mPresenter.destroy();
        MyApplication.start_pos = 0;
        MyApplication.isFirst = false;
        saveSendFailedMsgLst();
        player.release();
        Bimp.recoder.clear();
        Bimp.time.clear();
        issend = false;
        if (mp3Recorder != null) {
            mp3Recorder.forceStop();
        }
        mp3Recorder = null;
        thread = null;
    }

    /**
     * Saves the trimmed draft for this case and empties the field. It pauses the presenter and
     * stops playback, and stops any recording in progress along with its dialog.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.e("recycle", "onPause");
        isShow = false;
        MyApplication.aidShow = false;
        myApplication.getTxtMap().put(mDataModel.getSosId(), mSendEdt.getText().toString().trim());
        mSendEdt.setText("");
        mPresenter.pause();
        if (player != null) {
            player.stopPlay();
        }
        if (mp3Recorder != null && progressDialog != null) {
            mp3Recorder.stop();
            progressDialog.dismiss();
        }
        delSensorEventListener();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    /**
     * A type 22 message carries a new case type. It is stored in the data model and the pager is
     * rebuilt so the pages match it.
     */
    public void handlePager(SosMsg msg) {
        if (msg.getType() == 22) {
            mDataModel.setSostype(msg.getContent().getZhenduantype());
            addPager();
        }
    }

    //弹出选择转诊对话框
    public void showChooseDialog() {

        // Sos status 2 blocks a second transfer. Case type 0 asks the user to pick a transfer
        // type. Any other type is used directly as the transfer type.
        if (mDataModel.getSos_status() == 2) {
            ToastHint.getInstance().showHint("该患者已经转诊过，不能再转诊");
        } else if (mDataModel.getSostype() == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(AidChatActivity.this);
            View v = View.inflate(AidChatActivity.this, R.layout.dialog_select_aidtype, null);
            mDiagnose = (Button) v.findViewById(R.id.btn_diagnose);
            mDiagnose.setTextSize(pSize);
            mChestPain = (Button) v.findViewById(R.id.btn_chest_pain);
            mChestPain.setTextSize(pSize);
            mStroke = (Button) v.findViewById(R.id.btn_stroke);
            mStroke.setTextSize(pSize);
            mDiagnose.setOnClickListener(this);
            mChestPain.setOnClickListener(this);
            mStroke.setOnClickListener(this);
            builder.setView(v);
            // The dialog cannot be cancelled by default, so the key listener closes it on key code
            // 4 (KEYCODE_BACK). It returns false so the key is not consumed.
            alertDialog = builder.create();
            alertDialog.setCancelable(false);
            alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                           @Override
                           public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
                           {
                               if (keyCode == 4)
                               {
                                   if (alertDialog.isShowing())
                                   {
                                       alertDialog.dismiss();
                                   }
                               }
                               return false;
                           }
            });
            alertDialog.show();
        } else {
            // The case type and the transfer type share the same numbers here.
            helper.setTransfer_type(mDataModel.getSostype());
            redirectTo(SelectHospitoalActivity.class);
        }
    }

    /**
     * The message list is cleared before the presenter handles the new intent, so messages from
     * the previous case do not stay on screen.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        MyApplication.isFirst = true;
        Log.e("recycle", "onNewIntent");
        mList.clear();
        mPresenter.onNewIntent(intent);
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        textView.setText(mDataModel.getPaientName());
    }

    /**
     * 替换掉发送消息中的空格
     *
     * @param str
     * @return 最终的字符串
     */
    public String replaceBlank(String str) {
        // The pattern also matches empty runs, so replaceAll drops every whitespace character. For
        // example, "a b\n" becomes "ab". A null input gives an empty string.
        String dest = "";
        if (str != null) {
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(str);
            dest = m.replaceAll("");
        }
        return dest;
    }

    //弹出球囊时间对话框
    public void showBallTimeDialog() {
        // isFastClick guards against opening two dialogs from a double tap.
        if (isFastClick()) {
            BalloonTimeDialog baDialog = new BalloonTimeDialog(this);
            baDialog.show();
        }
    }

    /**
     * Sends the balloon time as a type 24 message. The doctor id string is parsed with
     * Integer.parseInt, so a non-numeric id throws.
     */
    public void setTime(String time) {
        SosMsg sosMsg = new SosMsg();
        sosMsg.setType(24);
        sosMsg.setSosid(mDataModel.getSosId());
        sosMsg.setDocid(Integer.parseInt(mDataModel.getDocId()));
        SosdDetailsEntity sosEntity = new SosdDetailsEntity();
        sosEntity.setQiuNangTime(time);
        sosMsg.setContent(sosEntity);
        DataSender.getInstance().sub_QiuNangTime(sosMsg);
    }

    /**
     * The default back handling runs first, then quitActivity opens the previous list screen and
     * finishes.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        quitActivity();
    }

    /**
     * Index of the voice message set through setVoicePostion, -1 when none.
     */
    private int voicePostion = -1;

    public void setVoicePostion(int voicePostion) {
        this.voicePostion = voicePostion;
    }

    /**
     * The presenter's first data callback. From here on, mDataModel and mList are set. It hides
     * the input bar for history cases, builds the pager and adapter, and then asks the presenter
     * to load stored data from the database.
     */
    @Override
    public void actLiveViewDO(DataModel dataModel, List<SosMsg> mList) {
        this.mDataModel = dataModel;
        this.mList = mList;
        textView = (TextView) findViewById(R.id.layout_title);
        textView.setText(mDataModel.getPaientName());
        chat_bottom.setVisibility(mDataModel.isHistory() ? View.GONE : View.VISIBLE);
        myApplication.cancalNotification(mDataModel.getSosId());
        addPager();
        setAdapter(-1);
        mPresenter.loadDataFromDB();
    }

    /**
     * Closes any open bubble popup and redraws. Type 1 also jumps to the newest message and copies
     * its hospital id and device serial into the data model, which is then pushed to the first
     * pager.
     */
    @Override
    public void refreshUI(int refreshType) {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        refreshUI();
        if (refreshType == 1) {
            mListView.setSelection(mList.size() - 1);
            adapter.notifyDataSetInvalidated();
        }
        if (mList.size() > 0 && refreshType == 1) {
            SosMsg sosMsg = mList.get(mList.size() - 1);
            if (sosMsg != null) {
                mDataModel.setHosid(sosMsg.getContent().getHospitalid());
                mDataModel.setTimeinfo(sosMsg.getContent().getDeviceserial());
                firstPager.setDataModel(mDataModel);
            }
        }
    }

    /**
     * Redraws and, unless the last load came from pull-to-refresh, jumps to the bottom. It records
     * the newest message id for the case in MyApplication when none is stored yet or the stored
     * one is not larger. For example, stored 40 and newest 42 gives 42, while stored 50 leaves 50.
     * Messages with a case id or message id of 0 are skipped.
     */
    @Override
    public void refreshUI() {
        setAdapter(-1);
        if (!isfristEnt) {
            mListView.setSelection(mList.size() - 1);
        }
        if (mList.size() > 0) {
            int sosId = mList.get(mList.size() - 1).getSosid();
            int msgId = mList.get(mList.size() - 1).getMsgid();
            if (sosId == 0 || msgId == 0) {
                return;
            }
            if (MyApplication.getInstance().maxMsgidList == null || !MyApplication.getInstance().maxMsgidList.containsKey(sosId) || MyApplication.getInstance().getSosidMaxMsgId(sosId) <= msgId) {
                MyApplication.getInstance().setSosidMaxMsgId(sosId, msgId);
            }


        }
    }

    /**
     * Shown only while the screen is in the foreground. If this doctor took over the case, the
     * dialog only informs. Otherwise the OK button also finishes the screen.
     */
    @Override
    public void showDialogView(boolean isSlef, String docNanme) {
        if (isShow) {
            if (isSlef) {
                TansforDialog.build(AidChatActivity.this, "提示", docNanme + "将此急救已提交转诊,您现在是主要负责医生")
                        .setPositiveButton("确定", new TansforDialog.MOnClickListener() {

                            @Override
                            public void onClick(View v) {
                                super.onClick(v);
                            }
                        })
                        .show();
            } else {
                TansforDialog.build(AidChatActivity.this, "提示", docNanme + "将此急救提交转诊,请在历史列表中查看")
                        .setPositiveButton("确定", new TansforDialog.MOnClickListener() {

                            @Override
                            public void onClick(View v) {
                                super.onClick(v);
                                finish();
                            }
                        })
                        .show();
            }

        }
    }

    @Override
    public void quitViewCallBack() {
        quitActivity();
    }

    /**
     * A type 33 message for this case carries a new patient name for the title.
     */
    @Override
    public void otherMsgNotifation(SosMsg sosMsg) {
        if (sosMsg.getType() == 33 && sosMsg.getSosid() == mDataModel.getSosId()) {
            textView.setText(sosMsg.getContent().getPatientname());
        }
    }

    /**
     * Server ack for a text, voice or picture send. The local message is found by packet id, taken
     * out of the failed list and the database, and given the server message id, voice duration,
     * picture URL, doctor name and picture. Its status is set to 0 (sent) and the newest message
     * id is recorded.
     */
    @Override
    public void txtAndVoiceSendSuccess(SosMsg sosMsg) {
        getProgress().dismiss();
        if (sendQuene.size() > 0) {
            SosMsg msg = sendQuene.remove(sosMsg.getPacketId());
            faildLst.remove(msg);
            EmergencyDBManager.getInstance().deleteOneFailedMsg(msg);
            msg.setMsgid(sosMsg.getMsgid());
            if (msg.getType() == 18 && msg.getMp3list().size() > 0 && sosMsg.getMp3list() != null && sosMsg.getMp3list().size() > 0) {
                msg.getMp3list().get(0).setDuration(sosMsg.getMp3list().get(0).getDuration());
            }
            if (sosMsg.getType() == 30 && sosMsg.getPiclist().size() > 0 && !TextUtils.isEmpty(sosMsg.getPiclist().get(0).getUrl())) {
                msg.getPiclist().get(0).setUrl(sosMsg.getPiclist().get(0).getUrl());
            }
            msg.setDocname(sosMsg.getDocname());
            msg.setDocpic(sosMsg.getDocpic());
            msg.setSend_stutus(0); //发送成功
            mListView.setSelection(mList.size() - 1);
            adapter.notifyDataSetInvalidated();
            MyApplication.getInstance().setSosidMaxMsgId(sosMsg.getSosid(), sosMsg.getMsgid());
        }
    }

    /**
     * Marks the queued message as failed (status 1) and adds it to faildLst. When the list already
     * holds five or more, the oldest entry is dropped before adding, so growth through this path
     * stops at five. The duplicate check only applies below that size.
     */
    @Override
    public void receiveSendFailedMsg(SosMsg sosMsg) {
        getProgress().dismiss();
        if (sendQuene.size() > 0) {
            SosMsg msg = sendQuene.remove(sosMsg.getPacketId());
            msg.setSend_stutus(1); //发送失败
            if (faildLst != null && faildLst.size() > 4) {
                faildLst.remove(0);
                faildLst.add(msg);
            } else {
                if (!faildLst.contains(msg)) {
                    faildLst.add(msg);
                }
            }
            mListView.setSelection(mList.size() - 1);
            adapter.notifyDataSetInvalidated();
        }
    }

    /**
     * Replaces the in-memory failed list with the one the presenter loaded. A null list keeps the
     * current one.
     */
    @Override
    public void getSendFaildLstCallBack(List<SosMsg> faieldLst) {
        if (faieldLst != null) {
            faildLst.clear();
            faildLst.addAll(faieldLst);
        }
    }

    /**
     * A type 33 message for this case renames the patient. Any other message goes to handlePager,
     * which only acts on type 22.
     */
    @Override
    public void selfMsgNotifation(SosMsg sosMsg) {
        if (sosMsg.getType() == 33 && sosMsg.getSosid() == mDataModel.getSosId()) {
            textView.setText(sosMsg.getContent().getPatientname());
        } else {
            handlePager(sosMsg);
        }
    }

    @Override
    public void showLoading() {
        getProgress().show(this);
    }

    @Override
    public void hideLoading() {
        getProgress().dismiss();
    }

    @Override
    public void showErrorMsg(String msg) {
        ToastHint.getInstance().showHint(msg);
    }

    /**
     * Only a state of -1 stops playback.
     */
    public void stopPlayer(int play_state) {
        if (play_state == -1) {
            player.stopPlay();
        }
    }

    /**
     * When the network comes back, newer messages are fetched.
     */
    @Override
    public void networkAvailable(int netType) {
        mPresenter.loadNewData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //拍照返回
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // Request code 1 is the camera capture from fristTakePhotoTime. The photo is resized
            // by Bimp.revImageSize and the new path is sent as a single picture. Any failure shows
            // a toast.
            try {
                if (file != null) {
                    String newPath = Bimp.revImageSize(file.getAbsolutePath());
                    patjlist.clear();
                    patjlist.add(newPath);
                    submitPic();
                }
            } catch (Exception e) {
                Toast.makeText(AidChatActivity.this, "获取图片失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The progress dialog opens before the picture is queued and is closed by the ack or failure
     * callback. The upload only starts when the built message has at least one picture.
     */
    public void submitPic() {
        getProgress().show(this);
        SosMsg sosM = mPresenter.produceMsgPicProxy(patjlist);
        sendQuene.put(sosM.getPacketId(), sosM);
        mList.add(sosM);
        setAdapter(-1);
        if (sosM.getPiclist().size() > 0) {
            DataSender.getInstance().sub_TouchPic(sosM);
        }
    }

    @Override
    public void startPhoto() {
        // Photos are allowed when the last message is not type 11 or the list is empty. Request
        // code 2 routes the permission grant back to fristTakePhotoTime.
        if (mList.size() > 0 && mList.get(mList.size() - 1).getType() != 11 || mList.size() == 0) {
            if (PemissionRequest.getInstance().checkBuildVersion()) {
                String[] pemission = new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                PemissionRequest.getInstance().requestMultiPermission(this,pemission,2,locakCallback);
            }else{
                fristTakePhotoTime();
            }
        } else {
            showErrorMsg("该急救已结束");
        }
    }

    /**
     * Forwards permission results to PemissionRequest, which calls locakCallback.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PemissionRequest.getInstance().handlerPermissionResult(requestCode,permissions,grantResults);

    }

    /**
     * Shows the send button while the field has any text and the plus icon while it is empty.
     */
    public class InputTextWatch implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }


        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            if (!TextUtils.isEmpty(s.toString())){
                mPlusIv.setVisibility(View.GONE);
                send_sms.setVisibility(View.VISIBLE);
            }else{
                mPlusIv.setVisibility(View.VISIBLE);
                send_sms.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            Log.e("input","onTextChanged : "+ s.toString());
        }
    }
    /**
     * Needs mounted external storage. It creates the photo folder if needed and names the file
     * after the current time in milliseconds. The file is kept in the file field, because
     * onActivityResult reads the photo from there, not from the returned intent.
     */
    public void fristTakePhotoTime() {
        Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            String dirpath = Environment.getExternalStorageDirectory() + "/" + tempPathName;
            File dir = new File(dirpath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            String filepath = dirpath + System.currentTimeMillis() + ".jpg";
            file = new File(filepath);
            Log.e("picppp", "path startPhoto : " + file.getAbsolutePath());
            Uri u = Uri.fromFile(file);
            it.putExtra(MediaStore.EXTRA_OUTPUT, u);
            startActivityForResult(it, 1);
        } else {
            Toast.makeText(AidChatActivity.this, "没有外部存储", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Set when the overview popup is built, so onDestroy can destroy the WebView.
     */
    WebView webView;

    //概览弹窗
    public class HeadGaiLanPopuWindows extends PopupWindow {

        /**
         * Builds, loads and shows itself in the constructor. The WebView has JavaScript,
         * geolocation, wide viewport and zoom controls turned on, and is placed at the top left of
         * the parent's window.
         */
        public HeadGaiLanPopuWindows(final Context mContext, View parent) {
            View rootView = View.inflate(mContext, R.layout.gai_popuwindow, null);
            rootView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_popu_ins));
            webView = (WebView) rootView.findViewById(R.id.gai_webview);
            webView.setWebViewClient(new WebClict());
            webView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in_2));
            this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            WebSettings webSettings = webView.getSettings();
            //如果访问的页面中要与Javascript交互，则webview必须设置支持Javascript
            webSettings.setJavaScriptEnabled(true);
            // 启动定位功能
            webSettings.setGeolocationEnabled(true);
            //设置此属性
            webSettings.setUseWideViewPort(true);
            //设置显示缩放控制View
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                webSettings.setBuiltInZoomControls(true);
                webSettings.setDisplayZoomControls(true);
            }
            webView.loadUrl("http://www.sina.com.cn/");
            this.setBackgroundDrawable(new ColorDrawable());
            this.setFocusable(true);
            this.setOutsideTouchable(true);
            this.setContentView(rootView);
            this.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
            this.update();
        }

    }

    /**
     * Opens every link inside the same WebView instead of handing it to another app.
     */
    public class WebClict extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            //返回true表示你已经处理此事件，false表示没有处理返回到WebView处理。
            view.loadUrl(url);
            // Returning true after calling loadUrl means this method has loaded the URL itself, so
            // the WebView does not load it a second time.
            return true;
        }
    }

}

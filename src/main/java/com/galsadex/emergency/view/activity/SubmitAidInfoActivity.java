/*
 * Base screen for filing an aid report: the user can attach at most one picture, from the album or
 * the camera, and one press-and-hold voice recording, and both land in totalList, which backs the
 * grid adapter. onCreate runs setLoadView, processinginfo, loadPublicres and initview in that
 * order, and subclasses fill in those hooks plus submit and clickEvent. Recorder events arrive
 * through dataHandler. Permission grants arrive through locakCallback with request codes 0
 * (record), 1 (album) and 2 (camera). Results from DataSendHelper arrive through sendDataResult,
 * which calls close on success; close also resets the shared static answers in BaseNisPager.
 */
package com.galsadex.emergency.view.activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galsadex.emergency.MyApplication;
import com.galsadex.emergency.R;
import com.galsadex.emergency.bean.ImgInfo;
import com.galsadex.emergency.bean.MP3InfoEntity;
import com.galsadex.emergency.bean.SosMsg;
import com.galsadex.emergency.bean.SosMsgList;
import com.galsadex.emergency.http.OkHttpClientManager;
import com.galsadex.emergency.pager.BaseNisPager;
import com.galsadex.emergency.tcp.DataSendHelper;
import com.galsadex.emergency.utils.Bimp;
import com.galsadex.emergency.utils.EditUtils;
import com.galsadex.emergency.utils.MP3Recorder;
import com.galsadex.emergency.utils.PemissionRequest;
import com.galsadex.emergency.utils.ToastHint;
import com.galsadex.emergency.view.adapter.NewGridAdapter;
import com.galsadex.emergency.widgets.MProgressDialog;
import com.galsadex.emergency.widgets.PlayVoiceDialog;
import com.squareup.okhttp.Request;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 提交急救
 */
public class SubmitAidInfoActivity extends BaseActivity implements View.OnClickListener,
        DataSendHelper.SendDataListener {
    private static final String TAG = "SubmitAidInfoActivity";
    protected ImageView grid_auide, grid_photo, grid_pic;
    protected EditText et_doctComment;
    protected   GridView add_details;
    protected   Button cancel, bt_commit;
    protected TextView tv_page_title;
    protected PlayVoiceDialog pDialog;
    protected RelativeLayout rl_grid_pic, rl_grid_photo,
            rl_grid_auide, rl_bottom;

    protected  NewGridAdapter adapter;
    protected     File file;
    protected String fullPath;
    public List<MP3InfoEntity> mp3list;
    protected List<ImgInfo> piclist;
    protected MP3Recorder mp3Recorder;
    protected MProgressDialog progressDialog;
    /**
     * Time of the last release of the voice button; setRecoderVioce refuses a new recording within
     * 700 ms of it.
     */
    protected long lastClick;
    /**
     * Holds the start time in ms while recording, then is overwritten with the length in whole
     * seconds when the recorder reports it stopped.
     */
    protected long timer;

    /**
     * True when the intent's "from" extra is set, meaning an existing SosMsg is shown instead of a
     * new form keyed by sosId and docId.
     */
    public boolean isShow;
    protected SosMsg sosMsg;
    private Thread thread;
    public final int IMAGE_RECODORE_REPETE= 3;
    /**
     * Created on the main thread with no explicit looper, so the messages the MP3Recorder posts
     * are handled there and may touch views.
     */
    protected   Handler dataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MP3Recorder.MSG_REC_STOPPED:
                    // Example: started at 10000 ms and stopped at 13500 ms gives 3500 ms,
                    // integer-divided to 3 s, which passes the check below; 2900 ms gives 2 and is
                    // rejected as too short.
                    timer = System.currentTimeMillis() - timer;
                    timer= timer/1000;
                    if (Integer.parseInt(String.valueOf(timer)) > 2) {
                        // The recorder was given only the file name, so the full path is rebuilt
                        // from the fixed recording folder; clearing first keeps at most one
                        // recording and its duration, as parallel entries at index 0.
                        fullPath=RECODERFILE+filePath;
                        mp3pathlist.clear();
                        mp3pathlist.add(fullPath);

                        mp3Time.clear();
                        mp3Time.add(String.valueOf(timer));
                        update();
                    } else {
                        ToastHint.getInstance().showHint("录音时间太短",Toast.LENGTH_SHORT);
                    }
                    // Runs whether the clip was kept or rejected.
                    progressDialog.setCloseMessage();
                    break;
                case IMAGE_RECODORE_REPETE:
                    ToastHint.getInstance().showHint("已重复添加",Toast.LENGTH_SHORT);
                    break;
                case MP3Recorder.MSG_COUNT_DOWN:
                    // arg1 of -1 means recording ended
                    if (msg.arg1 != -1) {
                        progressDialog.setProgressMessage(msg.arg1);
                        break;
                    }
                    progressDialog.dismiss();
                    grid_auide.setImageResource(R.drawable.voice_on);
                    break;
                case MP3Recorder.MSG_DECIBEL:
                    // The decibel level comes boxed in obj and is unboxed by the cast; it drives
                    // the dialog's volume animation.
                    double r = (double) msg.obj;
                    progressDialog.volunmAnimation(r);
                    break;
                default:
                    break;
            }
        }
    };
    protected    long endTime;
    protected  String filePath;
    /**
     * Relative folder under external storage used for camera pictures; RECODERFILE below is the
     * same folder as an absolute path, used for recordings.
     */
    protected String tempPathName = "mEmergency/tempPathName/";
    protected String path;
    protected static final String RECODERFILE = Environment.getExternalStorageDirectory() + "/mEmergency/tempPathName/";
    /**
     * patjlist holds picture paths and mp3pathlist recording paths, each kept to at most one
     * entry; mp3Time holds durations in seconds as text, parallel to mp3pathlist; totalList merges
     * them for the grid adapter.
     */
    public  List<  String> patjlist = new ArrayList<>(),//图片存放
              mp3pathlist= new ArrayList<>(), mp3Time = new ArrayList<>(),totalList = new ArrayList<>();
    protected String docId;
    protected int sosId;
    private long start;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLoadView();
        processinginfo();
        loadPublicres();
        initview();

        registerSendDataListener();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the initial press is checked, so dragging or lifting never hides the keyboard.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                hideSoftInput(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns true only when the focused view is an EditText and the touch lies outside its box in
     * the window. Example: a box at (20,100) of 300x50 spans x 20..320 and y 100..150, so a touch
     * at (400,120) hides the keyboard and one at (50,120) keeps it. The strict comparisons count a
     * touch on the edge as outside.
     */
    private boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] location = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(location);
            int left = location[0];
            int top = location[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取InputMethodManager，隐藏软键盘
     *
     * @param token
     */
    protected  void hideSoftInput(IBinder token) {
        // A view not attached to a window has a null token, which is skipped.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token,InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Hook for subclasses, empty here; it has to set the content view, because loadPublicres calls
     * findViewById right after processinginfo.
     */
    protected  void setLoadView(){

    }

    /**
     * Hook for subclass view setup, run after loadPublicres so the shared views, lists and adapter
     * already exist.
     */
    protected void initview(){

    }
    /**
     * 处理其它数据
     */
    private void loadPublicres() {
        // Once setHandle is called, the recorder posts its count-down, decibel and stopped
        // messages to dataHandler.
        mp3Recorder = new MP3Recorder(8000);
        mp3list = new ArrayList<>();
        piclist = new ArrayList<>();
        mp3Recorder.setHandle(dataHandler);
        pDialog = new PlayVoiceDialog(this, player);
        progressDialog = new MProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        cancel=  findViewById(R.id.bt_cancel);
        // Text sizes are offsets from pSize so all labels scale together.
        cancel.setTextSize(pSize+1);
        bt_commit=  findViewById(R.id.bt_commit);
        bt_commit.setTextSize(pSize+1);
        grid_pic = findViewById(R.id.grid_pic);
        grid_photo = findViewById(R.id.grid_photo);
        rl_bottom = findViewById(R.id.ral_bottom);
        tv_page_title =  findViewById(R.id.tv_page_title);
        tv_page_title.setTextSize(pSize+4);
        et_doctComment =  findViewById(R.id.et_doctComment);
        et_doctComment.setTextSize(pSize+2);
        grid_auide = findViewById(R.id.grid_auide);
        add_details = findViewById(R.id.add_details);
        rl_grid_pic = findViewById(R.id.rl_grid_pic);
        rl_grid_photo = findViewById(R.id.rl_grid_photo);
        rl_grid_auide = findViewById(R.id.rl_grid_auide);
        et_doctComment.setFilters(EditUtils.getInputFilter());
        // The adapter reads totalList directly, so later changes to it show only after
        // notifyDataSetChanged.
        adapter = new NewGridAdapter(this, totalList, R.layout.grid_image);
        add_details.setAdapter(adapter);
        add_details.setSelector(R.color.transparent);
        cancel.setOnClickListener(this);
        rl_grid_pic.setOnClickListener(this);
        bt_commit.setOnClickListener(this);
        rl_grid_photo.setOnClickListener(this);
        // The voice button is press-and-hold: a press starts recording, a release or cancel stops
        // it.
        rl_grid_auide.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // endTime is stamped on every event, so the press time is what setRecoderVioce
                // gets and the release time is what becomes lastClick.
                endTime = System.currentTimeMillis();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: // 按下手机
                       // On versions needing runtime permissions, recording starts from
                       // locakCallback with request code 0 once the permissions are granted;
                       // otherwise it starts at once.
                       if(PemissionRequest.getInstance().checkBuildVersion()){
                           String[] pemission=new  String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE};
                           PemissionRequest.getInstance().requestMultiPermission(SubmitAidInfoActivity.this,pemission,0,locakCallback);
                       }else{
                            setRecoderVioce(endTime);
                       }
                        break;
                    // A cancelled gesture stops the recorder the same way as a release.
                    case MotionEvent.ACTION_CANCEL:
                        // Unlike a release, a cancel leaves lastClick unchanged and so does not
                        // restart the 700 ms throttle.
                        progressDialog.dismiss();
                        mp3Recorder.stop();
                        grid_auide.setImageResource(R.drawable.voice_on);
                        rl_grid_pic.setClickable(true);
                        rl_grid_photo.setClickable(true);
                        cancel.setClickable(true);
                        bt_commit.setClickable(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        progressDialog.dismiss();
                        mp3Recorder.stop();
                        grid_auide.setImageResource(R.drawable.voice_on);
                        rl_grid_pic.setClickable(true);
                        rl_grid_photo.setClickable(true);
                        cancel.setClickable(true);
                        bt_commit.setClickable(true);
                        // Recorded so that a press within 700 ms of this release is refused by
                        // setRecoderVioce.
                        lastClick = endTime;
                        break;
                    default:
                        break;
                }
                // Returning true consumes the press, which is what lets the later move, up and
                // cancel events reach this listener.
                return true;
            }
        });
    }

    /**
     * With "from" true the screen shows a saved SosMsg and starts fetching its voice clips;
     * otherwise it is a new report, and sosId defaults to 0 when absent.
     */
    private void processinginfo() {
        Intent intent=getIntent();
        isShow = intent.getBooleanExtra("from", false);
        if (isShow) {
            sosMsg = (SosMsg) getIntent().getSerializableExtra("sosMsg");
            if (sosMsg != null) {
                mp3list = sosMsg.getMp3list();
                piclist = sosMsg.getPiclist();
               }
            downVoice();
        } else {
            sosId = intent.getIntExtra("sosId", 0);
            docId = intent.getStringExtra("docId");
        }
    }
    /**
     * Refuses a press within 700 ms of the last release (lastClick 10000 and time 10500 give 500,
     * so a toast) and refuses a second recording. Otherwise it starts one named by the current ms
     * and locks the picture, camera, cancel and commit controls until the touch ends. It returns
     * true in every case.
     */
    public boolean    setRecoderVioce(long time){
        if (time - lastClick < 700) {
            ToastHint.getInstance().showHint("点击太频繁，请稍后点击",Toast.LENGTH_SHORT);
        } else {
            if (mp3pathlist.size() >= 1) {
                ToastHint.getInstance().showHint("录音次数为一次",Toast.LENGTH_SHORT);
                return   true;
            } else {
                // Only the name is passed; dataHandler later prefixes RECODERFILE to it.
                filePath= System.currentTimeMillis()+".mp3";
                mp3Recorder.start(filePath);
                timer= System.currentTimeMillis();
                progressDialog.show();
                rl_grid_pic.setClickable(false);
                rl_grid_photo.setClickable(false);
                cancel.setClickable(false);
                bt_commit.setClickable(false);
                grid_auide.setImageResource(R.drawable.voice_off);
            }
        }
        return true;
    }
    /**
     * Opens AlbumsActivity with request code 2 unless a picture is already attached; the chosen
     * paths come back in the "Path" extra.
     */
    public void selectAblumDown(){

        if (patjlist.size() >= 1) {
            Toast.makeText(SubmitAidInfoActivity.this, "图片最多显示一张", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(SubmitAidInfoActivity.this, AlbumsActivity.class);
            startActivityForResult(intent, 2);
        }
    }

    public void takePhotoDown(){

        if (patjlist.size() >= 1) {
            ToastHint.getInstance().showHint("图片最多显示一张",Toast.LENGTH_SHORT);
        } else {
            Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera writes straight to a file under external storage, so that storage must be
            // mounted. The file is kept in the field so that onActivityResult code 1 can read it
            // and onSaveInstanceState can keep its path if the activity is recreated meanwhile.
            if (android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState())) {
                String dirpath = android.os.Environment.getExternalStorageDirectory() + "/" + tempPathName;
                File dir = new File(dirpath);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                String filepath = dirpath + System.currentTimeMillis() + ".jpg";
                file = new File(filepath);
                Uri uri = Uri.fromFile(file);
                it.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                startActivityForResult(it, 1);
            } else {
                Toast.makeText(SubmitAidInfoActivity.this, "没有外部存储", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Registers for send results and starts the sensor listener; close removes the sensor listener
     * and onDestroy unregisters from DataSendHelper.
     */
    public  void   registerSendDataListener(){
        // 注册发送数据监听
        DataSendHelper.getInstance().registerSendDataListener(this);
        addSensorEventListener();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to PemissionRequest, which reports grants back through locakCallback.
        PemissionRequest.getInstance().handlerPermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onClick(View v) {
        // Nothing in this method runs unless isFastClick returns true.
        if (isFastClick()) {
            switch (v.getId()) {
                case R.id.bt_cancel:
                    closeMP3();
                    finish();
                    break;

                case R.id.rl_grid_pic:

                   if(PemissionRequest.getInstance().checkBuildVersion()){
                       String[]  pemission=new  String[]{ Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                       PemissionRequest.getInstance().requestMultiPermission(this,pemission,1,locakCallback);
                   }else{
                       selectAblumDown();
                   }
                    break;
                case R.id.rl_grid_photo:
                    if(PemissionRequest.getInstance().checkBuildVersion()){
                        String[]  pemission=new  String[]{ Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        PemissionRequest.getInstance().requestMultiPermission(this,pemission,2,locakCallback);
                    }else{
                        takePhotoDown();
                    }
                    break;
                case R.id.bt_commit:
                  submit();
                    break;
            }
            // Runs after the built-in cases for every accepted click, so subclasses can react to
            // their own views as well as the shared ones.
            clickEvent(v);
        }
    }
    protected void clickEvent(View v){

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the camera, 2 the album and 3 clears the picture; each case replaces
        // the list, so at most one picture path stays in patjlist.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                try {
                    if (file != null){
                        // The photo is passed through Bimp and the returned path is kept; if that
                        // throws, a toast is shown instead of attaching it.
                        String newPath = Bimp.revImageSize(file.getAbsolutePath());
                        patjlist.clear();
                        patjlist.add(newPath);
                    }
                    update();
                } catch (Exception e) {
                    Toast.makeText(SubmitAidInfoActivity.this, "获取图片失败", Toast.LENGTH_SHORT).show();
                }
            }
        } else if (requestCode ==3) {
            if (resultCode == RESULT_OK) {
                patjlist.clear();
                update();
            }
        } else if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                patjlist.clear();
                patjlist.addAll(data.getStringArrayListExtra("Path"));
                update();
            }
        }
    }

    /**
     * Appends picture paths, then recording paths, to totalList, skipping nulls and paths already
     * present, then refreshes the grid. It never removes entries and does nothing at all when both
     * source lists are empty.
     */
    public void update() {
        if ((patjlist.size()+mp3pathlist.size())> 0 ) {
             if(patjlist.size() > 0){
                for(int i=0;i<patjlist.size();i++){
                    String   path=patjlist.get(i);
                     if(path!=null&&!totalList.contains(path)){
                         totalList.add(path);
                     }
                }
            }

             if(mp3pathlist.size()>0){
                for(int i=0;i<mp3pathlist.size();i++){
                    String   path=mp3pathlist.get(i);
                    if(path!=null&&!totalList.contains(path)){
                        totalList.add(path);
                    }
                }
            }
             adapter.notifyDataSetChanged();
        }
    }

    /**
     * Appends the URLs of the clips, then of the pictures, to totalList without the duplicate
     * check that update uses and without refreshing the adapter.
     */
    public void changeData(){
        if (mp3list.size() > 0) {
            for (int i = 0; i < mp3list.size(); i++) {
                totalList.add(mp3list.get(i).getUrl());
            }
        }
        if(piclist.size() > 0){
            for(int i=0;i<piclist.size();i++){
                totalList.add(piclist.get(i).getUrl());
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (file != null)
            outState.putString("filePath", file.getAbsolutePath());
        if (mp3pathlist != null && mp3pathlist.size() > 0) {
            outState.putString("mp3", mp3pathlist.get(0));

        }
        if (mp3Time != null && mp3Time.size() > 0) {
            outState.putString("time", mp3Time.get(0));
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        String savedFilePath = savedInstanceState.getString("filePath");
        if (file == null && savedFilePath != null) {
            file = new File(savedFilePath);
        }
        if (savedInstanceState.getString("mp3") != null) {
            mp3pathlist.add(savedInstanceState.getString("mp3"));
            mp3Time.add(savedInstanceState.getString("time"));
            update();
        }
    }

    /**
     * Both play methods go through the same player and dialog; a local path and a remote URL are
     * passed alike.
     */
    public void playRecorder(String path) {
         player.startVoice(path,pDialog);
    }

    public void playVoice(String url) {
         player.startVoice(url,pDialog);
    }

    protected void submit(){}

    @Override
    protected void onPause() {
        super.onPause();
        if (player != null && pDialog != null) {
            player.stopPlay();
            pDialog.dismiss();
        }
        if (mp3Recorder != null && progressDialog != null) {
            mp3Recorder.stop();
            progressDialog.dismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeMP3();
            finish();
            return true;
        }
        // Keys other than back go on to the default handling.
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Starts one request per clip in mp3list; each success only refreshes the grid, and failures
     * are ignored.
     */
    private void downVoice() {
        for (MP3InfoEntity mp3 : mp3list) {
            MyApplication.getInstance().getRequestManager().getVoice(mp3, new OkHttpClientManager.ResultCallback<String>() {
                @Override
                public void onError(Request request, Exception e) {
                }
                @Override
                public void onResponse(String response) {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }
    /**
     * Empties all lists and releases the player. The update call returns at once because both
     * source lists are now empty, so the adapter is not refreshed by it.
     */
    private void clearData(){
        totalList.clear();
        mp3pathlist.clear();
        patjlist.clear();
        mp3Time.clear();
        player.release();
        update();
        clearNihiss();
    }
    /**
     * The BaseNisPager answers are static and outlive this activity; each score goes back to -1
     * and each text to empty so the next form starts blank.
     */
    private  void  clearNihiss(){
        // 面瘫
        BaseNisPager.relazieValueA = -1;
        BaseNisPager.relazieTextA ="";
        BaseNisPager.relazieValueB = -1;
        BaseNisPager.relazieTextB = "";
        BaseNisPager.relazieValueC = -1;
        BaseNisPager.relazieTextC = "";
        BaseNisPager.stareValue=-1;
        BaseNisPager.stareText="";

        // 瘫痪
        BaseNisPager.horzionValue=-1;
        BaseNisPager.horzionText="";
        BaseNisPager.faceValue=-1;
        BaseNisPager.faceText="";

        BaseNisPager.upLeftValue = -1;
        BaseNisPager.upLeftText="";
        BaseNisPager.downLeftValue = -1;
        BaseNisPager.downLeftText="";
        BaseNisPager.downRightValue = -1;
        BaseNisPager. downRightText="";
        BaseNisPager.upRightValue= -1;
        BaseNisPager. upRightText="";
        // 肢体共济失调
        BaseNisPager.limbsValue=-1;
        BaseNisPager.limbsText="";
        // 感觉
        BaseNisPager.feelValue=-1;
        BaseNisPager.feelText="";

        // 语言
        BaseNisPager.lanValue=-1;
        BaseNisPager.lanText="";
        BaseNisPager.obstacleValue=-1;
        BaseNisPager.obstacleText="";
        // 忽视
        BaseNisPager.ignoreValue=-1;
        BaseNisPager.ignoreText="";
    }

    /**
     * Stops the sensor listener and clears the form and shared answers. It then finishes unless
     * the message type is 30, 19, 18, 24, 9 or 10, and a null message always finishes. Any
     * exception is logged and the screen still finishes.
     */
    public void close(SosMsg sosMsg) {
        try {
            if (thread != null && thread.isAlive()) {
                thread.interrupt();
            }
            thread = null;
            delSensorEventListener();
            clearData();

            // && binds tighter than ||, so this reads: null, or a type outside the six listed.
            if (sosMsg == null || sosMsg.getType() != 30 && sosMsg.getType() != 19 && sosMsg.getType() != 18
                    && sosMsg.getType() !=24&&sosMsg.getType() != 9&&sosMsg.getType() != 10) {
                finish();
            }
        } catch (Exception e) {
            MyApplication.log("SubmitAidInfoActivity", "close---SubmitAidInfoActivity---is normal : ", e);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        close(null);
        closeMP3();
        DataSendHelper.getInstance().unregisterSendDataListener(this);
    }

    /**
     * Forces the recorder off and drops the reference; onPause checks for null before using it.
     */
    protected void closeMP3() {
        if (mp3Recorder != null) {
            mp3Recorder.forceStop();
            mp3Recorder = null;
        }
    }

    @Override
    public void sendDataResult(SosMsgList sosMsgLst) {
        Log.e("Thread", Thread.currentThread().getName());
         mHandler.sendEmptyMessage(0);
        if (sosMsgLst.getErrorCode() == 0||sosMsgLst.getErrorCode()==-1) {
            // 保存成功关闭页面
            // The result comes on the link's thread; the form's lists and views are cleared on the
            // main thread, or the grid could be drawn from a list emptied under it.
            final SosMsg msg = sosMsgLst.getMsglst().get(0);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    close(msg);
                }
            });
        }else {
            // Any other code keeps the screen open and shows the returned message if there is one.
            String  str=  sosMsgLst.getErrorMsg();
            if(!TextUtils.isEmpty(str)){
                ToastHint.getInstance().showHint(sosMsgLst.getErrorMsg());
             }
          }
    }
    
    /**
     * Bound to the main thread's looper because it is created along with the activity; any message
     * dismisses the base class's progress dialog.
     */
    private Handler mHandler=new Handler(){
          @Override
          public void handleMessage(Message msg) {
              getProgress().dismiss();
              Log.e("activity","subactivity--DISS");
          }
      };
    /**
     * Maps a granted request back to its action: 0 records, 1 opens the album, 2 opens the camera.
     * A denial does nothing, so the tap is dropped.
     */
    PemissionRequest.RPermissionCallback locakCallback=new PemissionRequest.RPermissionCallback() {
        @Override
        public void onPermissionGrant(int requestCode, @NonNull String[] permissions) {
            if(requestCode==0){
               // Uses the endTime of the latest touch event, which by the time of the grant may be
               // later than the press.
               setRecoderVioce(endTime);
            }else if(requestCode==1){
                selectAblumDown();
            }else if(requestCode==2){
                takePhotoDown();
            }
        }

        @Override
        public void onPermissionDeny(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        }
    };
}

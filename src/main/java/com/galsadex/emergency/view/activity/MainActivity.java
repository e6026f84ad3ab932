/*
 * Shows the doctor's current SOS cases in a pull-to-refresh list sorted by descending sosid, and
 * keeps it up to date from HTTP reloads and pushed messages. intdata fetches the list for the
 * saved docid. Its callbacks refill the shared list and notify the adapter through the main-thread
 * handler, whose codes route results, pushes, errors and update offers. A background HandlerThread
 * runs the version check and the error relay. The push listener is registered in onStart and
 * removed in onStop, onDestroy and when leaving through redirectTo.
 */
package com.galsadex.emergency.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsadex.emergency.MyApplication;
import com.galsadex.emergency.R;
import com.galsadex.emergency.SharedPreferencesHelper;
import com.galsadex.emergency.bean.CurrentSOSEntity;
import com.galsadex.emergency.bean.SOSEntityList;
import com.galsadex.emergency.bean.SosMsg;
import com.galsadex.emergency.bean.SosMsgList;
import com.galsadex.emergency.bean.UpdateInfo;
import com.galsadex.emergency.http.DownFilehelper;
import com.galsadex.emergency.http.HttpRequestManager;
import com.galsadex.emergency.service.AlarmController;
import com.galsadex.emergency.tcp.TCPCommunicationService;
import com.galsadex.emergency.utils.CheckUpUtils;
import com.galsadex.emergency.utils.TextSizeChnageManager;
import com.galsadex.emergency.utils.ToastHint;
import com.galsadex.emergency.view.activity.setting.SettingsActivity;
import com.galsadex.emergency.view.adapter.NewCaseAdapter;
import com.galsadex.emergency.widgets.DialogHelper;
import com.galsadex.emergency.widgets.XListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * @FileName com.galsadex.emergency.view.activity.MainActivity.java
 * @Description 主界面
 */

public class MainActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener,
        TCPCommunicationService.PushDataListener {
    private static final String TAG = "MainActivity";
    private static final float TARGET_HEAP_UTILIZATION = 0.75f;
    /**
     * Screen width in pixels, written by handleSize during onCreate and shared statically. It
     * stays 0 until an instance has been created.
     */
    public static int width;
    private MyApplication instance;
    private XListView listView;
    private NewCaseAdapter adapter;
    private ImageView imageAdd, imaViewSet;
    private TextView main_title;
    /**
     * The list object handed to the adapter. Reloads clear and refill it in place, so the adapter
     * keeps the same reference. Only intview replaces it, from an intent extra, and that happens
     * before the adapter is built.
     */
    private volatile List<CurrentSOSEntity> list = new ArrayList<CurrentSOSEntity>();
    private SOSEntityList sEntityList;
    private boolean firstInit = true;
    private CheckUpUtils upUtils;
    /**
     * Holds the runnable built most recently. Each post creates a new one, so it is not a reusable
     * task.
     */
    private Runnable handleDataTask;
    /**
     * Background looper for the version check and the error relay. It is started in onCreate and
     * quit in onDestroy.
     */
    private HandlerThread handlerService = new HandlerThread(
            "MainActivitydataThread");
    private Handler sendHandler;
    /**
     * Set in onCreate and cleared in onDestroy only if it still points at this instance, so one
     * instance's teardown cannot wipe a newer instance.
     */
    private static MainActivity mainActivity;
    public String docId;
    private Runnable hospitalTask;

    public static MainActivity getMainActivity() {
        return mainActivity;
    }

    /**
     * Main-thread dispatcher. Code 16 refreshes after a successful load and passes the list to
     * alarm handling. Code 17 refreshes after a failed load. Code 34 handles a pushed message
     * list. Code 18 stops the refresh spinner and shows the error. Code 0 offers an app update
     * dialog.
     */
    public Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 16:
                    sEntityList = (SOSEntityList) msg.obj;
                    Log.e("threadname", "--handleMessage---" + Thread.currentThread().getName());
                    adapter.notifyDataSetChanged();
                    // Alarm handling gets the same list that was just shown, along with the saved
                    // docId.
                    handlerAlarm(list);
                    break;
                case 17:
                    adapter.notifyDataSetChanged();
                    break;
                case 34:

                    SosMsgList msgList = (SosMsgList) msg.obj;
                    checkData(msgList);
                    break;
                case 18:
                    String error = (String) msg.obj;
                    listView.stopRefresh();
                    ToastHint.getInstance().showHint(error, 0);
                    break;
                case 0:
                    UpdateInfo updateInfo = (UpdateInfo) msg.obj;
                    DialogHelper helper = new DialogHelper();
                    helper.upDateBuild(MainActivity.this, updateInfo);
                    break;
            }
        }
    };
    /**
     * Reference width in pixels, used to scale text up on narrow portrait screens.
     */
    private int defaultWidth = 720;
    Intent intent = null;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_main);
        instance = MyApplication.getInstance();
        mainActivity = MainActivity.this;
        // Registered here and unregistered in onDestroy, so size changes reach only a live screen.
        TextSizeChnageManager.getInstance().registerTextChangeListener(notifyTextChange);
        docId = SharedPreferencesHelper.getInstance().getDocid();
        handleSize();
        intview();
        Log.e("threadname", "--onCreate---" + Thread.currentThread().getName());
        // The thread must be started before getLooper, which waits until the looper is ready.
        // sendHandler depends on that looper.
        handlerService.start();
        Log.e("threadname", "--onCreate222---" + Thread.currentThread().getName());
        sendHandler = new Handler(handlerService.getLooper());
        // Runs the version check on the background thread. An update offer comes back as message
        // 0.
        checkUpdate();
    }

    TextSizeChnageManager.NotifyTextChange notifyTextChange = new TextSizeChnageManager.NotifyTextChange() {
        public void change() {
            // Re-reads the size and type from preferences. The title is drawn 4 larger than the
            // list text, so a size of 14 gives a title of 18.
            pSize = SharedPreferencesHelper.getInstance().getTextSizes();
            sizeType = SharedPreferencesHelper.getInstance().getTextSizeType();
            main_title.setTextSize(pSize + 4);
            if (adapter != null) {
                adapter.setTextSize(pSize, sizeType);
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // Pushes reach receiverPushData only between onStart and onStop.
        MyApplication.getInstance().registerPushListener(this);
    }

    private void intview() {
        main_title = (TextView) findViewById(R.id.main_title);
        imaViewSet = (ImageView) findViewById(R.id.id_setting);
        imaViewSet.setOnClickListener(this);
        imageAdd = (ImageView) findViewById(R.id.id_adding);
        imageAdd.setOnClickListener(this);
        listView = (XListView) findViewById(R.id.listview);
        listView.setPullRefreshEnable(true);
        listView.setRefreshTime();
        listView.setXListViewListener(this, 1);
        // A list passed by the launching screen is shown at once, sorted by sosid from high to
        // low, so ids 3, 9, 5 display as 9, 5, 3. Without the extra, the list stays empty until
        // intdata returns.
        Serializable serializable = getIntent().getSerializableExtra("list");
        if (serializable != null) {
            list = (List) serializable;
            Collections.sort(list, new Comparator<CurrentSOSEntity>() {

                @Override
                public int compare(CurrentSOSEntity lhs, CurrentSOSEntity rhs) {
                    return rhs.getSosid() - lhs.getSosid();
                }
            });
        }
        adapter = new NewCaseAdapter(this, list, R.layout.new_mian_item);
        listView.setAdapter(adapter);
        adapter.setListView(listView);
    }

    public void intdata() {
        docId = SharedPreferencesHelper.getInstance().getDocid();
        // With no saved docid, the app re-logs in and no request is sent.
        if (docId == null) {
            MyApplication.getInstance().reLogin("");
            return;
        } else {
            Log.e("threadname", "--intdata---" + Thread.currentThread().getName());
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("docid", docId);
            MyApplication.getInstance().getRequestManager()
                    .GetSOSList(param, 0, new HttpRequestManager.DatahandleInter() {

                        @Override
                        public void dataSuccess(final List<CurrentSOSEntity> soslist) {
                            handleDataTask = new Runnable() {

                                @Override
                                public void run() {
                                    if (list != null) {

                                        list.clear();
                                    }
                                    Log.e("threadname", "--dataSuccess---" + Thread.currentThread().getName());
                                    list.addAll(soslist);
                                    Collections.sort(list, new Comparator<CurrentSOSEntity>() {

                                        @Override
                                        public int compare(CurrentSOSEntity lhs, CurrentSOSEntity rhs) {
                                            return rhs.getSosid() - lhs.getSosid();
                                        }
                                    });
                                    // Code 16 also starts alarm handling. The failure path below
                                    // sends 17, which only refreshes the list.
                                    handler.obtainMessage(16).sendToTarget();
                                }
                            };

                            handler.post(handleDataTask);
                        }

                        @Override
                        public void dataFaield(final List<CurrentSOSEntity> soslist) {
                            handleDataTask = new Runnable() {

                                @Override
                                public void run() {
                                    list.clear();
                                    list.addAll(soslist);
                                    Collections.sort(list, new Comparator<CurrentSOSEntity>() {

                                        @Override
                                        public int compare(CurrentSOSEntity lhs, CurrentSOSEntity rhs) {
                                            return rhs.getSosid() - lhs.getSosid();
                                        }
                                    });
                                    handler.obtainMessage(17).sendToTarget();
                                }
                            };

                            handler.post(handleDataTask);
                        }

                        @Override
                        public void DBError(final String error) {
                            // The error text passes through the background thread and comes back
                            // to handler as message 18, which ends the pull-refresh animation.
                            handleDataTask = new Runnable() {

                                @Override
                                public void run() {
                                    handler.obtainMessage(18, error).sendToTarget();
                                }
                            };
                            sendHandler.post(handleDataTask);

                        }
                    });

        }
    }

    /**
     * 清空当前数据
     */
    public void cleatData() {
        // Does nothing until both list and adapter exist. Clearing in place keeps the adapter
        // bound to the same list.
        if (list != null && adapter != null) {
            list.clear();
            adapter.notifyDataSetChanged();
        }

    }

    private void handlerAlarm(List<CurrentSOSEntity> list) {
        AlarmController.getInstance().handlerAlarmForSOSList(list, docId);
    }


    /**
     * Handles pushes on the main thread. A non-zero errorCode, or a first message of type 12,
     * reloads the whole list. Any other type updates only the row with that sosid. Only the first
     * entry of msglst is examined.
     */
    private void checkData(SosMsgList msgList) {
        if (msgList.getErrorCode() == 0) {
            boolean exist = msgList.exist();
            if (exist) {
                SosMsg sosMsg = msgList.getMsglst().get(0);
                int sosid = sosMsg.getSosid();
                if (sosMsg.getType() == 12) {
                    intdata();
                } else {
                    adapter.updateSingleRow(sosid, msgList);
                }
            }
        } else {
            intdata();
        }
    }

    @Override
    public void onClick(View v) {
        // Navigation happens only when isFastClick returns true.
        if (isFastClick()) {

            switch (v.getId()) {
                case R.id.id_setting:
                    redirectTo(SettingsActivity.class);

                    break;
                case R.id.id_adding:
                    redirectTo(AddEmergencyActivity.class);
                    break;
                default:
                    break;
            }
        }
    }

    private void handleSize() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;
        int height = dm.heightPixels;
        // Picks a base text size from the screen. Portrait widths up to 480 start at 10 and scale
        // by 720/width, so 480 gives 15 and 360 gives 20. Wider portrait or landscape screens use
        // 14, or 16 above 720. A landscape width of 480 or less, or a square screen, matches no
        // branch and keeps the earlier pSize.
        if (width <= 480 && width < height) {
            pSize = 10;
            pSize = pSize * defaultWidth / width;
        } else if (width > 480 && width < height) {
            pSize = 14;
            if (width > defaultWidth) {
                pSize += 2;
            }
        } else if (width > 480 && width > height) {
            pSize = 14;
            if (width > defaultWidth) {
                pSize += 2;
            }
        }
        // The chosen size is saved with type 0, and the text-change listener reads it back from
        // there.
        SharedPreferencesHelper.getInstance().saveTextSizeAndType(pSize, 0);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the list each time the screen returns to the foreground.
        intdata();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sends the app to the home screen instead of finishing, so this activity and its
        // list stay alive.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

    private void redirectTo(Class<?> class1) {
        Intent intent = new Intent(this, class1);
        startActivity(intent);
        // Pushes stop when leaving for another screen. onStart registers again when this screen
        // comes back.
        MyApplication.getInstance().unregisterPushListener(this);
    }

    public void toAidpage(int positon) {
        if (isFastClick()) {
            // positon indexes the same list the adapter shows. The chosen case's id, remind flag,
            // status, patient name, type, message count and the whole entity go to the chat
            // screen.
            CurrentSOSEntity sosEntity = list.get(positon);
            Intent intent = new Intent(this, AidChatActivity.class);
            intent.putExtra("sosId", sosEntity.getSosid());
            intent.putExtra("remind", sosEntity.getRemind());
            intent.putExtra("sos_status", sosEntity.getSos_status());
            intent.putExtra("patientname", sosEntity.getPatientname());
            intent.putExtra("sostype", sosEntity.getSostype());
            intent.putExtra("num", sosEntity.getTotalmessagenum());
            intent.putExtra("sosEntity", sosEntity);
            startActivity(intent);

        }
    }

    public void toEcgpage(String url) {
        if (isFastClick()) {
            Intent intent = new Intent(this, RealTimeMonitor.class);
            // A null or empty url opens nothing.
            if (!TextUtils.isEmpty(url)) {
                intent.putExtra("url", url);
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        MyApplication.getInstance().unregisterPushListener(this);
    }

    @Override
    public void onRefresh(int id) {
        if (isFastClick()) {
            intdata();

        }
    }

    @Override
    public void onLoadMore(int id) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("alarm", "main destroy");
        TextSizeChnageManager.getInstance().unregisterTextChangeListener(notifyTextChange);
        // Pending messages are removed and the background looper is quit, so no reload result or
        // update offer arrives after destruction.
        handler.removeCallbacksAndMessages(null);
        handlerService.quit();
        if (mainActivity == this) {
            mainActivity = null;
        }
        MyApplication.getInstance().unregisterPushListener(this);
        // Cancels any download started through download().
        if (downFilehelper != null) {
            downFilehelper.cancal();
        }
    }

    private void checkUpdate() {
        handleDataTask = new Runnable() {

            @Override
            public void run() {
                upUtils = new CheckUpUtils();
                // Runs on the background thread. An update is offered only when the returned url
                // is non-empty, isUpdate is false and the network is available.
                instance.upState(true);
                UpdateInfo updateInfo = upUtils.chekupVersion();
                if (!TextUtils.isEmpty(updateInfo.getUrl())
                        && !instance.isUpdate() && instance.isNetAvailable()) {
                    handler.obtainMessage(0, updateInfo).sendToTarget();
                }
            }
        };
        sendHandler.post(handleDataTask);
    }

    @Override
    public void download(String path) {
        // The helper is created on the first download and reused after that.
        if (downFilehelper == null) {
            downFilehelper = new DownFilehelper(this);
        }
        downFilehelper.download(path);

    }

    @Override
    public void receiverPushData(SosMsgList msgList) {
        // Called by the push service. A type 33 message with errorCode 0 starts a full reload
        // right away. Every list, whatever its errorCode, is also forwarded to handler as 34 so
        // checkData runs on the main thread.
        int errorCode = msgList.getErrorCode();
        if (errorCode == 0) {
            boolean exist = msgList.exist();
            if (exist) {
                SosMsg sosMsg = msgList.getMsglst().get(0);
                int type = sosMsg.getType();
                if (type == 33) {
                    intdata();
                }
            }
        }
        handler.obtainMessage(34, msgList).sendToTarget();
    }

    @Override
    public void networkAvailable(int networkType) {
        // A regained network connection triggers a reload.
        intdata();
    }
}

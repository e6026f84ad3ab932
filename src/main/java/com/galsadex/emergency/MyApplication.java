/*
 * Application subclass that sets up libraries at startup and holds app-wide state reached through
 * the static getInstance. It binds to TCPCommunicationService and, once connected, registers
 * pushDataListener; a repeating AlarmManager broadcast every minute either rebinds the service or
 * asks it to checkState. Pushed SOS messages flow through pushDataListener, which posts
 * notifications unless the aid screen shows the same sosid, hands each message to AlarmController,
 * and sends the user to login on error codes 2 or 4. Per-sosid caches (totalList, maxMsgidList)
 * are filled from EmergencyDBManager and kept in step with it by the setters.
 */
package com.galsadex.emergency;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import com.galsadex.emergency.bean.CurrentSOSEntity;
import com.galsadex.emergency.bean.SosMsg;
import com.galsadex.emergency.bean.SosMsgList;
import com.galsadex.emergency.bean.SosMsgTotalNumber;
import com.galsadex.emergency.constvalue.HttpRequest;
import com.galsadex.emergency.domain.datebase.EmergencyDBManager;
import com.galsadex.emergency.http.HttpRequestManager;
import com.galsadex.emergency.service.AlarmController;
import com.galsadex.emergency.tcp.EmergencyNetworkConnectivityListener;
import com.galsadex.emergency.tcp.TCPCommunicationService;
import com.galsadex.emergency.utils.CrashHandler;
import com.galsadex.emergency.utils.ImageLoadUtils;
import com.galsadex.emergency.utils.NotficationsHelper;
import com.galsadex.emergency.utils.ToastHint;
import com.galsadex.emergency.view.activity.LoginActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;

import java.util.HashMap;
import java.util.List;

import org.litepal.LitePalApplication;
import org.litepal.tablemanager.Connector;

public class MyApplication extends LitePalApplication {
    public static final int GET_IMAGE_VIA_CAMERA = 1;//相机
    public static final int GET_IMAGE_VIA_ABLUM = 2;//相册
    public static final int GET_IMAGE_VIA_PHOTO = 3;//裁剪
    public static final byte NEW_DATA = 34;
    public static final byte SENDDATA_RESULT = 35;
    private static final int REQUEST_STORAGE_PERMISSION = 1;
    public static final String RESTARTSERVICE = "com.galsadex.mdoctor.restartservice";
    public static final String START = "com.galsadex.mdoctor.start";
    public static final String STARTPLAYER = "com.galsadex.mdoctor.startplayer";
    public static final String STOP = "com.galsadex.mdoctor.stop";
    public static final String STOPPLAYER = "com.galsadex.mdoctor.stopplayer";
    /**
     * 60,000 ms, passed to startAlarmPush from onCreate as the repeat interval for the TCP state
     * check.
     */
    private final long INTERVAL_MILLIS = 1000 * 60;//心跳间隔(毫秒)
    private boolean isCheckUpdate = true;//用来标示是否需要检查更新
    private boolean isUpdate = false;
    /**
     * Gates addNotification; reLogin sets it false, and it stays off until setNotification(true)
     * is called.
     */
    private volatile boolean isNotification = true;//消息推送
    private NotficationsHelper notficationsFactory;//消息
    private RefWatcher refWatcher;
    public RefWatcher getRefWatcher() {
        return refWatcher;
    }

    public static final String MESSAGE_SEED = "SEED_MESSAGE";
    public static volatile boolean isFirst = false;
    public static volatile int start_pos = 0;
    public static int count = 1;
    /**
     * Read together with sosid by pushDataListener to suppress notifications for the SOS currently
     * on screen; sosid 0 means no SOS is shown.
     */
    public static volatile boolean aidShow = false;//是否显示急救界面，如果显示界面不需要推送
    public static volatile int sosid = 0;//当前急救sosid
    private static MyApplication instance;
    private HashMap<Integer,String> txtMap = new HashMap<>();
    /**
     * 退出所有的界面
     */
    private static AppManager appManager;
    private EmergencyNetworkConnectivityListener mNetworkListener;// 网络状态改变监听器

    /**
     * Assigning here makes getInstance usable before onCreate runs; onCreate assigns it again.
     */
    public MyApplication() {
        instance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.READ_CONTACTS);
        refWatcher = LeakCanary.install(this);
        // Database, crash handler and image loader are set up before the TCP service, alarms and
        // listeners that may use them.
        Connector.getDatabase();
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(this);
        loadUtils = new ImageLoadUtils(this);
        ImageLoader.getInstance().init(loadUtils.getConfig());
        instance = this;
        dbManager = EmergencyDBManager.getInstance();
        HttpRequest.upBASEPATH();
        // The network listener is created before the service is bound but only starts listening
        // after the alarm controller is registered.
        mNetworkListener = new EmergencyNetworkConnectivityListener(this);
        startTCPService();
        alarmController = AlarmController.getInstance();
        alarmController.registerContext(this).bindAlaramService();
        mNetworkListener.startListening();
        requestManager = new HttpRequestManager();
        notficationsFactory = new NotficationsHelper(this);
        // getTotalNumber runs database queries, so it runs on a separate thread; dbManager is
        // assigned above, before the thread starts.
        new Thread() {
            @Override
            public void run() {
                getTotalNumber();
            }
        }.start();
        // startAlarmPush cancels any earlier alarm and receiver first, so repeated calls never
        // stack.
        startAlarmPush(INTERVAL_MILLIS);
    }

    public void getData() {
        HashMap<String, String> params = new HashMap<String, String>();
        // Sends an empty keyword and the stored docid; the null second argument means the result
        // is not handled here.
        params.put("keyword", "");
        params.put("docid", SharedPreferencesHelper.getInstance().getDocid());
        MyApplication.getInstance().getRequestManager().GetHospitalOrgInfoListByDocID(params, null);
    }

    /**
     * 用于重新登录,用户下线时调用
     * @param msgType 返回信息类型
     */
    public boolean reLogin(int msgType) {
        // Only message types 2 and 4 trigger, and only while the stored state is online; e.g. type
        // 2 while online shows the hint and returns true, type 3 returns false and does nothing.
        boolean reLogin = false;
        if (null == helper) {
            helper = SharedPreferencesHelper.getInstance();
        }
        if ((4 == msgType
                || 2 == msgType) && helper.isOnline()) {
            reLogin("当前用户已掉线,请重新登录");
            reLogin = true;
        }
        return reLogin;
    }

    /**
     * Order of steps: optional toast, TCP logout, clear the stored login, cancel notifications,
     * disable further notifications, then open LoginActivity.
     */
    public void reLogin(String msg) {
        if (null == helper) {
            helper = SharedPreferencesHelper.getInstance();
        }

        if(!TextUtils.isEmpty(msg)){
            ToastHint.getInstance().showHint(msg);
        }
        if (mTcpService != null) {
            mTcpService.logout();
        }
        helper.clearLogin();
        if (null != notficationsFactory) {
            notficationsFactory.cancel();
        }
        isNotification = false;
        Intent intent = new Intent(this, LoginActivity.class);
        // Required because the activity is started from the Application context, which has no task
        // of its own.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private TCPCommunicationService mTcpService;
    /**
     * Binding completes asynchronously here; until onServiceConnected runs, mTcpService is null
     * and register/unregister calls are no-ops.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the reference makes getTcpService and the alarm receiver rebind on their
            // next use.
            mTcpService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                log(TAG, "onServiceConnected : " + (service == null));
                // The cast works because the service returns a LocalBinder in the same process;
                // any failure is logged and binding is tried again.
                TCPCommunicationService.LocalBinder binder = (TCPCommunicationService.LocalBinder) service;
                mTcpService = binder.getService();
                registerPushListener(pushDataListener);
                Log.e("AlarmDialog", "startRegister");
            } catch (Exception e) {
                log(TAG, "onServiceConnected", e);
                startTCPService();
            }
        }
    };

    public void startTCPService() {
        // An explicit component in this package; BIND_AUTO_CREATE creates the service if it is not
        // running.
        ComponentName name = new ComponentName(getPackageName(), TCPCommunicationService.class.getName());
        bindService(new Intent(this, TCPCommunicationService.class).setComponent(name), mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    private static final String AID_NAME = "com.galsadex.emergency.view.activity.AidChatActivity";

    public void setNotification(boolean isNotification) {
        this.isNotification = isNotification;
    }

    private TCPCommunicationService.PushDataListener pushDataListener = new TCPCommunicationService.PushDataListener() {
        @Override
        public void receiverPushData(SosMsgList data) {
            int msgtype = data.getErrorCode();
            // Error code 0 is success; any other code goes to reLogin(int), which acts only on
            // codes 2 and 4.
            if (msgtype == 0) {   // 请求成功
                if (data.exist()) {
                    // Only the first message of the list is examined.
                    SosMsg msg = data.getMsglst().get(0);
                    //未显示急救界面，或消息不属于当前显示的sosid时提醒
                    if(!MyApplication.aidShow || MyApplication.sosid == 0 || msg.getSosid() != MyApplication.sosid){
                        Log.e("myremind11","remid : " + getInstance().getRemind(msg.getSosid()) + "--sodid--" + msg.getSosid());
                        // A remind value of 0 stored for the sosid allows the notification;
                        // setRemind writes this value.
                        if(getInstance().getRemind(msg.getSosid()) == 0){
                            // Reached for the current sosid only when the aid screen is hidden;
                            // the notification is added and then cancelled by that sosid.
                            if(msg.getSosid() == MyApplication.sosid){
                                addNotification(msg);
                                cancalNotification(msg.getSosid());
                            }else{
                                addNotification(msg);
                            }
                        }
                    }
                    // Every successful message reaches the alarm controller, whether or not a
                    // notification was posted.
                    alarmController.handlerAlarmForSosMsg(msg);
                }
            } else {
                getInstance().reLogin(msgtype);
            }
        }
    };


    private AlarmController alarmController;

    public HttpRequestManager getRequestManager() {
        return requestManager;
    }

    private HttpRequestManager requestManager;

    public static AppManager getAppManager() {
        // Created lazily on first use and then shared through the static field.
        if (appManager == null) {
            appManager = new AppManager();
        }
        return appManager;
    }

    public boolean isNetAvailable() {
        boolean isAvailable = mNetworkListener.networkIsAvailable();
        return isAvailable;
    }

    public EmergencyNetworkConnectivityListener getNetworkListener() {
        return mNetworkListener;
    }

    public boolean getCheckUpdate() {
        // One-shot flag: the first call returns true, every later call returns false.
        boolean isOK = isCheckUpdate;
        isCheckUpdate = false;
        return isOK;
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public TCPCommunicationService getTcpService() {
        if (mTcpService == null) {
            // Only starts binding; because binding is asynchronous this call still returns null
            // when the service was unbound.
            startTCPService();
        }
        return mTcpService;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Removes the listener registered in onServiceConnected, if the service is still bound.
        unregisterPushListener(pushDataListener);
    }

    public static final String TAG = "MyApplication";
    private static final boolean DEBUG_FLAG = true;

    public static void log(String Tag, String content) {
        // A null Tag is replaced by "" before joining it with the content.
        com.galsadex.emergency.utils.Log.logf(TAG, (Tag == null ? "" : Tag) + " ------ " + content);
    }

    public static void log(String Tag, String content, Exception e) {
        com.galsadex.emergency.utils.Log.logfe(TAG, (Tag == null ? "" : Tag) + " ------ " + content, e);
    }

    public static void log(String Tag, String content, boolean force) {
        // force writes through the app's own Log utility; otherwise the line goes only to
        // Android's verbose log.
        if (force) {
            com.galsadex.emergency.utils.Log.logf(TAG, (Tag == null ? "" : Tag) + " ------ " + content);
        } else {
            Log.v(TAG, (Tag == null ? "" : Tag) + " ------ " + content);
        }
    }

    public void addNotification(SosMsg msg) {
        if (isNotification) {
            notficationsFactory.addNotification(msg);
        }
    }

    public void cancalNotification(int sosid) {
        notficationsFactory.cancel(sosid);
    }

    /**
     * Maps sosid to its unread message count; replaced wholesale by setTotalList.
     */
    private volatile HashMap<Integer, Integer> totalList;

    //获取未读数
    @SuppressLint("UseSparseArrays")
    public HashMap<Integer, Integer> getTotalList() {
        // With no docid the cache is reset to an empty map on every call; otherwise it is built
        // once from the database and reused while non-empty.
        String dod = SharedPreferencesHelper.getInstance().getDocid();
        if (TextUtils.isEmpty(dod)) {
            totalList = new HashMap<>();
        } else {
            if (totalList == null || totalList.size() == 0) {
                if (dod == null) {
                    dod = "0";
                }
                // Integer.valueOf throws NumberFormatException if the stored docid is not numeric.
                int docid = Integer.valueOf(dod);
                List<CurrentSOSEntity> listSos = dbManager.getSosList(docid, 0);
                if (listSos != null && listSos.size() != 0) {
                    totalList = new HashMap<>(listSos.size());
                    for (CurrentSOSEntity currentSOSEntity : listSos) {
                        int sosid = currentSOSEntity.getSosid();
                        int count = dbManager.getOneSosMsgCount(sosid);
                        totalList.put(sosid, count);
                    }
                } else {
                    totalList = new HashMap<>();
                }
            }
        }
        return totalList;
    }

    /**
     * Fills maxMsgidList with each SOS's stored total number from the database, or 0 when it has
     * none.
     */
    public void getTotalNumber() {
        String dod = SharedPreferencesHelper.getInstance().getDocid();
        if (TextUtils.isEmpty(dod)) {
            maxMsgidList = new HashMap<>();
        }
        if (maxMsgidList == null || maxMsgidList.size() == 0) {
            // With no docid the map is reset and then queried as docid 0; e.g. docid "" gives an
            // empty map, which then loads getSosList(0, 0).
            if (TextUtils.isEmpty(dod)) {
                dod = "0";
            }
            int docid = Integer.valueOf(dod);
            //急救列表
            List<CurrentSOSEntity> lists = dbManager.getSosList(docid, 0);
            if (lists != null && lists.size() != 0) {
                maxMsgidList = new HashMap<>(lists.size());
                for (CurrentSOSEntity currentSOSEntity : lists) {
                    int sosid = currentSOSEntity.getSosid();
                    List<SosMsgTotalNumber> list = dbManager.getSosIdAndTotalnumber(sosid);
                    if (list.size() > 0) {
                        maxMsgidList.put(sosid, list.get(0).getTempTotalNumber());
                    } else {
                        maxMsgidList.put(sosid, 0);
                    }
                }
            } else {
                maxMsgidList = new HashMap<>();
            }
        }
    }

    //在msgId变化的时候也变化
    @SuppressLint("UseSparseArrays")
    public void setSosidMaxMsgId(int sosid, int maxMsgId) {
        if (maxMsgidList == null) {
            maxMsgidList = new HashMap<>();
        }
        // Database first, then the cache, so both hold the same value for the sosid.
        dbManager.updateSosIdAndTotalnumber(sosid, maxMsgId);
        maxMsgidList.put(sosid, maxMsgId);
    }

    //获取sosid对应的最大msgId
    @SuppressLint("UseSparseArrays")
    public int getSosidMaxMsgId(int sosid) {
        // Returns 0 for a sosid not in the cache, and also when the cache is empty.
        int sosNumber = 0;
        if (maxMsgidList == null) {
            maxMsgidList = new HashMap<>();
        }
        if (maxMsgidList.size() > 0) {
            if (maxMsgidList.containsKey(sosid)) {
                sosNumber = maxMsgidList.get(sosid);
            }
        }
        return sosNumber;
    }

    private EmergencyDBManager dbManager;
    /**
     * Public and volatile; setMsgidList swaps in a new map rather than editing this one.
     */
    public volatile HashMap<Integer, Integer> maxMsgidList;

    public void setMsgidList(HashMap<Integer, Integer> maxMsgidList) {
        this.maxMsgidList = maxMsgidList;
    }

    public void setTotalList(HashMap<Integer, Integer> totalList) {
        this.totalList = totalList;
    }

    public void stopTcp() {
        try {
            // unbindService throws IllegalArgumentException when not bound; catching it lets
            // stopService still run.
            unbindService(mServiceConnection);
        } catch (IllegalArgumentException e) {
            log(TAG, "stopTcp", e);
        }
        // Cleared by hand because onServiceDisconnected is not called for an explicit unbind.
        mTcpService = null;
        Intent intent = new Intent(this, TCPCommunicationService.class);
        stopService(intent);
    }

    public ImageLoadUtils getLoadUtils() {
        return loadUtils;
    }

    private ImageLoadUtils loadUtils;

    /**
     * Stores the online flag that reLogin(int) checks.
     */
    public void upState(boolean state) {
        SharedPreferencesHelper helper = SharedPreferencesHelper.getInstance();
        helper.setOnline(state);
    }

    private BroadcastReceiver receiver;
    /**
     * 启动SDK定时器，用于检测tcp连接状态
     *
     * @param intervalMillis 轮询时长
     */

    public void startAlarmPush(long intervalMillis) {
        stopAlarmPush();
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent intent = new Intent("com.galsadex.emergency.tcp.tcpcommunicationservice");
        // Same action, request code 1 and FLAG_UPDATE_CURRENT as in stopAlarmPush, so both resolve
        // to the same PendingIntent and cancel finds it.
        PendingIntent p_intent = PendingIntent.getBroadcast(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // A trigger time of 1000 ms on the RTC clock is already past, so the first alarm fires
        // right away, then every intervalMillis.
        am.setRepeating(AlarmManager.RTC_WAKEUP, 1000, intervalMillis, p_intent);
        registerReceive();
    }

    /**
     * 关闭定时器。
     */
    public void stopAlarmPush() {
        // The null check keeps the receiver from being unregistered twice across repeated
        // startAlarmPush calls.
        if (null != receiver) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent intent = new Intent("com.galsadex.emergency.tcp.tcpcommunicationservice");
        PendingIntent p_intent = PendingIntent.getBroadcast(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        am.cancel(p_intent);
    }

    public boolean isUpdate() {
        return isUpdate;
    }

    public void setUpdate(boolean update) {
        isUpdate = update;
    }

    private static final boolean DEBUG = true;

    public void setRemind(int sosid, int remind) {
        // Stored per sosid in the database; pushDataListener reads it back through getRemind, and
        // 0 allows notifications.
        dbManager.setRemind(sosid,remind);
    }

    public void registerPushListener(TCPCommunicationService.PushDataListener listener) {
        // Silently does nothing while the service is unbound; onServiceConnected registers
        // pushDataListener once binding completes.
        if (mTcpService != null && listener != null) {
            mTcpService.registerPushDataListener(listener);
        }
    }

    public void unregisterPushListener(TCPCommunicationService.PushDataListener listener) {
        if (mTcpService != null && listener != null) {
            mTcpService.unregisterPushDataListener(listener);
        }
    }

    public void registerReceive() {
        // Runs on each alarm broadcast: binds the service if there is none, else asks the bound
        // service to check its state.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context title, Intent intent) {
                if (mTcpService == null) {
                    startTCPService();
                } else {
                    mTcpService.checkState();
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.galsadex.emergency.tcp.tcpcommunicationservice");
        registerReceiver(receiver, filter);
    }
    //获取remind
    public int getRemind(int sosid){
        return dbManager.getRemind(sosid);
    }

    //判断应用是否在前台
    private boolean isRunningForeground(Context mContext) {
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Compares the package of the top activity in the first running task with this app's
        // package.
        ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
        String currentPackageName = cn.getPackageName();
        if (!TextUtils.isEmpty(currentPackageName) && currentPackageName.equals(getPackageName())) {
            return true;
        }
        return false;
    }
    private SharedPreferencesHelper helper;

    public HashMap<Integer,String> getTxtMap() {
        // Returns the held map itself, so callers' changes affect the shared state.
        return txtMap;
    }

    public void setTxtMap(HashMap<Integer,String> txtMap) {
        this.txtMap = txtMap;
    }
}

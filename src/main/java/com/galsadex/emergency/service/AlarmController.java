/*
 * Turns incoming SOS messages into alarm actions, picking the action by the message's type code.
 * It saves alarm history, keeps the set of raised and uncleared SOS ids, starts or stops the alarm
 * player through an AIDL binder and opens or closes the alarm dialog. It is one shared instance.
 * registerContext must run before showAlarmDialog or bindAlaramService. Start and stop calls do
 * nothing until the bound service has connected. handlerAlarmForSOSList compares a list of current
 * SOS entries with stored history and lights the alarm again on the first call or when a new entry
 * appears.
 */
package com.galsadex.emergency.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.galsadex.emergency.AidlAlarmInterface;
import com.galsadex.emergency.MyApplication;
import com.galsadex.emergency.SharedPreferencesHelper;
import com.galsadex.emergency.bean.AlarmHistoryEntity;
import com.galsadex.emergency.bean.CurrentSOSEntity;
import com.galsadex.emergency.bean.DocInfoEntity;
import com.galsadex.emergency.bean.SosMsg;
import com.galsadex.emergency.domain.datebase.EmergencyDBManager;
import com.galsadex.emergency.view.activity.AlarmDialogActivity;
import com.galsadex.emergency.view.activity.BaseActivity;
import com.galsadex.emergency.view.activity.MainActivity;

import java.util.HashSet;
import java.util.List;

/**
 * 警报控制类
 */

public class AlarmController {
    private Context context;
    /**
     * Set only in AlarmCon.onServiceConnected, after bindAlaramService has connected; while it is
     * null, the player start and stop methods skip the remote call.
     */
    private AidlAlarmInterface alramBinder;
    /**
     * Holds SOS ids raised by type 31 and not yet cleared by type 32; a repeated id counts once,
     * so one type 32 clears it.
     */
    HashSet<Integer>  alarmSet = new HashSet<>();

    /**
     * The instance is created when this holder class is first used, which is the first getInstance
     * call.
     */
    public static class AlarmControllerSingleton{
        public static AlarmController instance = new AlarmController();
    }

    public static AlarmController getInstance(){
        return AlarmControllerSingleton.instance;
    }

    public AlarmController registerContext(Context c){
        this.context = c;
        return this;
    }
    public  void resetAlarmSet(){
        if(alarmSet!=null){
            alarmSet.clear();
        }
    }
    private class AlarmCon implements ServiceConnection{

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Wraps the raw binder from the bound IVTAlarmService in an AidlAlarmInterface proxy.
            alramBinder = AidlAlarmInterface.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

    }

    public void handlerAlarmForSosMsg(SosMsg sosMsg) {
        int type = sosMsg.getType();
        // Type 31 raises an alarm: history is saved, the id is tracked, the player starts and the
        // dialog opens.
        if (type == 31) {
            saveAlarmHistory(sosMsg);
            // 告警的实现
            alarmSet.add(sosMsg.getSosid());
            getStartAlaramServicePlayer();
            showAlarmDialog();

        } else if (type == 32) {
            // Type 32 clears one id, and only an empty set stops the player and closes the dialog;
            // with {5, 7}, clearing 5 leaves 7 and the alarm keeps sounding.
            alarmSet.remove(sosMsg.getSosid());
            if(alarmSet.size()==0){
                getStopAlaramServicePlayer();
                // 没有未处理的告警时关闭告警弹窗
                try {
                    // Any exception from looking up or finishing the dialog is swallowed, so a
                    // missing dialog does not break message handling.
                    BaseActivity activity = MyApplication.getAppManager().getActivity(AlarmDialogActivity.class.getSimpleName());
                    if (null != activity) {
                        activity.finish();
                    }
                } catch (Exception e) {

                }
            }


        } else if (type == 12) {
            // Type 12 refreshes MainActivity's data only when it is still in the activity stack
            // but not on top.
            String topClass1 = MyApplication.getAppManager().getTopActivityName();
            if(!MainActivity.class.getSimpleName().equals(topClass1)) {
                BaseActivity ba1 = MyApplication.getAppManager().getActivity(MainActivity.class.getSimpleName());
                if (null != ba1) {
                    ((MainActivity)ba1).intdata();
                }
            }

        } else if (type == 14) {
            String docid = SharedPreferencesHelper.getInstance().getDocid();
            // Type 14 deletes local history only when the message's doctor id matches the stored
            // one, compared as strings: docid 42 becomes "42".
            if (docid.equals("" + sosMsg.getDocid())) {
                EmergencyDBManager.getInstance().deleteAlarmHistory(sosMsg.getSosid());
            }
        } else if (type == 13) {
            // Type 13 reads only the first doctor entry; an empty list throws
            // IndexOutOfBoundsException.
            DocInfoEntity docInfoEntity = sosMsg.getDoclst().get(0);//1个doc
            int docid = docInfoEntity.getDocid();
            String docid1 = SharedPreferencesHelper.getInstance().getDocid();
            if (docid1.equals("" + docid)) {
                EmergencyDBManager.getInstance().deleteAlarmHistory(sosMsg.getSosid());
            }
        }
    }

    public void showAlarmDialog(){
        Intent intent = new Intent(context, AlarmDialogActivity.class);
        // 从非Activity的Context启动Activity需要NEW_TASK
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP  | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    //保存该条告警信息至本地告警历史
    private void saveAlarmHistory(SosMsg sosmsg) {
        AlarmHistoryEntity alarmHistory = new AlarmHistoryEntity();
        // A stored doctor id that is not numeric throws NumberFormatException before anything is
        // saved.
        alarmHistory.setDocid(Integer.valueOf(SharedPreferencesHelper.getInstance().getDocid()));
        alarmHistory.setSosid(sosmsg.getSosid());
        alarmHistory.setDataUrl(sosmsg.getContent().getDataurl());
        EmergencyDBManager.getInstance().saveAlarmHistory(alarmHistory);
    }

    public void getStartAlaramServicePlayer(){
        if(alramBinder!=null){
            try {
                alramBinder.startService();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void getStopAlaramServicePlayer(){
        if(alramBinder!=null){
            try {
                alramBinder.stopService();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stays true until the first handlerAlarmForSOSList call has finished, so that first sync
     * always lights the alarm for entries with a data URL.
     */
    private boolean firstInit = true;
    /**
     *  该方法是为了将未处理的告警加入到告警流程
     * @param sl sl:列表
     * @param docId :当前医生的Id, 为空时不写入告警历史的docid
     */
    public void handlerAlarmForSOSList(List<CurrentSOSEntity> sl,String docId){
        boolean needReAlarm = false;//默认不需要重新点亮告警
        // Entries with an empty data URL are skipped. After the first call, only a pair of sosid
        // and data URL not yet in history lights the alarm; for example, sosid 9 already stored
        // with the same URL adds nothing.
        for(CurrentSOSEntity itemSOS:sl){
            if(!TextUtils.isEmpty(itemSOS.getDataurl())){
                if(firstInit) needReAlarm = true;// 初始化 - 点亮
                if(!EmergencyDBManager.getInstance().hasAlarmHistory(itemSOS.getSosid(),itemSOS.getDataurl())){
                    needReAlarm = true;
                    AlarmHistoryEntity alarmEntity = new AlarmHistoryEntity();
                    alarmEntity.setSosid(itemSOS.getSosid());
                    alarmEntity.setDataUrl(itemSOS.getDataurl());
                    // With an empty docId, the saved history entry has no doctor id.
                    if(!TextUtils.isEmpty(docId)){
                        alarmEntity.setDocid(Integer.valueOf(docId));
                    }
                    EmergencyDBManager.getInstance().saveAlarmHistory(alarmEntity);
                }
            }
        }
        firstInit = false;
        // These ids are written to history but not added to alarmSet.
        if(needReAlarm){
            AlarmController.getInstance().startAlarm();
            AlarmController.getInstance().showAlarmDialog();
            AlarmController.getInstance().getStartAlaramServicePlayer();
        }
    }


    public void startAlarm(){
        showAlarmDialog();
        getStartAlaramServicePlayer();
    }

    //绑定告警服务
    public void bindAlaramService() {
        // Each call binds with a new connection object; BIND_AUTO_CREATE creates IVTAlarmService
        // if it is not running.
        AlarmCon alarmCon = new AlarmCon();
        Intent alaramIntent = new Intent(context, IVTAlarmService.class);
        context.bindService(alaramIntent, alarmCon, Context.BIND_AUTO_CREATE);
    }
}

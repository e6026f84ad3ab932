/*
 * Runs as a sticky service that hands out an AidlAlarmInterface binder, whose start and stop calls
 * start or stop IVTAlarmService. On every memory-trim callback it checks whether the alarm process
 * is running and, if not, starts IVTAlarmService again through that same binder.
 */
package com.galsadex.emergency.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.Nullable;

import com.galsadex.emergency.AidlAlarmInterface;
import com.galsadex.emergency.utils.ProgressUtils;

public class GuardService extends Service {
    private String TAG = getClass().getName();
    private String Process_Name = "com.galsadex.mdoctor.service:alarm";
    @Override
    public void onCreate() {

        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate this service after it is killed.
        return START_STICKY;
    }

    @Override
    public void onTrimMemory(int level) {
        // The check runs for every trim level, whatever the level value is.
        keepIVTAlarmService();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The Stub is a Binder subclass, so the cast holds.
        return (IBinder) guardAidl;
    }
    private AidlAlarmInterface guardAidl = new AidlAlarmInterface.Stub() {

        @Override
        public void stopService() throws RemoteException {
            // getBaseContext is read only when the call arrives, once the service is attached.
            Intent i = new Intent(getBaseContext(),IVTAlarmService.class);
            getBaseContext().stopService(i);

        }

        @Override
        public void startService() throws RemoteException {
            Intent in = new Intent(getBaseContext(), IVTAlarmService.class);
            getBaseContext().startService(in);
        }

        @Override
        public void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, String aString) throws RemoteException {

        }
    };

    // 告警进程不在运行时重新启动告警服务
    private void keepIVTAlarmService(){
        // The stub is called in-process here, but its methods declare RemoteException, so the call
        // needs a catch.
        boolean isRun  = ProgressUtils.isProessRunning(this,Process_Name);
        if(!isRun){
            try {
                guardAidl.startService();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}

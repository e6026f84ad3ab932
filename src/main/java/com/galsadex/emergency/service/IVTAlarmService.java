/*
 * A bound service that plays an alarm sound in a loop. Clients bind and call startService and
 * stopService on the AidlAlarmInterface binder, which start and stop the MediaPlayer. The two
 * player methods are synchronized because binder calls can arrive on different binder threads.
 * Creating the service also starts GuardService, and destroying it releases the player.
 */
package com.galsadex.emergency.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.os.RemoteException;

import com.galsadex.emergency.AidlAlarmInterface;
import com.galsadex.emergency.MyApplication;
import com.galsadex.emergency.R;

/**
 * 告警声音服务：通过AidlAlarmInterface开始、停止循环播放告警声音
 */
public class IVTAlarmService extends Service {
    private static final String TAG = "IVTAlarmService";
    private MediaPlayer mediaPlayer;

    private final AidlAlarmInterface.Stub binder = new AidlAlarmInterface.Stub() {
        @Override
        public void startService() throws RemoteException {
            startPlayer();
        }

        @Override
        public void stopService() throws RemoteException {
            stopPlayer();
        }

        @Override
        public void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, String aString) throws RemoteException {
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // 启动守护服务，由它在告警进程不在时重新拉起本服务
        startService(new Intent(this, GuardService.class));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private synchronized void startPlayer() {
        // A start request while the sound is already playing does nothing, so repeated calls do
        // not restart it.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            return;
        }
        // Releases any leftover player that is no longer playing before a new one is created.
        stopPlayer();
        mediaPlayer = MediaPlayer.create(this, R.raw.videorecord);
        // MediaPlayer.create returns null when the resource cannot be prepared; no sound plays
        // then, and mediaPlayer stays null.
        if (mediaPlayer == null) {
            MyApplication.log(TAG, "alarm sound could not be prepared");
            return;
        }
        // Looping keeps the alarm going until stopService or onDestroy releases the player.
        mediaPlayer.setLooping(true);
        mediaPlayer.start();
    }

    private synchronized void stopPlayer() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            // Releasing frees the player's native resources, and nulling the field lets the next
            // start build a new one and makes repeated stops harmless.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onDestroy() {
        // Stops the sound so that it does not outlive the service.
        stopPlayer();
        super.onDestroy();
    }
}

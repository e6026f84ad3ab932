/*
 * Common base for the app's screens. It registers each activity with the application's activity
 * manager and reads the text-size settings again on every return to the foreground. It registers
 * the network-status callback in onResume and removes it in startActivity and onDestroy. It also
 * creates a shared progress dialog only when first asked for one, switches the audio mode from the
 * proximity sensor, sends volume keys to the music stream and keeps a list of popup-dismiss
 * callbacks.
 */
package com.galsadex.emergency.view.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.galsadex.emergency.MyApplication;
import com.galsadex.emergency.R;
import com.galsadex.emergency.SharedPreferencesHelper;
import com.galsadex.emergency.http.DownFilehelper;
import com.galsadex.emergency.playervoice.UPlayer;
import com.galsadex.emergency.tcp.EmergencyNetworkConnectivityListener;
import com.galsadex.emergency.widgets.ProgressDialogUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.leakcanary.RefWatcher;

import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends AppCompatActivity implements SensorEventListener, EmergencyNetworkConnectivityListener.NetStatuscallback {

    private SensorManager sensorManager;
    private Sensor mProximiny;
    private NotificationManager manager;
    protected ProgressDialogUtil progressDialogUtil;
    protected float f_proximiny;
    protected AudioManager audioManager;
    protected UPlayer player;
    protected ClipboardManager cmb;
    protected ImageLoader loader = ImageLoader.getInstance();
    protected DisplayImageOptions options = MyApplication.getInstance().getLoadUtils().getOptions();
    private long lastClickTime;
    /**
     * Base text size read from shared preferences. Subclasses add offsets to it, as
     * AssistPersonActivity does with pSize + 4.
     */
    protected int pSize;
    protected int sizeType;
    protected DownFilehelper downFilehelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getAppManager().addActivity(this);
        pSize = SharedPreferencesHelper.getInstance().getTextSizes();
        sizeType = SharedPreferencesHelper.getInstance().getTextSizeType();
        cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        player = new UPlayer();
    }

    /**
     * Sensor manager and proximity sensor are looked up once and then reused. This is the only
     * place mProximiny is set and the listener is registered, so onSensorChanged never runs before
     * mProximiny exists.
     */
    protected void addSensorEventListener() {
        if (sensorManager == null) {
            sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        }
        if (mProximiny == null) {
            mProximiny = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        }
        sensorManager.registerListener(this, mProximiny, SensorManager.SENSOR_DELAY_NORMAL);
    }

    protected void delSensorEventListener() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    protected void addFragment(int containerViewId, Fragment fragment) {
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.add(containerViewId, fragment);
        fragmentTransaction.commit();
    }

    /**
     * Besides the base cleanup, this hands the activity to the leak watcher, clears the image
     * memory cache, removes the activity from the app manager and the network callback list, and
     * releases the progress dialog if one was made.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
       RefWatcher refWatcher = MyApplication.getInstance().getRefWatcher();
        refWatcher.watch(this);
        ImageLoader.getInstance().clearMemoryCache();
        MyApplication.getAppManager().finishActivity(this);
        MyApplication.getInstance().getNetworkListener().unregisterNetCallBack(this);
        if (progressDialogUtil != null) {
            progressDialogUtil.recycle();
        }
    }

    /**
     * Leaving for another screen stops network callbacks to this one; onResume registers it again
     * when the user comes back.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.move_next_in, R.anim.move_next_out);
        MyApplication.getInstance().getNetworkListener().unregisterNetCallBack(this);
    }

    /**
     * The progress dialog is recycled on finish as well as in onDestroy, so it is released even
     * before the activity is destroyed.
     */
    @Override
    public void finish() {
        super.finish();
        if (progressDialogUtil != null) {
            progressDialogUtil.recycle();
        }
        overridePendingTransition(R.anim.move_previous_in, R.anim.move_previous_out);
    }

    protected void cancelNotificationAll() {
        if (manager == null) {
            manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        manager.cancelAll();
    }

    /**
     * One dialog is created on first use and shared by all later calls, so show and dismiss from
     * different requests act on the same dialog.
     */
    public ProgressDialogUtil getProgress() {
        if (progressDialogUtil == null)
            progressDialogUtil = new ProgressDialogUtil(this);
        return progressDialogUtil;
    }

    /**
     * The message is set on the shared dialog, so it stays on the dialog for later plain
     * getProgress() calls too.
     */
    protected ProgressDialogUtil getProgress(String msg) {
        if (progressDialogUtil == null)
            progressDialogUtil = new ProgressDialogUtil(this);
        progressDialogUtil.setMessage(msg);
        return progressDialogUtil;
    }

    /**
     * 播放声音
     *
     * @param path
     * @param imageView
     */
    public void playVoice(String path, ImageView imageView, int anim) {
        if (player == null)
            player = new UPlayer();
        player.start(path, imageView, anim);
    }

    public void playVoiceNew(String path, ImageView imageView) {
        if (player == null) {
            player = new UPlayer();
        }
        player.startPlayerVoice(path, imageView);
    }

    /**
     * 检测快速触摸
     *
     * @return
     */
    public boolean isFastClick() {
        // Any call more than 700 ms after the previous one returns true, and every call resets the
        // timer. For taps at 1000, 1500 and 2100 ms, only the first returns true, because the gaps
        // are 500 and 600 ms.
        long time = System.currentTimeMillis();
        boolean flag = false;
        if (time - lastClickTime > 700) {
            flag = true;
            lastClickTime = time;
        } else {
            flag = false;
            lastClickTime = time;
        }
        return flag;
    }

    /**
     * true sends sound to the speaker; false turns the speaker off, routes sound to the earpiece
     * and puts the audio system in in-call mode.
     */
    protected void setSpeakerphoneOn(boolean tag) {
        if (audioManager == null)
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (tag) {
            audioManager.setSpeakerphoneOn(true);
        } else {
            audioManager.setSpeakerphoneOn(false);
            audioManager.setRouting(AudioManager.MODE_NORMAL, AudioManager.ROUTE_EARPIECE, AudioManager.ROUTE_ALL);
            setVolumeControlStream(AudioManager.MODE_NORMAL);
            audioManager.setMode(AudioManager.MODE_IN_CALL);
        }
    }

    /**
     * A reading equal to the sensor's maximum range counts as nothing close to the screen and sets
     * normal mode; any smaller reading sets in-call mode.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (audioManager == null)
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        f_proximiny = event.values[0];
        if (f_proximiny == mProximiny.getMaximumRange()) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
        } else {
            audioManager.setMode(AudioManager.MODE_IN_CALL);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //调整声音大小
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            adjustVolume(0);
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            adjustVolume(1);
        }
        // Volume keys adjust the music stream with the system UI shown and are consumed here;
        // other keys go to the default key handling.
        return keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP
                || super.onKeyDown(keyCode, event);
    }

    /**
     * 0 lowers and 1 raises the music stream with the system volume UI; any other value does
     * nothing.
     */
    private void adjustVolume(int i_flag) {
        AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (i_flag == 0) {
            mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
        } else if (i_flag == 1) {
            mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
        }
    }

    /**
     * 网络状态回调。
     */
    @Override
    public void networkError() {

    }

    @Override
    public void networkAvailable(int netType) {

    }

    public void download(String url) {
    }

    //弹窗关闭时的回调接口
    public interface TextViewTack {
        public void setTextViewTack();
    }
    private List<TextViewTack> notifyLst = new ArrayList<>();
    /**
     * Null and already-registered callbacks are ignored; a callback counts as already registered
     * when equals says so.
     */
    public void registPopWindowDimissCallback(TextViewTack textViewTack) {
        if(textViewTack!=null&&!notifyLst.contains(textViewTack))
            notifyLst.add(textViewTack);
    }

    /**
     * Calls each registered callback in the order it was added; the list is never emptied here, so
     * each callback fires on every dismiss.
     */
    public void notifyPopDimiss(){
        if(notifyLst.size()==0)
            return;
        for(TextViewTack textViewTack :notifyLst)
            textViewTack.setTextViewTack();
    }
    /**
     * Gives screens opened for a result the same slide-in animation as startActivity.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.move_next_in, R.anim.move_next_out);
    }

    /**
     * 返回界面时刷新字体大小设置。
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        pSize = SharedPreferencesHelper.getInstance().getTextSizes();
        sizeType = SharedPreferencesHelper.getInstance().getTextSizeType();
    }

    /**
     * singleInstance  singleTask  和上述相同。
     * @param intent
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        pSize = SharedPreferencesHelper.getInstance().getTextSizes();
        sizeType = SharedPreferencesHelper.getInstance().getTextSizeType();
    }

    /***所有界面的进入都要注册网络状态回调。*/
    @Override
    protected void onResume() {
        // Text size is read again because the settings may have changed on another screen, and the
        // network callback is registered here so that it pairs with its removal in startActivity.
        super.onResume();
        pSize = SharedPreferencesHelper.getInstance().getTextSizes();
        sizeType = SharedPreferencesHelper.getInstance().getTextSizeType();
        Log.e("textsize11","type  : "+sizeType +"   size : "+pSize);
        MyApplication.getInstance().getNetworkListener().registerNetCallBack(this);
    }

}

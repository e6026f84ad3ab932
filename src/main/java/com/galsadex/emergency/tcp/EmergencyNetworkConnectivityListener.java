/*
 * Tracks whether the device has a Wi-Fi or mobile connection and passes each change on to
 * registered callbacks. startListening registers an inner broadcast receiver for connectivity
 * changes. Each broadcast reads the Wi-Fi and mobile NetworkInfo, sets mIsConnected, and calls
 * either notifyNetStatusAvailable with a network type constant or notifyNetStatusError.
 * networkIsAvailable only reflects the last broadcast handled, so it stays false until one arrives
 * after startListening. isWifiConnected and isMobileConnected instead query the
 * ConnectivityManager afresh on each call.
 */
package com.galsadex.emergency.tcp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

public class EmergencyNetworkConnectivityListener
{
    /**  是否连接网络成功 */
    private boolean mIsConnected;
  
    /**
     * True while mReceiver is registered; it prevents double registration or unregistration, and
     * onReceive ignores broadcasts while it is false.
     */
    private boolean mListening;
  
    private Context mContext;
  
    /**
     * Obtained only when a context is given; the query methods check mContext, not this field,
     * before using it.
     */
    private ConnectivityManager mConnectivityManager;
  
    private ConnectivityBroadcastReceiver mReceiver;
    
    public  static final int UPDATE_NETWORK_STATE = 0X30;
    
    /**
     * Network type passed to networkAvailable when only mobile data is connected;
     * WIFI_NETWORK_STATE is passed whenever Wi-Fi is connected, whatever the mobile state.
     */
    public  static final int MOBiLE_NETWORK_STATE = 0X00;
    
    public  static final int WIFI_NETWORK_STATE =   0X01;
    
    public  static final int NO_NETWORK_STATE =     0X03;

    // -------------------------------------------------------------------------------
    // ------------------------------------------------------------ 接口定义
    // -------------------------------------------------------------------------------
    /***
     *  网络状态监听接口
     */
    public interface NetStatuscallback
    {
        /** 网络可用，参数为网络类型 */
        public void networkAvailable(int NetworkType);

        /**  网络错误 */
        public void networkError();
    }

    /**
     * Holds registered callbacks without duplicates; every access locks on the list itself, and
     * notifications iterate over a copy.
     */
    private List<NetStatuscallback> mNetStatuscallbacks = new ArrayList<NetStatuscallback>();

    /**
     * A null context is accepted: the listener then never registers, and both query methods return
     * false.
     */
    public EmergencyNetworkConnectivityListener(Context context)
    {
        mContext = context;
        mIsConnected = false;
        mListening = false;
        // One receiver instance is created here and reused across every start and stop cycle.
        mReceiver = new ConnectivityBroadcastReceiver();
        if (mContext != null)
        {
            mConnectivityManager =
                (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
    }

    /**
     *  获取网络状态信息
     * return boolean true为网络已连接，false为网络未连接
     */
    public boolean networkIsAvailable()
    {
        return mIsConnected;
    }

    /**
     *  启动网络监听监听器
     */
    public synchronized void startListening()
    {
        // Synchronized with stopListening so the flag and the registration change together; a
        // second call while already listening does nothing.
        if (!mListening && null != mContext)
        {
            IntentFilter filter = new IntentFilter();
            // This string is the value of ConnectivityManager.CONNECTIVITY_ACTION, which onReceive
            // checks again.
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            mContext.registerReceiver(mReceiver, filter);
            mListening = true;
        }
    }

    /***
     * 判断wifi是否可用  true:可用，否则为false
     * **/
    public boolean isWifiConnected()
    {
        if (null != mContext)
        {
            NetworkInfo mWiFiNetworkInfo =
                mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // getNetworkInfo gives null on a device without that network type, and that counts as
            // not connected.
            if (mWiFiNetworkInfo != null)
            {
                return mWiFiNetworkInfo.isConnected();
            }
        }
        return false;
    }

    /***
     *  判断移动网络是否可用，可用为true，否则为false
     * **/
    public boolean isMobileConnected()
    {
        if (null != mContext)
        {
            NetworkInfo mMobileNetworkInfo =
                mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (mMobileNetworkInfo != null)
            {
                return mMobileNetworkInfo.isConnected();
            }
        }
        return false;
    }

    /**
     * 停止监听网络
     */
    public synchronized void stopListening()
    {
        // Calling this when not listening does nothing, so it cannot unregister a receiver twice.
        if (mListening)
        {
            mContext.unregisterReceiver(mReceiver);
            mListening = false;
        }
    }

    /** 通知网络可用 */
    public void notifyNetStatusAvailable(int networkType)
    {
        NetStatuscallback[] _Allcallback = null;
        // The list is copied under the lock and callbacks run outside it, so a callback can
        // register or unregister callbacks without a ConcurrentModificationException and without
        // holding the lock.
        synchronized (mNetStatuscallbacks)
        {
            _Allcallback = new NetStatuscallback[mNetStatuscallbacks.size()];
            mNetStatuscallbacks.toArray(_Allcallback);
        }

        for (NetStatuscallback _cb : _Allcallback)
        {
            _cb.networkAvailable(networkType);
        }
    }

    /** 网络不可用 */
    public void notifyNetStatusError()
    {
        // Same copy-then-call pattern as notifyNetStatusAvailable, but invoking networkError.
        NetStatuscallback[] _Allcallback = null;
        synchronized (mNetStatuscallbacks)
        {
            _Allcallback = new NetStatuscallback[mNetStatuscallbacks.size()];
            mNetStatuscallbacks.toArray(_Allcallback);
        }

        for (NetStatuscallback _cb : _Allcallback)
        {
            _cb.networkError();
        }
    }

    /**  注册网络状态回调 */
    public void registerNetCallBack(NetStatuscallback call)
    {
        synchronized (mNetStatuscallbacks)
        {
            // Duplicates, judged by equals, are ignored, so a callback registered twice is still
            // notified once per change.
            if (mNetStatuscallbacks.contains(call) == false)
            {
                mNetStatuscallbacks.add(call);
            }
        }
    }

    /**  去除注册网络状态回调 */
    public void unregisterNetCallBack(NetStatuscallback call)
    {
        synchronized (mNetStatuscallbacks)
        {
            if (mNetStatuscallbacks.contains(call))
            {
                mNetStatuscallbacks.remove(call);
            }
        }
    }
    
    /**
     * 网络状态监听广播
     * 
     */
    private class ConnectivityBroadcastReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            // Broadcasts are acted on only while mListening is true.
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION) && mListening)
            { // 判断网络连接是否发生变化
                NetworkInfo mobileInfo =
                    mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo wifiInfo =
                    mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                // 没有对应网卡的设备返回null
                NetworkInfo.State mobileState = mobileInfo == null ? null : mobileInfo.getState();
                // A null state means the device lacks that interface. The branches below treat it
                // as not connected, but if both states are null no branch matches, and neither
                // mIsConnected nor any callback is touched.
                NetworkInfo.State wifiState = wifiInfo == null ? null : wifiInfo.getState();

                // 判断WIFI是否可用 MOBILE 4G网络是否可用
                if ((null != wifiState || null != mobileState)
                    && NetworkInfo.State.CONNECTED != wifiState
                    && NetworkInfo.State.CONNECTED == mobileState)
                { // 只有4G可用
                    // Mobile only: for example, Wi-Fi DISCONNECTED with mobile CONNECTED lands
                    // here and reports MOBiLE_NETWORK_STATE.
                    mIsConnected = true;
                    notifyNetStatusAvailable(MOBiLE_NETWORK_STATE);
                }
                else if ((null != wifiState || null != mobileState)
                    && NetworkInfo.State.CONNECTED != wifiState
                    && NetworkInfo.State.CONNECTED != mobileState)
                {
                    // 都不可用
                    mIsConnected = false;
                    // Reached when at least one interface exists and neither is CONNECTED, for
                    // example Wi-Fi DISCONNECTED with mobile null; a CONNECTING state also counts
                    // as not connected here.
                    notifyNetStatusError();
                }
                else if ((null != wifiState) && NetworkInfo.State.CONNECTED == wifiState)
                {
                    // Wi-Fi wins: with both CONNECTED, the first two branches fail on wifiState,
                    // so this branch reports WIFI_NETWORK_STATE.
                    mIsConnected = true;
                    notifyNetStatusAvailable(WIFI_NETWORK_STATE);
                }
            }
        }
    }

    
}

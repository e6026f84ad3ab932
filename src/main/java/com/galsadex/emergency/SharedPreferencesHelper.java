/*
 * Keeps the app's settings and login state in one private SharedPreferences file named
 * application_info, reached through a lazily created singleton. Each setter opens an editor,
 * writes one or more keys and calls commit(), which writes synchronously. The getters read the
 * same keys back, each with a fixed default for a key that was never written. Login keys are
 * written together by updateLoginInfo and removed together by clearLogin. Notification, network,
 * SOS and text-size settings each have their own getter and setter, and the generic save, remove
 * and getValue methods and getsp all reach the same file and share its keys.
 */
package com.galsadex.emergency;

import android.content.Context;
import android.content.SharedPreferences;

import com.galsadex.emergency.utils.MD5;

/**
 * SharedPreferences工具类
 */
public final class SharedPreferencesHelper {
    /**
     * Created on the first getInstance call and shared by every caller after that.
     */
    private static SharedPreferencesHelper instance;
    private SharedPreferences application_info;
    private Context mContext;

    /**
     * Private, so instances come only from getInstance. The Context comes from
     * MyApplication.getInstance() rather than from a caller, so any code can get the helper
     * without passing a Context in.
     */
    private SharedPreferencesHelper() {
        mContext = MyApplication.getInstance();
        application_info = mContext.getSharedPreferences("application_info", Context.MODE_PRIVATE);
    }

    public static SharedPreferencesHelper getInstance() {
        // The outer null check skips the lock once the instance exists. The inner check, made
        // while holding the class lock, stops two threads that both saw null from each building
        // their own instance.
        if (null == instance) {
            synchronized (SharedPreferencesHelper.class) {
                if (null == instance) {
                    instance = new SharedPreferencesHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 存储登录信息
     * @param docid
     * @param userName
     * @param password
     * @param isOnline
     */
    public void updateLoginInfo(String docid, String userName, String password, boolean isOnline) {
        // All four login keys go into one editor and one commit, so they are written together. The
        // password is stored exactly as passed, unlike setPassword, which stores the result of
        // MD5.getMD5.
        SharedPreferences.Editor edit = application_info.edit();
        edit.putString("docid", docid);
        edit.putString("userName", userName);
        edit.putString("password", password);
        edit.putBoolean("isOnline",isOnline);
        edit.commit();
    }

    /**
     * 更新网络配置
     * @param isNetConfig
     * @param ip
     * @param port
     * @return
     */
    public boolean updateNetConfig(boolean isNetConfig, String ip, String port) {
        SharedPreferences.Editor edit = application_info.edit();
        edit.putBoolean("isNetConfig", isNetConfig);
        edit.putString("ip", ip);
        edit.putString("port", port);
        // Returns the result of commit(), which is true when the write reached storage. This
        // overload leaves any stored tcpPort unchanged.
        return edit.commit();
    }

    /**
     * 更新网络配置
     * @param isNetConfig
     * @param ip
     * @param port
     * @param tcpPort
     * @return
     */
    public boolean updateNetConfig(boolean isNetConfig, String ip, String port, String tcpPort) {
        SharedPreferences.Editor edit = application_info.edit();
        edit.putBoolean("isNetConfig", isNetConfig);
        edit.putString("ip", ip);
        edit.putString("port", port);
        // tcpPort is written in the same commit as the flag, ip and port, so all four change
        // together or not at all.
        edit.putString("tcpPort", tcpPort);
        return edit.commit();
    }

    /**
     * 获取网络配置
     * @return
     */
    public boolean getNetConfig() {
        // Reads only the flag. No getter here returns ip, port or tcpPort, but getValue("ip") can,
        // because they are stored as strings.
        return application_info.getBoolean("isNetConfig",false);
    }

    /**
     * 设置密码
     * @param password
     */
    public void setPassword(String password) {
        SharedPreferences.Editor edit = application_info.edit();
        // Overwrites the same password key that updateLoginInfo fills, so after this call it holds
        // the result of MD5.getMD5 instead of the value given at login.
        edit.putString("password", MD5.getMD5(password));
        edit.commit();
    }

    /**
     * 保存医生姓名
     * @param docName
     */
    public void setDocNameSharedPre(String docName) {
        SharedPreferences.Editor edit = application_info.edit();
        edit.putString("docName", docName);
        edit.commit();
    }

    /**
     * 获取医生姓名
     * @return
     */
    public String getDocNameSharedPre() {
        return application_info.getString("docName", "");
    }

    /**
     * 保存个人主页中的个人头像
     * @param pic
     */
    public void saveSelfPicUrl(String pic) {
        SharedPreferences.Editor edit = application_info.edit();
        edit.putString("selfpicurl", pic);
        edit.commit();
    }

    /**
     * 获取个人主页中的个人头像
     * @return
     */
    public String getSelfPicUrl() {
        return application_info.getString("selfpicurl", "");
    }

    /**
     * 获取docid
     * @return
     */
    public String getDocid() {
        // Defaults to null rather than "", so callers can tell that no login is stored, for
        // instance after clearLogin.
        return application_info.getString("docid", null);
    }

    /**
     * 新消息提醒
     * @return
     */
    public boolean getStatus_message() {
        // Message reminders default to on until setStatus_message(false) is committed.
        return application_info.getBoolean("status_message", true);
    }

    /**
     * 设置消息提醒状态
     * @param status_message
     */
    public void setStatus_message(boolean status_message) {
        SharedPreferences.Editor edit = application_info.edit();
        edit.putBoolean("status_message", status_message);
        edit.commit();
    }

    /**
     * 从SharedPreferences中获取用户名
     * @return
     */
    public String getUser() {
        return application_info.getString("userName", "");
    }

    /**
     * 是否显示在线
     *
     * @return
     */
    public boolean isOnline() {
        return application_info.getBoolean("isOnline", false);
    }

    /**
     * 设置是否显示在线
     *
     * @param isOnline
     */
    public void setOnline(boolean isOnline) {
        SharedPreferences.Editor edit = application_info.edit();
        edit.putBoolean("isOnline", isOnline);
        edit.commit();
    }

    /**
     * 声音提醒 true 为开启铃声，false 为静音
     *
     * @return
     */
    public boolean getStatus() {
        // Like status_message and status_shake, this defaults to true, so sound is on before any
        // setting is saved.
        return application_info.getBoolean("status", true);
    }

    /**
     * 设置声音提醒状态
     *
     * @param status
     */
    public void setStatus(boolean status) {
        SharedPreferences.Editor edit = application_info.edit();
        edit.putBoolean("status", status);
        edit.commit();
    }

    public void setInstalled(boolean installed) {
        SharedPreferences.Editor edit = application_info.edit();
        edit.putBoolean("isInstalled", installed);
        edit.commit();
    }

    public boolean isInstalled() {
        return application_info.getBoolean("isInstalled", false);
    }

    /**
     * 获取震动提醒是否打开
     *
     * @return
     */
    public boolean getstatus_shake() {
        return application_info.getBoolean("status_shake", true);
    }

    /**
     * 设置震动提醒状态
     *
     * @param status_shake
     */
    public void setstatus_shake(boolean status_shake) {
        SharedPreferences.Editor edit = application_info.edit();
        edit.putBoolean("status_shake", status_shake);
        edit.commit();
    }

    /**
     * 记录sos类型
     *
     * @param sostype
     */
    public void setTransfer_type(int sostype) {
        SharedPreferences.Editor editor = application_info.edit();
        editor.putInt("transfer_type", sostype);
        editor.commit();
    }

    /**
     * 获取当前sos类型，未记录时为-1
     *
     * @return
     */
    public int gettTransfer_type() {
        // Returns -1 both before any setTransfer_type call and after delTransfer_type.
        return application_info.getInt("transfer_type", -1);
    }

    /**
     * 删除SharedPreferences内记录的sos类型
     */
    public void delTransfer_type() {
        SharedPreferences.Editor editor = application_info.edit();
        editor.remove("transfer_type");
        editor.commit();
    }

    /**
     * 记录当前sosid
     *
     * @param sosid
     */
    public void setSosid(int sosid) {
        SharedPreferences.Editor editor = application_info.edit();
        editor.putInt("sosid", sosid);
        editor.commit();
    }

    /**
     * 获取当前选中sos
     *
     * @return
     */
    public int getSosid() {
        // Defaults to 0 when no SOS id has been stored.
        return application_info.getInt("sosid", 0);
    }

    /**
     * Exposes the underlying preferences, so writes made through it share keys with every method
     * here but are not routed through this class.
     */
    public SharedPreferences getsp() {
        return application_info;
    }

    /**
     * 注销时清除
     */
    public void clearLogin() {
        // Removes only the login keys. Network config, notification switches, doctor name, avatar
        // url, SOS keys and text sizes all survive logout.
        SharedPreferences.Editor edit = application_info.edit();
        edit.remove("docid");
        edit.remove("userName");
        edit.remove("password");
        edit.remove("isOnline");
        edit.remove("docid");
        edit.commit();
    }

    public void save(String key,String value) {
        SharedPreferences.Editor edit = application_info.edit();
        edit.putString(key,value);
        edit.commit();
    }
    public void remove(String key) {
        SharedPreferences.Editor edit = application_info.edit();
        edit.remove(key);
        edit.commit();
    }

    public String getValue(String key) {
        // Returns null for a missing key. Reading a key this class stores as a boolean or int,
        // such as isOnline, makes getString throw ClassCastException.
        return application_info.getString(key,null);
    }

    public void saveTextSizeAndType(int size,int sizeType) {
        SharedPreferences.Editor edit = application_info.edit();
        // Size and type are committed together so the two values stay in step. Both getters
        // default to 0.
        edit.putInt("size",size);
        edit.putInt("sizeType",sizeType);
        edit.commit();
    }

    public int getTextSizes() {
        return application_info.getInt("size",0);
    }

    public int getTextSizeType() {
        return application_info.getInt("sizeType",0);
    }
}

/*
 * Process-wide singleton that sends data payloads to the server through an
 * EmergencySockPacketTransmitter, logging in first whenever the isDataLogin flag is false.
 * sendDataToServer keeps a copy of the payload in sendData, then either sends a login packet or
 * the data packet directly. The transmitter reports back through onPacketSent, which on success
 * waits up to 30000 for a reply, and onPacketReceived, which routes replies by packet type. A
 * successful login reply sets isDataLogin and resends the buffered sendData, while a data reply is
 * parsed from JSON, saved through EmergencyDBManager and passed to listeners. Failures at any step
 * reach the registered SendDataListeners as a SosMsgList built by dataErrorMsg.
 */
package com.galsadex.emergency.tcp;

import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.galsadex.emergency.MyApplication;
import com.galsadex.emergency.SharedPreferencesHelper;
import com.galsadex.emergency.bean.SosMsg;
import com.galsadex.emergency.bean.SosMsgList;
import com.galsadex.emergency.domain.datebase.EmergencyDBManager;
import com.galsadex.emergency.utils.DeviceUuidUtil;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * @ClassName: DataSendHelper
 * @Description: 数据发送辅助类
 */
public class DataSendHelper implements EmergencyPacketRequester {
    private static final String Tag = "DataSendHelper";
    /**
     * Volatile so the double-checked locking in getInstance never hands out a half-built instance.
     */
    private static volatile DataSendHelper mInstance;

    // 数据发送错误代码枚举
    public static final int SUCCESS = 0;
    /**
     * Values compared against the reply's error_code field in checkErrorCode; listeners receive
     * them through SosMsgList.setErrorCode, though several server codes are reported under
     * ErrorCode_Data or ErrorCode_Dropline instead.
     */
    public static final int ErrorCode_UserName = 0x01;    //用户名不存在
    public static final int ErrorCode_Password = 0x02;    //密码错误
    public static final int ErrorCode_Data = 0x03;        //数据上传失败
    public static final int ErrorCode_Dropline = 0x04;    //掉线
    public static final int ErrorCode_Web = 0x05;        //WebService异常
    public static final int ErrorCode_Packet = 0x06;    //数据包异常校验不通过
    public static final int ErrorCode_Busy = 0x07;        //服务器忙，传输失败（包含数据库操作失败
    public static final int ErrorCode_Login = 0x08;        //用户未登录
    public static final int ErrorCode_PacketType = 0x09;    //0x09 数据包类型错误
    public static final int ErrorCode_PacketVerSion = 0x0A;    //数据包版本错误

    // 数据包类型枚举
    private static final int PACKET_TYPE_HEARTBEAT = 0x11;  //心跳包
    /**
     * Written into the packet_type field of outgoing headers and switched on in msgDispense for
     * replies; the heartbeat type is only a default that packGenericHeaderFields writes before
     * callers overwrite it.
     */
    private static final int PACKET_TYPE_DATA = 0x12;       //数据包
    private static final int PACKET_TYPE_DATA_LOGIN = 0x13;    //登录包

    // 数据发送监听接口列表
    private List<SendDataListener> mSendDataListeners;

    /**
     * Registered in onCreat with this object as requester, so every send and receive result
     * returns through onPacketSent and onPacketReceived.
     */
    private EmergencySockPacketTransmitter dataSender;
    /**
     * Each header is built once from a named format and then cleared and refilled in place for
     * every packet of its kind.
     */
    private EmergencyMessageHeader dataHeader;
    private EmergencyMessageHeader.EmergencyMessageHeaderFormat dataFormat;
    private EmergencyMessageHeader dataRspHeader;
    private EmergencyMessageHeader.EmergencyMessageHeaderFormat dataRspFormat;

    /**
     * Every incoming reply is loaded into loginheadRspHeader first, only to read its packet type.
     */
    private EmergencyMessageHeader loginheadHeader;
    private EmergencyMessageHeader.EmergencyMessageHeaderFormat loginFormat;
    private EmergencyMessageHeader loginheadRspHeader;
    private EmergencyMessageHeader.EmergencyMessageHeaderFormat loginRspFormat;

    /**
     * Set true only by a successful login reply or by the socket probe in checkConnect; resetData
     * and failed sends clear it, forcing a new login before the next data packet.
     */
    private boolean isDataLogin = false;
    /**
     * Time of the previous sendDataToServer call, zero until the first call.
     */
    private long sendTime;

    private SharedPreferences sp;
    private String deviceUuid;
    private Gson mGson;
    private EmergencyDBManager dbManager;

    /**
     * Cached from SharedPreferences by getUser and refreshed whenever a needed value is still
     * null.
     */
    private String mDocid;
    /**
     * Advanced once in sendDataToServer and again after each data packet sent, so one logged-in
     * send moves it from 5 to 7.
     */
    private int mDataPacketID;
    private String mUsername;
    private String mPwd;
    private boolean is2File = true;
    /**
     * Private copy of the pending payload, kept so a login reply can resend it; cleared as soon as
     * a data reply arrives.
     */
    private byte[] sendData;
    /**
     * Set only for message types 30, 19 and 18; included in error reports and supplies the packet
     * id after login.
     */
    private SosMsg sosMsg;
    SosMsgList sosMsgList = null;
    private CheckSocketPacket checkSocketPacket;

    private DataSendHelper() {
        onCreat();
    }

    public interface SendDataListener {
        void sendDataResult(SosMsgList result);
    }

    /**
     * Double-checked locking: the inner null check stops two threads from both creating an
     * instance after waiting on the lock.
     */
    public static DataSendHelper getInstance() {
        if (mInstance == null) {
            synchronized (DataSender.class) {
                if (mInstance == null) {
                    mInstance = new DataSendHelper();
                }
            }
        }
        return mInstance;
    }

    public void resetLogin() {
        isDataLogin = false;
        resetData();
    }

    public void resetMsg() {
        sosMsg = null;
    }

    private TCPCommunicationService tcp;

    public void setTcp(TCPCommunicationService tcp) {
        this.tcp = tcp;
    }

    /**
     * oncreat:(初始化数据，注册监听).
     */
    private void onCreat() {
        deviceUuid = new DeviceUuidUtil(MyApplication.getContext()).getDeviceUuid();
        mGson = new Gson();
        dbManager = EmergencyDBManager.getInstance();
        sp = SharedPreferencesHelper.getInstance().getsp();
        mSendDataListeners = new ArrayList<>();
        loginFormat = EmergencyMessageHeader.EmergencyMessageHeaderFormat.makeFormat("emergency.header.header_user_login");
        loginheadHeader = new EmergencyMessageHeader(loginFormat);
        loginRspFormat = EmergencyMessageHeader.EmergencyMessageHeaderFormat.makeFormat("emergency.header.header_response_user_login");
        loginheadRspHeader = new EmergencyMessageHeader(loginRspFormat);
        dataSender = new EmergencySockPacketTransmitter();
        // Registering this object as requester makes the transmitter's send and receive callbacks
        // arrive in onPacketSent and onPacketReceived.
        dataSender.registerRequester(this);
        dataSender.initsendTask();
        //数据包
        dataFormat = EmergencyMessageHeader.EmergencyMessageHeaderFormat.makeFormat("emergency.header.header_send_data");
        dataHeader = new EmergencyMessageHeader(dataFormat);
        //数据包响应
        dataRspFormat = EmergencyMessageHeader.EmergencyMessageHeaderFormat.makeFormat("emergency.header.header_response_data");
        dataRspHeader = new EmergencyMessageHeader(dataRspFormat);
        checkSocketPacket = new CheckSocketPacket();
    }
/*********************数据包发送**********************************/


    /**
     * sendDataToServer:(触发数据端发送数据包的入口).
     *
     * @param data   要发送的数据
     * @param sosMsg 对应的消息
     */
    public void sendDataToServer(byte[] data, SosMsg sosMsg) {
        // Post-increment: with a counter of 5 the packet id is 5 and the counter becomes 6; types
        // 30, 19 and 18 use the message's own packet id instead.
        int packid = mDataPacketID++;
        if (sosMsg != null && (30 == sosMsg.getType() || 19 == sosMsg.getType() || 18 == sosMsg.getType())) {
            this.sosMsg = sosMsg;
            packid = sosMsg.getPacketId();
        }
        // Runs before the empty check, so even an empty call updates sendTime and may probe the
        // socket.
        checkConnect();
        // An empty payload is reported as a network error and clears the login flag, so the next
        // call logs in again.
        if (data == null || data.length == 0) {
            Log.e("setouttime", "receiveDataRspFromServer 1111111: Exception : ");
            dataErrorMsg(ErrorCode_Data, "当前网络不通,请稍候重试!", sosMsg);
            isDataLogin = false;
            return;

        }
        // Copied so the caller may reuse its array while the login round trip is still pending.
        sendData = new byte[data.length];
        System.arraycopy(data, 0, sendData, 0, data.length);

        // When not logged in, the payload waits in sendData and is sent by
        // receiveDataLoginRspFromServer after a successful login reply.
        if (!isDataLogin) {
            login(sosMsg);
        } else {
            sendDataPacket(sendData, packid);
        }

    }

    /**
     * If more than 30 seconds passed since the previous call (for example 31000 ms), the login
     * flag is replaced by the result of a socket probe using the check packet for mDocid; the
     * first call, with sendTime zero, never probes.
     */
    public void checkConnect() {
        long time = System.currentTimeMillis();
        if (sendTime != 0 && (time - sendTime) > 30 * 1000) {
            isDataLogin = dataSender.socketSurvival(checkSocketPacket.getCheckPacket(mDocid));
        }
        sendTime = time;
    }

    /**
     * sendDataPacket:(发送数据包).
     *
     * @return boolean
     */
    public boolean sendDataPacket(byte[] data, int packtId) {
        // Returns true only when a data packet was handed to the transmitter; a login attempt or
        // an empty payload returns false.
        boolean issendpacket = false;
        if (!isDataLogin) {
            login(sosMsg);
        } else if (data != null && data.length > 0) {
            packGenericHeaderFields(dataHeader, true);
            dataHeader.packField("emergency.header.field.packet_type", PACKET_TYPE_DATA);
            dataHeader.packField("emergency.header.field.packet_id", packtId);
            dataHeader.packField("emergency.header.field.xml_data_length", data.length);
            dataHeader.packField("emergency.header.field.xml_data", data);
            // Packed last because it is derived from the full header length minus 2, which is only
            // final once every other field is in place.
            dataHeader.packField("emergency.header.field.package_length", dataHeader.getLength() - 2);

            dataSender.sendPacket(dataHeader.getBytes());

            byte[] hextemp = dataHeader.getBytes();
            int len = dataHeader.getLength() - 2;
            log2File("数据包", "len = " + len + "bytes = " + hextemp.length);
            // Advances the counter again even when the packet id came from the message.
            mDataPacketID++;
            log2File("sendDataPacket", "向服务器发送数据包");
            issendpacket = true;
        } else {
            Log.e("setouttime", "receiveDataRspFromServer : Exception222222 : ");
            dataErrorMsg(ErrorCode_Data, "数据上传未成功,请重试 ", sosMsg);
        }
        return issendpacket;
    }

    /**
     * packGenericHeaderFields:(填充数据包头).
     *
     * @return void
     */
    private void packGenericHeaderFields(EmergencyMessageHeader packet, boolean isLogin) {
        // Clears the header and writes the common fields: identifier 0x7AA7, a zero length
        // placeholder, version 1, and a type and id that callers overwrite. The device token is
        // added only when isLogin is true, and the docid is reloaded from preferences if missing
        // and left out if still null. Any exception is only logged, leaving the header partly
        // filled.
        try {
            packet.clear();
            packet.packField("emergency.header.field.identifier", 0x7AA7);
            packet.packField("emergency.header.field.package_length", 0);
            packet.packField("emergency.header.field.version", 1);
            packet.packField("emergency.header.field.unused ", 0);
            packet.packField("emergency.header.field.packet_type", PACKET_TYPE_HEARTBEAT);
            packet.packField("emergency.header.field.packet_id", 0);
            if (isLogin) {
                byte[] temp = deviceUuid.getBytes("UTF-8");
                packet.packField("emergency.header.field.deviceToken_length", temp.length);
                packet.packField("emergency.header.field.deviceToken", temp);
            }
            if (mDocid == null) {
                getUser();
            }
            if (mDocid != null) {
                byte[] temp = mDocid.getBytes("UTF-8");
                packet.packField("emergency.header.field.docid_length", temp.length);
                packet.packField("emergency.header.field.docid", temp);
            }
        } catch (Exception e) {
            log2File(Tag, "sendLoginPacket", e);
        }
    }

    protected void log2File(String Tag, String content, Exception e) {

    }


    /**
     * Proceeds only when the stored isOnline flag is true; otherwise it reports an error with the
     * given message and resets. In both cases the transmitter is reset before anything is sent.
     */
    public void login(SosMsg sosMsg) {
        boolean isOnline = getUser();
        if (!isOnline) {
            Log.e("setouttime", "login : Exception222222 : ");
            dataErrorMsg(ErrorCode_Data, "当前网络不通,请稍候重试!", sosMsg);
            resetData();
            return;
        }
        resetData();
        sendLoginPacket();
    }


    /**
     * sendLoginPacket:(数据端登录,发送数据包中发现数据端Socket未登录则调用此方法).
     *
     * @return void
     */
    public void sendLoginPacket() {
        // Builds the login packet with the current counter as its id, without advancing it, plus
        // username and password bytes when present; the success path continues in
        // receiveDataLoginRspFromServer.
        try {
            packGenericHeaderFields(loginheadHeader, true);
            loginheadHeader.packField("emergency.header.field.packet_type", PACKET_TYPE_DATA_LOGIN);
            loginheadHeader.packField("emergency.header.field.packet_id", mDataPacketID);

            if ((mUsername == null) || (mPwd == null)) {
                getUser();
            }
            if (mUsername != null) {
                byte[] temp = mUsername.getBytes("UTF-8");
                loginheadHeader.packField("emergency.header.field.username_length", temp.length);
                loginheadHeader.packField("emergency.header.field.username", temp);
            }
            if (mPwd != null) {
                byte[] temp = mPwd.getBytes("UTF-8");
                loginheadHeader.packField("emergency.header.field.password_md5_digest", temp);
                loginheadHeader.packField("emergency.header.field.password_MD5_digest_length", temp.length);
            }

            loginheadHeader.packField("emergency.header.field.package_length", loginheadHeader.getLength() - 2);

            int len = loginheadHeader.getLength() - 2;
            byte[] hextemp = loginheadHeader.getBytes();
            log2File("data", "len = " + len + "bytes = " + hextemp.length);
            dataSender.sendPacket(hextemp);
            log2File("Data sendLoginPacket", "登录包发送");
        } catch (Exception e) {
            log2File(Tag, "sendLoginPacket", e);
        }
    }

    @Override
    public void onPacketSent(int error) {
        if (error != SUCCESS) {
            Log.e("setouttime", "onPacketSent : Exception222222 : ");
            log2File("onPacketSent", "data发送服务器数据失败error==" + error);
            resetData();
            dataErrorMsg(ErrorCode_Data, "网络连接错误，请稍后重试", sosMsg);
        } else {
            rouse();
            dataSender.receivePacket(30000, true);
        }
    }


    @Override
    public void onPacketReceived(int error, byte[] result) {
        log2File("DATA_onPacketReceived", "数据Socket收到反馈");
        if (error == SUCCESS && result != null) {
            log2File("onPacketReceived", "数据接受成功 code= " + error);
            loginheadRspHeader.setBytes(result);
            msgDispense(loginheadRspHeader, result);
        } else {
            log2File("onPacketReceived", "数据接收失败 code= " + error);
            dataSender.resetThread();
            resetData();
            if (sendData != null) {
                dataErrorMsg(ErrorCode_Data, "网络连接错误，请稍后重试！", sosMsg);
            }
        }
    }

    /**
     * Wraps the code, text and, when non-null, the message into a new SosMsgList and delivers it
     * synchronously on the calling thread.
     */
    public void dataErrorMsg(int error, String errMsg, SosMsg sosMsg) {
        SosMsgList sosMsgList = new SosMsgList();
        sosMsgList.setErrorCode(error);
        sosMsgList.setErrorMsg(errMsg);
        if (sosMsg != null) {
            sosMsgList.getMsglst().add(sosMsg);
        }
        notifySendPacketResult(sosMsgList);
    }

    public void msgDispense(EmergencyMessageHeader result, byte[] bytes) {
        // The type is read from loginheadRspHeader, which onPacketReceived has just filled with
        // the same bytes; data replies are re-read with the data response format, and other types
        // are ignored.
        int packetType = loginheadRspHeader.getIntField("emergency.header.field.packet_type");
        switch (packetType) {
            case PACKET_TYPE_DATA_LOGIN:
                receiveDataLoginRspFromServer(loginheadRspHeader);
                break;
            case PACKET_TYPE_DATA:
                dataRspHeader.clear();
                dataRspHeader.setBytes(bytes);
                receiveDataRspFromServer(dataRspHeader);
                break;

            default:
                break;
        }
    }

    /**
     * receiveDataLoginRspFromServer:(数据端登录).
     *
     * @return void
     */
    private void receiveDataLoginRspFromServer(EmergencyMessageHeader header) {
        // On success the buffered payload is resent with the message's packet id, or the counter
        // when no message is set; on failure checkErrorCode has already notified listeners.
        if (checkErrorCode(header)) {
            log2File("receiveDataLoginRspFromServer", "数据Socket登录成功 发送数据包");
            isDataLogin = true;
            int packtid = mDataPacketID;
            if (sosMsg != null) {
                packtid = sosMsg.getPacketId();
            }

            //登录后，继续发送缓存区数据
            sendDataPacket(sendData, packtid);
        } else {
            resetData();
        }
    }


    /**
     * receiveDataRspFromServer:(收到数据端反馈).
     *
     * @return void
     */
    private void receiveDataRspFromServer(EmergencyMessageHeader header) {
        try {
            // Cleared first so this payload is never resent, whatever the reply says.
            sendData = null;
            if (checkErrorCode(header)) {
                // On success the reply body travels in the error_description field as JSON; the
                // first parsed message gets the reply's packet id before saving and notifying. An
                // empty body or a parse exception is reported with code -1 and an empty text.
                byte[] msg = header.getByteArrayField("emergency.header.field.error_description");
                int packeID = header.getIntField("emergency.header.field.packet_id");
                if (msg != null && msg.length > 0) {
                    sosMsgList = mGson.fromJson(new String(msg, "UTf-8"), SosMsgList.class);
                    if (sosMsgList.exist()) {
                        sosMsgList.getMsglst().get(0).setPacketId(packeID);
                    }
                    log2File("数据", "数据Socket 发送数据 解析成功");
                    dbManager.saveSosMsgList(sosMsgList);
                    notifySendPacketResult(sosMsgList);
                } else {
                    dataErrorMsg(-1, "", sosMsg);
                }
            }
        } catch (Exception e) {
            log2File("receiveDataRspFromServer", e.getMessage(), e);
            e.printStackTrace();
            dataErrorMsg(-1, "", sosMsg);
        }
    }

    public void notifySendPacketResult(SosMsgList sosMsgList) {
        SendDataListener[] listeners;
        // Listeners are copied under the lock and called outside it, so a callback may register or
        // unregister listeners without disturbing the loop.
        synchronized (mSendDataListeners) {
            listeners = new SendDataListener[mSendDataListeners.size()];
            mSendDataListeners.toArray(listeners);
        }
        for (SendDataListener result : listeners) {
            result.sendDataResult(sosMsgList);
        }
    }

    public void registerSendDataListener(SendDataListener listener) {
        if (listener == null) return;
        // Duplicates are ignored; the contains check itself runs outside the lock.
        if (!mSendDataListeners.contains(listener)) {
            synchronized (mSendDataListeners) {
                mSendDataListeners.add(listener);
            }
        }
    }

    public void unregisterSendDataListener(SendDataListener listener) {
        if (listener == null) return;
        if (mSendDataListeners.contains(listener)) {
            synchronized (mSendDataListeners) {
                mSendDataListeners.remove(listener);
            }
        }
    }

    public boolean checkErrorCode(EmergencyMessageHeader result) {
        boolean isSuccess = false;
        // Every known non-zero code notifies listeners and returns false; codes Packet, Login,
        // PacketType and PacketVersion also start a new login with no message. A code outside the
        // listed values returns false without any notification.
        int errorcode = result.getIntField("emergency.header.field.error_code");

        Log.e("setouttime", "checkErrorCode : Exception222222 : ");
        switch (errorcode) {
            case ErrorCode_UserName:
                dataErrorMsg(ErrorCode_UserName, "用户名不存在", sosMsg);
                isSuccess = false;
                break;
            case ErrorCode_Password:
                dataErrorMsg(ErrorCode_Password, " 密码错误", sosMsg);
                isSuccess = false;
                break;
            case ErrorCode_Data:
                dataErrorMsg(ErrorCode_Data, " 数据上传失败 ", sosMsg);
                isSuccess = false;
                break;
            case ErrorCode_Dropline:
                log2File("ErrorCode_Dropline", "掉线");
                isSuccess = false;
                dataErrorMsg(ErrorCode_Dropline, " 请重新登录", sosMsg);
                break;
            case ErrorCode_Web:
                dataErrorMsg(ErrorCode_Web, " WebService调用失败", sosMsg);
                isSuccess = false;
                break;
            case ErrorCode_Packet:
                dataErrorMsg(ErrorCode_Data, "数据上传未成功,请重试 ", sosMsg);
                isSuccess = false;
                // Dropping the payload means the following login reply has nothing to resend.
                sendData = null;
                resetData();
                login(null);
                log2File("dataErrorMsg", " 数据包格式错误 ");
                break;
            case ErrorCode_Busy:
                dataErrorMsg(ErrorCode_Data, " 服务器忙，传输失败（包含数据库操作失败", sosMsg);
                isSuccess = false;
                break;
            case ErrorCode_Login:
                isSuccess = false;
                login(null);
                log2File("Data", "用户未登录");
                dataErrorMsg(ErrorCode_Dropline, " 请重新登录", sosMsg);
                break;
            case ErrorCode_PacketType:
                isSuccess = false;
                login(null);
                log2File("Data", "数据包类型错误");
                dataErrorMsg(ErrorCode_Data, " 数据包类型错误 ", sosMsg);
                break;
            case ErrorCode_PacketVerSion:
                isSuccess = false;
                login(null);
                log2File("Data", "数据包版本错误");
                dataErrorMsg(ErrorCode_Data, "数据包版本错误 ", sosMsg);
                break;
            case SUCCESS:
                isSuccess = true;

                break;
        }
        return isSuccess;
    }

    protected void log2File(String s, String message) {

    }

    /**
     * Overwrites all three cached values on each call, possibly with null, and returns the stored
     * isOnline flag, false when absent.
     */
    private boolean getUser() {
        mUsername = sp.getString("userName", null);
        mPwd = sp.getString("password", null);
        mDocid = sp.getString("docid", null);
        return sp.getBoolean("isOnline", false);
    }

    /**
     * Every error path ends here, so the next send always starts with a fresh login.
     */
    public void resetData() {
        isDataLogin = false;
        dataSender.reset();
    }

    private void rouse() {
    }
}

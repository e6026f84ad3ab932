/*
 * An Android bound service that keeps a TCP session with a push server. It reads credentials from
 * shared preferences and sends a login packet. After the server answers with success, it sends a
 * heartbeat every 30 seconds on its own HandlerThread. Received packets arrive through
 * onPacketReceived, are parsed into a reused header and dispatched by packet type; service data is
 * decoded from JSON, handed to registered PushDataListeners and saved through EmergencyDBManager.
 * Send or receive failures, network recovery and checkState lead to restLogin, and checkOut tears
 * the session down and clears the in-memory credentials.
 */
package com.galsadex.emergency.tcp;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.util.Log;

import com.google.gson.Gson;
import com.galsadex.emergency.MyApplication;
import com.galsadex.emergency.SharedPreferencesHelper;
import com.galsadex.emergency.bean.SosMsg;
import com.galsadex.emergency.bean.SosMsgList;
import com.galsadex.emergency.domain.datebase.EmergencyDBManager;
import com.galsadex.emergency.tcp.EmergencyMessageHeader.EmergencyMessageHeaderFormat;
import com.galsadex.emergency.utils.DeviceUuidUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 推送接收Service
 */
public class TCPCommunicationService extends Service implements
		EmergencyPacketRequester,
		EmergencyNetworkConnectivityListener.NetStatuscallback {
	boolean is2File = true;// 是否写到文件

	public static final String TCP_ACTION = "com.galsadex.emergency.tcp.tcpcommunicationservice";
	private static final String Tag = "TCPCommunicationService";

	/**
	 * These codes are compared with the login response's error_code field; ErrorCode_Dropline is
	 * also sent to listeners when a logout packet arrives.
	 */
	public static final int ErrorCode_UserName = 1;// 用户名错误
	public static final int ErrorCode_Password = 2;// 密码md5摘要错误
	public static final int ErrorCode_Dropline = 4;// 账户已在别处登录
	public static final int SUCCESS = 0;// 操作成功

	/**
	 * This also serves as the heartbeat interval, because hertRunnable re-posts itself with this
	 * delay.
	 */
	public static final int TCP_TIMEOUT = 30 * 1000; // TCP连接超时时间

	/**
	 * These values are written into the packet_type field of outgoing headers, and msgDispense
	 * switches on the same field of incoming ones.
	 */
	private static final int PACKET_TYPE_HEART_LOGIN = 16;// 登录心跳包类型
	private static final int PACKET_TYPE_HEARTBEAT = 17;// 心跳包类型
	private static final int PACKET_TYPE_CHECK = 20;// 验证包类型

	private static final int PACKET_TYPE_SERVICEDATA = 48;// 业务数据包
	private static final int PACKET_TYPE_LOGOUT = 49;// 退出登录包
	private SharedPreferences sp;

	private String mUsername, mPwd, mDocid;

	/**
	 * Outgoing packet id shared by login and heartbeat packets. It is incremented after each send
	 * and set back to 0 by resetHeart and networkAvailable.
	 */
	private int mHBPacketID;
	private String deviceUuid;
	private CheckSocketPacket checkSocketPacket;
	private EmergencySockPacketTransmitter pushSender;
	private EmergencyMessageHeaderFormat loginFormat, heartBeatFormat,
			serviceDataPushFormat, loginRspFormat;

	/**
	 * loginheadRspHeader parses every received packet, not only login responses;
	 * serviceDataPushHeader re-parses data packets with the push format.
	 */
	private EmergencyMessageHeader loginheadHeader, heartBeatHeader,
			serviceDataPushHeader, loginheadRspHeader;
	private Gson mGson;
	private int mRE_HBPacketID;// 接收到的心跳包的packetId
	private EmergencyNetworkConnectivityListener networkListener;
	/**
	 * Guarded by synchronizing on the list itself, because registration and notification can run
	 * on different threads.
	 */
	private List<PushDataListener> mPushDataListeners;

	/**
	 * Bound to the HandlerThread created in initialize, so heartbeats and checkState work run off
	 * the main thread.
	 */
	private Handler mHandler;

	/**
	 * Set true only by a successful login response and false by resetHeart. While it is false, a
	 * heartbeat attempt turns into a new login.
	 */
	private volatile boolean heartLogin = false;

	@Override
	public IBinder onBind(Intent arg0) {
		return mBinder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		initialize();
	}

	private final IBinder mBinder = new LocalBinder();

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, START_STICKY, startId);

	}

	/**
	 * Lets in-process clients obtain the service instance to call login, logout, checkState or
	 * register listeners.
	 */
	public class LocalBinder extends Binder {
		public TCPCommunicationService getService() {
			return TCPCommunicationService.this;
		}
	}

	/**
	 * The order matters here: the handler thread must be started before its looper feeds mHandler,
	 * and the header formats must exist before any packet is packed.
	 */
	private void initialize() {

		mGson = new Gson();
		DataSendHelper.getInstance().setTcp(this);
		sp = SharedPreferencesHelper.getInstance().getsp();
		// 接收数据的pushSender初始化设置
		pushSender = new EmergencySockPacketTransmitter();
		pushSender.registerRequester(this);
		pushSender.initsendTask();
		// service的线程设置
		HandlerThread thread = new HandlerThread(Tag);
		thread.start();
		// checkSocket检查实例化
		checkSocketPacket = new CheckSocketPacket();
		// 获取handler
		mHandler = new Handler(thread.getLooper());

		deviceUuid = new DeviceUuidUtil(this).getDeviceUuid();
		// 网络连接监听注册
		networkListener = MyApplication.getInstance().getNetworkListener();
		networkListener.registerNetCallBack(this);
		// 初始化
		mPushDataListeners = new ArrayList<PushDataListener>();
		// 接收数据的包解析设置
		loginFormat = EmergencyMessageHeaderFormat
				.makeFormat("emergency.header.header_user_login");// 登录包
		loginheadHeader = new EmergencyMessageHeader(loginFormat);

		loginRspFormat = EmergencyMessageHeaderFormat
				.makeFormat("emergency.header.header_response_user_login");// 登录后的回应包
		loginheadRspHeader = new EmergencyMessageHeader(loginRspFormat);

		heartBeatFormat = EmergencyMessageHeaderFormat
				.makeFormat("emergency.header.header_send_heartbeat");// 心跳包
		heartBeatHeader = new EmergencyMessageHeader(heartBeatFormat);

		serviceDataPushFormat = EmergencyMessageHeaderFormat
				.makeFormat("emergency.header.header_response_service_push_notification");// 推送包
		serviceDataPushHeader = new EmergencyMessageHeader(
				serviceDataPushFormat);

	}

	/**
	 * 登录建立连接
	 */

	public void login() {
		// Credentials are reloaded from preferences on every call, and nothing is sent when no
		// docid is stored.
		this.getUser_2();
		if (this.mDocid != null) {
			sendLoginPacket();
		}
	}

	/**
	 * 发送心跳的方法
	 */
	public void sendHeartBeatPacket() {
		// A heartbeat requested before a successful login restarts the login instead of sending.
		if (!heartLogin) {
			Log.e("mylogin", "heart--login--send");
			this.restLogin();
			return;
		}
		// 生成包头
		packGenericHeaderFields(heartBeatHeader, false);
		// PacketTpye字段
		heartBeatHeader.packField(
				"emergency.header.field.packet_type",
				PACKET_TYPE_HEARTBEAT);
		// packageID字段
		heartBeatHeader.packField(
				"emergency.header.field.packet_id", mHBPacketID);
		// 包的总长度字段
		heartBeatHeader.packField(
				"emergency.header.field.package_length",
				heartBeatHeader.getLength() - 2);

		// The length field is packed after all other fields because its value depends on them; it
		// excludes two bytes, matching the login packet's length that leaves out the length field
		// itself.
		byte[] bytes = heartBeatHeader.getBytes();
		// 发送数据
		pushSender.sendPacket(bytes);

		int len = heartBeatHeader.getLength() - 2;

		log2File("心跳包", "len = " + len + "bytes = " + bytes.length
				+ "mHBPacketID = " + mHBPacketID);
		// Login and heartbeats share this counter. For example, if the login used id 0, the first
		// heartbeat goes out with id 1.
		mHBPacketID++;
	}

	/**
	 * 发送登录包
	 */
	public void sendLoginPacket() {
		// Any exception, such as missing credentials, is logged and the packet is not sent.
		try {
			// 生成包头里面的几个字段
			packGenericHeaderFields(loginheadHeader, true);

			loginheadHeader.packField(
					"emergency.header.field.packet_type",
					PACKET_TYPE_HEART_LOGIN);

			loginheadHeader.packField(
					"emergency.header.field.packet_id",
					this.mHBPacketID);
			if (mUsername == null || mPwd == null) {
				this.getUser_2();
				log2File(Tag, "packGenericHeaderFields",
						new NullPointerException(
								"mUsername == null || mPwd == null"));
			}
			byte[] temp = mUsername.getBytes("UTF-8");

			loginheadHeader
					.packField(
							"emergency.header.field.username_length",
							temp.length);
			loginheadHeader.packField(
					"emergency.header.field.username",
					temp);
			// 密码字段
			temp = mPwd.getBytes("UTF-8");

			loginheadHeader
					.packField(
							"emergency.header.field.password_md5_digest",
							temp);
			loginheadHeader
					.packField(
							"emergency.header.field.password_MD5_digest_length",
							temp.length);
			// 包的总长度（排除长度字段本身）
			loginheadHeader
					.packField(
							"emergency.header.field.package_length",
							loginheadHeader.getLength() - 2);

			pushSender.sendPacket(loginheadHeader.getBytes());// 发送给服务器
			// The id advances only after the packet has been handed to the transmitter.
			mHBPacketID++;
			log2File("sendLoginPacket", "登录包发送");

		} catch (Exception e) {
			log2File(Tag, "sendLoginPacket", e);
		}
	}

	/**
	 * 包头字段
	 */
	private void packGenericHeaderFields(EmergencyMessageHeader packet,
			boolean isLogin) {
		// Clears the header and packs the fields common to all outgoing packets. The packet_type
		// and packet_id values are defaults that callers overwrite, and package_length stays 0
		// until the caller knows the size. A device token is added only for login packets when a
		// UUID exists. Exceptions are logged here, so the caller carries on with whatever fields
		// were packed.
		try {
			packet.clear();
			packet.packField(
					"emergency.header.field.identifier", 0x7AA7);
			packet.packField(
					"emergency.header.field.package_length", 0);
			packet.packField(
					"emergency.header.field.version", 0x01);
			packet.packField(
					"emergency.header.field.unused ", 0x00);
			packet.packField(
					"emergency.header.field.packet_type", 17);
			packet.packField(
					"emergency.header.field.packet_id", 0);
			// 登陆的时候
			if (isLogin) {
				if (deviceUuid != null) {

					byte[] temp = deviceUuid.getBytes("UTF-8");
					// 设备Id长度
					packet.packField(
							"emergency.header.field.deviceToken_length",
							temp.length);
					packet.packField(
							"emergency.header.field.deviceToken",
							temp);
				}

			}
			// 医生ID相关
			if (mDocid == null) {
				getUser_2();
				log2File(Tag, "packGenericHeaderFields",
						new NullPointerException("mDocid == null"));
			}
			byte[] temp = mDocid.getBytes("UTF-8");
			// 医生Docid长度
			packet.packField(
					"emergency.header.field.docid_length",
					temp.length);
			packet.packField(
					"emergency.header.field.docid", temp);

		} catch (Exception e) {
			log2File(Tag, "sendLoginPacket", e);
		}
	}

	/**
	 * 将推送监听信息加入到消息集合中
	 */
	public void registerPushDataListener(PushDataListener listener) {
		// Null listeners and duplicates are ignored, and the contains check runs before the lock
		// is taken.
		if (listener != null && !mPushDataListeners.contains(listener)) {
			synchronized (mPushDataListeners) {
				mPushDataListeners.add(listener);
			}
		}
	}

	/**
	 * 将消息从集合中删除
	 */
	public void unregisterPushDataListener(PushDataListener listener) {
		if (listener != null && mPushDataListeners.contains(listener)) {
			synchronized (mPushDataListeners) {
				mPushDataListeners.remove(listener);

			}
		}
	}

	/**
	 * 消息通知回调
	 */
	public void notifyPushDataListenerResult(SosMsgList lis) {
		// Listeners are copied under the lock and called outside it, so a callback can register or
		// unregister without deadlock. When no listener is registered, nothing is delivered;
		// reLogin with ErrorCode_Dropline is called only when lis.exist() is false.
		PushDataListener[] tempListeners;
		synchronized (mPushDataListeners) {
			tempListeners = new PushDataListener[mPushDataListeners.size()];
			mPushDataListeners.toArray(tempListeners);
			if (mPushDataListeners.isEmpty()) {
				if (!lis.exist()) {
					MyApplication.getInstance().reLogin(ErrorCode_Dropline);
				}
				return;
			}
		}
		for (PushDataListener listener : tempListeners) {
			listener.receiverPushData(lis);
		}
	}

	/**
	 * 创建消息监听回调
	 */
	public interface PushDataListener {
		public void receiverPushData(SosMsgList lis);
	}

	/**
	 * 接收服务器心跳包反馈
	 * 
	 * @param header
	 */
	private void receiveHeartBeatRspFromServer(EmergencyMessageHeader header) {
		// 接收到的心跳包packetId
		mRE_HBPacketID = header
				.getIntField("emergency.header.field.packet_id");

		log2File(
				"接收服务器心跳包的反馈",
				"mRE_HBPacketID = " + mRE_HBPacketID + "++++mHBPacketID="
						+ mHBPacketID);
	}

	private Runnable hertRunnable = null;

	/**
	 * The runnable is created once and reused. It sends a heartbeat and re-posts itself every
	 * TCP_TIMEOUT until resetHeart removes it from mHandler.
	 */
	private void hertInint() {
		if (hertRunnable == null) {
			hertRunnable = new Runnable() {
				@Override
				public void run() {

					log2File("发送心跳", "mRE_HBPacketID = " + mHBPacketID
							+ "++++mHBPacketID=" + mHBPacketID);
					sendHeartBeatPacket();
					mHandler.postDelayed(this, TCP_TIMEOUT);
				}
			};
		}
	}

	/**
	 * 接收服务器端响应的登录包数据
	 * 
	 * @param header
	 */
	private void receiveLoginRspFromServer(EmergencyMessageHeader header) {
		// 获取错误码
		int error = header
				.getIntField("emergency.header.field.error_code");
		// 检测错误信息
		if (error == SUCCESS) {
			log2File("receiveLoginRspFromServer", "登录成功开始心跳机制");
			hertInint();
			// heartLogin is set before posting, so the first run sends a real heartbeat instead of
			// calling restLogin.
			this.heartLogin = true;
			mHandler.postDelayed(hertRunnable, 0);
		} else if (error == ErrorCode_Dropline) {
			// Dropline and password errors notify listeners and stop the heartbeat without
			// reconnecting. Any other nonzero code, for example 1 (ErrorCode_UserName), falls to
			// restLogin.
			sendErrorMsg(ErrorCode_Dropline, "");
			this.resetHeart();// 相互冲突时候直接退出
		} else if (error == ErrorCode_Password) {
			sendErrorMsg(ErrorCode_Password, "");
			this.resetHeart();// 用户名或者密码不对直接退出
		} else {
			Log.e("mylogin", "receiveLoginRspFromServer--login--send");
			this.restLogin();
		}
	}

	/**
	 * 登录或者心跳包发送错误
	 * 
	 * @param error
	 *            错误码
	 * @param errMsg
	 *            错误信息
	 */
	public void sendErrorMsg(int error, String errMsg) {
		// The error is wrapped in an SosMsgList so listeners get errors and pushed data through
		// the same callback.
		SosMsgList lst = new SosMsgList();
		lst.setErrorCode(error);
		lst.setErrorMsg(errMsg);
		notifyPushDataListenerResult(lst);
	}

	/**
	 * 重置连接并清除用户信息
	 */

	private void checkOut() {
		// Only the in-memory credentials are cleared; the preferences are kept, so a later login
		// reloads them.
		pushSender.reset();
		resetHeart();
		clearUser();

	}

	/**
	 * 接收推送的服务数据
	 * 
	 * @param header
	 * 
	 */

	private void receiveDataFromServer(EmergencyMessageHeader header) {

		try {
			log2File("receiveDataFromServer", "收到推送");
			// The data field is decoded as UTF-8 JSON. Only the first message is marked unread
			// (-1) before listeners are notified and the list is saved. Malformed JSON or an empty
			// message list throws, and the exception is logged, so the push is dropped.
			byte[] jsonBytes = header
					.getByteArrayField("emergency.header.field.data");
			if (jsonBytes != null && jsonBytes.length > 0) {
				String userInfo = new String(jsonBytes, "UTf-8");
				SosMsgList lst = mGson.fromJson(userInfo, SosMsgList.class);
				SosMsg sosMsg = lst.getMsglst().get(0);
				sosMsg.setRead(-1);// 未读状态
				notifyPushDataListenerResult(lst);
				EmergencyDBManager.getInstance().saveSosMsgList(lst);
			}
		} catch (Exception e) {
			log2File("receiveDataFromServer", e.getMessage(), e);
		}
	}

	/**
	 * 数据包发送后的回调
	 * 
	 * @param reason
	 */
	@Override
	public void onPacketSent(int reason) {
		// On a failed send, the socket is probed with a check packet built from the docid, and
		// then the login is restarted.
		if (reason == SUCCESS) {
			pushSender.receivePacket(SUCCESS, false);
		} else {
			pushSender.socketSurvival(checkSocketPacket.getCheckPacket(mDocid));
			Log.e("mylogin", "onPacketSent--login--send");
			this.restLogin();
		}

	}

	/**
	 * Does nothing while the network is down; networkAvailable and checkState retry later.
	 */
	private void restLogin() {
		if (networkListener.networkIsAvailable()) {

			this.resetHeart();
			this.login();
		}
	}

	/**
	 * Cancels the pending heartbeat, resets the transmitter and both packet counters, and clears
	 * heartLogin so the next heartbeat call logs in again.
	 */
	public void resetHeart() {
		mHandler.removeCallbacks(hertRunnable);
		pushSender.reset();
		mHBPacketID = 0;
		mRE_HBPacketID = 0;
		heartLogin = false;
	}

	/**
	 * 接收到数据包后的回调
	 * 
	 * @param bytes
	 */
	@Override
	public synchronized void onPacketReceived(int reason, byte[] bytes) {
		// Synchronized so only one received packet at a time is parsed into the shared response
		// header.
		if (reason == SUCCESS && bytes != null) {
			loginheadRspHeader.clear();
			loginheadRspHeader.setBytes(bytes);
			// 分发处理
			msgDispense(loginheadRspHeader, bytes);
		} else {

			pushSender.socketSurvival(checkSocketPacket.getCheckPacket(mDocid));
			Log.e("mylogin", "onPacketReceived--login--send");
			this.restLogin();
		}
	}

	/**
	 * 数据接收分发
	 * 
	 * @param header
	 * @param bytes
	 */
	public void msgDispense(EmergencyMessageHeader header, byte[] bytes) {
		// The type is read from the generic response header, and unknown types are ignored without
		// a reply.
		int packetType = loginheadRspHeader
				.getIntField("emergency.header.field.packet_type");
		switch (packetType) {
		case PACKET_TYPE_HEART_LOGIN:// 登陆包
			receiveLoginRspFromServer(loginheadRspHeader);
			break;
		case PACKET_TYPE_HEARTBEAT:// 心跳包
			receiveHeartBeatRspFromServer(loginheadRspHeader);
			break;
		case PACKET_TYPE_SERVICEDATA:// 业务数据包
			serviceDataPushHeader.clear();
			serviceDataPushHeader.setBytes(bytes);
			receiveDataFromServer(serviceDataPushHeader);
			break;
		case PACKET_TYPE_LOGOUT:// 退出登陆包
			receiveLogoutRspFromServer();
			break;
		}
	}

	/**
	 * The session is torn down first. checkOut leaves the listener list intact, so registered
	 * listeners still receive the dropline notice.
	 */
	private void receiveLogoutRspFromServer() {
		checkOut();
		SosMsgList lst = new SosMsgList();
		lst.setErrorCode(ErrorCode_Dropline);
		lst.setErrorMsg("用户已在别处登陆");
		notifyPushDataListenerResult(lst);
	}

	@Override
	public void onDestroy() {
		// The network callback is removed before teardown, and the looper is quit last so no
		// queued heartbeat runs afterwards.
		super.onDestroy();
		networkListener.unregisterNetCallBack(this);
		checkOut();
		mHandler.getLooper().quit();
	}

	/**
	 * 退出登录
	 */
	public void logout() {
		checkOut();

	}

	/**
	 * 获得用户信息
	 */
	private boolean getUser_2() {
		// Returns the stored isOnline flag, or false when it is absent.
		this.mUsername = sp.getString("userName", null);
		this.mPwd = sp.getString("password", null);
		this.mDocid = sp.getString("docid", null);
		return sp.getBoolean("isOnline", false);
	}

	private void clearUser() {
		this.mUsername = null;
		this.mPwd = null;
		this.mDocid = null;
	}

	protected void log2File(String Tag, String msg) {
	}

	protected void log2File(String Tag, String msg, Exception e) {
		com.galsadex.emergency.utils.Log.logfe(Tag, (Tag == null ? "" : Tag)
				+ " ------ " + msg, e);
	}

	public void checkState() {
		// Runs on the handler thread. The session is kept only if the network is up, the login
		// succeeded and the socket check passes; otherwise it falls through to restLogin.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				if (mDocid == null) {
					getUser_2();
				}
				if (networkListener.networkIsAvailable()) {
					if (heartLogin) {
						if (pushSender
								.socketSurvival(checkSocketPacket
										.getCheckPacket(mDocid))) {
							return;
						}
					}
				}
				Log.e("mylogin", "checkState--login--send");
				restLogin();
			}
		});
	}

	@Override
	public void networkAvailable(int netType) {
		// Reconnects only for a user marked online who is not already logged in, and starts packet
		// ids again from 0.
		boolean isonline = getUser_2();
		if (isonline) {
			if (!heartLogin) {
				log2File("EmergencyNetworkConnectivityListener", "恢复网络重新建立连接");
				mHBPacketID = 0;
				Log.e("mylogin", "networkAvailable--login--send");
				restLogin();
			}
		}

	}

	@Override
	public void networkError() {
		// Drops the session and credentials on network loss; networkAvailable reloads them from
		// preferences when the network returns.
		checkOut();

	}

}

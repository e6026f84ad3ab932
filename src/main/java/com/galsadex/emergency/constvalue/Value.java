/*
 * Gathers shared int and string constants for handler messages, playback and selection state,
 * storage table indexes, a broadcast action and read flags. The groups reuse the same small
 * numbers, so a value only means something within its own group; 1 is both MSG_FAILED and
 * MSG_TYPE_OTHER_EXCHAGE_HOISPITAL.
 */
package com.galsadex.emergency.constvalue;

import android.os.Environment;

public class Value {
	
	public static final int MSG_SUCCESS = 0;
	
	public static final int MSG_FAILED = 1;
	
	public static final int MSG_PROGRESS = 2;

	/**
	 * Distinct from RESOLVE_FAILED, which is -1, so the two failure codes cannot be swapped.
	 */
	public static final int FAILED = -2;
	/**
	 * 其他人转院
	 */
	public static final int MSG_TYPE_OTHER_EXCHAGE_HOISPITAL = 1;
	
	/**
	 * 主动转院
	 */
	public static final int MSG_TYPE_SELF_EXCHAGE_HOISPITAL = 0;
	
	/**
	 * 其他人转院消息
	 */
	public static final int MSG_TYPE_OTHER_NOTIFATION = 6;
	
	/**
	 * 主动转院消息
	 */
	public static final int MSG_TYPE_SELF_NOTIFATION = 7;
	
	
	//--------------转院界面消息--------------------
	/**
	 * 刷新转院UI
	 */
	public static final int MSG_TYPE_REFRESHUI_ONE = 4;
	
	/**
	 * 刷新转院UI
	 */
	public static final int MSG_TYPE_REFRESHUI_MORE = 11;
	
	/**
	 * 语音 文字发送结果
	 */
	public static final int MSG_TYPE_HANDLER_TXTANDVOICE_SENDRESULT = 3;
	/**
	 * 语音 文字发送失败
	 */
	public static final int MSG_TYPE_TXTANDVOICE_SEND_FAILED = 8;
	//------------------------------------------
	public static final int MSG_TYPE_ERROR_INFO = 2;
	/**
	 * The MSG_TYPE codes in this class cover 0 to 11 with each value used once, so one handler can
	 * tell all of them apart.
	 */
	public static final int MSG_TYPE_EXCHANGE_HOSPITAL_INFO = 5;
	public static final int MSG_TYPE_DB_SEND = 10;
	public static final int MSG_TYPE_REFRESH_VIEW = 9;
	//mp3播放相关常量
	public static final int PLAYING = -1;
	public static final int PLAYED = 0;
	//录音文件存储路径
	public static String RECODERFILE = Environment.getExternalStorageDirectory()+"/mEmergency/tempPathName/";
	//listview选中状态
	public static final int NOSELECTED = -1;
	public static final int SELECTED = 0;
	//数据存储常量
	public static final int TABLE_ZERO = 0;
	/**
	 * The TABLE constants count up by one from 0 to 13 with no gaps.
	 */
	public static final int TABLE_ONE = 1;
	public static final int TABLE_TWO = 2;
	public static final int TABLE_THREE = 3;
	public static final int TABLE_FOUR = 4;
	public static final int TABLE_FIVE = 5;
	public static final int TABLE_SIX = 6;
	public static final int TABLE_SEVEN = 7;
	public static final int TABLE_EIGTH = 8;
	public static final int TABLE_NINE = 9;
	public static final int TABLE_TEN = 10;
	public static final int TABLE_ELEVEN = 11;
	public static final int TABLE_TWLF = 12;
	public static final int TABLE_THIRTEEM = 13;
	
	/**
	 * A sender and a receiver of this Intent action must use exactly this text to match.
	 */
	public static final String INTENT_ACTION_ALARM = "com.galsadex.emergency.stopAlarm";
	//DB标志
	public static final int NODB = 0;
	public static final int ISDB = 1;
	
	/**
	 * -1 is also UNREAD, PLAYING and NOSELECTED, so only the name carries the meaning.
	 */
	public static final int RESOLVE_FAILED = -1;
	
	//未读
	public static final int UNREAD = -1;
	//已读
	public static final int READ = 0;
}

/*
 * Lists the integer codes for each kind of message submitted within an SOS case, as plain int
 * constants rather than an enum, so any int can be passed where one is expected. Values run from 0
 * to 28 and then from 30 to 34, each used once, with 29 left out.
 */
package com.galsadex.emergency.constvalue;

/**
 * 提交信息的类型
 *
 */
public class SOSMsgType {
	/**
	 * （患者症状，急救用药，发表）
	 */
	public static final int SUBMIT_AEMERGENCYMSG = 0;
	
	/**
	 * 患者症状
	 */
	public static final int CONDITION_DESC = 1;		
	
	/**
	 * 心电图
	 */
	public static final int ECG_IMG = 2;
	
	/**
	 * 生命体征
	 */
	public static final int VITAL_SIGNS = 3;
	
	/**
	 * 附加检查
	 */
	public static final int SUPPLEMENTARY_EXAMINATION = 4;
	
	/**
	 * 指导用药
	 */
	public static final int GUIDING_DRUG_USE = 5;
	
	/**
	 * 用药不良反应
	 */
	public static final int DRUG_USE_END = 6;
	
	/**
	 * 心电图识别
	 * ECG_INTERPRETATION
	 */
	public static final int ECG_INTERPRETATION = 7;
	
	/**
	 * 其它
	 */
	public static final int OTHER = 8;
	
	/**
	 * 申请导管室
	 */
	public static final int APPLY_CATHETERIZATIONROOM =  9;
	
	/**
	 * 确认导管室
	 */
	public static final int CONFIRM_CATHETERIZATIONROOM =  10;

	/**
	 * 结束抢救
	 * ENDSOS
	 */
	public static final int ENDSOS = 11;
	
	/**
	 * 申请会诊 多个医生
	 */
	public static final int ASSIGN_DOCTORS = 12;
	
	/**
	 * 删除医生
	 */
	public static final int DELETE_DOCTORS = 13;
	
	/**
	 * 主动退出
	 */
	public static final int QUIT_DOCTOR = 14;
	/**
	 * 创建抢救
	 */
	public static final int CREATESOS = 15;
	
	/**
	 * 出院提醒
	 */
	public static final int FREE_REMINDMESSAGE = 16;
	
	/**
	 * 申请会诊 一个医生
	 */
	public static final int ASSIGN_AHOSPITAL = 17;
	
	/**
	 * 语音申请会诊
	 */
	public static final int ONE_VOICE = 18;
	
	/**
	 * 文字申请会诊
	 */
	public static final int ONE_TEXT = 19;
	
	/**
	 * GRACE评分记录
	 */
	public static final int GRACE = 20;
	
	/**
	 * NIHSS卒中量表
	 */
	public static final int NIHSS = 21;
	/**
	 * 选择SOS类型
	 */
	public static final int SOSTYPE = 22;

	/**
	 * 并发症
	 */
	public static final int COMPLICATION = 23;
	
	/**
	 * 球囊时间
	 */
	public static final int QIUNANGTIME = 24;
	
	/**
	 * CT
	 */
	public static final int CT = 25;
	/**
	 * 急诊CT
	 */
	public static final int JiZhenCT = 26;
	/**
	 * 血栓溶栓
	 */
	public static final int XTRS = 27;
	/**
	 * 超时溶栓
	 */
	public static final int CZRS = 28;

	/**
	 * 导诊
	 */
	public static final int FIRST_TOUCH = 30;
	/**
	 * 推送消息
	 */
	
	public static final int HEALTH_DATA_NOTIFY_START = 31;
	
	/**
	 * Pairs by name with HEALTH_DATA_NOTIFY_START, and both sit under the single push-message note
	 * above. A new message type needs a value not yet taken, such as 29 or anything above 34.
	 */
	public static final int HEALTH_DATA_NOTIFY_END = 32;
	/**
	 * 修改群名
	 */
	public static final int MOTIFY_GROUP_NAME = 33;
	/**
	 * 患者信息变更
	 */
	public static final int CHANGED_PATIENT_INFO = 34;
	
}

/*
 * Maps a message type code to its display title and sets the message's show type, which chooses
 * the list item layout. Show type 1 is a left-side chat item and 3 is a centered item, and a few
 * codes set 0, 2 or 4 instead.
 */
package com.galsadex.emergency.utils;

import com.galsadex.emergency.bean.SosMsg;

public class TypeJudge {
	/**
	 * Reset to empty at the start of each call and returned at the end.
	 */
	private static String typeText;

	/**
	 * 判断传入的信息的类型,设置正确的item展示类型
	 */
	public static String isjudge(SosMsg sosMsg) {

		// Types 12 to 14, 18 and 19 set a show type but keep the empty title.
		typeText = "";
		switch (sosMsg.getType()) {

		case 1:
			typeText = "病情描述";
			// 将item类型设置为 左侧聊天条目
			sosMsg.setShowType(1);
			break;
		case 2:
			typeText = "心电图片";
			// 将item类型设置为 左侧聊天条目
			sosMsg.setShowType(1);
			break;
		// Centered items (show type 3) are the types SosMsgUtil.getMap builds rows for, except 24,
		// which has no builder there. GRACE and NIHSS scores (20 and 21) have builders but use the
		// left item.
		case 3:
			typeText = "生命体征";
			// 将item类型设置为 中间款条目
			sosMsg.setShowType(3);
			break;
		case 4:
			typeText = "辅助检查";
			// 将item类型设置为 中间款条目
			sosMsg.setShowType(3);
			break;
		case 5:
			typeText = "用药指导";
			// 将item类型设置为 中间款条目
			sosMsg.setShowType(3);
			break;
		case 6:
			typeText = "用药完成";
			// 将item类型设置为 中间款条目
			sosMsg.setShowType(3);
			break;
		case 7:
			typeText = "心电图判读";
			// 将item类型设置为 左侧聊天条目
			sosMsg.setShowType(1);

			break;
		case 8:
			typeText = "其他";
			// 将item类型设置为 左侧聊天条目
			sosMsg.setShowType(1);

			break;
		case 9:
			typeText = "申请启动导管室";
			// 将item类型设置为 中间款条目
			sosMsg.setShowType(3);
			break;
		case 10:
			typeText = "导管室启动完成";
			// 将item类型设置为 中间款条目
			sosMsg.setShowType(3);
			break;
		case 11:
			typeText = "结束急救";
			// 将item类型设置为 中间款条目
			sosMsg.setShowType(3);
			break;
		case 12:
			sosMsg.setShowType(4);
			break;
		case 13:
			sosMsg.setShowType(4);
			break;
		case 14:
			sosMsg.setShowType(4);
			break;
		case 15:
			typeText = "创建急救";
			// 将item类型设置为 左侧聊天条目
			sosMsg.setShowType(1);
			break;
		case 17:
			typeText = "提交转诊";
			// 将item类型设置为 左侧聊天条目
			sosMsg.setShowType(1);
			break;
		case 18:
			// 将item类型设置为未知条目
			sosMsg.setShowType(2);
			break;
		case 19:
			// 将item类型设置为未知条目
			sosMsg.setShowType(0);
			break;
		case 20:
			typeText = "GRACE评分";
			// 将item类型设置为 左侧聊天条目
			sosMsg.setShowType(1);
			break;
		case 21:
			typeText = "NIHSS评分";
			// 将item类型设置为 左侧聊天条目
			sosMsg.setShowType(1);
			break;
		case 22:
			typeText = "诊断";
			// 将item类型设置为 中间款条目
			sosMsg.setShowType(3);
			break;
		case 23:
			typeText = "并发症";
			// 将item类型设置为 中间款条目
			sosMsg.setShowType(3);
			break;
			
		case 24:
			typeText = "球囊扩张时间";
			// 将item类型设置为 中间款条目
			sosMsg.setShowType(3);
			break;
		case 25:
			typeText = "头颅CT";
			// 将item类型设置为 中间款条目
			sosMsg.setShowType(3);
			break;
		case 26:
			typeText = "急诊CT";
			// 将item类型设置为 中间款条目
			sosMsg.setShowType(3);
			break;
		case 27:
			typeText = "胸痛溶栓";
			// 将item类型设置为 中间款条目
			sosMsg.setShowType(3);
			break;
		case 28:
			typeText = "卒中溶栓";
			// 将item类型设置为 中间款条目
			sosMsg.setShowType(3);
			break;
		case 30:
			typeText = "首次医疗接触";
			// 将item类型设置为 左侧聊天条目
			sosMsg.setShowType(1);
			break;
		// Unlisted types, including 16 and 29, return an empty title and leave the show type
		// unchanged.
		default:
			typeText = "";
			break;
		}

	
		return typeText;
	}
}

/*
 * Turns the structured content of an SOS message into an ordered label-to-value map for display.
 * getMap picks a builder by message type, and each builder reads fields from the SosdDetailsEntity
 * and writes rows through putValue, which drops empty values and appends units. The finished map
 * is cached on the message, so later calls return it without rebuilding. Many coded fields are
 * 1-based or offset indexes into string arrays from the app resources, which are loaded when the
 * instance is created.
 */
package com.galsadex.emergency.utils;

import android.content.res.Resources;
import android.text.TextUtils;

import com.galsadex.emergency.MyApplication;
import com.galsadex.emergency.R;
import com.galsadex.emergency.bean.CT;
import com.galsadex.emergency.bean.CZRS;
import com.galsadex.emergency.bean.Complication;
import com.galsadex.emergency.bean.JiZhenCT;
import com.galsadex.emergency.bean.SosMsg;
import com.galsadex.emergency.bean.SosdDetailsEntity;
import com.galsadex.emergency.bean.XTRS;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SosMsgUtil {

	/**
	 * Counter appended to each complication time key so several complications get distinct keys
	 * instead of overwriting one another; it belongs to the instance and is never reset, so
	 * numbering continues across messages built by the same instance.
	 */
	int diff=0;

	/**
	 * Read when the instance is constructed, so the application context must already be available
	 * at that point.
	 */
	private Resources resources = MyApplication.getContext().getResources();

	/**
	 * 获取整理后的数据
	 */
	public Map<String, String> getMap(SosMsg msg) {
		// A map already stored on the message is returned as is; a map is built only when none is
		// stored and content is present.
		Map<String, String> map = msg.getmMap();
		int type = msg.getType();
		if (map == null && msg.getContent() != null) {
			// LinkedHashMap keeps rows in the order the builders insert them, which is the display
			// order. A type that has content but no builder here still ends up with an empty map,
			// and that map is cached.
			map = new LinkedHashMap<>();
			SosdDetailsEntity sosdDetailsEntity = msg.getContent();
			if (3 == type)
				vital_signs(map, sosdDetailsEntity);
			else if (4 == type)
				supplementary_examination(map, sosdDetailsEntity);
			else if (5 == type)
				guiding_drug_use(map, sosdDetailsEntity);
			else if (6 == type)
				drug_use_end(map, sosdDetailsEntity);
			else if (20 == type)
				grace(map, sosdDetailsEntity);
			else if (11 == type)
				endsos(map, sosdDetailsEntity);
			else if (21 == type)
				nihss(map, sosdDetailsEntity);
			else if (22 == type)
				sostype(map, sosdDetailsEntity);
			else if (23 == type)
				complication(map, sosdDetailsEntity);
			else if (25 == type)
				ct(map, sosdDetailsEntity);
			else if (26 == type)
				jizhenct(map, sosdDetailsEntity);
			else if (27 == type)
				xtrs(map, sosdDetailsEntity);
			else if (28 == type)
				czrs(map, sosdDetailsEntity);
			else if (9 == type)
				catherizationzoom(map, sosdDetailsEntity, type);
			else if (10 == type)
				catherizationzoom(map, sosdDetailsEntity, type);

			msg.setMap(map);
		}else if(msg.getContent() == null){
			// Without content, types 9 and 10 get a fresh empty map stored on the message,
			// replacing any earlier one; other types return whatever getmMap held, possibly null.
			if(9 == type || 10 == type) {
				map = new LinkedHashMap<>();
				msg.setMap(map);
			}
		}

		return map;
	}

	/**
	 * Maps step 1 to 4 to a measure label. Type 9 stores it under the request key and type 10
	 * under the confirmation key. An empty step, or a number outside 1 to 4, adds nothing.
	 */
	private void catherizationzoom(Map<String, String> map, SosdDetailsEntity mSosDetailsEntity, int type) {
		String typeStep = mSosDetailsEntity.getStep(); // 1,2,3,4
		String condiance = "";
		if (!TextUtils.isEmpty(typeStep)) {
			if (Integer.parseInt(typeStep) == 1)
				condiance = "急诊PCI";
			else if (Integer.parseInt(typeStep) == 2)
				condiance = "急诊仅造影";
			else if (Integer.parseInt(typeStep) == 3)
				condiance = "紧急介入治疗";
			else if (Integer.parseInt(typeStep) == 4)
				condiance = "紧急仅造影";

			if (!condiance.equals("")) {
				if (9 == type) {
					map.put("启动措施", condiance);
				} else
					map.put("确认启动措施", condiance);
			}
		}
	}

	/**
	 * TBLAType 1 lists intravenous fields from the inthrombolysis array, and 2 lists arterial
	 * fields from arinthrombolysis; any other value adds nothing. Each section opens with a
	 * heading row whose value is three spaces, which passes the empty check in putValue.
	 */
	private void czrs(Map<String, String> map,
					  SosdDetailsEntity mSosDetailsEntity) {
		CZRS mCZRS = mSosDetailsEntity.getCZRS();
		if (mCZRS != null) {
			if (mCZRS.getTBLAType() == 1) {
				String[] inthrombolysis = resources.getStringArray(R.array.inthrombolysis);
				putValue(map, "   ", "静脉溶栓");
				// localID indexes the array directly, and slot 0 is the row label itself, so an ID
				// of 0 means none.
				if (mCZRS.getLocalID() != 0)
					putValue(map, inthrombolysis[mCZRS.getLocalID()], inthrombolysis[0]);
				putValue(map, mCZRS.getTimeZhiqing1(), inthrombolysis[7]);
				putValue(map, mCZRS.getTimeZhiqing2(), inthrombolysis[8]);
				putValue(map, mCZRS.getTimeStartTBLS(), inthrombolysis[9]);
				putValue(map, mCZRS.getTimeEndOPS(), inthrombolysis[10]);
				// Drug names follow the label at index 11, so drug type 1 reads index 12 and type
				// 2 reads index 13.
				if (mCZRS.getDrugType() != 0)
					putValue(map, inthrombolysis[mCZRS.getDrugType() + 11], inthrombolysis[11]);

			} else if (mCZRS.getTBLAType() == 2) {
				String[] arinthrombolysis = resources.getStringArray(R.array.arinthrombolysis);
				putValue(map, "   ", "动脉溶栓");
				putValue(map, mCZRS.getTimeZhiqing1(), arinthrombolysis[1]);
				putValue(map, mCZRS.getTimeZhiqing2(), arinthrombolysis[2]);
				putValue(map, mCZRS.getTimeConfirm(), arinthrombolysis[3]);

				putValue(map, mCZRS.getTimeNotice(), arinthrombolysis[4]);
				putValue(map, mCZRS.getTimeDocArrival(), arinthrombolysis[5]);
				putValue(map, mCZRS.getTimePatArrival(), arinthrombolysis[6]);
				putValue(map, mCZRS.getTimeChuanchi(), arinthrombolysis[7]);
				putValue(map, mCZRS.getTimeStartRadiography(), arinthrombolysis[8]);
				putValue(map, mCZRS.getTimeStartTBLS(), arinthrombolysis[9]);
				putValue(map, mCZRS.getTimeEndOPS(), arinthrombolysis[10]);
				if (mCZRS.getDrugType() != 0)
					putValue(map, arinthrombolysis[mCZRS.getDrugType() + 11], arinthrombolysis[11]);

			}

		}
	}

	private void xtrs(Map<String, String> map, SosdDetailsEntity mSosDetailsEntity) {
		XTRS mXTRS = mSosDetailsEntity.getXTRS();
		if (mXTRS != null) {
			String [] xtrs_hospital=resources.getStringArray(R.array.xtrs_hospital);
			// locationID is 1-based: ID 1 reads xtrs_hospital[0], and 0 means no location.
			if (mXTRS.getLocationID() != 0)
				putValue(map, xtrs_hospital[mXTRS.getLocationID() - 1], "溶栓");

			putValue(map, mXTRS.getStartZhiqingTime(), "开始知情同意时间");
			putValue(map, mXTRS.getConfirmZhiqingTime(), "签署知情同意时间");
			putValue(map, mXTRS.getStartTBLSTime(), "溶栓开始时间");
			putValue(map, mXTRS.getEndTBSLTime(), "溶栓结束时间");
			// bRevas 1 shows yes, any other nonzero value shows no, and 0 omits the row.
			if (mXTRS.getbRevas() != 0) {
				putValue(map, mXTRS.getbRevas() == 1 ? "是" : "否", "溶栓再通");
			}
		}
	}

	private void jizhenct(Map<String, String> map,
						  SosdDetailsEntity mSosDetailsEntity) {
		JiZhenCT mJiZhenCT = mSosDetailsEntity.getJiZhenCT();
		if (mJiZhenCT != null) {
			putValue(map, mJiZhenCT.getNoticeCTTime(), "通知CT时间");
			putValue(map, mJiZhenCT.getCTReplyTime(), "CT室完成准备时间");
			putValue(map, mJiZhenCT.getCTComeTime(), "CT人员到达时间");
			putValue(map, mJiZhenCT.getPaiComeTime(), "患者到达CT室时间");
			putValue(map, mJiZhenCT.getStartCTTime(), "CT扫描开始时间");
			putValue(map, mJiZhenCT.getCTReportTime(), "CT报告时间");

		}
	}

	private void ct(Map<String, String> map, SosdDetailsEntity mSosDetailsEntity) {
		CT mCT = mSosDetailsEntity.getCT();
		if (mCT != null) {

			// Outside-hospital CT and in-hospital CT are independent sections, and each is opened
			// by a blank-valued heading row when its flag is 1.
			if (mCT.getYQCTHave() == 1) {
				putValue(map, "   ", "外院头颅CT");
				putValue(map, mCT.getYQCTTime1(), "外院头颅CT时间");
				putValue(map, mCT.getYQCTTime2(), "CT出结果时间");
			}
			if (mCT.getCTHave() == 1) {
				String[] ctType = resources.getStringArray(R.array.cttype);
				putValue(map, "   ", "本院头颅CT");
				putValue(map, mCT.getCTTime1(), "通知CT室时间");
				putValue(map, mCT.getCTTime2(), "CT室回复时间");
				// CT type is 1-based into the cttype array, so type 2 reads ctType[1]; 0 omits the
				// row.
				if (mCT.getCTType() != 0)
					putValue(map, ctType[mCT.getCTType() - 1], "CT类型");
				putValue(map, mCT.getCTTime3(), "工作人员到达");
				putValue(map, mCT.getCTTime4(), "患者到达CT室时间");
				putValue(map, mCT.getCTTime5(), "CT扫描开始时间");
				putValue(map, mCT.getCTTime6(), "检查结束时间");
				putValue(map, mCT.getCTTime7(), "CT报告时间");
			}

		}
	}

	private void complication(Map<String, String> map,
							  SosdDetailsEntity mSosDetailsEntity) {
		String[] complications = resources.getStringArray(R.array.aidgroup);
		String[] address = resources.getStringArray(R.array.address);
		List<Complication> comlist = mSosDetailsEntity.getComplicationlist();
		// Each complication adds a name row keyed by its 1-based type, followed by its time row.
		// The value is its 1-based location, or a blank placeholder when the location is 0. Two
		// complications of the same type share one name key, so the later location replaces the
		// earlier one.
		for (Complication complication : comlist) {
			int type = complication.getType();
			int add = complication.getAddress();
			String time = complication.getTime();
			if (add != 0)
				map.put(complications[type - 1], address[add - 1]);
			else
				map.put(complications[type - 1], "     ");
			map.put("a发病时间" + (diff++), time);
		}
	}

	private void sostype(Map<String, String> map, SosdDetailsEntity mSosDetailsEntity) {
		int sostype = mSosDetailsEntity.getSostype();
		// Chest-pain codes 10 to 17 and stroke codes 20 to 31 are shifted to array indexes, so 23
		// reads apoplexy[3]; other codes add nothing.
		if (sostype >= 10 && sostype <= 17) {
			sostype = sostype - 10;
			map.put("胸痛诊断", resources.getStringArray(R.array.aid)[sostype]);
		} else if (sostype >= 20 && sostype <= 31) {
			sostype = sostype - 20;
			map.put("脑卒中诊断", resources.getStringArray(R.array.apoplexy)[sostype]);
		}
	}

	private void nihss(Map<String, String> map, SosdDetailsEntity mSosDetailsEntity) {
		putValue(map, String.valueOf(mSosDetailsEntity.getNIHSS().getNIHSSScore()), "NIHSS评分", "分");
	}

	private void grace(Map<String, String> map, SosdDetailsEntity mSosDetailsEntity) {
		putValue(map, String.valueOf(mSosDetailsEntity.getGraceValue()), "GRACE评分", "分");
	}

	private void endsos(Map<String, String> map, SosdDetailsEntity mSosDetailsEntity) {
		String result = mSosDetailsEntity.getResult();
		if (!TextUtils.isEmpty(result)) {
			// The result string is a 1-based index into the endsos array: "2" reads endsos[1].
			int endsosType = Integer.parseInt(result);
			map.put("结束急救原因", resources.getStringArray(R.array.endsos)[endsosType - 1]);
		}
	}

	private void drug_use_end(Map<String, String> map,
							  SosdDetailsEntity mSosDetailsEntity) {
		// Adds every medication-guidance row first, then the first antiplatelet dosing time.
		guiding_drug_use(map, mSosDetailsEntity);
		putValue(map, mSosDetailsEntity.getAsptime(), "首次抗血小板给药时间");
	}

	private void guiding_drug_use(Map<String, String> map,
								  SosdDetailsEntity mSosDetailsEntity) {

		// mdtype "1" labels the dose as clopidogrel, and any other value labels it as ticagrelor.
		putValue(map, mSosDetailsEntity.getJiliang(), mSosDetailsEntity.getMdtype().equals("1") ? "氯吡格雷剂量" : "替格瑞洛剂量", "mg");
		putValue(map, mSosDetailsEntity.getAsp(), "阿司匹林剂量", "mg");
		putValue(map, mSosDetailsEntity.getAto(), "阿托伐他汀剂量", "mg");
		putValue(map, mSosDetailsEntity.getRsh(), "瑞舒伐他汀剂量", "mg");
	}

	private void supplementary_examination(Map<String, String> map,
										   SosdDetailsEntity mSosDetailsEntity) {

		putValue(map, mSosDetailsEntity.getJigai(), "抽血时间");

		putValue(map, mSosDetailsEntity.getBaogao(), "报告时间");

		String killip = mSosDetailsEntity.getKillip();
		if (!TextUtils.isEmpty(killip)) {
			int killIPType = Integer.parseInt(killip);
			if (killIPType != -1) {
				String killipstr = null;
				if (killIPType == 0)
					killipstr = "Ⅰ级";
				else if (killIPType == 20)
					killipstr = "Ⅱ级";
				else if (killIPType == 39)
					killipstr = "Ⅲ级";
				else if (killIPType == 59)
					killipstr = "Ⅳ级";
				map.put("Killip", killipstr);
			}
		}

		// Lab values go through handleValue to drop their separator before they are stored.
		putValue(map, handleValue(mSosDetailsEntity.getcTnI()), "cTnl");
		putValue(map, handleValue(mSosDetailsEntity.getMyo()), "Myo");
		putValue(map, handleValue(mSosDetailsEntity.getCKMB()), "CKMB");
		putValue(map, handleValue(mSosDetailsEntity.getCr()), "Cr");
	}

	private void vital_signs(Map<String, String> map, SosdDetailsEntity mSosDetailsEntity) {
		putValue(map, mSosDetailsEntity.getYishi(), "意识");
		putValue(map, mSosDetailsEntity.getHuxi(), "呼吸", "次/分钟");
		putValue(map, mSosDetailsEntity.getMaibo(), "脉搏", "次/分钟");
		putValue(map, mSosDetailsEntity.getTiwen(), "体温", "度");


		// Systolic is the value and diastolic is folded into the units, so 120 and 80 give
		// "120/80mmHg"; the row appears only when systolic is non-empty.
		putValue(map, mSosDetailsEntity.getGaoya(), "血压", "/" + mSosDetailsEntity.getDiya() + "mmHg");
		putValue(map, mSosDetailsEntity.getXinlv(), "心率", "次/分钟");

	}

	// Removes the "|" separator from the value
	private String handleValue(String value) {
		String ret = null;
		if (!TextUtils.isEmpty(value)) {
			// Only the first separator is removed, so "0.5|ng" becomes "0.5ng". An empty input
			// returns null, which putValue then skips.
			int index = value.indexOf("|");
			ret = value.substring(0, index) + value.substring(index + 1);
		}
		return ret;
	}

	/**
	 * Null or empty values add no row, so builders can pass optional fields straight in; units are
	 * appended only to non-empty values.
	 */
	private void putValue(Map<String, String> map, String value, String key, String units) {
		if (!TextUtils.isEmpty(value)) {
			map.put(key, value + units);
		}
	}

	private void putValue(Map<String, String> map, String value, String key) {
		if (!TextUtils.isEmpty(value)) {
			map.put(key, value);
		}
	}

}

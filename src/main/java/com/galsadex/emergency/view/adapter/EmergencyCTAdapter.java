/*
 * Shows one row for each CT step label and lets the user pick a date and time for each step in a
 * popup picker. All rows write into one shared JiZhenCT, created on the first pick with all six
 * times empty, and judgeItem routes each picked time to the field whose step label matches the
 * row. Until any time is picked, getJiZhenCt returns null.
 */
package com.galsadex.emergency.view.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePopupWindow;
import com.galsadex.emergency.R;
import com.galsadex.emergency.bean.JiZhenCT;
import com.galsadex.emergency.view.activity.NewEmerCyActivity;

import java.util.Date;
import java.util.List;

/**
 * CT各环节时间选择列表
 */
public class EmergencyCTAdapter extends IVTCommonAdapter<String> {
	private TimePopupWindow pwTime;
	/**
	 * One record shared by every row; it stays null until the first time is picked.
	 */
	private JiZhenCT jizhen;

	public EmergencyCTAdapter(Context mContext, List datas, int layoutId) {
		super(mContext, datas, layoutId);
	}

	@Override
	public void convert(final IVTViewHolder ivtViewHolder, final String itemBean) {
		ivtViewHolder.setText(R.id.txt_notice_time, itemBean);
		ivtViewHolder.findItemChildView(R.id.emergency_rl).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// A new picker is made on each tap and replaces the last one in pwTime; it
						// opens preset to the current moment.
						pwTime = new TimePopupWindow(mContext,
								TimePopupWindow.Type.MONTH_DAY_HOUR_MIN);// 日期选择
						pwTime.setTime(new Date());
						/**
						 * 时间选择后回调
						 */
						pwTime.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {

							@Override
							public void onTimeSelect(Date date) {
								// Lazy creation gives the untouched steps an empty string rather
								// than null.
								if (jizhen == null) {
									jizhen = new JiZhenCT();
									jizhen.setNoticeCTTime("");
									jizhen.setCTReplyTime("");
									jizhen.setCTComeTime("");
									jizhen.setPaiComeTime("");
									jizhen.setStartCTTime("");
									jizhen.setCTReportTime("");
								}
								ivtViewHolder.setText(
										R.id.emergency_choice_time,
										((NewEmerCyActivity) mContext).getTime(date));
								((TextView) ivtViewHolder
										.findItemChildView(R.id.emergency_choice_time)).setTextColor(mContext.getResources().getColor(R.color.tv_phone));
								judgeItem(itemBean, jizhen,
										((NewEmerCyActivity) mContext).getTime(date));

							}
						});

						pwTime.showAtLocation(ivtViewHolder
								.findItemChildView(R.id.emergency_choice_time),
								Gravity.BOTTOM, 0, 0, new Date());// 设置layout在PopupWindow中显示的位置
					}

				});
	}

	public JiZhenCT getJiZhenCt() {
		return jizhen;
	}

	private void judgeItem(String itemBean, JiZhenCT jizhen, String data) {
		// A label matching none of the six strings stores nothing, even though the row still shows
		// the picked time.
		if (itemBean.equals("通知CT时间")) {
			jizhen.setNoticeCTTime(data);
		}
		if (itemBean.equals("CT室完成准备时间")) {
			jizhen.setCTReplyTime(data);
		}
		if (itemBean.equals("CT人员到达时间")) {
			jizhen.setCTComeTime(data);
		}
		if (itemBean.equals("患者到达CT室时间")) {
			jizhen.setPaiComeTime(data);
		}
		if (itemBean.equals("CT扫描开始时间")) {
			jizhen.setStartCTTime(data);
		}
		if (itemBean.equals("CT报告时间")) {
			jizhen.setCTReportTime(data);
		}
	}
}

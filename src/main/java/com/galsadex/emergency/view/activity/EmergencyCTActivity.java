/*
 * Records the timeline of an emergency CT in six rows, each holding one time, from notifying the
 * CT room to the CT report. In edit mode, clicking a row opens a month/day/hour/minute picker
 * preset to now, and the chosen time, formatted by getTime, becomes that row's text. submit reads
 * the six texts back, turns untouched placeholders into empty strings and sends them as a type 26
 * message through DataSender. In detail mode the rows take no clicks, the commit button is hidden
 * and the stored times come from the message's JiZhenCT content.
 */
package com.galsadex.emergency.view.activity;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.TimePopupWindow;
import com.bigkoo.pickerview.TimePopupWindow.OnTimeSelectListener;
import com.bigkoo.pickerview.TimePopupWindow.Type;
import com.galsadex.emergency.R;
import com.galsadex.emergency.bean.JiZhenCT;
import com.galsadex.emergency.bean.SosMsg;
import com.galsadex.emergency.bean.SosdDetailsEntity;
import com.galsadex.emergency.tcp.DataSender;
import com.galsadex.emergency.utils.ToastHint;

import java.text.SimpleDateFormat;
import java.util.Date;

public class EmergencyCTActivity extends SubmitAidInfoActivity {
    private RelativeLayout rl_emergency_notice_time, rl_emergency_reply_time, rl_emergency_ctcome_time,
            rl_emergency_paiCome_time, rl_emergency_start_time, rl_emergency_report_time;
    private TextView emergency_notice_time, emergency_reply_time, emergency_ctcome_time, emergency_paiCome_time,
            emergency_start_time, emergency_report_time;
    /**
     * Holds the most recently opened picker; each row click builds a new one and replaces the
     * reference.
     */
    private TimePopupWindow pwTime;

    @Override
    protected void setLoadView() {
        setContentView(R.layout.activity_emergency_ct);
    }

    @Override
    protected void initview() {
        if (isShow) {
            tv_page_title.setText("急诊CT详情");
        } else {
            tv_page_title.setText("急诊CT");
        }
        rl_emergency_notice_time = (RelativeLayout) findViewById(R.id.rl_emergency_notice_time);
        rl_emergency_reply_time = (RelativeLayout) findViewById(R.id.rl_emergency_reply_time);
        rl_emergency_ctcome_time = (RelativeLayout) findViewById(R.id.rl_emergency_ctcome_time);
        rl_emergency_paiCome_time = (RelativeLayout) findViewById(R.id.rl_emergency_paiCome_time);
        rl_emergency_start_time = (RelativeLayout) findViewById(R.id.rl_emergency_start_time);
        rl_emergency_report_time = (RelativeLayout) findViewById(R.id.rl_emergency_report_time);
        // Rows take clicks only while the form can still be submitted.
        if (!isShow) {
            rl_emergency_notice_time.setOnClickListener(this);
            rl_emergency_reply_time.setOnClickListener(this);
            rl_emergency_ctcome_time.setOnClickListener(this);
            rl_emergency_paiCome_time.setOnClickListener(this);
            rl_emergency_start_time.setOnClickListener(this);
            rl_emergency_report_time.setOnClickListener(this);
        }
        // These six text views both show the times and serve as the data source for submit, which
        // reads their text back.
        emergency_notice_time = (TextView) findViewById(R.id.emergency_notice_time);
        emergency_reply_time = (TextView) findViewById(R.id.emergency_reply_time);
        emergency_ctcome_time = (TextView) findViewById(R.id.emergency_ctcome_time);
        emergency_paiCome_time = (TextView) findViewById(R.id.emergency_paiCome_time);
        emergency_start_time = (TextView) findViewById(R.id.emergency_start_time);
        emergency_report_time = (TextView) findViewById(R.id.emergency_report_time);
        // Detail mode shows the stored times and hides submitting.
        if (isShow) {
            bt_commit.setVisibility(View.GONE);
            // Detail mode needs sosMsg whose content holds a JiZhenCT; the getters are chained
            // with no null checks.
            JiZhenCT jizhen = sosMsg.getContent().getJiZhenCT();
            showTime(emergency_notice_time, jizhen.getNoticeCTTime());
            showTime(emergency_reply_time, jizhen.getCTReplyTime());
            showTime(emergency_ctcome_time, jizhen.getCTComeTime());
            showTime(emergency_paiCome_time, jizhen.getPaiComeTime());
            showTime(emergency_start_time, jizhen.getStartCTTime());
            showTime(emergency_report_time, jizhen.getCTReportTime());
        }
    }

    /**
     * An empty stored time leaves the row's "请选择时间" in place.
     */
    private void showTime(TextView view, String time) {
        // TextUtils.isEmpty treats null and "" alike. The colour change matches the one a picker
        // choice applies, so stored and picked times look the same.
        if (!TextUtils.isEmpty(time)) {
            view.setText(time);
            view.setTextColor(getResources().getColor(R.color.tv_phone));
        }
    }

    /**
     * Row clicks arrive here. Each row was registered with this listener in initview, outside
     * detail mode.
     */
    @Override
    protected void clickEvent(View v) {
        // Every case repeats the same steps for its own row: a new picker preset to the current
        // time, a listener that writes into that row's text view, and the popup shown at the
        // bottom, anchored on that view.
        switch (v.getId()) {
            case R.id.rl_emergency_notice_time:
                // 通知CT室
                pwTime = new TimePopupWindow(this, Type.MONTH_DAY_HOUR_MIN);
                // 时间选择后回调
                pwTime.setTime(new Date());
                pwTime.setOnTimeSelectListener(new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date) {
                        // The formatted string is exactly what submit later sends; the colour
                        // change marks the row as filled.
                        emergency_notice_time.setText(getTime(date));
                        emergency_notice_time.setTextColor(getResources().getColor(R.color.tv_phone));
                    }
                });
                pwTime.showAtLocation(emergency_notice_time, Gravity.BOTTOM, 0, 0, new Date());
                break;
            case R.id.rl_emergency_reply_time:
                // ct室回复
                pwTime = new TimePopupWindow(this, Type.MONTH_DAY_HOUR_MIN);
                pwTime.setTime(new Date());
                pwTime.setOnTimeSelectListener(new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date) {
                        emergency_reply_time.setText(getTime(date));
                        emergency_reply_time.setTextColor(getResources().getColor(R.color.tv_phone));
                    }
                });
                pwTime.showAtLocation(emergency_reply_time, Gravity.BOTTOM, 0, 0, new Date());
                break;
            case R.id.rl_emergency_ctcome_time:
                // CT到达急救室
                pwTime = new TimePopupWindow(this, Type.MONTH_DAY_HOUR_MIN);
                pwTime.setTime(new Date());
                pwTime.setOnTimeSelectListener(new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date) {
                        emergency_ctcome_time.setText(getTime(date));
                        emergency_ctcome_time.setTextColor(getResources().getColor(R.color.tv_phone));
                    }
                });
                pwTime.showAtLocation(emergency_ctcome_time, Gravity.BOTTOM, 0, 0, new Date());
                break;
            case R.id.rl_emergency_paiCome_time:
                // 排片结束
                pwTime = new TimePopupWindow(this, Type.MONTH_DAY_HOUR_MIN);
                pwTime.setTime(new Date());
                pwTime.setOnTimeSelectListener(new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date) {
                        emergency_paiCome_time.setText(getTime(date));
                        emergency_paiCome_time.setTextColor(getResources().getColor(R.color.tv_phone));
                    }
                });
                pwTime.showAtLocation(emergency_paiCome_time, Gravity.BOTTOM, 0, 0, new Date());
                break;
            case R.id.rl_emergency_start_time:
                // 开始CT检查
                pwTime = new TimePopupWindow(this, Type.MONTH_DAY_HOUR_MIN);
                pwTime.setTime(new Date());
                pwTime.setOnTimeSelectListener(new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date) {
                        emergency_start_time.setText(getTime(date));
                        emergency_start_time.setTextColor(getResources().getColor(R.color.tv_phone));
                    }
                });
                pwTime.showAtLocation(emergency_start_time, Gravity.BOTTOM, 0, 0, new Date());
                break;
            case R.id.rl_emergency_report_time:
                // CT报告
                pwTime = new TimePopupWindow(this, Type.MONTH_DAY_HOUR_MIN);
                pwTime.setTime(new Date());
                pwTime.setOnTimeSelectListener(new OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date) {
                        emergency_report_time.setText(getTime(date));
                        emergency_report_time.setTextColor(getResources().getColor(R.color.tv_phone));
                    }
                });
                pwTime.showAtLocation(emergency_report_time, Gravity.BOTTOM, 0, 0, new Date());
                break;
            default:
                break;
        }
    }

    @Override
    protected void submit() {
        // A new message on each submit; the times travel only in the JiZhenCT content, and the
        // text stays empty.
        SosMsg msg = new SosMsg();
        // parseInt throws NumberFormatException when docId is not a decimal integer, before
        // anything is sent.
        msg.setDocid(Integer.parseInt(docId));// 医生id
        msg.setSosid(sosId);// sosid
        msg.setType(26);// 消息类型
        msg.setText("");
        SosdDetailsEntity entity = new SosdDetailsEntity();
        JiZhenCT jizhen = new JiZhenCT();

        // A row whose text is still exactly 请选择时间 counts as unset and is sent as "". Any other
        // text is sent unchanged. Example: when only the notice and report rows were picked, those
        // two strings go out and the other four become empty.
        String notice_time = emergency_notice_time.getText().toString();
        // 通知CT室的时间
        if (!notice_time.equals("请选择时间")) {
            jizhen.setNoticeCTTime(notice_time);
        } else {
            jizhen.setNoticeCTTime("");
        }
        String reply_time = emergency_reply_time.getText().toString();
        // CT室回复的时间
        if (!reply_time.equals("请选择时间")) {
            jizhen.setCTReplyTime(reply_time);
        } else {
            jizhen.setCTReplyTime("");
        }
        String ctcome_time = emergency_ctcome_time.getText().toString();
        // CT到达急救室的时间
        if (!ctcome_time.equals("请选择时间")) {
            jizhen.setCTComeTime(ctcome_time);
        } else {
            jizhen.setCTComeTime("");
        }
        String paiCome_time = emergency_paiCome_time.getText().toString();
        // 排片结束时间
        if (!paiCome_time.equals("请选择时间")) {
            jizhen.setPaiComeTime(paiCome_time);
        } else {
            jizhen.setPaiComeTime("");
        }
        String start_time = emergency_start_time.getText().toString();
        // 开始检查CT时间
        if (!start_time.equals("请选择时间")) {
            jizhen.setStartCTTime(start_time);
        } else {
            jizhen.setStartCTTime("");
        }
        String report_time = emergency_report_time.getText().toString();
        // CT报告时间
        if (!report_time.equals("请选择时间")) {
            jizhen.setCTReportTime(report_time);
        } else {
            jizhen.setCTReportTime("");
        }
        entity.setJiZhenCT(jizhen);
        msg.setContent(entity);

        // The submit is rejected only when all six rows still show the placeholder; one picked
        // time is enough to send.
        if (notice_time.equals("请选择时间") && reply_time.equals("请选择时间") && ctcome_time.equals("请选择时间")
                && paiCome_time.equals("请选择时间") && start_time.equals("请选择时间") && report_time.equals("请选择时间")) {
            ToastHint.getInstance().showHint("数据不能为空", Toast.LENGTH_SHORT);
        } else {
            // The progress dialog opens only on the sending branch.
            getProgress().show(this);
            DataSender.getInstance().sub_JiZhenCT(msg);
        }
    }

    /**
     * Builds a new SimpleDateFormat on each call, using the default locale and time zone. Month,
     * day, hour and minute are zero-padded to two digits and the hour is on a 24-hour clock, so
     * 9:05 pm gives a time part of 21:05.
     */
    public static String getTime(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return format.format(date);

    }

}

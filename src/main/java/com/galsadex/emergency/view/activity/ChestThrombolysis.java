/*
 * Shows a chest-pain thrombolysis form that either displays a saved record or lets the user fill
 * one in and send it. The inherited isShow flag picks the mode in initview. In display mode the
 * submit controls are hidden, the edit fields lose focus and values are copied from the XTRS
 * inside sosMsg's content. In entry mode every row registers this activity as its click listener.
 * clickEvent stores the chosen location and bRevas codes in fields and writes picked times into
 * text views; submit reads those fields and views back into a new XTRS inside a new SosMsg and
 * passes it to DataSender unless every field is still blank.
 */
package com.galsadex.emergency.view.activity;

import android.view.Gravity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePopupWindow;
import com.galsadex.emergency.R;
import com.galsadex.emergency.bean.SosMsg;
import com.galsadex.emergency.bean.SosdDetailsEntity;
import com.galsadex.emergency.bean.XTRS;
import com.galsadex.emergency.tcp.DataSender;
import com.galsadex.emergency.utils.EditUtils;
import com.galsadex.emergency.utils.ToastHint;
import com.galsadex.emergency.widgets.MaxByteLengthEditText;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 *  胸痛溶栓
 */
public class ChestThrombolysis extends SubmitAidInfoActivity {

    /**
     * Clickable row containers; they get a listener only in entry mode, so in display mode tapping
     * them does nothing.
     */
    private RelativeLayout rl_endaid_die,
            rl_endaid_shift,
            rl_endaid_quit,
            rl_endaid_hospitalization,
            rl_start_time, rl_write_time, rl_start_time_thrombolysis, //溶栓开始时间
            rl_over_time_thrombolysis, // 溶栓结束时间
            rl_ok,   // 有
            rl_not;// 未发生

    /**
     * Checked state is set by hand in clickEvent and reset, so each group keeps one checked button
     * only because those handlers uncheck the others.
     */
    private RadioButton rb_endaid_die,
            rb_endaid_shift,
            rb_endaid_quit,
            rb_endaid_hospitalization,
            rb_ok,
            rb_not;

    private MaxByteLengthEditText et_dose,   //药物剂量
            face_edit;

    /**
     * These labels are recoloured to tv_phone to mark the chosen option and back to black when
     * another option in the same group is picked.
     */
    private TextView other,        //其他
            sos_car, mine_ed, mine_dc,
            text_not, text_ok;
    /**
     * The time views also hold the entered values: submit reads their text back, and the layout
     * placeholder "请选择时间" means no time was picked.
     */
    private TextView start_time_text,
            write_time_text,
            im_thrombolysis_time,
            im_over_thrombolysis_time;


    /**
     * Replaced with a new popup on every time-row tap, so only the most recent one is referenced.
     */
    private TimePopupWindow pwTime;

    /**
     * 0 means no location chosen; the four location rows set 1 to 4 in the order die, shift, quit,
     * hospitalization, matching the codes initview reads back.
     */
    private int locationID = 0;
    /**
     * 0 means neither option chosen; rl_ok sets 1 and rl_not sets 2, the same codes initview uses
     * when displaying a record.
     */
    private int bRevas = 0;

    @Override
    protected void setLoadView() {
        // Supplies the layout whose view ids initview looks up.
        setContentView(R.layout.chest_thrombolysis);
    }

    @Override
    protected void initview() {
        tv_page_title = (TextView) findViewById(R.id.tv_page_title);
        if (isShow) {
            tv_page_title.setText("胸痛溶栓详情");
        } else {
            tv_page_title.setText("胸痛溶栓");
        }

        rl_endaid_die = (RelativeLayout) findViewById(R.id.rl_endaid_die);
        rl_endaid_shift = (RelativeLayout) findViewById(R.id.rl_endaid_shift);
        rl_endaid_quit = (RelativeLayout) findViewById(R.id.rl_endaid_quit);
        rl_endaid_hospitalization = (RelativeLayout) findViewById(R.id.rl_endaid_hospitalization);
        rl_start_time = (RelativeLayout) findViewById(R.id.rl_start_time);
        rl_write_time = (RelativeLayout) findViewById(R.id.rl_write_time);
        rl_start_time_thrombolysis = (RelativeLayout) findViewById(R.id.rl_start_time_thrombolysis);
        rl_over_time_thrombolysis = (RelativeLayout) findViewById(R.id.rl_over_time_thrombolysis);
        rl_ok = (RelativeLayout) findViewById(R.id.rl_ok);
        rl_not = (RelativeLayout) findViewById(R.id.rl_not);

        start_time_text = (TextView) findViewById(R.id.start_time_text);
        write_time_text = (TextView) findViewById(R.id.write_time_text);
        im_thrombolysis_time = (TextView) findViewById(R.id.im_thrombolysis_time);
        im_over_thrombolysis_time = (TextView) findViewById(R.id.im_over_thrombolysis_time);
        other = (TextView) findViewById(R.id.other);
        sos_car = (TextView) findViewById(R.id.sos_car);
        mine_ed = (TextView) findViewById(R.id.mine_ed);
        mine_dc = (TextView) findViewById(R.id.mine_dc);
        text_not = (TextView) findViewById(R.id.text_not);
        text_ok = (TextView) findViewById(R.id.text_ok);

        rb_endaid_die = (RadioButton) findViewById(R.id.rb_endaid_die);
        rb_endaid_shift = (RadioButton) findViewById(R.id.rb_endaid_shift);
        rb_endaid_quit = (RadioButton) findViewById(R.id.rb_endaid_quit);
        rb_endaid_hospitalization = (RadioButton) findViewById(R.id.rb_endaid_hospitalization);
        rb_ok = (RadioButton) findViewById(R.id.rb_ok);
        rb_not = (RadioButton) findViewById(R.id.rb_not);

        et_dose = (MaxByteLengthEditText) findViewById(R.id.et_dose);
        // Both free-text fields are capped through the widget's own byte-length limit of 200.
        et_dose.setMaxByteLegth(200);
        face_edit = (MaxByteLengthEditText) findViewById(R.id.face_edit);
        face_edit.setMaxByteLegth(200);
        // Display mode: the bottom submit area is removed and the text fields cannot take focus,
        // so the record is read-only.
        if (isShow) {
            bt_commit.setVisibility(View.GONE);
            rl_bottom.setVisibility(View.GONE);
            face_edit.setFocusable(false);
            et_dose.setFocusable(false);
            // With no content the form keeps its layout defaults; when content exists, getXTRS is
            // expected to be non-null.
            if (sosMsg.getContent() != null) {
                // A locationID outside 1 to 4, such as the 0 sent when nothing was chosen,
                // highlights no location.
                if (sosMsg.getContent().getXTRS().getLocationID() == 1) {
                    other.setTextColor(getResources().getColor(R.color.tv_phone));
                    rb_endaid_die.setChecked(true);
                } else if (sosMsg.getContent().getXTRS().getLocationID() == 2) {
                    sos_car.setTextColor(getResources().getColor(R.color.tv_phone));
                    rb_endaid_shift.setChecked(true);
                } else if (sosMsg.getContent().getXTRS().getLocationID() == 3) {
                    mine_ed.setTextColor(getResources().getColor(R.color.tv_phone));
                    rb_endaid_quit.setChecked(true);
                } else if (sosMsg.getContent().getXTRS().getLocationID() == 4) {
                    mine_dc.setTextColor(getResources().getColor(R.color.tv_phone));
                    rb_endaid_hospitalization.setChecked(true);
                }

                if (sosMsg.getContent().getXTRS().getbRevas() == 1) {
                    text_ok.setTextColor(getResources().getColor(R.color.tv_phone));
                    rb_ok.setChecked(true);
                } else if (sosMsg.getContent().getXTRS().getbRevas() == 2) {
                    text_not.setTextColor(getResources().getColor(R.color.tv_phone));
                    rb_not.setChecked(true);
                }

                // The time getters must return non-null strings; an empty one leaves the
                // placeholder text and its default colour.
                if (!sosMsg.getContent().getXTRS().getStartZhiqingTime().isEmpty()) {
                    start_time_text.setText(sosMsg.getContent().getXTRS().getStartZhiqingTime());
                    start_time_text.setTextColor(getResources().getColor(R.color.tv_phone));
                }
                if (!sosMsg.getContent().getXTRS().getConfirmZhiqingTime().isEmpty()) {
                    write_time_text.setText(sosMsg.getContent().getXTRS().getConfirmZhiqingTime());
                    write_time_text.setTextColor(getResources().getColor(R.color.tv_phone));
                }

                if (!sosMsg.getContent().getXTRS().getStartTBLSTime().isEmpty()) {
                    im_thrombolysis_time.setText(sosMsg.getContent().getXTRS().getStartTBLSTime());
                    im_thrombolysis_time.setTextColor(getResources().getColor(R.color.tv_phone));
                }

                if (!sosMsg.getContent().getXTRS().getEndTBSLTime().isEmpty()) {
                    im_over_thrombolysis_time.setText(sosMsg.getContent().getXTRS().getEndTBSLTime());
                    im_over_thrombolysis_time.setTextColor(getResources().getColor(R.color.tv_phone));
                }


                // Dose and result are copied without an emptiness check, so an empty stored value
                // simply leaves the field blank.
                et_dose.setText(sosMsg.getContent().getXTRS().getTblsDrugs());
                face_edit.setText(sosMsg.getContent().getXTRS().getRSResult());


            }
        } else {
            // Entry mode: only here do rows react to taps.
            rl_endaid_die.setOnClickListener(this);
            rl_endaid_shift.setOnClickListener(this);
            rl_endaid_quit.setOnClickListener(this);
            rl_endaid_hospitalization.setOnClickListener(this);
            rl_start_time.setOnClickListener(this);
            rl_write_time.setOnClickListener(this);
            rl_start_time_thrombolysis.setOnClickListener(this);
            rl_over_time_thrombolysis.setOnClickListener(this);
            rl_ok.setOnClickListener(this);
            rl_not.setOnClickListener(this);
        }


    }

    @Override
    public void clickEvent(View v) {
        switch (v.getId()) {
            case R.id.rl_endaid_die:
                // reset clears all four location highlights first, so after any tap exactly one
                // location is marked.
                reset();
                other.setTextColor(getResources().getColor(R.color.tv_phone));
                rb_endaid_die.setChecked(true);
                locationID = 1;
                break;
            case R.id.rl_endaid_shift:
                reset();
                sos_car.setTextColor(getResources().getColor(R.color.tv_phone));
                rb_endaid_shift.setChecked(true);
                locationID = 2;
                break;
            case R.id.rl_endaid_quit:
                reset();
                mine_ed.setTextColor(getResources().getColor(R.color.tv_phone));
                rb_endaid_quit.setChecked(true);
                locationID = 3;
                break;
            case R.id.rl_endaid_hospitalization:
                reset();
                mine_dc.setTextColor(getResources().getColor(R.color.tv_phone));
                rb_endaid_hospitalization.setChecked(true);
                locationID = 4;
                break;
            case R.id.rl_start_time:
                // Each time row opens a fresh month-day-hour-minute picker set to now; the chosen
                // date is formatted by getTime and written into the matching view.
                pwTime = new TimePopupWindow(this, TimePopupWindow.Type.MONTH_DAY_HOUR_MIN);
                pwTime.setTime(new Date());
                pwTime.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {

                    @Override
                    public void onTimeSelect(Date date) {
                        start_time_text.setText(getTime(date));
                        start_time_text.setTextColor(getResources().getColor(R.color.tv_phone));
                    }
                });
                // The popup is shown at the bottom of the window, using the time view as the
                // anchor for the window token.
                pwTime.showAtLocation(start_time_text, Gravity.BOTTOM, 0, 0, new Date());
                break;
            case R.id.rl_write_time:
                pwTime = new TimePopupWindow(this, TimePopupWindow.Type.MONTH_DAY_HOUR_MIN);
                pwTime.setTime(new Date());
                pwTime.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {

                    @Override
                    public void onTimeSelect(Date date) {
                        write_time_text.setText(getTime(date));
                        write_time_text.setTextColor(getResources().getColor(R.color.tv_phone));
                    }
                });
                pwTime.showAtLocation(write_time_text, Gravity.BOTTOM, 0, 0, new Date());
                break;
            case R.id.rl_start_time_thrombolysis://溶栓开始时间
                pwTime = new TimePopupWindow(this, TimePopupWindow.Type.MONTH_DAY_HOUR_MIN);
                pwTime.setTime(new Date());
                pwTime.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {

                    @Override
                    public void onTimeSelect(Date date) {
                        im_thrombolysis_time.setText(getTime(date));
                        im_thrombolysis_time.setTextColor(getResources().getColor(R.color.tv_phone));
                    }
                });
                pwTime.showAtLocation(im_thrombolysis_time, Gravity.BOTTOM, 0, 0, new Date());
                break;
            case R.id.rl_over_time_thrombolysis://溶栓结束时间
                pwTime = new TimePopupWindow(this, TimePopupWindow.Type.MONTH_DAY_HOUR_MIN);
                pwTime.setTime(new Date());
                pwTime.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {

                    @Override
                    public void onTimeSelect(Date date) {
                        im_over_thrombolysis_time.setText(getTime(date));
                        im_over_thrombolysis_time.setTextColor(getResources().getColor(R.color.tv_phone));
                    }
                });
                pwTime.showAtLocation(im_over_thrombolysis_time, Gravity.BOTTOM, 0, 0, new Date());
                break;

            case R.id.rl_ok://有
                // The two revas options clear each other directly here instead of going through
                // reset, which only handles the location group.
                text_not.setTextColor(getResources().getColor(R.color.black));
                text_ok.setTextColor(getResources().getColor(R.color.tv_phone));
                rb_not.setChecked(false);
                rb_ok.setChecked(true);
                bRevas = 1;
                break;
            case R.id.rl_not://未发生
                text_not.setTextColor(getResources().getColor(R.color.tv_phone));
                text_ok.setTextColor(getResources().getColor(R.color.black));
                rb_not.setChecked(true);
                rb_ok.setChecked(false);
                bRevas = 2;
                break;
        }
    }

    @Override
    protected void submit() {
        SosMsg sosMsg = new SosMsg();
        // docId must be a numeric string; Integer.parseInt throws NumberFormatException otherwise.
        sosMsg.setDocid(Integer.parseInt(docId));
        sosMsg.setSosid(sosId);

        SosdDetailsEntity sosdDetailsEntity = new SosdDetailsEntity();
        XTRS xtrs = new XTRS();
        xtrs.setLocationID(locationID);
        String et_dose_text = et_dose.getText().toString();
        xtrs.setTblsDrugs(et_dose_text);
        String start_time = start_time_text.getText().toString();
        // A view still showing the placeholder is sent as an empty string, the same empty value
        // initview treats as "no time" when displaying.
        if (!start_time.equals("请选择时间")) {
            xtrs.setStartZhiqingTime(start_time);
        } else {
            xtrs.setStartZhiqingTime("");
        }
        String write_time = write_time_text.getText().toString();
        if (!write_time.equals("请选择时间")) {
            xtrs.setConfirmZhiqingTime(write_time);
        } else {
            xtrs.setConfirmZhiqingTime("");
        }
        String thrombolysis_time = im_thrombolysis_time.getText().toString();
        if (!thrombolysis_time.equals("请选择时间")) {
            xtrs.setStartTBLSTime(thrombolysis_time);
        } else {
            xtrs.setStartTBLSTime("");
        }
        String over_thrombolysis_time = im_over_thrombolysis_time.getText().toString();
        if (!over_thrombolysis_time.equals("请选择时间")) {
            xtrs.setEndTBSLTime(over_thrombolysis_time);
        } else {
            xtrs.setEndTBSLTime("");
        }
        // Sent as 0 when neither option was tapped.
        xtrs.setbRevas(bRevas);

        String face_edit_text = face_edit.getText().toString();
        // Only the dose text is checked for emoji; if any is found a hint is shown and nothing is
        // built further or sent.
        if (EditUtils.containsEmoji(et_dose_text)) {
            ToastHint.getInstance().showHint("限制表情符输入");
        } else {
            xtrs.setRSResult(face_edit_text);
            sosdDetailsEntity.setXTRS(xtrs);
            sosMsg.setContent(sosdDetailsEntity);

            // Sends unless every field is still at its blank state; for example tapping only
            // rl_not makes bRevas 2, which is enough to send.
            if (!(locationID == 0 && et_dose_text.isEmpty() && start_time.equals("请选择时间") && write_time.equals("请选择时间") && thrombolysis_time.equals("请选择时间") && over_thrombolysis_time.equals("请选择时间") && bRevas == 0 && face_edit_text.isEmpty())) {
                // The progress indicator is shown just before the send call.
                getProgress().show(this);
                DataSender.getInstance().sub_XTRS(sosMsg);
            } else {
                ToastHint.getInstance().showHint("数据不能为空");
            }
        }
    }

    /**
     * Restores all four location labels to black and unchecks their buttons; it does not touch
     * locationID, which the caller sets next.
     */
    private void reset() {
        other.setTextColor(getResources().getColor(R.color.black));
        sos_car.setTextColor(getResources().getColor(R.color.black));
        mine_ed.setTextColor(getResources().getColor(R.color.black));
        mine_dc.setTextColor(getResources().getColor(R.color.black));
        rb_endaid_die.setChecked(false);
        rb_endaid_shift.setChecked(false);
        rb_endaid_quit.setChecked(false);
        rb_endaid_hospitalization.setChecked(false);

    }


    /**
     * Formats as four-digit year and two-digit month, day, 24-hour hour and minute in the default
     * time zone; a new SimpleDateFormat per call avoids sharing one non-thread-safe instance.
     */
    public static String getTime(Date date) {//可根据需要自行截取数据显示
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return format.format(date);

    }
}

/*
 * Collects or displays a GRACE assessment for one SOS case, depending on the inherited isShow
 * flag. In entry mode, initview wires the spinners, the checkbox colour toggles and text watchers
 * that keep leading zeros out of age, heart rate and blood pressure and cap Cr at three whole or
 * two decimal digits. submit then validates the form, encodes it into a SosdDetailsEntity and
 * hands it to DataSender.sub_GRACE. In detail mode the same views are filled from the inherited
 * sosMsg and locked. Both paths share three encodings: Cr as "value|unit", Killip labels as
 * numbers, and the auxiliary checkboxes as "|"-joined codes 1 to 3.
 */
package com.galsadex.emergency.view.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.galsadex.emergency.R;
import com.galsadex.emergency.bean.SosMsg;
import com.galsadex.emergency.bean.SosdDetailsEntity;
import com.galsadex.emergency.tcp.DataSender;
import com.galsadex.emergency.utils.ToastHint;

/**
 * 类描述：Grace评分界面
 */
public class GraceGradeActivity extends SubmitAidInfoActivity {
	private EditText et_age;
	private EditText et_high;
	private EditText et_heart;
	private Spinner spinner_cr;
	private ArrayAdapter<String> crAdapterType;
	private Spinner spinner_classification;
	private TextView grace_killip;
	private ArrayAdapter<String> classificationAdapterType;
	private TextView tv_heart_stop;
	private CheckBox cb_heart_stop;
	private TextView tv_ecg;
	private CheckBox cb_ecg;
	private TextView tv_heart_increase;
	private CheckBox cb_heart_increase;
	private EditText et_grace;
	private RadioButton rb_high;
	private RadioButton rb_centre;
	private RadioButton rb_low;
	private LinearLayout ll_grade;// 评分等级父控件
	private TextView tv_cr_unit;
	/**
	 * tv_cr is the read-only Cr value shown in detail mode and et_cr the editable one used on
	 * entry; detail mode hides et_cr and the unit spinner and shows tv_cr and tv_cr_unit instead.
	 */
	private EditText tv_cr;
	private EditText et_cr;

	@Override
	protected void setLoadView() {
		setContentView(R.layout.activity_grace_grade);
	}

	@Override
	protected void initview() {
		if (isShow) {
			tv_page_title.setText("GRACE评分详情");
		} else {
			tv_page_title.setText("GRACE评分");
		}
		spinner_cr = (Spinner) findViewById(R.id.spinner_cr);
		// The unit picked here is appended after "|" to the Cr value in submit.
		crAdapterType = new ArrayAdapter<String>(this, R.layout.my_spinner_item,
				getResources().getStringArray(R.array.dose_Choice4));
		crAdapterType.setDropDownViewResource(R.layout.my_spinner_dropdown_item);
		spinner_cr.setAdapter(crAdapterType);
		spinner_classification = (Spinner) findViewById(R.id.spinner_classification);
		// submit matches the selected text exactly against the four labels Ⅰ级 to Ⅳ级, so any other
		// entry in this array encodes as "-1" and blocks sending.
		classificationAdapterType = new ArrayAdapter<String>(this, R.layout.my_spinner_item,
				getResources().getStringArray(R.array.dose_Choice5));
		classificationAdapterType.setDropDownViewResource(R.layout.my_spinner_dropdown_item);
		spinner_classification.setAdapter(classificationAdapterType);
		grace_killip = (TextView) findViewById(R.id.grace_killip);
		et_age = (EditText) findViewById(R.id.et_age);
		et_age.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			// Clearing on a leading "0" means zero can never be the first character, so typing "0"
			// empties the field; the setText call re-enters this watcher with empty text, which
			// passes through. The heart rate and blood pressure fields below use the same rule.
			@Override
			public void afterTextChanged(Editable s) {
				// 创建临时字符串
				String temp = s.toString();
				// 判断是否以0开头
				if (!TextUtils.isEmpty(temp) && temp.startsWith("0")) {
					et_age.setText("");// 清空输入
				}
			}
		});
		et_heart = (EditText) findViewById(R.id.et_heart);
		et_heart.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// 创建临时字符串
				String temp = s.toString();
				// 判断是否以0开头
				if (!TextUtils.isEmpty(temp) && temp.startsWith("0")) {
					et_heart.setText("");// 清空输入
				}
			}
		});
		et_high = (EditText) findViewById(R.id.et_high);
		et_high.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// 创建临时字符串
				String temp = s.toString();
				// 判断是否以0开头
				if (!TextUtils.isEmpty(temp) && temp.startsWith("0")) {
					et_high.setText("");// 清空输入
				}
			}
		});
		tv_heart_stop = (TextView) findViewById(R.id.tv_heart_stop);
		cb_heart_stop = (CheckBox) findViewById(R.id.cb_heart_stop);
		cb_heart_stop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The label takes the tv_phone colour while its box is checked and goes back to
				// black when cleared; detail mode applies the same colour to boxes it checks.
				if (cb_heart_stop.isChecked()) {
					tv_heart_stop.setTextColor(getResources().getColor(R.color.tv_phone));
				} else {
					tv_heart_stop.setTextColor(getResources().getColor(R.color.black));
				}
			}
		});
		tv_ecg = (TextView) findViewById(R.id.tv_ecg);
		cb_ecg = (CheckBox) findViewById(R.id.cb_ecg);
		cb_ecg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (cb_ecg.isChecked()) {
					tv_ecg.setTextColor(getResources().getColor(R.color.tv_phone));
				} else {
					tv_ecg.setTextColor(getResources().getColor(R.color.black));
				}
			}
		});
		tv_heart_increase = (TextView) findViewById(R.id.tv_heart_increase);
		cb_heart_increase = (CheckBox) findViewById(R.id.cb_heart_increase);
		cb_heart_increase.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (cb_heart_increase.isChecked()) {
					tv_heart_increase.setTextColor(getResources().getColor(R.color.tv_phone));
				} else {
					tv_heart_increase.setTextColor(getResources().getColor(R.color.black));
				}
			}
		});
		et_grace = (EditText) findViewById(R.id.et_grace);
		rb_high = (RadioButton) findViewById(R.id.rb_high);
		rb_centre = (RadioButton) findViewById(R.id.rb_centre);
		rb_low = (RadioButton) findViewById(R.id.rb_low);
		ll_grade = (LinearLayout) findViewById(R.id.ll_grade);

		tv_cr_unit = (TextView) findViewById(R.id.tv_cr_unit);
		tv_cr = (EditText) findViewById(R.id.tv_cr);
		et_cr = (EditText) findViewById(R.id.et_grace_cr);
		et_cr.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// 创建临时字符串
				String temp = s.toString();
				// 记录小数点的位置
				int posDot = temp.indexOf(".");
				// 判断是否以小数点开头
				if (!TextUtils.isEmpty(temp) && temp.startsWith(".")) {
					et_cr.setText("");// 清空输入
				}
				// posDot is -1 with no dot and 0 when the text starts with one, so both cases cap
				// the text at three characters: typing a fourth digit into "123" gives "1234", and
				// delete(3, 4) drops the "4".
				if (posDot <= 0) {
					if (temp.length() > 3) {
						s.delete(3, 3 + 1);// 删除多余输入的字
					}
					return;
				}
				// After a dot at most two digits are kept: in "1.234" the dot is at index 1 with
				// three digits after it, so delete(4, 5) removes the "4" to leave "1.23". Each
				// delete fires the watcher again on the shorter text, which then passes.
				if ((temp.length() - posDot - 1) > 2) {
					s.delete(posDot + 3, posDot + 3 + 1);// 删除多余输入的字
				}
			}
		});
		// Detail mode hides submit, makes the text fields unfocusable and the checkboxes
		// unclickable, and swaps the Cr input and both spinners for read-only text views.
		if (isShow) {
			bt_commit.setVisibility(View.GONE);
			et_age.setFocusable(false);
			et_heart.setFocusable(false);
			et_high.setFocusable(false);
			tv_cr.setFocusable(false);
			ll_grade.setVisibility(View.VISIBLE);
			et_grace.setFocusable(false);
			spinner_cr.setVisibility(View.GONE);
			et_cr.setVisibility(View.GONE);
			tv_cr_unit.setVisibility(View.VISIBLE);
			tv_cr.setVisibility(View.VISIBLE);
			spinner_classification.setVisibility(View.GONE);
			grace_killip.setVisibility(View.VISIBLE);
			cb_heart_stop.setClickable(false);
			cb_ecg.setClickable(false);
			cb_heart_increase.setClickable(false);
			// Fields are filled only when sosMsg and its content exist; otherwise the locked form
			// stays empty.
			if (sosMsg != null && sosMsg.getContent() != null) {
				et_age.setText(sosMsg.getContent().getAge() + "");
				if (sosMsg.getContent().getGaoya() != null && !sosMsg.getContent().getGaoya().isEmpty()) {
					et_high.setText(sosMsg.getContent().getGaoya());
				}
				if (sosMsg.getContent().getXinlv() != null && !sosMsg.getContent().getXinlv().isEmpty()) {
					et_heart.setText(sosMsg.getContent().getXinlv());
				}
				if (sosMsg.getContent().getCr() != null && !sosMsg.getContent().getCr().isEmpty()) {
					// Stored Cr has the "value|unit" form built by submit, so "12|unit" splits
					// into "12" for tv_cr and "unit" for tv_cr_unit.
					int index = sosMsg.getContent().getCr().indexOf("|");
					String str1 = sosMsg.getContent().getCr().substring(0, index);
					String str2 = sosMsg.getContent().getCr().substring(index + 1);
					tv_cr.setText(str1);
					tv_cr_unit.setText(str2);
				}
				// Reverses the Killip encoding from submit: 0, 20, 39 and 59 map back to Ⅰ级 to Ⅳ级,
				// -1 leaves the view as it is, and any other number shows 未选择.
				if (Integer.parseInt(sosMsg.getContent().getKillip()) != -1) {
					if (Integer.parseInt(sosMsg.getContent().getKillip()) == 0) {
						grace_killip.setText("Ⅰ级");
					} else if (Integer.parseInt(sosMsg.getContent().getKillip()) == 20) {
						grace_killip.setText("Ⅱ级");
					} else if (Integer.parseInt(sosMsg.getContent().getKillip()) == 39) {
						grace_killip.setText("Ⅲ级");
					} else if (Integer.parseInt(sosMsg.getContent().getKillip()) == 59) {
						grace_killip.setText("Ⅳ级");
					} else {
						grace_killip.setText("未选择");
					}
				}
				if (sosMsg.getContent().getGraceAuxiliary() != null
						&& !sosMsg.getContent().getGraceAuxiliary().isEmpty()) {
					// Each code found in the auxiliary string checks its box and colours its
					// label, so "1|3" checks cb_heart_stop and cb_heart_increase.
					if (sosMsg.getContent().getGraceAuxiliary().contains("1")) {
						cb_heart_stop.setChecked(true);
						tv_heart_stop.setTextColor(getResources().getColor(R.color.tv_phone));
					}
					if (sosMsg.getContent().getGraceAuxiliary().contains("2")) {
						cb_ecg.setChecked(true);
						tv_ecg.setTextColor(getResources().getColor(R.color.tv_phone));
					}
					if (sosMsg.getContent().getGraceAuxiliary().contains("3")) {
						cb_heart_increase.setChecked(true);
						tv_heart_increase.setTextColor(getResources().getColor(R.color.tv_phone));
					}
				}
				et_grace.setText(sosMsg.getContent().getGraceValue() + "");
				// Risk level 1, 2 and 3 check the low, centre and high button; any other value
				// leaves all three unchecked.
				if (sosMsg.getContent().getFenceng() == 1) {
					rb_low.setChecked(true);
				} else if (sosMsg.getContent().getFenceng() == 2) {
					rb_centre.setChecked(true);
				} else if (sosMsg.getContent().getFenceng() == 3) {
					rb_high.setChecked(true);
				}
			}
		}
	}

	protected void indata() {

	}

	@Override
	protected void submit() {
		// A fresh message is built here rather than the inherited sosMsg being reused, with docId
		// parsed to an int and message type 20.
		SosMsg sosMsg = new SosMsg();
		sosMsg.setDocid(Integer.parseInt(docId));
		sosMsg.setSosid(sosId);
		sosMsg.setType(20);
		sosMsg.setText("");
		SosdDetailsEntity sosEntity = new SosdDetailsEntity();
		String age = et_age.getText().toString();
		// Age is optional at this point, but a non-empty value outside 1 to 120 inclusive shows a
		// hint and aborts before anything is sent; the completeness check before sending still
		// requires it.
		if (!age.isEmpty()) {
			sosEntity.setAge(Integer.parseInt(age));
			if (Integer.parseInt(age) > 120 || Integer.parseInt(age) < 1) {
				ToastHint.getInstance().showHint("请输入年龄合法值 1~120");
				return;
			}
		}
		String gaoya = et_high.getText().toString();
		sosEntity.setGaoya(gaoya);
		String xinlv = et_heart.getText().toString();
		sosEntity.setXinlv(xinlv);
		String cr = et_cr.getText().toString();
		String TypeCr = (String) spinner_cr.getSelectedItem();
		// Any value that parses to zero, such as "0", "00" or "0.", is rejected first, and a
		// leading dot next.
		if (cr != null && !cr.isEmpty() && Double.parseDouble(cr) == 0) {
			ToastHint.getInstance().showHint("Cr数值不能为0");
			return;
		} else {
			if (cr.startsWith(".")) {
				ToastHint.getInstance().showHint("输入非法操作，不能以小数点开头");
				return;
			} else {
				if (cr.endsWith(".")) {
					// A trailing dot is dropped, so "12." is stored as "12|unit".
					String c = cr.substring(0, cr.lastIndexOf("."));
					if (!c.isEmpty()) {
						sosEntity.setCr(c + "|" + TypeCr);
					} else {
						sosEntity.setCr("");
					}
				} else if (cr.startsWith("0") && !cr.contains(".")) {
					// Leading zeros are stripped by the int round trip, so "05" is stored as
					// "5|unit".
					int ctm = Integer.parseInt(cr);
					if (ctm != 0) {
						sosEntity.setCr(ctm + "|" + TypeCr);
					} else {
						sosEntity.setCr("0" + "|" + TypeCr);
					}
				} else {
					// Other values are stored as typed with the unit appended; an empty field
					// stores "" and is caught by the completeness check below.
					if (!cr.isEmpty()) {
						sosEntity.setCr(cr + "|" + TypeCr);
					} else {
						sosEntity.setCr("");
					}
				}
			}
		}
		// The selected label becomes "0", "20", "39" or "59" for Ⅰ级 to Ⅳ级, and "-1" for anything
		// else.
		String killip = (String) spinner_classification.getSelectedItem();
		if (killip.equals("Ⅰ级")) {
			sosEntity.setKillip(String.valueOf(0));
		} else if (killip.equals("Ⅱ级")) {
			sosEntity.setKillip(String.valueOf(20));
		} else if (killip.equals("Ⅲ级")) {
			sosEntity.setKillip(String.valueOf(39));
		} else if (killip.equals("Ⅳ级")) {
			sosEntity.setKillip(String.valueOf(59));
		} else {
			sosEntity.setKillip(String.valueOf(-1));
		}
		// Builds the checked codes in ascending order, joined by "|": cb_heart_stop is 1, cb_ecg
		// is 2 and cb_heart_increase is 3, so checking only the last two gives "2|3" and checking
		// none leaves "".
		sosEntity.setGraceAuxiliary("");
		if (cb_heart_stop.isChecked()) {
			sosEntity.setGraceAuxiliary("1");
			if (cb_ecg.isChecked()) {
				sosEntity.setGraceAuxiliary("1|2");
				if (cb_heart_increase.isChecked()) {
					sosEntity.setGraceAuxiliary("1|2|3");
				}
			} else if (cb_heart_increase.isChecked()) {
				sosEntity.setGraceAuxiliary("1|3");
			}
		} else if (cb_ecg.isChecked()) {
			sosEntity.setGraceAuxiliary("2");
			if (cb_heart_increase.isChecked()) {
				sosEntity.setGraceAuxiliary("2|3");
			}
		} else if (cb_heart_increase.isChecked()) {
			sosEntity.setGraceAuxiliary("3");
		}
		sosMsg.setContent(sosEntity);
		// Checks run in order: non-zero Cr, a valid Killip level, then all four text fields
		// non-empty; only when every check passes is the progress dialog shown and the message
		// sent, so a failed check leaves nothing pending.
		if (!cr.equals("0") && !cr.equals("00") && !cr.equals("000")) {
			if (!sosEntity.getKillip().equals("-1")) {
				if (!age.isEmpty() && !xinlv.isEmpty() && !gaoya.isEmpty() && !cr.isEmpty()) {
					getProgress().show(this);
					DataSender.getInstance().sub_GRACE(sosMsg);
				} else {
					ToastHint.getInstance().showHint("请将数据填写完整", Toast.LENGTH_SHORT);
				}
			} else {
				ToastHint.getInstance().showHint("请选择有效的Killip分级", Toast.LENGTH_SHORT);
			}
		} else {
			ToastHint.getInstance().showHint("请输入有效的Cr数值", Toast.LENGTH_SHORT);
		}
	}

}

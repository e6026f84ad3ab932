/*
 * Shows a vital-signs form that either records a new entry or, when isShow is set, displays an
 * existing SosMsg read-only. initview binds the inputs and limits the temperature field to three
 * integer digits or one decimal place. In display mode it fills the fields, the consciousness
 * choice and the media lists from sosMsg; in edit mode it routes clicks on the four consciousness
 * rows to clickEvent, which uses reset so only one option is checked and highlighted. submit packs
 * the inputs into a type-3 SosMsg, normalises the numbers, attaches image and audio paths,
 * validates blood pressure and consciousness, and only then sends through DataSender.
 */
package com.galsadex.emergency.view.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsadex.emergency.R;
import com.galsadex.emergency.bean.ImgInfo;
import com.galsadex.emergency.bean.MP3InfoEntity;
import com.galsadex.emergency.bean.SosMsg;
import com.galsadex.emergency.bean.SosdDetailsEntity;
import com.galsadex.emergency.tcp.DataSender;
import com.galsadex.emergency.utils.ToastHint;

import java.util.ArrayList;
import java.util.List;

public class AddLifeActivity extends SubmitAidInfoActivity {

	/**
	 * The six numeric inputs; submit reads each as text and, except for temperature, normalises it
	 * through Integer.parseInt.
	 */
	private EditText et_life_breathe;//呼吸
	private EditText et_life_pulse;//脉搏
	private EditText et_life_temperature;//体温
	private EditText et_life_blood_pressure;//高压
	private EditText et_life_blood_pressure2;//低压
	private EditText et_life_heart_rate;//心率
	/**
	 * Four consciousness options. clickEvent keeps at most one checked by calling reset first, and
	 * the checked option's label turns to the tv_phone colour.
	 */
	private RadioButton sober;//清醒
	private RadioButton language;//对语言有反应
	private RadioButton pricking;//对刺痛有反应
	private RadioButton over;//对任何刺激都无反应
	/**
	 * Row containers that receive the clicks in edit mode; a tap anywhere on a row selects its
	 * option.
	 */
	private RelativeLayout rl_sober;//清醒
	private RelativeLayout rl_language;//对语言有反应
	private RelativeLayout rl_pricking;//对刺痛有反应
	private RelativeLayout rl_over;//对任何刺激都无反应
	private TextView tv_life_sober;//清醒
	private TextView tv_life_language;//对语言有反应
	private TextView tv_life_pricking;//对刺痛有反应
	private TextView tv_life_over;//对任何刺激都无反应

	@Override
	protected void initview() {
		// isShow picks between the detail (read-only) title and the entry title, and later decides
		// which of the two setups below runs.
		if (isShow) {
			tv_page_title.setText("生命体征详情");
		} else {
			tv_page_title.setText("生命体征");
		}
		et_life_breathe = (EditText) findViewById(R.id.et_life_breathe); //呼吸
		et_life_pulse = (EditText) findViewById(R.id.et_life_pulse);   //脉搏
		et_life_temperature = (EditText) findViewById(R.id.et_life_temperature);//体温
		et_life_blood_pressure = (EditText) findViewById(R.id.et_life_blood_pressure);//高压
		et_life_blood_pressure2 = (EditText) findViewById(R.id.et_life_blood_pressure2);//低压
		et_life_heart_rate = (EditText) findViewById(R.id.et_life_heart_rate);//心率

		tv_life_sober = (TextView) findViewById(R.id.tv_life_sober); //清醒
		tv_life_language = (TextView) findViewById(R.id.tv_life_language); //对语言有反应
		tv_life_pricking = (TextView) findViewById(R.id.tv_life_pricking); //对刺痛有反应
		tv_life_over = (TextView) findViewById(R.id.tv_life_over);  //对任何刺激都无反应

		sober = (RadioButton) findViewById(R.id.rb_life_sober);
		language = (RadioButton) findViewById(R.id.rb_life_language);
		pricking = (RadioButton) findViewById(R.id.rb_life_pricking);
		over = (RadioButton) findViewById(R.id.rb_life_over);

		rl_sober = (RelativeLayout) findViewById(R.id.rl_life_sober); //清醒
		rl_language = (RelativeLayout) findViewById(R.id.rl_life_language); //对语言有反应
		rl_pricking = (RelativeLayout) findViewById(R.id.rl_life_pricking); //对刺痛有反应
		rl_over = (RelativeLayout) findViewById(R.id.rl_life_over);  //对任何刺激都无反应

		// The watchers on breathing, pulse and both blood-pressure fields and on heart rate only
		// read the text and change nothing; only the temperature watcher edits its input.
		et_life_breathe.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String temp = s.toString();
			}
		});
		et_life_pulse.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String temp = s.toString();
			}
		});
		et_life_temperature.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {


			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String temp = s.toString();
				// indexOf gives -1 when there is no dot and 0 when the text starts with one.
				int posDot = temp.indexOf(".");
				// A leading dot empties the field, so a temperature can never begin with ".".
				if ((!TextUtils.isEmpty(temp) && (temp.startsWith("."))))//输入"."出现的问题
				{
					et_life_temperature.setText("");
				}
				// With no dot, or a leading one, at most three characters are kept: typing a
				// fourth digit after "365" deletes the character at index 3, leaving "365".
				if (posDot <= 0) {
					if (temp.length() > 3) {
						s.delete(3, 4);
					}
				} else {
					// With a dot inside the number only one decimal digit is kept: "36.55" has
					// posDot 2 and two decimals, so delete(4, 5) leaves "36.5".
					if ((temp.length() - posDot - 1) > 1) {
						s.delete(posDot + 2, posDot + 3);
					}
				}
			}
		});
		et_life_blood_pressure.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String temp = s.toString();


			}
		});
		et_life_blood_pressure2.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String temp = s.toString();


			}
		});
		et_life_heart_rate.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String temp = s.toString();


			}
		});

		// Display mode hides the commit button and bottom bar and makes the comment and every
		// numeric field non-focusable, so the stored values cannot be edited.
		if (isShow) {
			bt_commit.setVisibility(View.GONE);
			rl_bottom.setVisibility(View.GONE);
			et_doctComment.setHint("");
			et_doctComment.setFocusable(false);

			et_life_breathe.setFocusable(false);
			et_life_pulse.setFocusable(false);
			et_life_temperature.setFocusable(false);
			et_life_blood_pressure.setFocusable(false);
			et_life_blood_pressure2.setFocusable(false);
			et_life_heart_rate.setFocusable(false);

			if (null != sosMsg) {
				if (sosMsg.getText() != null) {
					et_doctComment.setText(sosMsg.getText());
				}
				if (sosMsg.getContent() != null) {
					//初始化选中
					if (sosMsg.getContent().getYishi().equals("清醒")) {
						sober.setChecked(true);
						tv_life_sober.setTextColor(getResources().getColor(R.color.tv_phone));
					} else if (sosMsg.getContent().getYishi().equals("对语言有反应")) {
						language.setChecked(true);
						tv_life_language.setTextColor(getResources().getColor(R.color.tv_phone));
					} else if (sosMsg.getContent().getYishi().equals("对刺痛有反应")) {
						pricking.setChecked(true);
						tv_life_pricking.setTextColor(getResources().getColor(R.color.tv_phone));
					} else if (sosMsg.getContent().getYishi().equals("对任何刺激都无反应")) {
						over.setChecked(true);
						tv_life_over.setTextColor(getResources().getColor(R.color.tv_phone));
					}

					// Only non-empty stored values are written, so missing readings leave their
					// fields blank.
					if (sosMsg.getContent().getHuxi() != null && !sosMsg.getContent().getHuxi().isEmpty()) {
						et_life_breathe.setText(sosMsg.getContent().getHuxi());
					}
					if (sosMsg.getContent().getMaibo() != null && !sosMsg.getContent().getMaibo().isEmpty()) {
						et_life_pulse.setText(sosMsg.getContent().getMaibo());
					}
					if (sosMsg.getContent().getTiwen() != null && !sosMsg.getContent().getTiwen().isEmpty()) {
						et_life_temperature.setText(sosMsg.getContent().getTiwen());
					}
					if (sosMsg.getContent().getGaoya() != null && !sosMsg.getContent().getGaoya().isEmpty()) {
						et_life_blood_pressure.setText(sosMsg.getContent().getGaoya());
					}
					if (sosMsg.getContent().getDiya() != null && !sosMsg.getContent().getDiya().isEmpty()) {
						et_life_blood_pressure2.setText(sosMsg.getContent().getDiya());
					}
					if (sosMsg.getContent().getXinlv() != null && !sosMsg.getContent().getXinlv().isEmpty()) {
						et_life_heart_rate.setText(sosMsg.getContent().getXinlv());
					}
				}

				// Media lists are replaced only when the message carries entries;
				// adapter.notifyDataSetChanged then refreshes the adapter's views.
				if (sosMsg.getMp3list().size() > 0) {
					mp3list.clear();
					mp3list.addAll(sosMsg.getMp3list());
				}
				if (sosMsg.getPiclist().size() > 0) {
					piclist.clear();
					piclist.addAll(sosMsg.getPiclist());
				}

			}
			changeData();
			adapter.notifyDataSetChanged();
		} else {
			// Rows get click listeners only in edit mode, so in display mode the consciousness
			// choice cannot change.
			rl_language.setOnClickListener(this);
			rl_sober.setOnClickListener(this);
			rl_pricking.setOnClickListener(this);
			rl_over.setOnClickListener(this);
		}
	}

	@Override
	public void clickEvent(View v) {
		// Each case clears all four options before checking the tapped one, so selection stays
		// exclusive even though each button sits in its own row.
		switch (v.getId()) {
			case R.id.rl_life_sober:
				reset();
				sober.setChecked(true);
				tv_life_sober.setTextColor(getResources().getColor(R.color.tv_phone));
				break;
			case R.id.rl_life_language:
				reset();
				language.setChecked(true);
				tv_life_language.setTextColor(getResources().getColor(R.color.tv_phone));
				break;
			case R.id.rl_life_pricking:
				reset();
				pricking.setChecked(true);
				tv_life_pricking.setTextColor(getResources().getColor(R.color.tv_phone));
				break;
			case R.id.rl_life_over:
				reset();
				over.setChecked(true);
				tv_life_over.setTextColor(getResources().getColor(R.color.tv_phone));
				break;
		}
	}

	@Override
	protected void submit() {
		// docId is parsed as an int, so a non-numeric id throws NumberFormatException before
		// anything is built.
		SosMsg sos = new SosMsg();
		sos.setDocid(Integer.parseInt(docId));
		sos.setSosid(sosId);
		sos.setType(3);
		sos.setText("");
		String descTxt = et_doctComment.getText().toString().trim();
		sos.setText(descTxt);

		SosdDetailsEntity sosEntity = new SosdDetailsEntity();
		// Consciousness defaults to an empty string and stays empty if no option is checked.
		sosEntity.setYishi("");
		//意识
		if (sober.isChecked()) {
			sosEntity.setYishi("清醒");
		} else if (language.isChecked()) {
			sosEntity.setYishi("对语言有反应");
		} else if (pricking.isChecked()) {
			sosEntity.setYishi("对刺痛有反应");
		} else if (over.isChecked()) {
			sosEntity.setYishi("对任何刺激都无反应");
		}
		sosEntity.setHuxi("");
		//呼吸
		String huxi = et_life_breathe.getText().toString();
		// parseInt drops leading zeros, e.g. "072" becomes "72"; non-digit text would throw
		// NumberFormatException.
		if (!TextUtils.isEmpty(huxi)) {
			huxi = String.valueOf(Integer.parseInt(huxi));
		}
		sosEntity.setHuxi(huxi);
		//脉搏
		String Maibo = et_life_pulse.getText().toString();
		if (!TextUtils.isEmpty(Maibo)) {
			Maibo = String.valueOf(Integer.parseInt(Maibo));
		}
		sosEntity.setMaibo(Maibo);
		//体温
		sosEntity.setTiwen("");
		String tiwen = et_life_temperature.getText().toString();
		// Temperature is handled by shape. Text without a dot goes through parseInt, so "037"
		// becomes "37".
		if (!TextUtils.isEmpty(tiwen) && !tiwen.contains(".")) {
			tiwen = String.valueOf(Integer.parseInt(tiwen));
			sosEntity.setTiwen(tiwen);
		} else if (tiwen.startsWith(".")) {
			ToastHint.getInstance().showHint("输入非法操作，不能以小数点开头");
			return;
		} else if (tiwen.endsWith(".")) {
			String ck = tiwen.substring(0, tiwen.lastIndexOf("."));
			if (!ck.isEmpty()) {
				ck = String.valueOf(Integer.parseInt(ck));
				sosEntity.setTiwen(ck);
			} else {
				sosEntity.setTiwen("");
			}

		} else {
			if (!tiwen.isEmpty()) {
				// Two leading zeros before the dot lose one: "00.5" becomes "0.5".
				if (tiwen.startsWith("0") && tiwen.charAt(1) == '0' && tiwen.charAt(2) == '.') {
					String ck = tiwen.substring(1);
					sosEntity.setTiwen(ck);
				} else if (tiwen.startsWith("0") && tiwen.charAt(2) == '0' && tiwen.charAt(1) == '.') {
					sosEntity.setTiwen("0");
				} else if (tiwen.endsWith("0") && tiwen.charAt(2) == '.') {
					String ck = tiwen.substring(0, tiwen.lastIndexOf("."));
					sosEntity.setTiwen(ck);
				} else {
					sosEntity.setTiwen(tiwen);
				}

			} else {
				sosEntity.setTiwen("");
			}
		}
		//高压、低压
		sosEntity.setGaoya("");
		sosEntity.setDiya("");
		// Both pressures are read and parsed before validation, so the comparison below sees
		// normalised numbers.
		String gao = et_life_blood_pressure.getText().toString();
		String di = et_life_blood_pressure2.getText().toString();
		if (!TextUtils.isEmpty(gao)) {
			gao = String.valueOf(Integer.parseInt(gao));
		}
		if (!TextUtils.isEmpty(di)) {
			di = String.valueOf(Integer.parseInt(di));
		}
		sosEntity.setGaoya(gao);
		sosEntity.setDiya(di);
		//心率
		sosEntity.setXinlv("");
		String xinlv = et_life_heart_rate.getText().toString();
		if (!TextUtils.isEmpty(xinlv)) {
			xinlv = String.valueOf(Integer.parseInt(xinlv));
		}
		sosEntity.setXinlv(xinlv);
		sos.setContent(sosEntity);

		// Each image path in patjlist becomes an ImgInfo with that path as its url.
		if (patjlist.size() > 0) {
			List<ImgInfo> piclist = new ArrayList<ImgInfo>();
			for (int i = 0; i < patjlist.size(); i++) {
				ImgInfo imgInfo = new ImgInfo();
				imgInfo.setUrl(patjlist.get(i));
				piclist.add(imgInfo);
			}
			sos.setPiclist(piclist);
		}
		if (mp3pathlist.size() > 0) {
			List<MP3InfoEntity> mp3list = new ArrayList<MP3InfoEntity>();
			for (int i = 0; i < mp3pathlist.size(); i++) {
				MP3InfoEntity mpEntity = new MP3InfoEntity();
				mpEntity.setUrl(mp3pathlist.get(i));
				// mp3Time runs parallel to mp3pathlist: index i pairs a path with its duration,
				// parsed as an int.
				mpEntity.setDuration(Integer.parseInt(mp3Time.get(i)));
				mp3list.add(mpEntity);
			}
			sos.setMp3list(mp3list);
		}
		// Checks run in order and the first failure only shows a toast, so nothing is sent. Both
		// pressures must be given together, and systolic must be at least diastolic: gao "90" with
		// di "120" fails because 90 < 120.
		if(!gao.isEmpty()&&di.isEmpty()){
			ToastHint.getInstance().showHint("请输入低压",0);
		}else if(!di.isEmpty()&&gao.isEmpty()){
			ToastHint.getInstance().showHint("请输入高压",0);
		}else if(!gao.isEmpty()&&!di.isEmpty()&&Integer.parseInt(gao)<Integer.parseInt(di)){
			ToastHint.getInstance().showHint("高压值不能小于低压值",0);
		}else if(!sober.isChecked()&&!language.isChecked()&&!pricking.isChecked()&&!over.isChecked()){
             ToastHint.getInstance().showHint("请选择意识",0);
		}else if (!sober.isChecked()&&!language.isChecked()&&!pricking.isChecked()&&!over.isChecked()&&descTxt.isEmpty()&&huxi.isEmpty()&&Maibo.isEmpty()&&tiwen.isEmpty()&&gao.isEmpty()&&di.isEmpty()&&xinlv.isEmpty()&&sos.getMp3list().size()<=0&&sos.getPiclist().size()<=0){
			ToastHint.getInstance().showHint("数据不能为空",0);
		}else {
			// Only when every check passes is the progress dialog shown and the message handed to
			// DataSender.
			getProgress().show(this);
			DataSender.getInstance().sub_VitalSigns(sos);
		}


	}

	/**
	 * Unchecks all four options and sets every label back to black; clickEvent calls it before
	 * checking a new option.
	 */
	private void reset() {
		sober.setChecked(false);
		language.setChecked(false);
		pricking.setChecked(false);
		over.setChecked(false);
		tv_life_sober.setTextColor(getResources().getColor(R.color.black));
		tv_life_language.setTextColor(getResources().getColor(R.color.black));
		tv_life_pricking.setTextColor(getResources().getColor(R.color.black));
		tv_life_over.setTextColor(getResources().getColor(R.color.black));
	}

	@Override
	protected void setLoadView() {
		// Supplies the layout whose ids the findViewById calls in initview look up.
		setContentView(R.layout.activity_add_life);
	}


}

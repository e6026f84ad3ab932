/*
 * Records completion of medication: an antiplatelet choice (ticagrelor or clopidogrel) with its
 * dose, an aspirin dose, a statin choice (atorvastatin or rosuvastatin) with its dose, a
 * first-dose time, a comment, pictures and audio. Each radio pair is managed by hand: a click
 * clears its pair through reset or resetOne, then checks itself, highlights its label and fills a
 * default dose. With isShow set, initview locks every input and fills the form from the received
 * sosMsg. Otherwise submit packs the fields into a SosdDetailsEntity and sends it with type code 6
 * through DataSender.sub_DrugUseEnd.
 */
package com.galsadex.emergency.view.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.TimePopupWindow;
import com.galsadex.emergency.R;
import com.galsadex.emergency.bean.ImgInfo;
import com.galsadex.emergency.bean.MP3InfoEntity;
import com.galsadex.emergency.bean.SosMsg;
import com.galsadex.emergency.bean.SosdDetailsEntity;
import com.galsadex.emergency.tcp.DataSender;
import com.galsadex.emergency.utils.ToastHint;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 用药完成
 */
public class OverMedicationActivity extends SubmitAidInfoActivity {
	private RadioButton ticagrelor;
	private RadioButton clopidogrel,rb_atorvastatin,rb_rosuvastatin;
	private RelativeLayout rl_first_pharmacy_time;
	private TextView tv_first_pharmacy_time, tv_atorvastatin, tv_rosuvastatin, tv_ticagrelor, tv_clopidogrel;
	private TextView first_pharmacy_time;
	private EditText et_dose, et_dose_two,et_aspirin_dose;
	private TimePopupWindow pwTime;

	/**
	 * Unchecks both antiplatelet buttons and returns both labels to black; each caller then checks
	 * and highlights the one that was chosen.
	 */
	private void reset() {
		ticagrelor.setChecked(false);
		clopidogrel.setChecked(false);
		tv_ticagrelor.setTextColor(getResources().getColor(R.color.black));
		tv_clopidogrel.setTextColor(getResources().getColor(R.color.black));
	}
	
	/**
	 * Works like reset, but for the statin pair, whose single dose field et_dose_two is shared by
	 * both choices.
	 */
	private void resetOne(){
		rb_atorvastatin.setChecked(false);
		rb_rosuvastatin.setChecked(false);
		tv_atorvastatin.setTextColor(getResources().getColor(R.color.black));
		tv_rosuvastatin.setTextColor(getResources().getColor(R.color.black));
	}
	
	@Override
	protected void initview() {
		if(isShow){
			tv_page_title.setText("用药完成详情");
		}else{
			tv_page_title.setText("用药完成");
		}
		tv_atorvastatin = (TextView) findViewById(R.id.tv_atorvastatin);
		// Atorvastatin's label starts in the highlight colour before any click.
		tv_atorvastatin.setTextColor(getResources().getColor(R.color.tv_phone));
		tv_rosuvastatin = (TextView) findViewById(R.id.tv_rosuvastatin);
		rb_atorvastatin = (RadioButton)findViewById(R.id.rb_atorvastatin);
		rb_rosuvastatin = (RadioButton)findViewById(R.id.rb_rosuvastatin);
		rb_atorvastatin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetOne();
				rb_atorvastatin.setChecked(true);
				tv_atorvastatin.setTextColor(getResources().getColor(R.color.tv_phone));
				// Picking atorvastatin fills 40 into the shared statin dose, and rosuvastatin
				// fills 20; either value can then be edited.
				et_dose_two.setText("40");
			}
		});
		rb_rosuvastatin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetOne();
				rb_rosuvastatin.setChecked(true);
				tv_rosuvastatin.setTextColor(getResources().getColor(R.color.tv_phone));
				et_dose_two.setText("20");
			}
		});
		
		tv_clopidogrel = (TextView) findViewById(R.id.tv_clopidogrel);
		tv_ticagrelor = (TextView) findViewById(R.id.tv_ticagrelor);
		tv_ticagrelor.setTextColor(getResources().getColor(R.color.tv_phone));
		ticagrelor = (RadioButton) findViewById(R.id.rb_ticagrelor);
		et_doctComment = (EditText) findViewById(R.id.et_doctComment);
		et_dose = (EditText) findViewById(R.id.et_dose);
		et_dose_two = (EditText) findViewById(R.id.et_dose_two);
		// Rejects a leading zero by clearing the field, so typing "0" or pasting "05" empties it.
		// The setText call re-enters afterTextChanged with an empty string, and the isEmpty guard
		// stops it there, so there is no loop.
		et_dose_two.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				String str = et_dose_two.getText().toString();
				if(!TextUtils.isEmpty(str)){					
					if(str.startsWith("0")){
						et_dose_two.setText("");
					}
				}
			}
		});
		// The same leading-zero rule applies to the antiplatelet dose.
		et_dose.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				String str = et_dose.getText().toString();
				if(!TextUtils.isEmpty(str)){					
					if(str.startsWith("0")){
						et_dose.setText("");
					}
				}
			}
		});
		et_aspirin_dose = (EditText)findViewById(R.id.et_aspirin_dose);
		// The same rule applies again to the aspirin dose.
		et_aspirin_dose.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				String str = et_aspirin_dose.getText().toString();
				if(!TextUtils.isEmpty(str)){					
					if(str.startsWith("0")){
						et_aspirin_dose.setText("");
					}
				}
			}
		});
		clopidogrel = (RadioButton) findViewById(R.id.rb_clopidogrel);
		clopidogrel.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			}
		});
		rl_first_pharmacy_time = (RelativeLayout) findViewById(R.id.rl_first_pharmacy_time);

		tv_first_pharmacy_time = (TextView) findViewById(R.id.tv_first_pharmacy_time);
		// When AidChatActivity.width is below 720, the time label is capped at 5 ems.
		if (AidChatActivity.width < 720) {
			tv_first_pharmacy_time.setMaxEms(5);
		}
		first_pharmacy_time = (TextView) findViewById(R.id.first_pharmacy_time);


		ticagrelor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reset();
				ticagrelor.setChecked(true);
				tv_ticagrelor.setTextColor(getResources().getColor(R.color.tv_phone));
				// Choosing ticagrelor pre-fills 180 in et_dose, while choosing clopidogrel below
				// clears et_dose so its dose must be typed.
				et_dose.setText("180");
			}
		});

		clopidogrel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reset();
				clopidogrel.setChecked(true);
				tv_clopidogrel.setTextColor(getResources().getColor(R.color.tv_phone));
				et_dose.setText("");
			}
		});

		// In display mode, the bottom bar and commit button are hidden, every text field becomes
		// unfocusable and every choice unclickable, and all selections are cleared before being
		// repainted from the received message.
		if(isShow){
			rl_bottom.setVisibility(View.GONE);
			bt_commit.setVisibility(View.GONE);
			et_doctComment.setHint("");
			et_doctComment.setFocusable(false);
			et_dose.setFocusable(false);
			et_dose_two.setFocusable(false);
			et_aspirin_dose.setFocusable(false);
			ticagrelor.setChecked(false);
			clopidogrel.setChecked(false);
			rb_atorvastatin.setChecked(false);
			rb_rosuvastatin.setChecked(false);
			rb_atorvastatin.setClickable(false);
			rb_rosuvastatin.setClickable(false);
			first_pharmacy_time.setText("");
			reset();
			clopidogrel.setClickable(false);
			ticagrelor.setClickable(false);
			if(sosMsg!=null){
				if(sosMsg.getText()!=null){	
					et_doctComment.setText(sosMsg.getText());
				}
				if(sosMsg.getContent()!=null){
					if(sosMsg.getContent().getAsp()!=null)
						et_aspirin_dose.setText(String.valueOf(sosMsg.getContent().getAsp()));
					if(String.valueOf(sosMsg.getContent().getJiliang())!=""){	
						if(sosMsg.getContent().getJiliang()!=null)
							et_dose.setText(String.valueOf(sosMsg.getContent().getJiliang()));
						// mdtype must parse as an integer. A value of 1 checks clopidogrel, 2
						// checks ticagrelor, and any other number leaves both unchecked; these are
						// the same codes submit writes.
						if(Integer.parseInt(sosMsg.getContent().getMdtype())==1){
							clopidogrel.setChecked(true);
							tv_clopidogrel.setTextColor(getResources().getColor(R.color.tv_phone));
						}else if(Integer.parseInt(sosMsg.getContent().getMdtype())==2){
							ticagrelor.setChecked(true);
							tv_ticagrelor.setTextColor(getResources().getColor(R.color.tv_phone));
						}
					}else {
						reset();
					}
					// Statin state is rebuilt from ato and rsh. A non-empty ato checks
					// atorvastatin, and a non-empty rsh checks rosuvastatin; rsh comes second, so
					// it wins the shared dose field if both are set. If neither is set,
					// atorvastatin is checked with a blank dose.
					resetOne();
					if(!TextUtils.isEmpty(sosMsg.getContent().getAto())){
						rb_atorvastatin.setChecked(true);
						tv_atorvastatin.setTextColor(getResources().getColor(R.color.tv_phone));
						et_dose_two.setText(sosMsg.getContent().getAto());
					}
					if(!TextUtils.isEmpty(sosMsg.getContent().getRsh())){
						rb_rosuvastatin.setChecked(true);
						tv_rosuvastatin.setTextColor(getResources().getColor(R.color.tv_phone));
						et_dose_two.setText(sosMsg.getContent().getRsh());
					}
					if(TextUtils.isEmpty(sosMsg.getContent().getAto()) && TextUtils.isEmpty(sosMsg.getContent().getRsh())){
						rb_atorvastatin.setChecked(true);
						tv_atorvastatin.setTextColor(getResources().getColor(R.color.tv_phone));
						et_dose_two.setText("");
					}
					if(sosMsg.getContent().getAsptime()!=null){
						first_pharmacy_time.setText(sosMsg.getContent().getAsptime());
					}
					if(sosMsg.getContent().getAsptime()!=null){}
				}
				// Received audio and pictures replace the local lists only when they are
				// non-empty; changeData and notifyDataSetChanged then refresh the attachment
				// adapter.
				if(sosMsg.getMp3list().size()>0){
					mp3list.clear();
					mp3list.addAll(sosMsg.getMp3list());
				}
				if(sosMsg.getPiclist().size()>0){
					piclist.clear();
					piclist.addAll(sosMsg.getPiclist());
				}
			}
			changeData();
			adapter.notifyDataSetChanged();
		}
		// The row uses the activity itself as its click listener; in display mode it is made
		// unclickable right after, so the picker cannot open.
		rl_first_pharmacy_time.setOnClickListener(this);
		if (isShow) {
			rl_first_pharmacy_time.setClickable(false);
		}
	}
	
	/**
	 * 选择时间
	 * 
	 * @param v
	 *            点击的按钮
	 */
	@Override
	public void clickEvent(View v) {
		// Only the first-dose time row is handled. It opens a month-day-hour-minute picker preset
		// to now, and the chosen date is written back through getTime and recoloured to show that
		// a value was picked.
		switch (v.getId()) {
		case R.id.rl_first_pharmacy_time:
			// 时间选择器
			pwTime = new TimePopupWindow(this, TimePopupWindow.Type.MONTH_DAY_HOUR_MIN);
			// 时间选择后回调
			pwTime.setTime(new Date());
			pwTime.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {
				@Override
				public void onTimeSelect(Date date) {
					first_pharmacy_time.setText(getTime(date));
					first_pharmacy_time.setTextColor(getResources().getColor(R.color.tv_phone));
				}
			});
			pwTime.showAtLocation(first_pharmacy_time, Gravity.BOTTOM, 0, 0,
					new Date());
			break;
		default:
			break;
		}
	}
	
	/**
	 * Formats as year-month-day followed by 24-hour hour and minute, with each field zero-padded;
	 * a new formatter per call keeps no state between calls.
	 */
	public static String getTime(Date date) {
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return sDateFormat.format(date);
	}

	long lastClick=0;
	
	@Override
	protected void submit() {
		//封装数据
		
		SosMsg sosMsg = new SosMsg();
		sosMsg.setDocid(Integer.parseInt(docId));
		sosMsg.setSosid(sosId);
		sosMsg.setType(6);
		sosMsg.setText("");
		
		String descTxt = et_doctComment.getText().toString().trim();					
		sosMsg.setText(descTxt);	
		
		SosdDetailsEntity sosEntity = new SosdDetailsEntity();
		
		// The antiplatelet code is 2 for ticagrelor and 1 for clopidogrel, and is left unset when
		// neither is checked, a case rejected further down.
		if (ticagrelor.isChecked()) {
			sosEntity.setMdtype(String.valueOf(2));
		} else if (clopidogrel.isChecked()) {
			sosEntity.setMdtype(String.valueOf(1));
		}
		
		// Empty doses are stored as empty strings rather than left unset, for both the
		// antiplatelet and aspirin values.
		String dose = et_dose.getText().toString();
		if (!dose.isEmpty()) {
			sosEntity.setJiliang(dose);
		}else{					
			sosEntity.setJiliang("");
		}
		
		String asp = et_aspirin_dose.getText().toString();
		if (!asp.isEmpty()) {
			sosEntity.setAsp(asp);
		}else{					
			sosEntity.setAsp("");
		}
		// Only the checked statin receives the shared dose field; the other of ato and rsh stays
		// unset.
		if (rb_atorvastatin.isChecked()) {
			sosEntity.setAto(et_dose_two.getText().toString());
		} else if (rb_rosuvastatin.isChecked()) {
			sosEntity.setRsh(et_dose_two.getText().toString());
		}
	
		sosEntity.setAsptime("");
		String aspTome = first_pharmacy_time.getText().toString();
		// When no time was chosen, the row still shows its "please select a time" placeholder,
		// which maps to an empty asptime.
		if (!aspTome.equals("请选择时间")) {
			sosEntity.setAsptime(aspTome);
		}else{
			sosEntity.setAsptime("");
		}
		sosMsg.setContent(sosEntity);
		if(patjlist.size()>0){
			List<ImgInfo> pilist=new ArrayList<ImgInfo>();
			for(int i=0;i<patjlist.size();i++){
				ImgInfo ifo=new ImgInfo();
				ifo.setUrl(patjlist.get(i));
				pilist.add(ifo);
			}
			sosMsg.setPiclist(pilist);
		}
		if(mp3pathlist.size()>0){
			List<MP3InfoEntity> mplist=new ArrayList<MP3InfoEntity>();
			for(int i=0;i<mp3pathlist.size();i++){
				MP3InfoEntity mpEntity=new MP3InfoEntity();
				mpEntity.setUrl(mp3pathlist.get(i));
				// Each mp3Time entry must be an integer string at the same index as its path, or
				// parsing throws.
				mpEntity.setDuration(Integer.parseInt(mp3Time.get(i)));
				mplist.add(mpEntity);
			}
			sosMsg.setMp3list(mplist);
		}
		// The antiplatelet choice is checked first. After that, the message is refused if the
		// comment, antiplatelet dose, aspirin dose, time, audio and pictures are all empty.
		if (!ticagrelor.isChecked() && !clopidogrel.isChecked()) {
			ToastHint.getInstance().showHint("药品不能为空", Toast.LENGTH_SHORT);
		} else {
			if (descTxt.isEmpty()&&dose.isEmpty()&&asp.isEmpty()&&aspTome.equals("请选择时间")&&sosMsg.getMp3list().size()<=0&&sosMsg.getPiclist().size()<=0) {
				ToastHint.getInstance().showHint("数据不能为空", Toast.LENGTH_SHORT);
			}else{
			// 发送数据
				getProgress().show(this);
				// The progress dialog appears only once the message passes both checks and is
				// handed to DataSender.
				DataSender.getInstance().sub_DrugUseEnd(sosMsg);
			}
		}
	}

	@Override
	protected void setLoadView() {
		setContentView(R.layout.activity_over_medication);
	}


}

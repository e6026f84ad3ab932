/*
 * Works like AddMedicationActivity, except the statin is a single free-text atorvastatin dose
 * rather than a choice of two, and picking a first-pair drug does not pre-fill a dose. initview
 * wires the leading-zero filters and the ticagrelor/clopidogrel selector. In show mode it copies a
 * received sosMsg into locked views and the inherited media lists. submit reads the views back
 * into a type-5 SosMsg, mapping ticagrelor to mdtype 2 and clopidogrel to 1, and sends it through
 * DataSender only after validation.
 */
package com.galsadex.emergency.view.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.galsadex.emergency.R;
import com.galsadex.emergency.bean.ImgInfo;
import com.galsadex.emergency.bean.MP3InfoEntity;
import com.galsadex.emergency.bean.SosMsg;
import com.galsadex.emergency.bean.SosdDetailsEntity;
import com.galsadex.emergency.tcp.DataSender;
import com.galsadex.emergency.utils.ToastHint;

import java.util.ArrayList;
import java.util.List;

public class AddMedicationActivity2 extends SubmitAidInfoActivity {

	private RadioButton ticagrelor,clopidogrel;
	private TextView tv_ticagrelor,tv_clopidogrel;
	/**
	 * et_atorvastatin_dose takes the place of the statin buttons; its text is always sent as ato.
	 */
	private EditText et_dose,et_atorvastatin_dose;
	private EditText et_aspirin_dose;
	@Override
	protected void initview() {
		if(isShow){
			tv_page_title.setText("用药指导详情");
		}else{
			tv_page_title.setText("用药指导");
		}
		tv_clopidogrel=(TextView) findViewById(R.id.tv_clopidogrel);
		tv_ticagrelor=(TextView) findViewById(R.id.tv_ticagrelor);
		// Ticagrelor's label starts highlighted before any click; show mode clears it through
		// reset.
		tv_ticagrelor.setTextColor(getResources().getColor(R.color.tv_phone));
		ticagrelor = (RadioButton) findViewById(R.id.rb_ticagrelor);//替卡格雷
		clopidogrel = (RadioButton) findViewById(R.id.rb_clopidogrel);//氯吡格雷
		et_dose=(EditText) findViewById(R.id.et_dose);
		et_dose.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Text starting with "0" is wiped, e.g. "0" or "075" become empty while "75"
				// stays. The nested setText("") re-enters the watcher but stops because the text
				// is empty. The same rule guards the aspirin and atorvastatin fields below.
				String aspirin = et_dose.getText().toString();
				if(!TextUtils.isEmpty(aspirin)&&aspirin.startsWith("0")){
					et_dose.setText("");
				}
			}
		});
		et_aspirin_dose = (EditText) findViewById(R.id.et_aspirin_dose);
		et_aspirin_dose.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String aspirin = et_aspirin_dose.getText().toString();
				if(!TextUtils.isEmpty(aspirin)&&aspirin.startsWith("0")){
					et_aspirin_dose.setText("");
				}
			}
		});
		et_atorvastatin_dose=(EditText) findViewById(R.id.et_atorvastatin_dose);
		et_atorvastatin_dose.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String aspirin = et_atorvastatin_dose.getText().toString();
				if(!TextUtils.isEmpty(aspirin)&&aspirin.startsWith("0")){
					et_atorvastatin_dose.setText("");
				}
			}
		});
		ticagrelor.setOnClickListener(new View.OnClickListener() {//替卡格雷
			
			@Override
			public void onClick(View v) {
				// reset clears both buttons and labels so only the one checked next remains
				// selected; et_dose is left as typed.
				reset();
				ticagrelor.setChecked(true);
				tv_ticagrelor.setTextColor(getResources().getColor(R.color.tv_phone));
			}
		});
		clopidogrel.setOnClickListener(new View.OnClickListener() {//氯吡格雷
			
			@Override
			public void onClick(View v) {
				reset();
				clopidogrel.setChecked(true);
				tv_clopidogrel.setTextColor(getResources().getColor(R.color.tv_phone));
			}
		});
		
		// Read-only mode hides the submit controls, makes every text field unfocusable and the
		// drug buttons unclickable, then fills them from sosMsg. The zero watchers still run on
		// these setText calls, so a stored value starting with "0" shows as empty.
		if(isShow){
			rl_bottom.setVisibility(View.GONE);
			bt_commit.setVisibility(View.GONE);
			et_doctComment.setHint("");
			et_doctComment.setFocusable(false);
			et_dose.setFocusable(false);
			et_aspirin_dose.setFocusable(false);
			et_atorvastatin_dose.setFocusable(false);
			reset();
			clopidogrel.setClickable(false);
			ticagrelor.setClickable(false);
			
			if (sosMsg != null) {
				
				if (sosMsg.getText()!=null) {
					et_doctComment.setText(sosMsg.getText());
				}
				if (sosMsg.getContent()!=null) {
					if (sosMsg.getContent().getAsp()!=null) {
						et_aspirin_dose.setText(String.valueOf(sosMsg.getContent().getAsp()));//阿司匹林
					}
					// A null ato leaves the field as it was; an empty string shows empty.
					if (sosMsg.getContent().getAto()!=null) {
						et_atorvastatin_dose.setText(String.valueOf(sosMsg.getContent().getAto()));//阿托伐他汀
					}
					if (String.valueOf(sosMsg.getContent().getJiliang())!=null) {
						if (sosMsg.getContent().getJiliang()!=null)
							et_dose.setText(String.valueOf(sosMsg.getContent().getJiliang()));//剂量
						// mdtype "1" checks clopidogrel and "2" ticagrelor, matching submit; any
						// other number leaves both unchecked and unhighlighted.
						if (Integer.parseInt(sosMsg.getContent().getMdtype())==1) {
							clopidogrel.setChecked(true);
							tv_clopidogrel.setTextColor(getResources().getColor(R.color.tv_phone));
						}else if(Integer.parseInt(sosMsg.getContent().getMdtype())==2){
							ticagrelor.setChecked(true);
							tv_ticagrelor.setTextColor(getResources().getColor(R.color.tv_phone));
						}
					}else{
						reset();
					}
				}
				// Media lists are replaced only when the stored ones are non-empty.
				if (sosMsg.getMp3list().size()>0) {
					mp3list .clear();
					mp3list.addAll(sosMsg.getMp3list());
				}
				if (sosMsg.getPiclist().size()>0) {
					piclist.clear();
					piclist.addAll(sosMsg.getPiclist());
				}
				
			}
			// Runs in show mode even when sosMsg is null, so the adapter reflects whatever mp3list
			// and piclist hold.
			changeData();
			adapter.notifyDataSetChanged();
		}
		

	}

	@Override
	protected void submit() {
		SosMsg sosMsg=new SosMsg();
		// docId must be a decimal integer string or parseInt throws NumberFormatException; type 5
		// is fixed for this screen.
		sosMsg.setDocid(Integer.parseInt(docId));
		sosMsg.setSosid(sosId);
		sosMsg.setType(5);
		
		String descTxt = et_doctComment.getText().toString().trim();
		sosMsg.setText(descTxt);
		
		SosdDetailsEntity sosEntity=new SosdDetailsEntity();
		if(ticagrelor.isChecked()){
			sosEntity.setMdtype(String.valueOf(2));
		}else if(clopidogrel.isChecked()){
			sosEntity.setMdtype(String.valueOf(1));
		}
		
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
		// ato is always set, as an empty string when blank, whereas the two-button screen writes
		// only the checked statin.
		String atorvastatin  = et_atorvastatin_dose.getText().toString();
		if (!atorvastatin.isEmpty()) {
			sosEntity.setAto(atorvastatin);
		}else{
			sosEntity.setAto("");
		}
		
		sosMsg.setContent(sosEntity);

		if (patjlist.size()>0) {
			List<ImgInfo> pilist=new ArrayList<ImgInfo>();
			for (int i = 0; i < patjlist.size(); i++) {
				ImgInfo imgInfo=new ImgInfo();
				imgInfo.setUrl(patjlist.get(i));
				pilist.add(imgInfo);
			}
			sosMsg.setPiclist(pilist);
		}
		
		if(mp3pathlist.size()>0){
			List<MP3InfoEntity> mplist=new ArrayList<MP3InfoEntity>();
			MP3InfoEntity mpEntity=null;
			for (int i = 0; i < mp3pathlist.size(); i++) {
				mpEntity =new MP3InfoEntity();
				mpEntity.setUrl(mp3pathlist.get(i));
				// Each audio path is paired with the mp3Time entry at the same index and parsed as
				// an integer, e.g. "8" gives a duration of 8.
				mpEntity.setDuration(Integer.parseInt(mp3Time.get(i)));
				mplist.add(mpEntity);
			}
			sosMsg.setMp3list(mplist);
		}
		
		// Sending needs a first-pair drug checked plus at least one of comment, dose, aspirin,
		// audio, picture or atorvastatin dose. For example, clopidogrel with only "20" in the
		// atorvastatin field is sent, while a checked drug with every field blank gets the
		// empty-data hint.
		if (!ticagrelor.isChecked() && !clopidogrel.isChecked()) {
			ToastHint.getInstance().showHint("药品不能为空", Toast.LENGTH_SHORT);
		}else if(!descTxt.isEmpty()||!dose.isEmpty()||!asp.isEmpty()||sosMsg.getMp3list().size()>0||sosMsg.getPiclist().size() > 0||!atorvastatin.isEmpty()){
			getProgress().show(this);
			DataSender.getInstance().sub_GuidingDrugUse(sosMsg);
		}else{
			ToastHint.getInstance().showHint("数据不能为空", Toast.LENGTH_SHORT);
		}
	}
	/**
	 * Unchecks both drug buttons and blackens their labels so that callers can then check exactly
	 * one.
	 */
	private void reset() {
		ticagrelor.setChecked(false);
		clopidogrel.setChecked(false);
		tv_ticagrelor.setTextColor(getResources().getColor(R.color.black));
		tv_clopidogrel.setTextColor(getResources().getColor(R.color.black));
	}
	@Override
	protected void setLoadView() {
		// Layout activity_medication_common must provide et_atorvastatin_dose in place of the
		// statin buttons, along with the other ids used in initview.
		setContentView(R.layout.activity_medication_common);
	}
}

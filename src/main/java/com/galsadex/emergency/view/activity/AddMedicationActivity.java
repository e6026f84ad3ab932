/*
 * Lets a user pick one drug from each of two pairs, enter doses and a free-text comment, and send
 * them as a type-5 SosMsg through DataSender; with isShow set it instead shows a received sosMsg
 * read-only. initview wires the views and, in show mode, copies sosMsg's content, audio and
 * pictures into the screen and the inherited lists. reset and resetOne each act as a hand-made
 * one-of-two selector that click handlers and the fill-in code clear before checking a button.
 * submit reads the same views back, so mdtype 1 and 2 map to the same buttons in both directions.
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

public class AddMedicationActivity extends SubmitAidInfoActivity {

	/**
	 * Two pairs of buttons: ticagrelor/clopidogrel sets mdtype and the dose in et_dose, while
	 * rb_atorvastatin/rb_rosuvastatin decides whether et_dose_two is sent as ato or as rsh.
	 */
	private RadioButton ticagrelor, clopidogrel,
			rb_atorvastatin, rb_rosuvastatin;
	/**
	 * Labels beside the buttons; the label of a selected button is coloured tv_phone and the
	 * others black.
	 */
	private TextView tv_ticagrelor, tv_clopidogrel, tv_atorvastatin,
			tv_rosuvastatin;
	private EditText et_dose, et_dose_two;
	private EditText et_aspirin_dose;

	@Override
	protected void initview() {
		// isShow switches the whole screen between entering new guidance and showing a stored one;
		// besides the title, the block further down locks every input.
		if (isShow) {
			tv_page_title.setText("用药指导详情");
		} else {
			tv_page_title.setText("用药指导");
		}
		et_dose_two = (EditText) findViewById(R.id.et_dose_two);
		et_dose_two.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any text that begins with "0" is wiped, e.g. "0" or "05" become empty while "50"
				// stays. Setting "" fires this watcher again, but it stops there because the text
				// is empty. The watcher also runs for the setText calls in show mode, so a stored
				// dose beginning with "0" shows as empty.
				String aspirin = et_dose_two.getText().toString();
				if (!TextUtils.isEmpty(aspirin) && aspirin.startsWith("0")) {
					et_dose_two.setText("");
				}
			}
		});
		tv_atorvastatin = (TextView) findViewById(R.id.tv_atorvastatin);
		// Atorvastatin's label starts highlighted, like tv_ticagrelor below, before any button has
		// been clicked.
		tv_atorvastatin.setTextColor(getResources().getColor(R.color.tv_phone));
		tv_rosuvastatin = (TextView) findViewById(R.id.tv_rosuvastatin);
		rb_atorvastatin = (RadioButton) findViewById(R.id.rb_atorvastatin);
		rb_rosuvastatin = (RadioButton) findViewById(R.id.rb_rosuvastatin);
		rb_atorvastatin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// resetOne clears both statin buttons and labels first, so only the one checked
				// next stays selected. The dose field is then filled with a fixed value ("40"
				// here, "20" for rosuvastatin), which the user can still edit.
				resetOne();
				rb_atorvastatin.setChecked(true);
				tv_atorvastatin.setTextColor(getResources().getColor(
						R.color.tv_phone));
				et_dose_two.setText("40");
			}
		});
		rb_rosuvastatin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				resetOne();
				rb_rosuvastatin.setChecked(true);
				tv_rosuvastatin.setTextColor(getResources().getColor(
						R.color.tv_phone));
				et_dose_two.setText("20");
			}
		});
		tv_clopidogrel = (TextView) findViewById(R.id.tv_clopidogrel);
		tv_ticagrelor = (TextView) findViewById(R.id.tv_ticagrelor);
		tv_ticagrelor
				.setTextColor(getResources().getColor(R.color.tv_phone));
		ticagrelor = (RadioButton) findViewById(R.id.rb_ticagrelor);// 替卡格雷
		clopidogrel = (RadioButton) findViewById(R.id.rb_clopidogrel);// 氯吡格雷
		et_dose = (EditText) findViewById(R.id.et_dose);
		et_dose.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String aspirin = et_dose.getText().toString();
				if (!TextUtils.isEmpty(aspirin) && aspirin.startsWith("0")) {
					et_dose.setText("");
				}
			}
		});
		et_aspirin_dose = (EditText) findViewById(R.id.et_aspirin_dose);
		et_aspirin_dose.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String aspirin = et_aspirin_dose.getText().toString();
				if (!TextUtils.isEmpty(aspirin) && aspirin.startsWith("0")) {
					et_aspirin_dose.setText("");
				}
			}
		});
		ticagrelor.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same pattern for the other pair, using reset: picking ticagrelor fills "180",
				// and picking clopidogrel empties et_dose.
				reset();
				ticagrelor.setChecked(true);
				tv_ticagrelor.setTextColor(getResources().getColor(
						R.color.tv_phone));
				et_dose.setText("180");
			}
		});
		clopidogrel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				reset();
				clopidogrel.setChecked(true);
				tv_clopidogrel.setTextColor(getResources().getColor(
						R.color.tv_phone));
				et_dose.setText("");
			}
		});

		// In read-only mode the submit controls are hidden, text fields lose focus and buttons
		// stop reacting to clicks. reset clears the highlight set above before the stored values
		// are applied.
		if (isShow) {
			rl_bottom.setVisibility(View.GONE);
			bt_commit.setVisibility(View.GONE);
			et_doctComment.setHint("");
			et_dose_two.setFocusable(false);
			et_doctComment.setFocusable(false);
			et_dose.setFocusable(false);
			rb_atorvastatin.setChecked(false);
			rb_rosuvastatin.setChecked(false);
			rb_atorvastatin.setClickable(false);
			rb_rosuvastatin.setClickable(false);
			et_aspirin_dose.setFocusable(false);
			reset();
			clopidogrel.setClickable(false);
			ticagrelor.setClickable(false);

			if (sosMsg != null) {

				if (sosMsg.getText() != null) {
					et_doctComment.setText(sosMsg.getText());
				}
				if (sosMsg.getContent() != null) {
					if (sosMsg.getContent().getAsp() != null) {
						et_aspirin_dose.setText(String.valueOf(sosMsg
								.getContent().getAsp()));// 阿司匹林
					}
					if (String.valueOf(sosMsg.getContent().getJiliang()) != null) {
						if (sosMsg.getContent().getJiliang() != null)
							et_dose.setText(String.valueOf(sosMsg.getContent()
									.getJiliang()));// 剂量
						// mdtype "1" selects clopidogrel and "2" ticagrelor, the same mapping
						// submit writes; any other number leaves both unchecked.
						if (Integer.parseInt(sosMsg.getContent().getMdtype()) == 1) {
							clopidogrel.setChecked(true);
							tv_clopidogrel.setTextColor(getResources().getColor(
								R.color.tv_phone));
						} else if (Integer.parseInt(sosMsg.getContent()
								.getMdtype()) == 2) {
							ticagrelor.setChecked(true);
							tv_ticagrelor.setTextColor(getResources().getColor(
								R.color.tv_phone));
						}
					} else {
						reset();
					}
					// Statin state starts cleared. A non-empty ato checks atorvastatin and a
					// non-empty rsh checks rosuvastatin, each copying its text into et_dose_two.
					// When both are empty, atorvastatin is checked with an empty dose.
					resetOne();
					// A null ato is treated the same as an empty one.
					if (!TextUtils.isEmpty(sosMsg.getContent().getAto())) {
						rb_atorvastatin.setChecked(true);
						tv_atorvastatin.setTextColor(getResources().getColor(
								R.color.tv_phone));
						et_dose_two.setText(sosMsg.getContent().getAto());
					}
					if (!TextUtils.isEmpty(sosMsg.getContent().getRsh())) {
						rb_rosuvastatin.setChecked(true);
						tv_rosuvastatin.setTextColor(getResources().getColor(
								R.color.tv_phone));
						et_dose_two.setText(sosMsg.getContent().getRsh());
					}
					if ((TextUtils.isEmpty(sosMsg.getContent().getAto()))
							&& (TextUtils.isEmpty(sosMsg.getContent().getRsh()))) {
						rb_atorvastatin.setChecked(true);
						tv_atorvastatin.setTextColor(getResources().getColor(
								R.color.tv_phone));
						et_dose_two.setText("");

					}

				}
				// Stored audio and pictures replace the inherited lists only when non-empty, so an
				// empty stored list keeps whatever mp3list and piclist already hold.
				if (sosMsg.getMp3list().size() > 0) {
					mp3list.clear();
					mp3list.addAll(sosMsg.getMp3list());
				}
				if (sosMsg.getPiclist().size() > 0) {
					piclist.clear();
					piclist.addAll(sosMsg.getPiclist());
				}

			}
			// This refresh runs in show mode even when sosMsg is null.
			changeData();
			adapter.notifyDataSetChanged();
		}

	}

	@Override
	protected void submit() {
		SosMsg sosMsg = new SosMsg();
		// docId must hold a decimal integer or parseInt throws NumberFormatException; type 5 is
		// fixed for this screen.
		sosMsg.setDocid(Integer.parseInt(docId));
		sosMsg.setSosid(sosId);
		sosMsg.setType(5);

		String descTxt = et_doctComment.getText().toString().trim();
		sosMsg.setText(descTxt);

		SosdDetailsEntity sosEntity = new SosdDetailsEntity();
		// mdtype stays unset when neither button is checked; that case is rejected below before
		// anything is sent.
		if (ticagrelor.isChecked()) {
			sosEntity.setMdtype(String.valueOf(2));
		} else if (clopidogrel.isChecked()) {
			sosEntity.setMdtype(String.valueOf(1));
		}

		String dose = et_dose.getText().toString();
		if (!dose.isEmpty()) {
			sosEntity.setJiliang(dose);
		} else {
			sosEntity.setJiliang("");
		}
		String asp = et_aspirin_dose.getText().toString();
		if (!asp.isEmpty()) {
			sosEntity.setAsp(asp);
		} else {
			sosEntity.setAsp("");
		}
		// The single field et_dose_two is stored under ato or rsh according to the checked statin;
		// with neither checked it is not sent.
		if (rb_atorvastatin.isChecked()) {
			sosEntity.setAto(et_dose_two.getText().toString());
		} else if (rb_rosuvastatin.isChecked()) {
			sosEntity.setRsh(et_dose_two.getText().toString());
		}

		sosMsg.setContent(sosEntity);

		// Each path in patjlist becomes one ImgInfo carrying it as its url.
		if (patjlist.size() > 0) {
			List<ImgInfo> pilist = new ArrayList<ImgInfo>();
			for (int i = 0; i < patjlist.size(); i++) {
				ImgInfo imgInfo = new ImgInfo();
				imgInfo.setUrl(patjlist.get(i));
				pilist.add(imgInfo);
			}
			sosMsg.setPiclist(pilist);
		}

		if (mp3pathlist.size() > 0) {
			List<MP3InfoEntity> mplist = new ArrayList<MP3InfoEntity>();
			MP3InfoEntity mpEntity = null;
			for (int i = 0; i < mp3pathlist.size(); i++) {
				mpEntity = new MP3InfoEntity();
				mpEntity.setUrl(mp3pathlist.get(i));
				// Durations come from mp3Time at the same index as the path and must parse as
				// integers, e.g. "12" gives a duration of 12.
				mpEntity.setDuration(Integer.parseInt(mp3Time.get(i)));
				mplist.add(mpEntity);
			}
			sosMsg.setMp3list(mplist);
		}

		// The statin dose does not count toward the non-empty check. For example, ticagrelor with
		// "180" passes on the dose alone, while clopidogrel with every field blank gets the
		// empty-data hint.
		if (!ticagrelor.isChecked() && !clopidogrel.isChecked()) {
			ToastHint.getInstance().showHint("药品不能为空", Toast.LENGTH_SHORT);
		} else if (!descTxt.isEmpty() || !dose.isEmpty() || !asp.isEmpty()
				|| sosMsg.getMp3list().size() > 0
				|| sosMsg.getPiclist().size() > 0) {
			// The progress indicator is shown only on the path that actually sends.
			getProgress().show(this);
			DataSender.getInstance().sub_GuidingDrugUse(sosMsg);
		} else {
			ToastHint.getInstance().showHint("数据不能为空", Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Unchecks both statin buttons and turns their labels black; callers then check at most one,
	 * which gives radio-group behaviour by hand.
	 */
	private void resetOne() {
		rb_atorvastatin.setChecked(false);
		rb_rosuvastatin.setChecked(false);
		tv_atorvastatin.setTextColor(getResources().getColor(R.color.black));
		tv_rosuvastatin.setTextColor(getResources().getColor(R.color.black));
	}

	/**
	 * Same clearing for the ticagrelor/clopidogrel pair, used by their click handlers and before
	 * show mode applies the stored mdtype.
	 */
	private void reset() {
		ticagrelor.setChecked(false);
		clopidogrel.setChecked(false);
		tv_ticagrelor.setTextColor(getResources().getColor(R.color.black));
		tv_clopidogrel.setTextColor(getResources().getColor(R.color.black));
	}

	@Override
	protected void setLoadView() {
		// Layout activity_medication must provide every view id looked up in initview, including
		// both statin buttons and et_dose_two.
		setContentView(R.layout.activity_medication);
	}
}

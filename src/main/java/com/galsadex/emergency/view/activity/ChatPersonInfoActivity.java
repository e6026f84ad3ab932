/*
 * Shows and edits the binding details of one emergency case. It reads a DataModel from the
 * "personInfo" extra and asks the server for the patient record by its sos id. When the reply
 * reaches RequestHandler, it fills the read-only fields and the two editable ones. Until then the
 * commit button and the info container stay hidden. The image beside the hospital field starts the
 * QR scanner, whose result fills that field. Submitting sends a type 0x22 SosMsg through
 * DataSender. On a zero error code the edited values are also copied into an open AidChatActivity
 * before the parent class handles the result.
 */
package com.galsadex.emergency.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galsadex.emergency.MyApplication;
import com.galsadex.emergency.R;
import com.galsadex.emergency.bean.PatientInfoEntity;
import com.galsadex.emergency.bean.SosMsg;
import com.galsadex.emergency.bean.SosMsgList;
import com.galsadex.emergency.bean.typeconverter.GenderTypeConverter;
import com.galsadex.emergency.bean.typeconverter.SosTypeConverter;
import com.galsadex.emergency.bean.typeconverter.SosWayTypeConverter;
import com.galsadex.emergency.http.HttpRequestManager;
import com.galsadex.emergency.ivtmvp.ivtchatpresition.ivtchatmodel.DataModel;
import com.galsadex.emergency.tcp.DataSender;
import com.galsadex.emergency.utils.ToastHint;
import com.galsadex.emergency.zxing.CaptureActivity;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class ChatPersonInfoActivity extends SubmitAidInfoActivity {
	private static final int GET_ZXING_CODE = 17;
	private TextView username, age, gender, hospitalway, emertype;
	private EditText timepicker, edit_zxing;
	private ImageView image_zxing;
	private DataModel dataModel;
	private View layout_editor_bottom, container;
	private Handler handler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The order matters: page chrome first, then the intent data and hidden form, then the
		// request whose reply reveals the form.
		beforeIntentInitData();
		handlerIntent();
		requestHttp();
	}

	private void requestHttp() {
		// Created before the request so onDestroy can clear its queue. Replies arrive as Messages
		// whose what is a HttpRequestManager code.
		handler = new RequestHandler(this);
		getProgress().show(this);
		HashMap<String, String> params = new HashMap<String, String>();
		// Appending an empty string turns the sos id into the text form the params map requires.
		params.put("sosid", dataModel.getSosId() + "");
		MyApplication.getInstance().getRequestManager().getPatientInfo(params, handler);
	}

	private void afterIntentInitData(PatientInfoEntity responseInfo) {
		bt_commit.setVisibility(View.VISIBLE);
		container.setVisibility(View.VISIBLE);
		GenderTypeConverter genderTypeConverter = new GenderTypeConverter();
		SosWayTypeConverter sosWayTypeConverter = new SosWayTypeConverter();
		SosTypeConverter sosTypeConverter = new SosTypeConverter();
		username.setText(responseInfo.getPatientname());
		age.setText(responseInfo.getAge() + "");
		gender.setText(genderTypeConverter.convert(responseInfo.getSex()));
		hospitalway.setText(sosWayTypeConverter.converter(responseInfo.getSosway()));
		emertype.setText(sosTypeConverter.convert(responseInfo.getSostype()));
		// Empty server values leave the fields as they are rather than blanking them.
		if (!TextUtils.isEmpty(responseInfo.getDeviceserial())) {
			timepicker.setText(responseInfo.getDeviceserial());
		}
		if (!TextUtils.isEmpty(responseInfo.getHospitalid())) {
			edit_zxing.setText(responseInfo.getHospitalid());
		}
		// The scan button is wired only after data has loaded, so it does nothing while the form
		// is still hidden.
		image_zxing.setOnClickListener(this);
	}
	
	private void handlerIntent() {
		// container is assigned only in initview, so initview must have run before this method.
		dataModel = (DataModel) this.getIntent().getSerializableExtra("personInfo");
		bt_commit.setVisibility(View.GONE);
		container.setVisibility(View.GONE);
	}

	private void beforeIntentInitData() {
		rl_bottom.setVisibility(View.GONE);
		tv_page_title.setText("绑定信息");
	}

	@Override
	protected void setLoadView() {
		setContentView(R.layout.activity_chat_person_info);
	}

	@Override
	protected void initview() {
		container = findViewById(R.id.ll_chat_person_info_container);
		username = (TextView) findViewById(R.id.txt_chat_person_info_username);
		age = (TextView) findViewById(R.id.txt_chat_person_info_age);
		gender = (TextView) findViewById(R.id.txt_chat_person_info_gender);
		hospitalway = (TextView) findViewById(R.id.txt_chat_person_info_hospitalway);
		emertype = (TextView) findViewById(R.id.txt_chat_person_info_emertype);
		timepicker = (EditText) findViewById(R.id.edit_chat_person_info_timepicker);
		edit_zxing = (EditText) findViewById(R.id.edit_chat_person_info_zxing);
		image_zxing = (ImageView) findViewById(R.id.img_chat_person_info_zxing);
		layout_editor_bottom = findViewById(R.id.layout_editor_bottom);
		layout_editor_bottom.setVisibility(View.GONE);
	}

	@Override
	protected void clickEvent(View v) {
		switch (v.getId()) {
		case R.id.img_chat_person_info_zxing:
			Intent intent = new Intent(ChatPersonInfoActivity.this, CaptureActivity.class);
			super.startActivityForResult(intent, GET_ZXING_CODE);
			break;
		default:
			break;
		}
	}

	@Override
	protected void submit() {
		SosMsg sos = new SosMsg();
		// docId is parsed as a decimal int; a non-numeric value throws NumberFormatException
		// before anything is sent.
		sos.setDocid(Integer.parseInt(docId));
		sos.setSosid(sosId);
		sos.setType(0x22);
		// An empty field is sent as an explicit empty string rather than left unset on the
		// message.
		if (TextUtils.isEmpty(timepicker.getText().toString())) {
			sos.setDeviceserial("");
		} else {
			sos.setDeviceserial(timepicker.getText().toString());
		}
		if (TextUtils.isEmpty(edit_zxing.getText().toString())) {
			sos.setHospitalid("");
		} else {
			sos.setHospitalid(edit_zxing.getText().toString());
		}
		getProgress().show(this);
		DataSender.getInstance().sub_changePatientInformation(sos);
	}
	
	@Override
	public void sendDataResult(SosMsgList sosMsgLst) {
		if (sosMsgLst.getErrorCode() == 0) {
			// Looks up a live AidChatActivity by its simple class name. Null means the chat screen
			// is not open, and nothing is copied.
			BaseActivity activity =  MyApplication.getAppManager().getActivity(
					AidChatActivity.class.getSimpleName());
			if (activity != null) {
				AidChatActivity aidchat = (AidChatActivity) activity;
				if (aidchat.mDataModel != null) {
					aidchat.mDataModel.setTimeinfo(timepicker.getText().toString());
					aidchat.mDataModel.setHosid(edit_zxing.getText().toString());
				}
			}
		}
		// Runs for success and failure alike, so the parent class still handles every reply.
		super.sendDataResult(sosMsgLst);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful return from the scan started in clickEvent is handled. The "result"
		// extra then replaces the hospital id text.
		if (resultCode == RESULT_OK && requestCode == GET_ZXING_CODE) {
			String msg = data.getStringExtra("result");
			edit_zxing.setText(msg);
		}
	}
	@Override
	protected void onDestroy() {
		getProgress().dismiss();
		// Drops any reply still queued so it cannot act on the activity after destruction.
		handler.removeCallbacksAndMessages(null);
		handler = null;
		super.onDestroy();
	}
	/**
	 * Static, with a weak reference, so a pending server reply does not keep a destroyed activity
	 * reachable.
	 */
	private static class RequestHandler extends Handler {
		private final WeakReference<ChatPersonInfoActivity> activityReference;
		public RequestHandler(ChatPersonInfoActivity activity) {
			this.activityReference = new WeakReference<>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			ChatPersonInfoActivity activity = activityReference.get();
			if (activity != null) {
				// The progress dialog is dismissed for every reply, success or failure, as long as
				// the activity is still reachable.
				activity.getProgress().dismiss();
			}
			switch (msg.what) {
			case HttpRequestManager.REQUEST_SUCCESS:
				// patient info received
				PatientInfoEntity responseInfo = (PatientInfoEntity) msg.obj;
				if (responseInfo.getErrorCode() == 0 ) {
					if (activity != null) {
						activity.afterIntentInitData(responseInfo);
					}
				} else {
					// The toast does not need the activity, so server errors are shown even after
					// the screen is gone.
					ToastHint.getInstance().showHint(responseInfo.getErrorMsg(), Toast.LENGTH_SHORT);
				}
				break;
			case HttpRequestManager.REQUEST_FAILED:
				// request failed
				ToastHint.getInstance().showHint("请求失败", Toast.LENGTH_SHORT);
				break;
			default:
				break;
			}
		}
	}
}

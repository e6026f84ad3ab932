/*
 * Builds one page of action buttons for an ongoing emergency case and sends each tap to the right
 * screen, dialog or callback. intView inflates the layout, looks up the twelve buttons and sizes
 * their text from the stored preference; intData then registers this page as each one's click
 * listener. A tap acts only while the host context reports the case as not ended, and otherwise
 * shows an error. The doctor ID, case ID, DataModel and photo callback held here are read by the
 * person-info, photo and consultation actions.
 */
package com.galsadex.emergency.view.adapter;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.galsadex.emergency.R;
import com.galsadex.emergency.SharedPreferencesHelper;
import com.galsadex.emergency.constvalue.HttpRequest;
import com.galsadex.emergency.ivtmvp.ivtchatpresition.ivtchatmodel.DataModel;
import com.galsadex.emergency.view.activity.AddExamineActivity;
import com.galsadex.emergency.view.activity.AddLifeActivity;
import com.galsadex.emergency.view.activity.AddMedicationActivity;
import com.galsadex.emergency.view.activity.AddMedicationActivity2;
import com.galsadex.emergency.view.activity.AddStateActivity;
import com.galsadex.emergency.view.activity.ChatPersonInfoActivity;
import com.galsadex.emergency.view.activity.EcgDiagnoseActivity;
import com.galsadex.emergency.view.activity.EcgImageActivity;
import com.galsadex.emergency.view.activity.EndaidActivity;
import com.galsadex.emergency.view.activity.OverMedicationActivity;
import com.galsadex.emergency.widgets.DialogHelper;

public class FirstPager extends BasePager implements View.OnClickListener {

	private Button aid_desc;
	private Button ecg_image;
	private Button life_desc;
	private Button check_desc;
	private Button ecg_judge;
	private Button medicine_guidance;// 用药指导
	private Button medicine_over;
	private Button aid_finish;// 救治结束
	private Button start_international;// 发起组内会诊
	private Button start_inter_over;// 结束会诊
	private Button first_touch;// 接触照片
	private Button bind_info;// 绑定信息
	private int pSize;
	/**
	 * Parsed from the constructor's String, so a non-numeric ID makes Integer.parseInt throw a
	 * NumberFormatException before the page is built.
	 */
	private int docId;
	private PhotoCallback photoCallback;
	private DataModel dataModel;
	private int sosId;

	public void setPhotoCallback(PhotoCallback photoCallback) {
		this.photoCallback = photoCallback;
	}

	/**
	 * 构造器中，需要医生id即可
	 */
	public FirstPager(String id, int sosId) {
		this.docId = Integer.parseInt(id);
		this.sosId = sosId;
		Log.e("firstpager", "oncreate first pager");
	}

	public DataModel getDataModel() {
		return dataModel;
	}

	public void setDataModel(DataModel dataModel) {
		this.dataModel = dataModel;
	}

	/**
	 * 初始化按钮
	 */
	@Override
	public View intView() {
		view = View.inflate(context, R.layout.activity_pager, null);
		aid_desc = (Button) view.findViewById(R.id.aid_desc);
		ecg_image = (Button) view.findViewById(R.id.ecg_image);
		life_desc = (Button) view.findViewById(R.id.life_desc);
		check_desc = (Button) view.findViewById(R.id.check_desc);
		ecg_judge = (Button) view.findViewById(R.id.ecg_judge);
		medicine_guidance = (Button) view.findViewById(R.id.medicine_guidance);
		medicine_over = (Button) view.findViewById(R.id.medicine_over);
		aid_finish = (Button) view.findViewById(R.id.aid_finish);
		start_international = (Button) view
				.findViewById(R.id.start_international);
		start_inter_over = (Button) view.findViewById(R.id.start_inter_over);
		first_touch = (Button) view.findViewById(R.id.first_touch);
		bind_info = (Button) view.findViewById(R.id.attch_info);
		// Must run after every findViewById above, because it calls setTextSize on each button.
		changeTextSize();
		return view;
	}

	/*
	 * 根据shareFerence文件设置文本字体大小的设置 如果你设置了所有按钮的大小都会有所变化
	 */
	public void changeTextSize() {
		pSize = SharedPreferencesHelper.getInstance().getTextSizes();
		// The buttons use one size below the stored preference, for example a stored 16 gives 15.
		aid_desc.setTextSize(pSize - 1);
		ecg_image.setTextSize(pSize - 1);
		life_desc.setTextSize(pSize - 1);
		check_desc.setTextSize(pSize - 1);
		ecg_judge.setTextSize(pSize - 1);
		medicine_guidance.setTextSize(pSize - 1);
		medicine_over.setTextSize(pSize - 1);
		aid_finish.setTextSize(pSize - 1);
		start_international.setTextSize(pSize - 1);
		start_inter_over.setTextSize(pSize - 1);
		first_touch.setTextSize(pSize - 1);
		bind_info.setTextSize(pSize - 1);
	}

	@Override
	public void addList() {

		// Adds seven of the twelve buttons to the inherited XTList; the other five are not added.
		XTList.add(ecg_image);
		XTList.add(ecg_judge);
		XTList.add(check_desc);
		XTList.add(medicine_guidance);
		XTList.add(medicine_over);
		XTList.add(start_international);
		XTList.add(start_inter_over);
	}

	/**
	 * 初始化数据，设置监听器
	 */
	@Override
	public void intData() {
		// All twelve buttons share this one listener, which tells them apart by view ID.
		bind_info.setOnClickListener(this);
		first_touch.setOnClickListener(this);
		aid_desc.setOnClickListener(this);
		ecg_image.setOnClickListener(this);
		life_desc.setOnClickListener(this);
		check_desc.setOnClickListener(this);
		ecg_judge.setOnClickListener(this);
		medicine_guidance.setOnClickListener(this);
		medicine_over.setOnClickListener(this);
		aid_finish.setOnClickListener(this);
		start_international.setOnClickListener(this);
		start_inter_over.setOnClickListener(this);

	}

	/**
	 * 监听器 通过ViewPager直接进到相应的Activity里
	 * 
	 */
	@Override
	public void onClick(View v) {
		// clearVoice runs before any action is taken; when the case has ended, no button does
		// anything except show the error message.
		if (!context.isEnd()) {
			context.clearVoice();
			switch (v.getId()) {
			case R.id.attch_info:
				Bundle bundle = new Bundle();
				// dataModel is passed under the key personInfo; if setDataModel was never called,
				// the bundle carries null.
				bundle.putSerializable("personInfo", dataModel);
				context.redirectTo(ChatPersonInfoActivity.class,
						bundle);
				break;
			case R.id.first_touch:
				// setPhotoCallback has to be called before this button is tapped, because the
				// callback is used without a null check.
				photoCallback.startPhoto();
				break;
			case R.id.aid_desc:
				context.redirectTo(AddStateActivity.class);
				break;
			case R.id.ecg_image:
				context.redirectTo(EcgImageActivity.class);
				break;
			case R.id.life_desc:
				context.redirectTo(AddLifeActivity.class);
				break;
			case R.id.check_desc:
				context.redirectTo(AddExamineActivity.class);
				break;
			case R.id.ecg_judge:
				context.redirectTo(EcgDiagnoseActivity.class);
				break;
			case R.id.medicine_guidance:
				// HttpRequest.isCommon picks which of the two medication screens opens.
				if (HttpRequest.isCommon())
					context.redirectTo(AddMedicationActivity2.class);
				else
					context.redirectTo(AddMedicationActivity.class);
				break;
			case R.id.medicine_over:
				if (HttpRequest.isCommon())
					context.redirectTo(OverMedicationActivity.class);
				else
					context.redirectTo(OverMedicationActivity.class);
				break;
			case R.id.aid_finish:
				context.redirectTo(EndaidActivity.class);
				break;
			case R.id.start_international:
				DialogHelper dialogHelper = new DialogHelper();
				// Both consultation dialogs get the same case ID and doctor ID that were given to
				// the constructor.
				dialogHelper.MDialogBuildInternational(context, sosId, docId);
				break;
			case R.id.start_inter_over:
				DialogHelper dialog = new DialogHelper();
				dialog.MDialogBuildSucceed(context, sosId, docId);
				break;
			default:
				break;
			}
		} else {
			context.showErrorMsg("该急救已结束");
		}
	}

	public interface PhotoCallback {
		public void startPhoto();
	}
}

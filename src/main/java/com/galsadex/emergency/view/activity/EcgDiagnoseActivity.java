/*
 * Screen for an ECG interpretation entry, built on the shared aid-info form. initview sets the
 * page title and, in detail mode, makes the form read-only and loads the stored text, voice and
 * image lists into the list adapter. submit packs the comment, picture paths and recordings into a
 * type 7 message and sends it through DataSender, unless all three are empty.
 */
package com.galsadex.emergency.view.activity;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.galsadex.emergency.R;
import com.galsadex.emergency.bean.ImgInfo;
import com.galsadex.emergency.bean.MP3InfoEntity;
import com.galsadex.emergency.bean.SosMsg;
import com.galsadex.emergency.tcp.DataSender;
import com.galsadex.emergency.utils.ToastHint;

import java.util.ArrayList;
import java.util.List;

public class EcgDiagnoseActivity extends SubmitAidInfoActivity implements
		OnClickListener {
	/**
	 * Assigned from the layout in initview; this is the title view this class writes to.
	 */
	private TextView tv_page_title;

	@Override
	protected void initview() {
		tv_page_title = (TextView) findViewById(R.id.tv_page_title);
		if(isShow){
			tv_page_title.setText("心电图判读详情");
		}else{
			tv_page_title.setText("心电图判读");
		}
		// Detail mode hides the submit controls and locks the comment. A stored list replaces the
		// current one only when it is non-empty. changeData runs before the adapter is told to
		// redraw.
		if (isShow) {
			rl_bottom.setVisibility(View.GONE);
			bt_commit.setVisibility(View.GONE);
			et_doctComment.setHint("");
			et_doctComment.setFocusable(false);
			if(sosMsg!=null){
				if(sosMsg.getText()!=null){
					et_doctComment.setText(sosMsg.getText());
				}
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
	}

	@Override
	protected void submit() {
		// Local message, separate from the sosMsg field that initview reads.
		SosMsg sosMsg = new SosMsg();
		// docId has to hold a decimal integer, or parseInt throws NumberFormatException before
		// anything is sent.
		sosMsg.setDocid(Integer.parseInt(docId));// 医生id
		sosMsg.setSosid(sosId);// sosid
		sosMsg.setType(7);// 消息类型
		sosMsg.setText("");
		String descTxt = et_doctComment.getText().toString().trim();
		sosMsg.setText(descTxt);// 病情描述
		if (patjlist.size() > 0) {
			List<ImgInfo> piclist = new ArrayList<ImgInfo>();
			for (int i = 0; i < patjlist.size(); i++) {
				ImgInfo imgInfo = new ImgInfo();
				imgInfo.setUrl(patjlist.get(i));// 给图片设置路径属性
				piclist.add(imgInfo);
			}
			sosMsg.setPiclist(piclist);
		}
		if (mp3pathlist.size() > 0) {
			List<MP3InfoEntity> mp3list = new ArrayList<MP3InfoEntity>();
			for (int i = 0; i < mp3pathlist.size(); i++) {
				MP3InfoEntity mpEntity = new MP3InfoEntity();
				mpEntity.setUrl(mp3pathlist.get(i));
				// mp3Time is read at the same index as mp3pathlist, so it needs at least as many
				// entries, and each entry must be a decimal integer.
				mpEntity.setDuration(Integer.parseInt(mp3Time.get(i)));
				mp3list.add(mpEntity);
			}
			sosMsg.setMp3list(mp3list);// 可变语音的集合
		}
		// The message is sent when any of comment, voice or picture is present; when all three are
		// empty only a hint is shown and no dialog opens.
		if (!descTxt.isEmpty() || sosMsg.getMp3list().size() > 0
				|| sosMsg.getPiclist().size()> 0) {
			getProgress().show(this);
			DataSender.getInstance().sub_EcgInterpretation(sosMsg);
		} else {
			ToastHint.getInstance().showHint("数据不能为空", Toast.LENGTH_SHORT);
		}
	}

	@Override
	protected void setLoadView() {
		setContentView(R.layout.activity_add_state);
	}

}

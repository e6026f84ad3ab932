/*
 * Lets the user enter a condition description with pictures and recordings and submit it, or, when
 * the inherited isShow flag is set, shows an existing sosMsg read-only. In view mode, initview
 * copies the message's text and media into the inherited mp3list and piclist before changeData and
 * the adapter refresh run. submit packs the text and the paths from patjlist and mp3pathlist into
 * a SosMsg of type 1. It sends that message through DataSender only if something was entered.
 */
package com.galsadex.emergency.view.activity;

import android.util.Log;
import android.view.View;

import com.galsadex.emergency.R;
import com.galsadex.emergency.bean.ImgInfo;
import com.galsadex.emergency.bean.MP3InfoEntity;
import com.galsadex.emergency.bean.SosMsg;
import com.galsadex.emergency.tcp.DataSender;
import com.galsadex.emergency.utils.ToastHint;

import java.util.ArrayList;
import java.util.List;

public class AddStateActivity extends SubmitAidInfoActivity {

	@Override
	protected void initview() {
		if (isShow)
			tv_page_title.setText("病情描述详情");
		else
			tv_page_title.setText("病情描述");

		if (isShow) {
			rl_bottom.setVisibility(View.GONE);
			bt_commit.setVisibility(View.GONE);
			et_doctComment.setHint("");
			et_doctComment.setFocusable(false);
			if (sosMsg != null) {
				if(sosMsg.getText()!=null)
					et_doctComment.setText(sosMsg.getText());
				// A list is replaced only when the message carries entries, so an empty one keeps
				// whatever the inherited list already holds.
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
			SosMsg m = new SosMsg();
			m.setDocid(Integer.parseInt(docId));
			m.setSosid(sosId);
			m.setType(1);
			String descTxt = et_doctComment.getText().toString().trim();
			m.setText(descTxt);
 
			if(patjlist.size()>0){
				List<ImgInfo> pilist = new ArrayList<ImgInfo>();
				for(int i=0;i<patjlist.size();i++){
					ImgInfo imgInfo =  new ImgInfo();
					imgInfo.setUrl(patjlist.get(i));
					pilist.add(imgInfo);
				}
				m.setPiclist(pilist);
			}
			if(mp3pathlist.size()>0){
				List<MP3InfoEntity> mplist = new ArrayList<MP3InfoEntity>();
				for(int i=0;i<mp3pathlist.size();i++){
					MP3InfoEntity mpEntity = new MP3InfoEntity();
					mpEntity.setUrl(mp3pathlist.get(i));
					// mp3Time is read at the same index as mp3pathlist, so the two lists must stay
					// parallel, and each entry must parse as an integer or this throws.
					mpEntity.setDuration(Integer.parseInt(mp3Time.get(i)));
					mplist.add(mpEntity);
				}
				m.setMp3list(mplist);
			}
			// Sending is refused only when text, recordings and pictures are all empty.
			if(descTxt.isEmpty()&&m.getMp3list().size()<=0&&m.getPiclist().size()<=0){
				ToastHint.getInstance().showHint("数据不能为空",0);
			}else{
				getProgress().show(AddStateActivity.this);
				Log.e("activity", "AddState--show");
				DataSender.getInstance().conditiondesc(m);
			}
	}

	@Override
	protected void setLoadView() {
		setContentView(R.layout.activity_add_state);
	}
}

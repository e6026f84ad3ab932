/*
 * Handles the free-form "other" entry, which is a comment plus pictures and audio clips, sent with
 * type code 8 through DataSender.sub_Other. The views and lists it touches are inherited from
 * SubmitAidInfoActivity: tv_page_title, et_doctComment, patjlist, mp3pathlist, mp3Time, mp3list,
 * piclist and adapter. With isShow set, initview makes the screen read-only and fills it from the
 * received sosMsg. Otherwise submit builds a fresh message from the inherited paths.
 */
package com.galsadex.emergency.view.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.galsadex.emergency.R;
import com.galsadex.emergency.bean.ImgInfo;
import com.galsadex.emergency.bean.MP3InfoEntity;
import com.galsadex.emergency.bean.SosMsg;
import com.galsadex.emergency.tcp.DataSender;
import com.galsadex.emergency.utils.ToastHint;

import java.util.ArrayList;
import java.util.List;

/**
 * 其他
 */
public class OtherActivity extends SubmitAidInfoActivity implements View.OnClickListener{


	@Override
	protected void initview() {
		if(isShow){
			tv_page_title.setText("其他详情");
		}else{
			tv_page_title.setText("其他");
		}
		grid_pic = (ImageView) findViewById(R.id.grid_pic);
		grid_photo = (ImageView) findViewById(R.id.grid_photo);
		grid_auide = (ImageView) findViewById(R.id.grid_auide);
		
		if(isShow){
			rl_bottom.setVisibility(View.GONE);
			bt_commit.setVisibility(View.GONE);
			et_doctComment.setHint("");
			et_doctComment.setFocusable(false);
			if(sosMsg!=null){
				if(sosMsg.getText()!=null){	
					et_doctComment.setText(sosMsg.getText());
				}
				// Received lists replace the local ones only when they are non-empty, so an empty
				// reply leaves whatever mp3list and piclist already held.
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
		SosMsg msg=new SosMsg();
		msg.setDocid(Integer.parseInt(docId));
		msg.setSosid(sosId);
		msg.setType(8);
		msg.setText("");
		
		String descTxt = et_doctComment.getText().toString().trim();				
		msg.setText(descTxt);
		
		if(patjlist.size()>0){
			List<ImgInfo> pilist=new ArrayList<ImgInfo>();
			for(int i=0;i<patjlist.size();i++){
				ImgInfo ifo=new ImgInfo();
				ifo.setUrl(patjlist.get(i));
				pilist.add(ifo);
			}
			msg.setPiclist(pilist);
		}
		if(mp3pathlist.size()>0){
			List<MP3InfoEntity> mplist=new ArrayList<MP3InfoEntity>();
			for(int i=0;i<mp3pathlist.size();i++){
				MP3InfoEntity mpEntity=new MP3InfoEntity();
				mpEntity.setUrl(mp3pathlist.get(i));
				// mp3Time must run parallel to mp3pathlist, with a decimal integer duration at
				// each index; a shorter list or a non-numeric entry throws.
				mpEntity.setDuration(Integer.parseInt(mp3Time.get(i)));
				mplist.add(mpEntity);
			}
			msg.setMp3list(mplist);
		}
		// Sending needs at least one of these: a trimmed comment, an audio clip or a picture.
		if (descTxt.isEmpty()&&msg.getMp3list().size()<=0&&msg.getPiclist().size()<=0){
			ToastHint.getInstance().showHint("数据不能为空", Toast.LENGTH_SHORT);
		}else{
		//发送数据
		getProgress().show(this);
		DataSender.getInstance().sub_Other(msg);
		}
		
	}

	@Override
	protected void setLoadView() {
		setContentView(R.layout.activity_add_state);
	}
	
}

/*
 * Same form as the ECG interpretation screen, used here for an ECG picture entry. initview titles
 * the page and, in detail mode, shows the stored message read-only. submit builds a type 2 message
 * from the comment, picture paths and recordings and hands it to DataSender's picture sender.
 */
package com.galsadex.emergency.view.activity;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.galsadex.emergency.R;
import com.galsadex.emergency.bean.ImgInfo;
import com.galsadex.emergency.bean.MP3InfoEntity;
import com.galsadex.emergency.bean.SosMsg;
import com.galsadex.emergency.tcp.DataSender;
import com.galsadex.emergency.utils.ToastHint;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

public class EcgImageActivity extends SubmitAidInfoActivity implements
		OnClickListener {
	private PhotoViewAttacher photoViewAttacher;

	@Override
	protected void initview() {
		// tv_page_title is not declared in this class, so the inherited field is used; it has to
		// be non-null when initview runs.
		if(isShow){
			tv_page_title.setText("心电图片详情");
		}else{
			tv_page_title.setText("心电图片");
		}
		// Detail mode hides the bottom bar and commit button and locks the comment. A stored list
		// replaces the current one only when it is non-empty, and changeData runs before the
		// adapter redraws.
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
		 SosMsg sosM=new SosMsg();
		// parseInt throws NumberFormatException when docId is not a decimal integer, and the
		// method stops before sending.
		sosM.setDocid(Integer.parseInt(docId));//医生id
		sosM.setSosid(sosId);//SOS id
		sosM.setType(2);//2,图片类型
		sosM.setText("");
		String descTxt = et_doctComment.getText().toString().trim();
		sosM.setText(descTxt);//病情描述
		if(patjlist.size()>0){
			List<ImgInfo> picUplaodlist=new ArrayList<ImgInfo>();
			for (int i=0;i<patjlist.size();i++) {
				ImgInfo imgInfo=new ImgInfo();
				imgInfo.setUrl(patjlist.get(i));//给图片设置路径属性
				picUplaodlist.add(imgInfo);
			}
			sosM.setPiclist(picUplaodlist);//上传图片的集合
		}
		if(mp3pathlist.size()>0){
			List<MP3InfoEntity> mp3Uploadlist=new ArrayList<MP3InfoEntity>();
			for (int i=0;i<mp3pathlist.size();i++) {
				MP3InfoEntity mpEntity=new MP3InfoEntity();
				mpEntity.setUrl(mp3pathlist.get(i));
				// mp3Time is indexed in step with mp3pathlist; each entry must parse as an
				// integer, and the list needs at least as many entries.
				mpEntity.setDuration(Integer.parseInt(mp3Time.get(i)));
				mp3Uploadlist.add(mpEntity);
			}
			sosM.setMp3list(mp3Uploadlist);//可变语音的集合
		}
		// An empty trimmed comment with no voice and no picture stops here with a hint; nothing is
		// sent.
		if (descTxt.isEmpty() && sosM.getMp3list().size() <= 0
				&& sosM.getPiclist().size() <= 0) {
			ToastHint.getInstance().showHint("数据不能为空", Toast.LENGTH_SHORT);
		} else {
			// The spinner is shown before sending, so a fast answer cannot finish the screen first.
			getProgress().show(this);
			DataSender.getInstance().sub_ECGimg(sosM);
		}
	}

	@Override
	protected void setLoadView() {
		 setContentView(R.layout.activity_add_state);
	}

}

/*
 * Builds the complications screen, which either collects complications for an SOS case or shows
 * ones already recorded. initview fills an expandable list of groups from the aidgroup string
 * array and adds a footer that holds a doctor-comment field and a grid of audio and picture
 * attachments. In display mode (isShow) with stored content, only the groups that match the
 * message's complications are listed, each paired with its Complication. handleData then copies
 * the text, recordings and pictures into the inherited lists and makes the screen read-only.
 * submit packs the adapter's selections, the comment and the attachment paths into a new SosMsg of
 * type 23 and passes it to DataSender, unless every part is empty.
 */
package com.galsadex.emergency.view.activity;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.galsadex.emergency.R;
import com.galsadex.emergency.bean.Complication;
import com.galsadex.emergency.bean.ImgInfo;
import com.galsadex.emergency.bean.MP3InfoEntity;
import com.galsadex.emergency.bean.SosMsg;
import com.galsadex.emergency.bean.SosdDetailsEntity;
import com.galsadex.emergency.tcp.DataSender;
import com.galsadex.emergency.utils.ToastHint;
import com.galsadex.emergency.view.adapter.ComplicationAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class AddComplicationActivity extends SubmitAidInfoActivity {

	/**
	 * 并发症列表
	 */
	private ExpandableListView el_complication;
	/**
	 * 并发症分组列表
	 */
	private List<String> groupData;
	/**
	 * 并发症子列表
	 */
	private Map<Integer, Complication> childData;
	/**
	 * 布局填充
	 */
	private LayoutInflater mInflater;
	/**
	 * 并发症数据适配器
	 */
	private ComplicationAdapter compAdapter;
	// 并发症分组名称
	private String[] aidgroups;
	private TextView tv_title;
	private View ly_line;
	//其他医生建议的edittext
	private EditText et_doct;
	//audio,pic的gridview
	private GridView gv;
	/**
	 * 资源文件
	 */
	private Resources resources;

	@Override
	protected void initview() {
		if (isShow) {
			tv_page_title.setText("并发症详情");
		} else {
			tv_page_title.setText("并发症");
		}
		el_complication= (ExpandableListView) findViewById(R.id.el_comlication);
		tv_title= (TextView) findViewById(R.id.tv_title);
		ly_line = findViewById(R.id.ly_line);

		// 创建默认的并发症列表
		groupData = new ArrayList<String>();
		resources = getResources();
		aidgroups = resources.getStringArray(R.array.aidgroup);
		childData = new TreeMap<Integer, Complication>();

		// A complication's type is a 1-based index into aidgroups, so type 3 shows aidgroups[2].
		// Types below 1 are skipped. childData is keyed by the group's position in groupData.
		if (isShow && sosMsg.getContent() != null) {
			List<Complication> complicationlist = sosMsg.getContent().getComplicationlist();
			for (Complication complication : complicationlist) {
				int type = complication.getType();
				if (type>=1) {
					String show = aidgroups[type - 1];
					groupData.add(show);
					int indexOf = groupData.indexOf(show);
					childData.put(indexOf, complication);
				}
			}
		} else {
			// In edit mode every group is offered. Arrays.asList returns a fixed-size list backed
			// by the array.
			groupData = Arrays.asList(aidgroups);
		}
		//填充底部视图
		mInflater=getLayoutInflater();
		View view = mInflater.inflate(R.layout.activity_complication_edittext,null);
		et_doct= (EditText) view.findViewById(R.id.et_doctComment);
		gv = (GridView) view.findViewById(R.id.add_details);
		// The footer grid reuses the attachment adapter inherited from the parent activity.
		gv.setAdapter(adapter);
		//将底部视图添加到listview
		el_complication.addFooterView(view);

		compAdapter = new ComplicationAdapter(groupData, childData, this);
		el_complication.setAdapter(compAdapter);
		// This must run after compAdapter is attached, because handleData expands groups and
		// refreshes compAdapter.
		handleData();
		if (isShow) {
			bt_commit.setVisibility(View.GONE);
			rl_bottom.setVisibility(View.GONE);
			et_doct.setHint("");
			et_doct.setFocusable(false);
			// With nothing recorded, the complication title and its divider are hidden, so only
			// the footer remains.
			if (childData.size()<=0){
				tv_title.setVisibility(View.GONE);
				ly_line.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 详情页面展示上一个页面选择结果
	 */
	private void handleData() {
		if (isShow && sosMsg.getContent() != null) {
			//详情内容添加
			if (sosMsg.getText() != null) {
				et_doct.setText(sosMsg.getText());
			}
			//并发症添加
			for (int i = 0; i < groupData.size(); i++) {
				// Every group is expanded so each recorded complication is visible without
				// tapping.
				el_complication.expandGroup(i);
			}
			compAdapter.notifyDataSetChanged();
			//录音上传添加
			if (sosMsg.getMp3list().size() >0) {
				mp3list.clear();
				mp3list.addAll(sosMsg.getMp3list());
			}
			//图片添加
			if (sosMsg.getPiclist().size()>0) {
				piclist.clear();
				piclist.addAll(sosMsg.getPiclist());
			}
			changeData();
			adapter.notifyDataSetChanged();
		}
		if (isShow) {
			bt_commit.setVisibility(View.GONE);
			rl_bottom.setVisibility(View.GONE);
			// Returning true consumes the group click, so groups cannot be collapsed while the
			// screen is read-only.
			el_complication.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
				@Override
				public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
					v.setClickable(true);
					return true;
				}
			});
		}
	}


	@Override
	protected void submit() {
		Map<Integer, Complication> data = compAdapter.getData();
		sosMsg = new SosMsg();
		// 设置sosmsg的docid和sosid和type
		sosMsg.setDocid(Integer.parseInt(docId));
		sosMsg.setSosid(sosId);
		sosMsg.setType(23);
		String descTxt = et_doct.getText().toString().trim();
		sosMsg.setText(descTxt);
		//填充图片集合
		if (patjlist.size() > 0) {
			List<ImgInfo> pilist = new ArrayList<>();
			for (int i = 0; i < patjlist.size(); i++) {
				ImgInfo imgInfo = new ImgInfo();
				imgInfo.setUrl(patjlist.get(i));
				pilist.add(imgInfo);
			}
			sosMsg.setPiclist(pilist);
		}
		//填充录音集合
		if (mp3pathlist.size() > 0) {
			List<MP3InfoEntity> mplist = new ArrayList<>();
			for (int i = 0; i < mp3pathlist.size(); i++) {
				MP3InfoEntity mpEntity = new MP3InfoEntity();
				mpEntity.setUrl(mp3pathlist.get(i));
				// mp3Time runs parallel to mp3pathlist, and each entry must parse as an integer
				// duration for the recording at the same index.
				mpEntity.setDuration(Integer.parseInt(mp3Time.get(i)));
				mplist.add(mpEntity);
			}
			sosMsg.setMp3list(mplist);
		}
		// When there are no selections, no comment, no recordings and no pictures, only a hint is
		// shown and nothing is sent.
		if (data.size()<=0&&descTxt.isEmpty()&&sosMsg.getMp3list().size()<=0&&sosMsg.getPiclist().size()<=0){
			ToastHint.getInstance().showHint("数据不能为空",0);
		}else {
			if (data != null && data.size() >= 0) {
				SosdDetailsEntity entity = new SosdDetailsEntity();
				List<Complication> complicationlist = entity.getComplicationlist();
				Collection<Complication> values = data.values();
				for (Complication complication : values) {
					complicationlist.add(complication);
					// A missing time is replaced with an empty string. The object is the same one
					// just added, so the list sees the change.
					if (complication.getTime() == null) {
						complication.setTime("");
					}
				}
				sosMsg.setContent(entity);
			}
			// The progress dialog stays open until the server response is handled elsewhere.
			getProgress().show(this);
			DataSender.getInstance().sub_Complication(sosMsg);
		}
	}

	@Override
	protected void setLoadView() {
		setContentView(R.layout.activity_complication);
	}
}

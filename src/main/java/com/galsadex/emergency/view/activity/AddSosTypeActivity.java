/*
 * Shows a two-level list of diagnosis choices loaded from string-array resources, and either lets
 * the user pick one and submit it or, when the inherited isShow flag is set, shows an earlier
 * sosMsg's choice read-only. initview fills groupData and childData through addData, binds them to
 * SosTypeAdapter, then calls handleData, which needs the adapter to exist before it can restore a
 * selection. submit reads the selected group and child back from the adapter. getData turns them
 * into the numeric code parsed from the matching *_type array at the same child index, and submit
 * sends it with DataSender.
 */
package com.galsadex.emergency.view.activity;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.view.View;
import android.widget.ExpandableListView;

import com.galsadex.emergency.R;
import com.galsadex.emergency.bean.SosMsg;
import com.galsadex.emergency.bean.SosdDetailsEntity;
import com.galsadex.emergency.tcp.DataSender;
import com.galsadex.emergency.utils.ToastHint;
import com.galsadex.emergency.view.adapter.SosTypeAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 诊断页面
 */
@SuppressLint("ResourceAsColor")
public class AddSosTypeActivity extends SubmitAidInfoActivity {
	private ExpandableListView el_sos;// 医生诊断父控件
	private List<List<String>> childData;// 医生诊断分类
	private List<String> aidChild;// 医生诊断数据
	private List<String> apoplexyChild;// 中风诊断数据
	private List<String> groupData; // 父item数据
	private SosTypeAdapter adapter;// 诊断adapter
	private Resources resources;
	/**
	 * Read from the "sostype" intent extra: 1 adds only the chest-pain group, 2 only the stroke
	 * group, and any other value adds both; 0 also makes submit derive the code from the group
	 * position.
	 */
	private int sostype;// 急救类型，胸痛或中风
	
	@Override
	protected void initview() {
		if(isShow){
			tv_page_title.setText("诊断详情");
		}else{
			tv_page_title.setText("诊断");
		}
		el_sos = (ExpandableListView) findViewById(R.id.el_sos);
		groupData = new ArrayList<String>();
		childData = new ArrayList<List<String>>();
		resources = getResources();

		// Must run before the adapter is built, because the adapter is handed these lists.
		addData();
		adapter = new SosTypeAdapter(groupData, childData, this);
		el_sos.setAdapter(adapter);

		el_sos.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// In view mode the click is consumed and the selection is left unchanged.
				if (isShow) {
					v.setClickable(true);
					return true;
				} else {
					adapter.setSelectedItem(groupPosition, childPosition);
					adapter.notifyDataSetChanged();
				}
				return false;
			}
		});
		handleData();
	}
	

	/**
	 * 添加数据设置父Item
	 */
	private void addData() {
		// The extra defaults to 0 when absent, which falls to the else branch and shows both
		// groups.
		sostype = getIntent().getIntExtra("sostype", 0);
		if (sostype == 1) {
			addPectoralgia();

		} else if (sostype == 2) {
			addStroke();
		} else {
			addPectoralgia();
			addStroke();
		}
	}

	/**
	 * 添加中风诊断类型
	 */
	private void addStroke() {
		groupData.add("脑卒中诊断");
		apoplexyChild = new ArrayList<String>();
		String[] apoplexy = resources.getStringArray(R.array.apoplexy);
		// Arrays.asList returns a fixed-size list backed by the resource array.
		apoplexyChild = Arrays.asList(apoplexy);
		childData.add(apoplexyChild);
	}

	/**
	 * 添加胸痛诊断类型
	 */
	private void addPectoralgia() {
		groupData.add("胸痛诊断");
		aidChild = new ArrayList<String>();
		String[] aid = resources.getStringArray(R.array.aid);
		aidChild = Arrays.asList(aid);
		childData.add(aidChild);
	}

	/*** 查看页面的数据处理 **/
	private void handleData() {
		if (isShow) {
			bt_commit.setVisibility(View.GONE);

			if (null != sosMsg && sosMsg.getContent() != null) {
				int sostype = sosMsg.getContent().getSostype();
				// The stored code is looked up by its string form in aid_type, and its index
				// becomes the child row; for example, if "12" is the third entry, row 2 of group 0
				// is selected, and a code not listed gives -1.
				if (sostype >= 10 && sostype <= 17) {
					String[] aid_type = resources.getStringArray(R.array.aid_type);
					List<String> asList = Arrays.asList(aid_type);
					int index = asList.indexOf(String.valueOf(sostype));
					el_sos.expandGroup(0);
					el_sos.setSelectedGroup(0);
					adapter.setSelectedItem(0, index);
				} else if (sostype >= 20 && sostype <= 31) {

					String[] apoplexy_type = resources
							.getStringArray(R.array.apoplexy_type);
					List<String> asList = Arrays.asList(apoplexy_type);
					int index = asList.indexOf(String.valueOf(sostype));
					el_sos.expandGroup(1);
					el_sos.setSelectedGroup(1);
					adapter.setSelectedItem(1, index);
				}

			}
			// Returning true consumes group clicks, so groups cannot be expanded or collapsed
			// while viewing.
			el_sos.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

				@Override
				public boolean onGroupClick(ExpandableListView parent, View v,
						int groupPosition, long id) {

					v.setClickable(true);
					return true;
				}

			});

			adapter.notifyDataSetChanged();
		}

	}

	@Override
	protected void submit() {
		int position = adapter.getParentPosition();
		int selected = adapter.getSelected();
		// A -1 from either getter is treated as no selection, and nothing is sent.
		if(position==-1||selected==-1){
			ToastHint.getInstance().showHint("请选择诊断类型");
		}else{
			SosMsg m = new SosMsg();
			// Integer.parseInt throws NumberFormatException if docId is not a decimal integer.
			m.setDocid(Integer.parseInt(docId));
			m.setSosid(sosId);
			m.setType(22);
			m.setText("");
			SosdDetailsEntity sdentity = new SosdDetailsEntity();
	
			// With both groups shown, group index 0 or 1 becomes getData's 1 or 2; otherwise only
			// one group exists and the intent's sostype already names it. Example: sostype 0,
			// group 1, child 3 sends apoplexy_type[3].
			if(sostype==0){
				getData(selected, sdentity, position + 1);
			}else{
				getData(selected, sdentity, sostype );
			}
			m.setContent(sdentity);
			getProgress().show(AddSosTypeActivity.this);
			DataSender.getInstance().sub_Sostype(m);
		}
	}

	/**
	 * position: 1 胸痛, 2 中风
	 */
	private void getData(int selected, SosdDetailsEntity sdentity, int position) {
		if (position == 1) {
			String[] aid_type = resources.getStringArray(R.array.aid_type);
			sdentity.setSostype(Integer.parseInt(aid_type[selected]));
		} else if (position == 2) {
			String[] apoplexy_type = resources
					.getStringArray(R.array.apoplexy_type);
			sdentity.setSostype(Integer.parseInt(apoplexy_type[selected]));
		}
	}

	@Override
	protected void setLoadView() {
		setContentView(R.layout.activity_add_sostype);
	}


}

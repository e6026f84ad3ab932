/*
 * Shows head CT data as an expandable list with one group per CT source, outside hospital and this
 * hospital. In detail mode the groups come from the stored CT flags, all of them are expanded and
 * group clicks are consumed so they cannot toggle. In entry mode the titles come from the headct
 * array, and expanding or collapsing a group is what marks it as present. submit copies those
 * expansion flags into the adapter's CT data and sends it with DataSender.sub_CT.
 */
package com.galsadex.emergency.view.activity;

import android.content.res.Resources;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.galsadex.emergency.R;
import com.galsadex.emergency.bean.CT;
import com.galsadex.emergency.bean.SosMsg;
import com.galsadex.emergency.bean.SosdDetailsEntity;
import com.galsadex.emergency.tcp.DataSender;
import com.galsadex.emergency.utils.ToastHint;
import com.galsadex.emergency.view.adapter.HeadCtAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述:头颅CT界面
 */
public class HeadCtActivity extends SubmitAidInfoActivity {
	private ExpandableListView el_headct;
	private Resources resources;
	private String[] headCtGroup;
	private CT data;
	private HeadCtAdapter headCtAdapter;
	private int groupOne = 0;// 外院头颅CT
	private int groupTwo = 0;// 本院头颅CT
	private String[] two = new String[2];
	private String[] one = new String[1];
	private List<String> sLst;

	@Override
	protected void setLoadView() {
		setContentView(R.layout.activity_headct);
	}

	@Override
	protected void initview() {
		if (isShow) {
			tv_page_title.setText("头颅CT详情");
		} else {
			tv_page_title.setText("头颅CT");
		}
		el_headct = (ExpandableListView) findViewById(R.id.el_headct);
		// Detail mode reads CT from the inherited sosMsg; in entry mode data is still null when it
		// is passed to the adapter.
		if (isShow) {
			hideBtn();
			sLst = new ArrayList<String>();
			data = sosMsg.getContent().getCT();
			headCtGroup = combineData();
		} else {
			resources = getResources();
			headCtGroup = resources.getStringArray(R.array.headct);
		}
		headCtAdapter = new HeadCtAdapter(headCtGroup, this, isShow, data);
		el_headct.setAdapter(headCtAdapter);
		if (isShow) {
			for (int i = 0; i < headCtAdapter.getGroupCount(); i++) {
				el_headct.expandGroup(i);
			}
		}
		el_headct.setOnGroupClickListener(onGroupClickListener);
		el_headct.setOnGroupCollapseListener(onGroupCollapseListener);
		el_headct.setOnGroupExpandListener(onGroupExpandListener);
	}

	// 点击group后调用此方法
	ExpandableListView.OnGroupClickListener onGroupClickListener = new ExpandableListView.OnGroupClickListener() {
		// Returning true consumes the click, so in detail mode groups stay expanded, while in
		// entry mode false lets the list toggle them.
		@Override
		public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
			// 详情模式下拦截点击，不允许展开或收起
			return isShow;
		}
	};

	// group展开的监听器
	ExpandableListView.OnGroupExpandListener onGroupExpandListener = new ExpandableListView.OnGroupExpandListener() {
		// 参数就是哪个group展开了
		public void onGroupExpand(int groupPosition) {
			// Expanding sets the group's flag to 1: group 0 gives groupOne = 0 + 1 and group 1
			// gives groupTwo = 1.
			if (groupPosition == 0) {
				groupOne = groupPosition + 1;
			} else {
				groupTwo = groupPosition;
			}

		}
	};

	// group收缩的监听器
	ExpandableListView.OnGroupCollapseListener onGroupCollapseListener = new ExpandableListView.OnGroupCollapseListener() {
		public void onGroupCollapse(int groupPosition) {
			// Collapsing clears the flag again: groupOne = 0 and groupTwo = 1 - 1 = 0.
			if (groupPosition == 0) {
				groupOne = groupPosition;
			} else {
				groupTwo = groupPosition - 1;
			}

		}

	};

	/**
	 * 隐藏相应的控件
	 */
	private void hideBtn() {
		bt_commit.setVisibility(View.GONE);
	}

	/**
	 * 返回合并后的数组
	 */
	public String[] combineData() {
		// The titles follow the group order, outside hospital first, and are returned in the
		// reused one- or two-slot array.
		if (data.getYQCTHave() == 1) {
			sLst.add("外院头颅CT");
		}
		if (data.getCTHave() == 1) {
			sLst.add("本院头颅CT");
		}
		if (sLst.size() == 2) {
			for (int i = 0; i < sLst.size(); i++) {
				two[i] = sLst.get(i);
			}
			return two;
		} else {
			one[0] = sLst.get(0);
			return one;
		}
	}

	@Override
	protected void submit() {
		data = headCtAdapter.getData();
		// The expansion flags overwrite CTHave and YQCTHave from the adapter, so a source counts
		// as present only if its group is expanded at submit time.
		data.setCTHave(groupTwo);
		data.setYQCTHave(groupOne);
		if (data.getCTHave() == 0 && data.getYQCTHave() == 0) {
			// With neither group expanded, only a hint is shown and nothing is sent.
			ToastHint.getInstance().showHint("数据不能为空", Toast.LENGTH_SHORT);
		} else {
			SosMsg sosMsg = new SosMsg();
			sosMsg.setDocid(Integer.parseInt(docId));
			sosMsg.setSosid(sosId);
			SosdDetailsEntity entity = new SosdDetailsEntity();
			entity.setCT(data);
			sosMsg.setContent(entity);
			getProgress().show(this);
			DataSender.getInstance().sub_CT(sosMsg);
		}
	}
}

/*
 * Backs an expandable list in which every group label owns exactly one child row for picking a
 * time and one of seven location options, and keeps each group's choice as a Complication in
 * cacheData, keyed by group position. The adapter works in two modes, chosen once in the
 * constructor: when the supplied map already holds entries it only shows them, otherwise it
 * registers itself as the click listener for editing. A click in the child row reads the group
 * position from the view's tag, updates or creates that group's entry, and calls
 * notifyDataSetChanged so getChildView redraws it through setState. Collapsing a group in
 * getGroupView drops that group's entry.
 */
package com.galsadex.emergency.view.adapter;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePopupWindow;
import com.galsadex.emergency.R;
import com.galsadex.emergency.bean.Complication;
import com.galsadex.emergency.view.activity.AddComplicationActivity;
import com.galsadex.emergency.widgets.RadioLayout;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class ComplicationAdapter extends BaseExpandableListAdapter implements
		View.OnClickListener {
	/**
	 * Keyed by group position (0-based); the constructor stores the caller's map itself, so every
	 * later write here is seen by whoever holds that map, and getData returns this same map.
	 */
	public Map<Integer, Complication> cacheData;
	private AddComplicationActivity context;
	private List<String> groupData;
	/**
	 * True means display-only mode: group checkbox, arrows and unchosen location options are
	 * hidden and no click listeners are set.
	 */
	private boolean isHide = false;

	public ComplicationAdapter(List<String> groupData,
			Map<Integer, Complication> childData, AddComplicationActivity context) {
		this.groupData = groupData;
		this.cacheData = childData;
		this.context = context;
		// The mode depends only on the map's size at construction and is not changed later; an
		// empty map gives edit mode.
		if (childData.size() > 0)
			isHide = true;
	}

	// 获取分组的个数
	@Override
	public int getGroupCount() {
		return groupData == null ? 0 : groupData.size();
	}

	// 获取指定分组中的子选项的个数
	@Override
	public int getChildrenCount(int groupPosition) {
		// Each group has exactly one child row, which holds all of that group's pickers.
		return 1;
	}

	// 获取指定的分组数据
	@Override
	public Object getGroup(int groupPosition) {
		return groupData == null ? 0 : (Serializable) groupData
				.get(groupPosition);
	}

	// 获取指定分组中的指定子选项数据
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return cacheData == null ? 0 : (Serializable) cacheData
				.get(groupPosition);
	}

	// 获取指定分组的ID, 这个ID必须是唯一的
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	// 获取子选项的ID, 这个ID必须是唯一的
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Every group has one child, so this ID is always 0 for a valid call.
		return childPosition;
	}

	// 分组和子选项是否持有稳定的ID, 就是说底层数据的改变会不会影响到它们
	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ViewHolderGroup holderGroup = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.el_group_complication,
					null);
			holderGroup = new ViewHolderGroup();
			holderGroup.tv_group_name = (TextView) convertView
					.findViewById(R.id.tv_group_name);
			holderGroup.cb_group = (CheckBox) convertView
					.findViewById(R.id.cb_group);
			holderGroup.ex_icon = (ImageView) convertView
					.findViewById(R.id.ex_icon);
			holderGroup.params = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.MATCH_PARENT);
			convertView.setTag(holderGroup);
		} else {
			holderGroup = (ViewHolderGroup) convertView.getTag();
		}
		// Recycled views keep their old state, so icon and checkbox are reset to the collapsed
		// look before the isExpanded branch sets the expanded one.
		convertView.setLayoutParams(holderGroup.params);//设置高度
		holderGroup.ex_icon.setBackgroundResource(R.drawable.icon_button_up);//显示箭头
		holderGroup.cb_group.setChecked(false);
		
		if (isExpanded) {
			holderGroup.ex_icon
					.setBackgroundResource(R.drawable.icon_button_down);
			holderGroup.cb_group.setChecked(true);
			holderGroup.tv_group_name.setTextColor(context.getResources()
					.getColor(R.color.tv_phone));

		} else {
			holderGroup.tv_group_name.setTextColor(context.getResources()
					.getColor(R.color.black));
			// Collapsing a group discards its cached choice, so a later expand shows the
			// placeholder state from stateReset.
			if (cacheData.size() > 0)
				cacheData.remove(groupPosition);
		}

		/**
		 * 判断初始进来界面数据
		 * 
		 */
		if (isHide) {
			// Hidden only, never made visible again here; that is safe because isHide cannot
			// change after construction.
			holderGroup.cb_group.setVisibility(View.GONE);
			holderGroup.ex_icon.setVisibility(View.GONE);
		}

		holderGroup.tv_group_name.setText(groupData.get(groupPosition));

		return convertView;
	}

	// 获取显示指定分组中的指定子选项的视图
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolderItem holderItem = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.el_child_complication,
					null);
			holderItem = new ViewHolderItem();
			// 这里如果都写在drawable上，写一个改变了背景的xml即可，这里一项一项的添加
			holderItem.rlList = new ArrayList<RadioLayout>();
			holderItem.rl_time = (RelativeLayout) convertView
					.findViewById(R.id.rl_time);
			holderItem.params = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.MATCH_PARENT);

			holderItem.rl_checked1 = (RadioLayout) convertView
					.findViewById(R.id.rl_checked1);
			holderItem.rl_checked2 = (RadioLayout) convertView
					.findViewById(R.id.rl_checked2);
			holderItem.rl_checked3 = (RadioLayout) convertView
					.findViewById(R.id.rl_checked3);
			holderItem.rl_checked4 = (RadioLayout) convertView
					.findViewById(R.id.rl_checked4);
			holderItem.rl_checked5 = (RadioLayout) convertView
					.findViewById(R.id.rl_checked5);
			holderItem.rl_checked6 = (RadioLayout) convertView
					.findViewById(R.id.rl_checked6);
			holderItem.rl_checked7 = (RadioLayout) convertView
					.findViewById(R.id.rl_checked7);
			holderItem.rl_time = (RelativeLayout) convertView
					.findViewById(R.id.rl_time);
			holderItem.time = (TextView) convertView
					.findViewById(R.id.tv_title);
			holderItem.tv_address = (TextView) convertView
					.findViewById(R.id.tv_address);
			holderItem.view_line = (TextView) convertView
					.findViewById(R.id.view_line);
			holderItem.iv_arrow = (ImageView) convertView
					.findViewById(R.id.iv_arrow);

			// rlList holds the seven option views so setPosition, setState and setListener can
			// loop over them instead of naming each one.
			holderItem.rlList.add(holderItem.rl_checked1);
			holderItem.rlList.add(holderItem.rl_checked2);
			holderItem.rlList.add(holderItem.rl_checked3);
			holderItem.rlList.add(holderItem.rl_checked4);
			holderItem.rlList.add(holderItem.rl_checked5);
			holderItem.rlList.add(holderItem.rl_checked6);
			holderItem.rlList.add(holderItem.rl_checked7);

			convertView.setTag(holderItem);
		} else {
			holderItem = (ViewHolderItem) convertView.getTag();
		}

		/**
		 * 判断如果是初次加载该页面就去掉箭头，不允许再选择时间和位置了
		 * 
		 */
		if (isHide)
			holderItem.iv_arrow.setVisibility(View.GONE);

		convertView.setLayoutParams(holderItem.params);//设置高度
		// The tag must be set before a click can reach addTime or addType, which read the group
		// position from it; setState then paints this group's cached choice over whatever the
		// recycled view last showed.
		setPosition(groupPosition, holderItem);//设置条目位置
		setState(holderItem, groupPosition);//设置view状态
		setListener(holderItem);//设置监听事件

		return convertView;
	}

	/**
	 * 设置组条目数据
	 * 
	 * @param holderItem
	 * @param groupPosition
	 */
	private void setState(ViewHolderItem holderItem, int groupPosition) {
		// For a cached entry, the time label shows the stored time, or a placeholder whose text
		// depends on the mode; the option whose getPosition equals the stored address is made
		// visible and checked. For example, with address 3 in display mode, the option reporting
		// position 3 stays visible and checked, the other six are hidden, and tv_address and
		// view_line are shown.
		List<RadioLayout> rlList = holderItem.rlList;
		// 获取通过位置点值获取数据集合里的原始数据
		Complication complication = cacheData.get(groupPosition);

		if (null != complication) {
			int address = complication.getAddress();// 判断位置，缓存数据
			String time = complication.getTime();// 判断时间，缓存数据
			
			if (!TextUtils.isEmpty(time)) {
				holderItem.time.setTextColor(context.getResources().getColor(
						R.color.tv_phone));
				holderItem.time.setText(complication.getTime());// 重新赋值时间
			} else {
				/*
				 * 判断初始界面进来
				 */
				if (isHide) {// 初始进来
					// Only display mode shows the "not chosen" text. In edit mode an empty time
					// shows the placeholder prompt.
					holderItem.time.setText("未选择时间");
					holderItem.time.setTextColor(context.getResources()
							.getColor(R.color.black));
				} else {
					holderItem.time.setText("请选择时间");
					holderItem.time.setTextColor(context.getResources()
							.getColor(R.color.black));
				}
			}

			// 遍历radioLayout
			for (RadioLayout relativeLayout : rlList) {
				// The address is compared with each option's own position, so the stored value is
				// whatever getPosition returned when the option was clicked in addType.
				int position = relativeLayout.getPosition();
				// 如果进来的条目位置和radioLayout的位置相同，就获取数据集合里面的位置
				if (position == address) {
					if (relativeLayout.getVisibility() != View.VISIBLE) {
						relativeLayout.setVisibility(View.VISIBLE);
					}
					relativeLayout.setChecked(true);
				} else {
					/*
					 * 判断是否是初始进来,如果是就都要显示上面的内容为了用户观看
					 */
					if (isHide) {
						// An address of 0 hides the address header and divider; these two views
						// are updated only inside this branch, for options that don't match.
						if (address == 0) {
							holderItem.tv_address.setVisibility(View.GONE);
							holderItem.view_line.setVisibility(View.GONE);
						} else {
							holderItem.tv_address.setVisibility(View.VISIBLE);
							holderItem.view_line.setVisibility(View.VISIBLE);
						}
						relativeLayout.setVisibility(View.GONE);
					} else {
						relativeLayout.setChecked(false);
					}
				}
			}
		} else {
			// No entry for this group, for example after a collapse or before any click, so the
			// recycled row is cleared to its unselected state.
			stateReset(holderItem, rlList);
		}
	}

	/**
	 * 设置状态
	 * 
	 * @param holderItem
	 * @param rlList
	 */
	private void stateReset(ViewHolderItem holderItem, List<RadioLayout> rlList) {
		// Sets the edit-mode placeholder and unchecks all seven options; it does not change
		// visibility.
		holderItem.time.setText("请选择时间");
		holderItem.time.setTextColor(context.getResources().getColor(
				R.color.black));
		for (RadioLayout layout : rlList) {
			layout.setChecked(false);
		}
	}

	/**
	 * 设置监听事件
	 * 
	 * @param holderItem
	 */
	private void setListener(ViewHolderItem holderItem) {
		// 如果是初始进来就不用添加监听了
		if (!isHide) {
			// In edit mode the adapter itself handles clicks on all seven options and on the time
			// row, and onClick tells them apart by view ID.
			List<RadioLayout> rlList = holderItem.rlList;
			for (RadioLayout radioLayout : rlList) {
				radioLayout.setOnClickListener(this);
			}
			holderItem.rl_time.setOnClickListener(this);
		}
	}

	/**
	 * 设置条目位置
	 * 
	 * @param groupPosition
	 * @param holderItem
	 */
	private void setPosition(int groupPosition, ViewHolderItem holderItem) {
		// 给上面的view设置位置
		List<RadioLayout> rlList = holderItem.rlList;
		// The group position is kept as an Integer tag on each clickable view, because one child
		// view can be recycled for another group and the click handlers cannot see the position
		// any other way.
		for (RadioLayout radioLayout : rlList) {
			radioLayout.setTag(groupPosition);
		}
		// 给选择时间view设置位置
		holderItem.rl_time.setTag(groupPosition);
		holderItem.time.setTag(groupPosition);
	}

	// 指定位置上的子元素是否可选中
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private class ViewHolderGroup {
		private TextView tv_group_name;
		private CheckBox cb_group;
		private ImageView ex_icon;
		private AbsListView.LayoutParams params;
	}

	private class ViewHolderItem {
		private AbsListView.LayoutParams params;
		private RadioLayout rl_checked1;
		private RadioLayout rl_checked2;
		private RadioLayout rl_checked3;
		private RadioLayout rl_checked4;
		private RadioLayout rl_checked5;
		private RadioLayout rl_checked6;
		private RadioLayout rl_checked7;
		private RelativeLayout rl_time;
		private TextView time;
		private TextView tv_address;
		private TextView view_line;
		private ImageView iv_arrow;
		private List<RadioLayout> rlList;
	}

	/**
	 * 添加时间，根据位置
	 * 
	 * @param time
	 * @param v
	 */
	private void addTime(String time, View v) {
		// The tag is the Integer set in setPosition; the type is stored as position plus one, so
		// group 0 becomes type 1.
		int groupPosition = (Integer) v.getTag();
		if (null != cacheData.get(groupPosition)) {
			cacheData.get(groupPosition).setTime(time);
			cacheData.get(groupPosition).setType((groupPosition + 1));
		} else {
			Complication complication = new Complication();
			complication.setTime(time);
			complication.setType(groupPosition + 1);
			cacheData.put(groupPosition, complication);
		}
		// Redraws the list so setState shows the new time in the highlighted color.
		notifyDataSetChanged();
	}

	/**
	 * 添加其他地址，根据位置
	 * 
	 * @param v
	 */
	private void addType(View v) {
		int groupPosition = (Integer) v.getTag();
		// Only the time row and the seven RadioLayouts get this listener, so any view that reaches
		// here through onClick's default branch is a RadioLayout.
		RadioLayout raLayout = (RadioLayout) v;
		if (null != cacheData.get(groupPosition)) {
			cacheData.get(groupPosition).setType((groupPosition + 1));
			cacheData.get(groupPosition).setAddress(raLayout.getPosition());
		} else {
			Complication complication = new Complication();
			complication.setType((groupPosition + 1));
			complication.setAddress(raLayout.getPosition());
			cacheData.put(groupPosition, complication);
		}
		notifyDataSetChanged();
	}

	@Override
	public void onClick(final View v) {
		// rl_time opens the picker; every other view with this listener is an option and is stored
		// directly.
		switch (v.getId()) {
		case R.id.rl_time:
			TimePopupWindow pwTime = new TimePopupWindow(context,
					TimePopupWindow.Type.MONTH_DAY_HOUR_MIN);// 日期类型
			// The picker opens on the current moment; v is captured by the callback so addTime can
			// read the group tag after the user confirms.
			pwTime.setTime(new Date());

			// 时间选择后回调
			pwTime.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {

				@Override
				public void onTimeSelect(Date date) {
					String time = getTime(date);
					addTime(time, v);
				}
			});
			pwTime.showAtLocation(v, Gravity.BOTTOM, 0, 0, new Date());
			break;
		default:
			// No popup: the option is stored at once and the redraw checks it and unchecks the
			// others.
			addType(v);// 添加其他地址
			break;
		}
	}

	/**
	 * 日期格式
	 * 
	 * @param date
	 * @return
	 */
	public static String getTime(Date date) {// 可根据需要自行截取数据显示
		// Gives year-month-day then hour and minute, 16 characters in all, using the default
		// locale and time zone; a new formatter is made on each call.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return format.format(date);
	}
	
	/**
	 * 获取数据集合
	 * @return
	 */
	public Map<Integer, Complication> getData() {
		// Same map object as cacheData, so a caller reading it after notifyDataSetChanged sees
		// every edit made through the clicks.
		return cacheData;
	}
}

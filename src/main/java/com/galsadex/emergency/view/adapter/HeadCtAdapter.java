/*
 * Drives an expandable form for head CT records with two row layouts: group 0 has three rows (two
 * times and a diagnosis text) labelled from one string array, and any other group has ten rows
 * (times, two radio choices and a diagnosis text) labelled from a second array. The constructor
 * flag picks one of two modes: a read-only mode that shows a supplied CT, or an edit mode that
 * fills a fresh CT. In edit mode, picked times go into the CT at once, while the radio choice and
 * typed diagnoses wait in adapter fields until getData copies them in. When there is only one
 * group, the CTHave and YQCTHave values of the CT decide which layout that group uses.
 */
package com.galsadex.emergency.view.adapter;

import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePopupWindow;
import com.galsadex.emergency.R;
import com.galsadex.emergency.SharedPreferencesHelper;
import com.galsadex.emergency.bean.CT;
import com.galsadex.emergency.utils.DensityUtil;
import com.galsadex.emergency.utils.EditUtils;
import com.galsadex.emergency.view.activity.HeadCtActivity;
import com.galsadex.emergency.widgets.RadioLayout;
import com.galsadex.emergency.widgets.SelectTimeLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 
 * 脑CT Adapter
 * 
 */
public class HeadCtAdapter extends BaseExpandableListAdapter {

	/**
	 * Group titles; the length sets both the group count and the group type count.
	 */
	private String[] groupLst;
	private HeadCtActivity mContext;
	/**
	 * Last time string picked in the popup, in getTime's format.
	 */
	String time;
	// 缓存类
	private CT cacheData = null;
	/**
	 * Child position of the radio row last clicked in edit mode, or -1 if none; getData stores it
	 * as CT type pFlag - 1.
	 */
	private int pFlag = -1;
	/**
	 * True for read-only display of an existing CT, false for editing a new one; it controls
	 * focus, listeners, group icons and where each row reads its data.
	 */
	private boolean flag = false;
	/**
	 * Two-slot buffer for typed diagnoses: slot 0 for child 2 of group 0, slot 1 for child 9 of
	 * the ten-row group. Both slots start as empty strings, so get and set stay in range.
	 */
	private List<String> strLst;
	/**
	 * Labels for the ten-row group, indexed by child position.
	 */
	private String[] tiemContent;
	/**
	 * Labels for group 0, indexed by child position 0 to 2.
	 */
	private String[] timeContentOTS;
	private float fontSize = SharedPreferencesHelper.getInstance()
			.getTextSizes();
	/**
	 * Shared by every radio row inflated while dpSize is above 40; each new row replaces the
	 * instance.
	 */
	private ViewGroup.LayoutParams params;
	/**
	 * Stored text size converted from pixels to dip; it becomes the radio row height when above
	 * 40.
	 */
	private int dpSize;
	/**
	 * View type codes from getChildType: 0 is a time row, 1 a radio row, 2 a text entry row.
	 */
	private static final int LAYBEL_ITEM_ONE = 0;
	private static final int LAYBEL_ITEM_TWO = 1;
	private static final int LAYBEL_ITEM_THR = 2;

	/**
	 * In edit mode mData is ignored and an empty CT is created; in read-only mode the given CT is
	 * read and later returned by getData.
	 */
	public HeadCtAdapter(String[] groupData, HeadCtActivity context,
			boolean mFlag, CT mData) {
		this.dpSize = DensityUtil.px2dip(context, fontSize);
		this.groupLst = groupData;
		this.mContext = context;
		this.flag = mFlag;
		if (!flag) {
			cacheData = new CT();
		} else {
			this.cacheData = mData;
		}
		this.strLst = new ArrayList<String>();
		strLst.add("");
		strLst.add("");
		this.tiemContent = mContext.getResources().getStringArray(
				R.array.headct_tiem);
		this.timeContentOTS = mContext.getResources().getStringArray(
				R.array.head_time_ots);
	}

	/**
	 * Views are recycled per type, so the count must exceed every value getChildType returns,
	 * which is at most 2. The default of 6 covers both layouts; with one read-only CT-only group,
	 * 2 << 1 gives 4.
	 */
	@Override
	public int getChildTypeCount() {
		int childItemNum = 6;
		if (flag) {
			int groups = getGroupTypeCount();
			if (groups == 1) {
				if (cacheData.getCTHave() == 1 && cacheData.getYQCTHave() == 0) {
					groups = 2 << groups;
					childItemNum = groups;
				}
				if (cacheData.getCTHave() == 0 && cacheData.getYQCTHave() == 1) {
					// YQCT only: rows use types 0 and 2, so 1 << 1 plus one gives 3 types.
					groups = 1 << groups;
					childItemNum = groups + 1;
				}

			}
		}
		return childItemNum;
	}

	@Override
	public int getGroupTypeCount() {
		return groupLst == null ? 0 : groupLst.length;
	}

	@Override
	public int getGroupCount() {
		return groupLst == null ? 0 : groupLst.length;
	}

	/**
	 * Group 0 has 3 rows and any other group has 10. With one read-only group, CT-only maps to the
	 * ten-row layout and YQCT-only to the three-row one; if both or neither is 1, the real
	 * position is kept.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		if (flag) {
			int groups = getGroupTypeCount();
			if (groups == 1) {
				if (cacheData.getCTHave() == 1 && cacheData.getYQCTHave() == 0) {
					groupPosition = 1;
				}
				if (cacheData.getCTHave() == 0 && cacheData.getYQCTHave() == 1) {
					groupPosition = 0;
				}
			}
		}
		return groupPosition == 0 ? 3 : 10;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupLst == null ? 0 : groupLst.length;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {

		return 0;
	}

	/**
	 * Applies the same single-group remap as getChildrenCount. In the ten-row group, children 0, 1
	 * and 4 to 8 are time rows, 2 and 3 are radio rows, and 9 is the text row. For example, child
	 * 6 fails the 2-to-3 test and falls inside 4 to 8, so it gets type 0. In group 0, children 0
	 * and 1 are time rows and child 2 is the text row.
	 */
	@Override
	public int getChildType(int groupPosition, int childPosition) {
		int type = 0;
		if (flag) {
			int groups = getGroupTypeCount();
			if (groups == 1) {
				if (cacheData.getCTHave() == 1 && cacheData.getYQCTHave() == 0) {
					groupPosition = 1;
				}
				if (cacheData.getCTHave() == 0 && cacheData.getYQCTHave() == 1) {
					groupPosition = 0;
				}
			}
		}

		if (groupPosition == 1) {
			if (childPosition > 1) {
				if (childPosition >= 2 && childPosition <= 3) {
					type = 1;
				} else {
					if (childPosition < 4 || childPosition > 8)
						type = 2;
					else
						type = 0;
				}

			}
		} else {
			if (childPosition > 1)
				type = 2;
			else
				type = 0;
		}
		return type;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * Ids are positions and hasStableIds is false, so the list does not rely on ids surviving data
	 * changes.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {

		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}


	
	/**
	 * In read-only mode the icon and checkbox are hidden. In edit mode they are first reset to the
	 * collapsed look and then switched when the group is open, so a recycled view never keeps
	 * another group's state.
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ViewHolderGroup holderGroup;
		if (convertView == null) {
			convertView = View
					.inflate(mContext, R.layout.el_group_complication, null);
			holderGroup = new ViewHolderGroup();
			holderGroup.tv_group_name = (TextView) convertView
					.findViewById(R.id.tv_group_name);
			holderGroup.cb_group = (CheckBox) convertView
					.findViewById(R.id.cb_group);
			holderGroup.ex_icon = (ImageView) convertView
					.findViewById(R.id.ex_icon);
			holderGroup.params = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			convertView.setTag(holderGroup);
		} else {
			holderGroup = (ViewHolderGroup) convertView.getTag();
		}
		convertView.setLayoutParams(holderGroup.params);
		if (flag) {
			holderGroup.ex_icon.setVisibility(View.GONE);
			holderGroup.cb_group.setVisibility(View.GONE);
		} else {
			holderGroup.ex_icon.setVisibility(View.VISIBLE);
			holderGroup.cb_group.setVisibility(View.VISIBLE);
			holderGroup.ex_icon.setBackgroundResource(R.drawable.icon_button_up);
			holderGroup.cb_group.setChecked(false);
			if (isExpanded) {
				holderGroup.ex_icon
						.setBackgroundResource(R.drawable.icon_button_down);
				holderGroup.cb_group.setChecked(true);
				holderGroup.tv_group_name.setTextColor(mContext.getResources()
						.getColor(R.color.tv_phone));
			} else {
				holderGroup.tv_group_name.setTextColor(mContext.getResources()
						.getColor(R.color.black));
			}
		}
		holderGroup.tv_group_name.setText(groupLst[groupPosition]);
		return convertView;
	}


	/**
	 * Only the holder for the row's type is attached to a new view. On reuse, the tag is cast to
	 * that holder, which relies on the list returning a view of the same type. Binding then sets
	 * labels, fills stored values and, in edit mode only, adds click handlers.
	 */
	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		final int childViewType = getChildType(groupPosition, childPosition);
		ViewHolder_ItemOne viewHolder_ItemOne = null;
		ViewHolder_ItemTwo viewHolder_ItemTwo = null;
		ViewHolder_ItemThr vHolder_ItemThr = null;

		if (convertView == null) {
			viewHolder_ItemOne = this.new ViewHolder_ItemOne();
			viewHolder_ItemTwo = this.new ViewHolder_ItemTwo();
			vHolder_ItemThr = this.new ViewHolder_ItemThr();

			switch (childViewType) {
			case LAYBEL_ITEM_ONE:
				convertView = View.inflate(mContext, R.layout.timelayout, null);
				viewHolder_ItemOne.time_layout = (SelectTimeLayout) convertView;
				convertView.setTag(viewHolder_ItemOne);
				break;
			case LAYBEL_ITEM_TWO:
				convertView = View.inflate(mContext, R.layout.radiolayout, null);
				viewHolder_ItemTwo.check_layout = (RadioLayout) convertView;
				// Radio rows get a fixed height of dpSize only above 40; smaller sizes keep the
				// layout height.
				if (dpSize > 40) {
					params = new AbsListView.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, dpSize);
					params.height = dpSize;
					viewHolder_ItemTwo.check_layout.setLayoutParams(params);
				}
				convertView.setTag(viewHolder_ItemTwo);
				break;
			case LAYBEL_ITEM_THR:
				convertView = View.inflate(mContext, R.layout.eidt_layout, null);
				vHolder_ItemThr.notive_edit = (EditText) convertView
						.findViewById(R.id.native_edit);
				InputFilter[] FilterArray = EditUtils.getInputFilter();
				// Keeps only the first EditUtils filter and adds a 25-character limit.
				InputFilter[] filters = { FilterArray[0], new InputFilter.LengthFilter(25) };
				vHolder_ItemThr.notive_edit.setFilters(filters);
				vHolder_ItemThr.textView = (TextView) convertView
						.findViewById(R.id.text_content);
				// Read-only text rows cannot take focus, and no watcher is added, so nothing is
				// written back.
				if (flag) {
					vHolder_ItemThr.notive_edit.setFocusable(false);
					vHolder_ItemThr.notive_edit.clearFocus();
				} else {
					// The tag holds the child position so the watcher knows which buffer slot to
					// write. Recycled text views are re-tagged before binding, so the watcher
					// writes to the slot of the row now shown.
					vHolder_ItemThr.notive_edit.setTag(childPosition);

					class MyTextWatcher implements TextWatcher {
						public ViewHolder_ItemThr mHolder;

						public MyTextWatcher(ViewHolder_ItemThr holder) {
							mHolder = holder;
						}

						@Override
						public void beforeTextChanged(CharSequence s,
								int start, int count, int after) {
						}

						@Override
						public void onTextChanged(CharSequence s, int start,
								int before, int count) {
						}

						/**
						 * Position 2 writes slot 0 and position 9 writes slot 1; other positions
						 * are ignored. setText during binding also triggers this and writes the
						 * same buffered value back.
						 */
						@Override
						public void afterTextChanged(Editable s) {
							if (s != null) {
								Integer p = (Integer) mHolder.notive_edit
										.getTag();
								if (p == 2) {
									strLst.set(0, s.toString());
								} else if (p == 9) {
									strLst.set(1, s.toString());
								}
							}
						}
					}
					vHolder_ItemThr.notive_edit
							.addTextChangedListener(new MyTextWatcher(
									vHolder_ItemThr));
				}
				convertView.setTag(vHolder_ItemThr);
				break;
			}

		} else {
			switch (childViewType) {
			case LAYBEL_ITEM_ONE:
				viewHolder_ItemOne = (ViewHolder_ItemOne) convertView.getTag();
				break;
			case LAYBEL_ITEM_TWO:
				viewHolder_ItemTwo = (ViewHolder_ItemTwo) convertView.getTag();
				break;
			case LAYBEL_ITEM_THR:
				vHolder_ItemThr = (ViewHolder_ItemThr) convertView.getTag();
				vHolder_ItemThr.notive_edit.setTag(childPosition);
				break;
			}
		}

		switch (childViewType) {
		case LAYBEL_ITEM_ONE:
			setContentViewDetailOne(viewHolder_ItemOne, groupPosition,
					childPosition);
			if (!flag) {
				setTimeItemOnclickLisener(viewHolder_ItemOne.time_layout,
						groupPosition, childPosition);
			}
			showDataDetailView(viewHolder_ItemOne, groupPosition, childPosition);
			break;
		case LAYBEL_ITEM_TWO:
			setContentViewDetailTwo(viewHolder_ItemTwo, groupPosition,
					childPosition);
			// In edit mode every radio row is cleared, then only the one matching pFlag is
			// checked. In read-only mode a row is checked when the stored type equals its position
			// minus one; for example, type 2 checks child 3.
			if (!flag) {
				setRadioLayoutLisener(viewHolder_ItemTwo, groupPosition,
						childPosition);
				viewHolder_ItemTwo.check_layout.setChecked(false);
				if (childPosition == pFlag) {
					viewHolder_ItemTwo.check_layout.setChecked(true);
				}
			} else {
				if (cacheData.getCTType() == childPosition - 1)
					viewHolder_ItemTwo.check_layout.setChecked(true);
			}
			break;
		case LAYBEL_ITEM_THR:
			setContentViewDetailThr(vHolder_ItemThr, groupPosition,
					childPosition);
			break;
		}
		return convertView;
	}

	 // 设置时间控件监听器
		public void setTimeItemOnclickLisener(final SelectTimeLayout time_layout,
				final int groupPosition, final int childPosition) {
			time_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					show(time_layout, groupPosition, childPosition);
				}
			});
		}

		// 设置radio控件监听器
		private void setRadioLayoutLisener(ViewHolder_ItemTwo viewHolderItemTwo,
				final int groupPosition, final int childPosition) {
			viewHolderItemTwo.check_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pFlag = childPosition;
					notifyDataSetChanged();
				}
			});

		}

		// 设置编辑控件详细内容
		private void setContentViewDetailThr(
				ViewHolder_ItemThr vHolder_ItemThr, int groupPosition,
				int childPosition) {
			if (flag) {
				if (cacheData.getCTHave() == 1 && childPosition == 9) {
					vHolder_ItemThr.notive_edit.setText(cacheData.getCTDiagnosis());
					vHolder_ItemThr.textView.setText(tiemContent[childPosition]);

				}
				if (cacheData.getYQCTHave() == 1 && childPosition == 2) {
					vHolder_ItemThr.notive_edit.setText(cacheData
							.getYQCTDiagnosis());
					vHolder_ItemThr.textView.setText(timeContentOTS[childPosition]);
				}
			} else {
				int p = (Integer) vHolder_ItemThr.notive_edit.getTag();
				if (groupPosition == 0) {
					if (p == 2) {
						vHolder_ItemThr.notive_edit.setText(strLst.get(0));
					}
					vHolder_ItemThr.textView.setText(timeContentOTS[childPosition]);
				} else {
					if (p == 9) {
						vHolder_ItemThr.notive_edit.setText(strLst.get(1));
					}
					vHolder_ItemThr.textView.setText(tiemContent[childPosition]);
				}
			}
		}

		// 设置单选框控件详细内容
		private void setContentViewDetailTwo(
				ViewHolder_ItemTwo viewHolder_ItemTwo, int groupPosition,
				int childPosition) {
			viewHolder_ItemTwo.check_layout.setVisivity(false);
			if (flag)
				groupPosition = 1;
			if (groupPosition == 1) {
				if (childPosition == 3)
					viewHolder_ItemTwo.check_layout.setVisivity(true);
				viewHolder_ItemTwo.check_layout.setTitle(tiemContent[childPosition]);
			}

		}

		// 设置time控件详细内容
		private void setContentViewDetailOne(
				ViewHolder_ItemOne viewHolder_ItemOne, int groupPosition,
				int childPosition) {
			viewHolder_ItemOne.time_layout.setVisiblity(false);
			if (getGroupCount() == 1 && flag) {
				if (cacheData.getCTHave() == 1) {
					viewHolder_ItemOne.time_layout.setTitle(tiemContent[childPosition]);
					if (childPosition == 5 || childPosition == 8) {
						viewHolder_ItemOne.time_layout.setVisiblity(true);
					}
				}
				if (cacheData.getYQCTHave() == 1) {
					viewHolder_ItemOne.time_layout.setTitle(timeContentOTS[childPosition]);
				}
			} else {
				if (groupPosition == 0) {
					viewHolder_ItemOne.time_layout.setTitle(timeContentOTS[childPosition]);
				} else {
					viewHolder_ItemOne.time_layout.setTitle(tiemContent[childPosition]);
					if (childPosition == 5 || childPosition == 8) {
						viewHolder_ItemOne.time_layout.setVisiblity(true);
					}
				}
			}
		}


	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	// 显示时间选择器
	public void show(final SelectTimeLayout notify_time, final int groupPosition,
			final int childPosition) {
		TimePopupWindow pwTime = new TimePopupWindow(mContext,
				TimePopupWindow.Type.MONTH_DAY_HOUR_MIN);
		pwTime.setTime(new Date());
		pwTime.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {
			@Override
			public void onTimeSelect(Date date) {
				time = getTime(date);
				notify_time.setContent(time);
				packgeData(groupPosition, childPosition, time);
			}
		});
		pwTime.showAtLocation(notify_time, Gravity.BOTTOM, 0, 0, new Date());
	}

	// 界面显示
	public void showDataDetailView(ViewHolder_ItemOne viewHolder_Item,
			int groupPosition, int childPosition) {
		if (flag) {
			viewHolder_Item.time_layout.setContent("未选择时间");
		} else {
			viewHolder_Item.time_layout.setContent("请选择时间");
		}
		if (getGroupCount() == 1) {
			if (cacheData.getCTHave() == 1) {
				groupPosition = 1;
			}
			if (cacheData.getYQCTHave() == 1) {
				groupPosition = 0;
			}
		}
		if (groupPosition == 1) {
			if (!"".equals(cacheData.getCTTime1()) && childPosition == 0) {
				viewHolder_Item.time_layout.setContent(cacheData.getCTTime1());
			}
			if (!"".equals(cacheData.getCTTime2()) && childPosition == 1) {
				viewHolder_Item.time_layout.setContent(cacheData.getCTTime2());
			}
			if (!"".equals(cacheData.getCTTime3()) && childPosition == 4) {
				viewHolder_Item.time_layout.setContent(cacheData.getCTTime3());
			}
			if (!"".equals(cacheData.getCTTime4()) && childPosition == 5) {
				viewHolder_Item.time_layout.setContent(cacheData.getCTTime4());
			}
			if (!"".equals(cacheData.getCTTime5()) && childPosition == 6) {
				viewHolder_Item.time_layout.setContent(cacheData.getCTTime5());
			}
			if (!"".equals(cacheData.getCTTime6()) && childPosition == 7) {
				viewHolder_Item.time_layout.setContent(cacheData.getCTTime6());
			}
			if (!"".equals(cacheData.getCTTime7()) && childPosition == 8) {
				viewHolder_Item.time_layout.setContent(cacheData.getCTTime7());
			}
		}
		if (groupPosition == 0) {
			if (!"".equals(cacheData.getYQCTTime1()) && childPosition == 0) {
				viewHolder_Item.time_layout.setContent(cacheData.getYQCTTime1());
			}
			if (!"".equals(cacheData.getYQCTTime2()) && childPosition == 1) {
				viewHolder_Item.time_layout.setContent(cacheData.getYQCTTime2());
			}
		}
	}

	// 获取缓存数据
	public CT getData() {
		if (pFlag != -1) {
			cacheData.setCTType(pFlag - 1);
		}
		cacheData.setYQCTDiagnosis(strLst.get(0));
		cacheData.setCTDiagnosis(strLst.get(1));
		return cacheData;
	}

	// 存入数据
	public void packgeData(int p, int c, String time) {

		cacheData.packgeTimeData(cacheData, p, c, time);
	}

	/**
	 * Gives year-month-day then 24-hour hours and minutes, with a fresh formatter for each call.
	 */
	public static String getTime(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return format.format(date);
	}

	/**
	 * View holders stored as tags, one per child type, so reused rows skip view lookups.
	 */
	private class ViewHolder_ItemOne {
		private SelectTimeLayout time_layout;
	}

	private class ViewHolder_ItemTwo {
		private RadioLayout check_layout;
	}

	private class ViewHolder_ItemThr {
		private EditText notive_edit;
		private TextView textView;
	}

	private class ViewHolderGroup {
		private TextView tv_group_name;
		private CheckBox cb_group;
		private ImageView ex_icon;
		private AbsListView.LayoutParams params;
	}
}

/*
 * Drives a two-section form in an expandable list, in one of two modes chosen by the constructor
 * flag. When the flag is true it shows one read-only group filled from the cached CZRS record, and
 * that record's TBLAType picks the row layout: 1 gives the group 0 layout, 2 gives the group 1
 * layout. When the flag is false it shows one editable group per name in groupLst. Every group has
 * 15 rows, and getChildType maps each row position to one of four row kinds that getChildView
 * inflates or reuses and then fills. In edit mode, choices live in oneFlag, twoFlag and ThreeFlag,
 * typed text lives in the strLst slots, and picked times go straight into fData or sData;
 * getPackgeData later merges the text and choices into the matching model and returns it.
 */
package com.galsadex.emergency.view.adapter;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.TimePopupWindow;
import com.galsadex.emergency.R;
import com.galsadex.emergency.SharedPreferencesHelper;
import com.galsadex.emergency.bean.CZRS;
import com.galsadex.emergency.utils.EditUtils;
import com.galsadex.emergency.view.activity.ThrombolysisActivity;
import com.galsadex.emergency.widgets.RadioLayout;
import com.galsadex.emergency.widgets.SelectTimeLayout;
import com.galsadex.emergency.widgets.TvEditLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 溶栓类
 */
public class ThrombolysisAdapter extends BaseExpandableListAdapter {
    /**
     * Group titles. In edit mode the array length is the group count; in read-only mode only index
     * 0 is shown, because getGroupCount returns 1.
     */
    private String[] groupLst;//父列表
    private ThrombolysisActivity mContext;
    /**
     * Row kinds returned by getChildType. They must stay within 0..3 because getChildTypeCount
     * reports 4 kinds and the list recycles views per kind.
     */
    private static final int LAYBEL_ITEM_TEXT = 0;
    private static final int LAYBEL_ITEM_CHECK = 1;
    private static final int LAYBEL_ITEM_EDIT = 2;
    private static final int LAYBEL_ITEM_TIME = 3;

    /**
     * Saved record shown in read-only mode. It is dereferenced whenever flag is true, so it must
     * be non-null then; nothing reads it when flag is false.
     */
    private CZRS cacheData = null;
    /**
     * True selects read-only display of cacheData; false selects the editable form.
     */
    private boolean flag = false;
    /**
     * Text typed into the four entry rows, indexed through each EditText's tag (group + child):
     * tag 6 -> slot 0, 14 -> 1, 1 -> 2, 15 -> 3.
     */
    private List<String> strLst;
    private String[] firstContent;//第一项子列表内容
    private String[] twoContent;//第二项子列表内容
    /**
     * Last time picked in show, formatted by getTime.
     */
    private String time;

    /**
     * Picked times are stored here as soon as they are chosen; typed text and choices are copied
     * in only by getPackgeData.
     */
    private CZRS fData = new CZRS();//保存第一分组时的数据
    private CZRS sData = new CZRS();//保存第二分组时的数据
    /**
     * Model that showTimeContent reads for the row being bound: cacheData in read-only mode,
     * otherwise fData or sData by group.
     */
    private CZRS showData = null;

    /**
     * Each holds the child position of the chosen row, or -1 for none. oneFlag covers group 0 rows
     * 1-5, twoFlag covers group 0 rows 12-13, and ThreeFlag covers the choice rows of group 1.
     */
    private int oneFlag = -1;
    private int twoFlag = -1;
    private int ThreeFlag = -1;

    /**
     * Text size from preferences; entry fields use this value plus 2.
     */
    private int pSize = SharedPreferencesHelper.getInstance().getTextSizes();


    /**
     * mData may be null only when mFlag is false. init runs here because every row bind reads
     * strLst and the two title arrays.
     */
    public ThrombolysisAdapter(String[] groupData, ThrombolysisActivity context, boolean mFlag,CZRS mData) {
        this.groupLst = groupData;
        mContext = context;
        cacheData = mData;
        flag = mFlag;
        init();
    }

    /**
     * 初始化数据
     */
    private void init() {
        // Four empty slots, so the tag-indexed get and set calls in the watcher,
        // setEditTextContent and getPackgeData never go out of range.
        strLst = new ArrayList<String>();

        strLst.add("");
        strLst.add("");
        strLst.add("");
        strLst.add("");

        // Row titles for group 0 and group 1, indexed by child position. Each of the 15 rows reads
        // its title from here, so each array needs at least 15 entries.
        firstContent = mContext.getResources().getStringArray(R.array.inthrombolysis);
        twoContent = mContext.getResources().getStringArray(R.array.arinthrombolysis);
    }

    /**
     * In read-only mode the real group position is ignored and TBLAType chooses the layout: 1 ->
     * group 0 rows, 2 -> group 1 rows. Any other value keeps the position passed in.
     */
    @Override
    public int getChildType(int groupPosition, int childPosition) {
        int result = 0;
        if (flag) {
            if (cacheData.getTBLAType() == 1) {
                groupPosition = 0;
            }
            if (cacheData.getTBLAType() == 2) {
                groupPosition = 1;
            }
        }


        // Group 0 layout: row 0 text, 1-5 choice, 6 entry, 7-10 time, 11 text, 12-13 choice, 14
        // entry. For example, child 9 gives LAYBEL_ITEM_TIME.
        if (groupPosition == 0) {//第一项子列表个头类型
            if (childPosition == 0) {
                result = LAYBEL_ITEM_TEXT;
            } else if (childPosition >= 1 && childPosition <= 5) {
                result = LAYBEL_ITEM_CHECK;
            } else if (childPosition == 6) {
                result = LAYBEL_ITEM_EDIT;
            } else if (childPosition >= 7 && childPosition <= 10) {
                result = LAYBEL_ITEM_TIME;
            } else if (childPosition == 11) {
                result = LAYBEL_ITEM_TEXT;
            } else if (childPosition >= 12 && childPosition <= 13) {
                result = LAYBEL_ITEM_CHECK;
            } else {
                result = LAYBEL_ITEM_EDIT;
            }
        } else { //第二项子列表的个头类型
            // Group 1 layout: row 0 entry, 1-10 time, 11 text, 12-13 choice, 14 entry.
            if (childPosition == 0) {
                result = LAYBEL_ITEM_EDIT;
            } else if (childPosition >= 1 && childPosition <= 10) {
                result = LAYBEL_ITEM_TIME;
            } else if (childPosition == 11) {
                result = LAYBEL_ITEM_TEXT;
            } else if (childPosition >= 12 && childPosition <= 13) {
                result = LAYBEL_ITEM_CHECK;
            } else {
                result = LAYBEL_ITEM_EDIT;
            }
        }
        return result;
    }

    /**
     * Must match the four row kinds, so a recycled view is handed back only for the same kind and
     * the holder casts in getChildView succeed.
     */
    @Override
    public int getChildTypeCount() {
        return 4;
    }

    /**
     * Reports one group view kind in read-only mode and two otherwise.
     */
    @Override
    public int getGroupTypeCount() {
        int result = 0;
        if (flag) {
            result = 1;
        } else {
            result = 2;
        }
        return result;
    }

    @Override
    public int getGroupCount() {
        int result = 0;
        // Read-only mode always has exactly one group. Otherwise there is one group per name, or
        // none when groupLst is null.
        if (flag) {//只有一组
            result = 1;
        } else {
            if (groupLst == null) {
                result = 0;
            } else {
                result = groupLst.length;
            }
        }

        return result;
    }


    @Override
    public int getChildrenCount(int groupPosition) {
        // Fixed at 15 rows, matching the highest position, 14, handled by getChildType and the
        // title lookups.
        return 15;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns the number of group names (or 0), not a group item.
        if (groupLst == null) {
            return 0;
        } else {
            return groupLst.length;
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, so they are not stable when the data changes.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        // Reuses the holder stored in the view's tag; the full-size layout params built with the
        // holder are re-applied on every bind.
        ViewHolderGroup holderGroup = null;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.el_group_complication, null);
            holderGroup = new ViewHolderGroup();

            holderGroup.tv_group_name = (TextView) convertView.findViewById(R.id.tv_group_name);
            holderGroup.cb_group = (CheckBox) convertView.findViewById(R.id.cb_group);
            holderGroup.ex_icon = (ImageView) convertView.findViewById(R.id.ex_icon);
            holderGroup.params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            convertView.setTag(holderGroup);
        } else {
            holderGroup = (ViewHolderGroup) convertView.getTag();
        }

        convertView.setLayoutParams(holderGroup.params);

        // Read-only mode hides the expand icon and the checkbox. Edit mode first resets them to
        // the collapsed look, because the view may be recycled, and then switches to the down
        // icon, ticked box and highlight color when the group is expanded.
        if (flag) {
            holderGroup.ex_icon.setVisibility(View.GONE);
            holderGroup.cb_group.setVisibility(View.GONE);
        } else {
            holderGroup.ex_icon.setBackgroundResource(R.drawable.icon_button_up);
            holderGroup.cb_group.setChecked(false);

            if (isExpanded) {
                holderGroup.ex_icon.setBackgroundResource(R.drawable.icon_button_down);
                holderGroup.cb_group.setChecked(true);
                holderGroup.tv_group_name.setTextColor(mContext.getResources().getColor(R.color.tv_phone));
            } else {//折叠
                holderGroup.tv_group_name.setTextColor(mContext.getResources().getColor(R.color.black));
            }
        }

        holderGroup.tv_group_name.setText(groupLst[groupPosition]);
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolderItemOne viewHolderItemOne = null;
        ViewHolderItemTwo viewHolderItemTwo = null;
        ViewHolderItemThr viewHolderItemThr = null;
        ViewHolderItemFou viewHolderItemFou = null;

        // The row kind is looked up first. The method then either inflates a view and holder for
        // that kind or takes the holder from the recycled view, and finally fills it. Every
        // per-row property must be set again below, because a recycled view keeps the state of the
        // row it showed before.
        int childViewType = getChildType(groupPosition, childPosition);
        //如果缓存view为空，则根据不同的type创建不同的View
        if (convertView == null) {
            switch (childViewType) {//根据类型判断item的type
                case LAYBEL_ITEM_TEXT:
                    viewHolderItemOne = new ViewHolderItemOne();
                    convertView = View.inflate(mContext, R.layout.tvlayout, null);
                    viewHolderItemOne.tv = (TextView) convertView.findViewById(R.id.tv_content);
                    convertView.setTag(viewHolderItemOne);
                    break;
                case LAYBEL_ITEM_CHECK:
                    viewHolderItemTwo = new ViewHolderItemTwo();
                    convertView = View.inflate(mContext, R.layout.radiolayout, null);
                    viewHolderItemTwo.check_layout = (RadioLayout) convertView;
                    convertView.setTag(viewHolderItemTwo);
                    break;
                case LAYBEL_ITEM_EDIT:
                    viewHolderItemThr = new ViewHolderItemThr();
                    convertView = View.inflate(mContext, R.layout.tv_layout, null);
                    viewHolderItemThr.notive_edit = (TvEditLayout) convertView;
                    viewHolderItemThr.editText = (EditText) convertView.findViewById(R.id.ots_edit);
                    // Entry text is drawn two units larger than the preference size.
                    viewHolderItemThr.editText.setTextSize(pSize + 2);
                    viewHolderItemThr.editText.setFilters(EditUtils.getInputFilter());


                    // Read-only entries are not focusable. In edit mode one watcher is attached
                    // per inflated view; it finds its storage slot through the current tag, not
                    // through the positions known here.
                    if (flag) {
                        viewHolderItemThr.editText.setFocusable(false);
                        viewHolderItemThr.editText.clearFocus();
                    } else {

                        // The tag is group + child; for example, group 1 child 14 -> 15. The
                        // watcher and the touch listener map this value to a slot in strLst.
                        int tag = groupPosition + childPosition;
                        viewHolderItemThr.editText.setTag(tag);
                        viewHolderItemThr.editText.setFilters(EditUtils.getInputFilter());
                        viewHolderItemThr.editText.setFocusable(true);

                        viewHolderItemThr.watcher = new MyTextWatcher(viewHolderItemThr);
                        viewHolderItemThr.editText.addTextChangedListener(viewHolderItemThr.watcher);
                    }

                    convertView.setTag(viewHolderItemThr);
                    break;

                case LAYBEL_ITEM_TIME:
                    viewHolderItemFou = new ViewHolderItemFou();
                    convertView = View.inflate(mContext, R.layout.timelayout, null);
                    viewHolderItemFou.time_layout = (SelectTimeLayout) convertView;
                    convertView.setTag(viewHolderItemFou);
                    break;
            }

        } else {
            switch (childViewType) {
                case LAYBEL_ITEM_TEXT:
                    viewHolderItemOne = (ViewHolderItemOne) convertView.getTag();
                    break;
                case LAYBEL_ITEM_CHECK:
                    viewHolderItemTwo = (ViewHolderItemTwo) convertView.getTag();
                    break;
                case LAYBEL_ITEM_EDIT:
                    viewHolderItemThr = (ViewHolderItemThr) convertView.getTag();
                    // The tag is refreshed before the text is filled in below, because setText
                    // fires the attached watcher, which stores the text under whatever tag is
                    // current. A stale tag would copy this row's text into the slot of the row the
                    // view showed before.
                    viewHolderItemThr.editText.setTag(groupPosition + childPosition);
                    viewHolderItemThr.editText.setFocusable(true);
                    break;
                case LAYBEL_ITEM_TIME:
                    viewHolderItemFou = (ViewHolderItemFou) convertView.getTag();
                    break;
            }

        }

        switch (childViewType) {//根据类型判断item的type
            case LAYBEL_ITEM_TEXT:
                setContentViewDetailOne(viewHolderItemOne, groupPosition, childPosition);
                break;
            case LAYBEL_ITEM_CHECK:
                setContentViewDetailTwo(viewHolderItemTwo, groupPosition, childPosition);
                // Reset to false before setViewDivide, which switches it on again only for group 0
                // row 5.
                viewHolderItemTwo.check_layout.setVisivity(false);
                setViewDivide(viewHolderItemTwo, groupPosition, childPosition);
                // Only edit mode gets click handling. setCheckState then ticks the row from either
                // the saved record or the current selections.
                if (!flag) {
                    setRadioLayoutLisener(viewHolderItemTwo, groupPosition, childPosition);
                }
                setCheckState(viewHolderItemTwo, groupPosition, childPosition);
                break;
            case LAYBEL_ITEM_EDIT:
                setContentViewDetailThr(viewHolderItemThr, groupPosition, childPosition);
                setEditTextContent(viewHolderItemThr, groupPosition, childPosition);
                // Applied after the text is set, so read-only rows stay non-focusable even on a
                // recycled view that was made focusable above.
                viewHolderItemThr.editText.setFocusable(!flag);
                if (!flag) {
                    setEditOntouch(viewHolderItemThr, groupPosition, childPosition);
                }
                break;

            case LAYBEL_ITEM_TIME:
                setContentViewDetailFou(viewHolderItemFou, groupPosition, childPosition);

                // Picking a time is available only in edit mode; in read-only mode the row just
                // shows the stored time or the placeholder.
                if (!flag) {
                    setItemOnclickLisener(viewHolderItemFou.time_layout, groupPosition, childPosition);
                }

                showTimeContent(viewHolderItemFou, groupPosition, childPosition);
                break;
        }


        return convertView;
    }

    /**
     * Blocks editing of the two dose rows until a drug row is chosen: tag 14 needs twoFlag and tag
     * 15 needs ThreeFlag. When blocked, the field loses focus, a Toast asks for a drug, and
     * returning true consumes the touch. In every other case, returning false lets the EditText
     * handle the touch as usual.
     */
    private void setEditOntouch(final ViewHolderItemThr viewHolderItemThr, int groupPosition, final int childPosition) {
        viewHolderItemThr.editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean flag = true;
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    viewHolderItemThr.editText.setFocusable(true);
                    viewHolderItemThr.editText.setFocusableInTouchMode(true);

                    // The tag is read at touch time, so a recycled view uses the row it currently
                    // shows.
                    Integer pos = (Integer) v.getTag();
                    if (pos == 14 && twoFlag == -1) {
                        viewHolderItemThr.editText.setFocusable(false);
                        Toast.makeText(mContext, "请选择药物", Toast.LENGTH_SHORT).show();
                        return flag;
                    } else if (pos == 15 && ThreeFlag == -1) {
                        viewHolderItemThr.editText.setFocusable(false);
                        Toast.makeText(mContext, "请选择药物", Toast.LENGTH_SHORT).show();
                        return flag;
                    }
                }

                return false;
            }

        });
    }

    /**
     * 根据哪一列显示Edit的内容
     *
     * @param viewHolderItemThr 【innerclass】
     * @param groupPosition     【行】
     * @param childPosition     【列】
     */
    private void setEditTextContent(ViewHolderItemThr viewHolderItemThr, int groupPosition, int childPosition) {
        // Read-only mode takes text from cacheData by row: the doctor decision goes on the first
        // entry row of the layout (child 6 for type 1, child 0 for type 2) and the drug dose on
        // child 14. Edit mode restores the typed text from strLst using the same tag sum as the
        // watcher; for example, group 0 child 6 -> 6 -> slot 0.
        if (flag) {
            if (cacheData.getTBLAType() == 1) {
                cacheData.getDoctorDecide();
                if (childPosition == 6) {
                    viewHolderItemThr.editText.setText(cacheData.getDoctorDecide());
                } else if (childPosition == 14) {
                    viewHolderItemThr.editText.setText(cacheData.getDrugDose());
                }
                viewHolderItemThr.editText.getText().toString();
            }
            if (cacheData.getTBLAType() == 2) {
                if (childPosition == 0) {
                    viewHolderItemThr.editText.setText(cacheData.getDoctorDecide());
                } else if (childPosition == 14) {
                    viewHolderItemThr.editText.setText(cacheData.getDrugDose());
                }
            }
        } else {
            int p = groupPosition + childPosition;
            if (p == 6) {
                viewHolderItemThr.editText.setText(strLst.get(0));
            } else if (p == 14) {
                viewHolderItemThr.editText.setText(strLst.get(1));
            } else if (p == 1) {
                viewHolderItemThr.editText.setText(strLst.get(2));
            } else if (p == 15) {
                viewHolderItemThr.editText.setText(strLst.get(3));
            }
        }
    }

    private void setRadioLayoutLisener(ViewHolderItemTwo viewHolderItemTwo,
                                       final int groupPosition, final int childPosition) {
        // Records the clicked row as the choice for its block, then redraws the whole list so
        // every choice row reruns setCheckState. Choosing a row therefore visibly clears the
        // previous choice in the same block. In group 1 any choice row sets ThreeFlag, and only
        // rows 12-13 are choice rows there.
        viewHolderItemTwo.check_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (groupPosition == 0) {
                    if (childPosition >= 1 && childPosition <= 5) {
                        oneFlag = childPosition;
                    }
                    if (childPosition >= 12 && childPosition <= 13) {
                        twoFlag = childPosition;
                    }
                } else {
                    ThreeFlag = childPosition;
                }

                notifyDataSetChanged();
            }
        });

    }

    private void setCheckState(ViewHolderItemTwo viewHolderItemTwo, int groupPosition, int childPosition) {
        // Cleared first because the view may be recycled. In read-only mode LocalID is compared to
        // the child position and DrugType to child - 11, so DrugType 1 ticks row 12 and 2 ticks
        // row 13. A stored 0 matches no choice row, because rows 0 and 11 are text rows.
        viewHolderItemTwo.check_layout.setChecked(false);
        if (flag) {
            if (cacheData.getTBLAType() == 1) {
                if (cacheData.getLocalID() == (childPosition)) {
                    viewHolderItemTwo.check_layout.setChecked(true);
                }
                if (cacheData.getDrugType() == (childPosition - 11)) {
                    viewHolderItemTwo.check_layout.setChecked(true);
                }
            }

            if (cacheData.getTBLAType() == 2) {
                if (cacheData.getDrugType() == (childPosition - 11)) {
                    viewHolderItemTwo.check_layout.setChecked(true);
                }
            }
        } else {
            if (groupPosition == 0) {
                if (childPosition == oneFlag) {
                    viewHolderItemTwo.check_layout.setChecked(true);
                }
                if (childPosition == twoFlag) {
                    viewHolderItemTwo.check_layout.setChecked(true);
                }
            } else {
                if (childPosition == ThreeFlag) {
                    viewHolderItemTwo.check_layout.setChecked(true);
                }
            }
        }
    }

    private void setViewDivide(ViewHolderItemTwo viewHolderItemTwo, int groupPosition, int childPosition) {
        // Turns the layout's visibility flag on only for group 0 row 5, the last row of the first
        // choice block; getChildView resets it to false before each call.
        if (groupPosition == 0 && childPosition == 5) {
            viewHolderItemTwo.check_layout.setVisivity(true);
        }
    }

    /**
     * 显示时间内容
     *
     * @param viewHolderItemFou 【】
     * @param groupPosition     【】
     * @param childPosition     【】
     */
    private void showTimeContent(ViewHolderItemFou viewHolderItemFou, int groupPosition, int childPosition) {
        // Shows a placeholder first, then replaces it with the stored time for the row whenever
        // the getter returns anything other than the empty string. Read-only mode reads cacheData
        // and maps TBLAType to a layout as elsewhere. Edit mode reads fData for group 0 and sData
        // for group 1.
        if (flag) {
            showData = cacheData;
            viewHolderItemFou.time_layout.setContent("未选择时间");
            if (cacheData.getTBLAType() == 1) {
                groupPosition = 0;
            } else if (cacheData.getTBLAType() == 2) {
                groupPosition = 1;
            }
        } else {
            viewHolderItemFou.time_layout.setContent("请选择时间");
            if (groupPosition == 0) {
                showData = fData;
            } else if (groupPosition == 1) {
                showData = sData;
            }
        }


        // Group 0 time rows 7-10 use the same getters as group 1 rows 1, 2, 9 and 10; group 1 rows
        // 3-8 have getters of their own.
        if (groupPosition == 0) {
            if (childPosition == 7) {
                if (!"".equals(showData.getTimeZhiqing1())) {
                    viewHolderItemFou.time_layout.setContent(showData.getTimeZhiqing1());
                }
            } else if (childPosition == 8) {
                if (!"".equals(showData.getTimeZhiqing2())) {
                    viewHolderItemFou.time_layout.setContent(showData.getTimeZhiqing2());
                }
            } else if (childPosition == 9) {
                if (!"".equals(showData.getTimeStartTBLS())) {
                    viewHolderItemFou.time_layout.setContent(showData.getTimeStartTBLS());
                }
            } else if (childPosition == 10) {
                if (!"".equals(showData.getTimeEndOPS())) {
                    viewHolderItemFou.time_layout.setContent(showData.getTimeEndOPS());
                }
            }
        } else {
            if (childPosition == 1) {
                if (!"".equals(showData.getTimeZhiqing1())) {
                    viewHolderItemFou.time_layout.setContent(showData.getTimeZhiqing1());
                }
            } else if (childPosition == 2) {
                if (!"".equals(showData.getTimeZhiqing2())) {
                    viewHolderItemFou.time_layout.setContent(showData.getTimeZhiqing2());
                }
            } else if (childPosition == 3) {
                if (!"".equals(showData.getTimeConfirm())) {
                    viewHolderItemFou.time_layout.setContent(showData.getTimeConfirm());
                }
            } else if (childPosition == 4) {
                if (!"".equals(showData.getTimeNotice())) {
                    viewHolderItemFou.time_layout.setContent(showData.getTimeNotice());
                }
            } else if (childPosition == 5) {
                if (!"".equals(showData.getTimeDocArrival())) {
                    viewHolderItemFou.time_layout.setContent(showData.getTimeDocArrival());
                }
            } else if (childPosition == 6) {
                if (!"".equals(showData.getTimePatArrival())) {
                    viewHolderItemFou.time_layout.setContent(showData.getTimePatArrival());
                }
            } else if (childPosition == 7) {
                if (!"".equals(showData.getTimeChuanchi())) {
                    viewHolderItemFou.time_layout.setContent(showData.getTimeChuanchi());
                }
            } else if (childPosition == 8) {
                if (!"".equals(showData.getTimeStartRadiography())) {
                    viewHolderItemFou.time_layout.setContent(showData.getTimeStartRadiography());
                }
            } else if (childPosition == 9) {
                if (!"".equals(showData.getTimeStartTBLS())) {
                    viewHolderItemFou.time_layout.setContent(showData.getTimeStartTBLS());
                }
            } else if (childPosition == 10) {
                if (!"".equals(showData.getTimeEndOPS())) {
                    viewHolderItemFou.time_layout.setContent(showData.getTimeEndOPS());
                }
            }
        }
    }


    /**
     * Rows are never selectable; all interaction goes through the listeners set on each row view.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }


    /**
     * 内容显示1
     *
     * @param viewHolder_Item 【】
     * @param groupPosition   【】
     * @param childPosition   【】
     */
    public void setContentViewDetailOne(ViewHolderItemOne viewHolder_Item, int groupPosition, int childPosition) {
        // Sets the text row's title from the title array of the group whose layout the row
        // follows, using the same TBLAType mapping as getChildType in read-only mode.
        if (flag) {
            if (cacheData.getTBLAType() == 1) {
                groupPosition = 0;
            }
            if (cacheData.getTBLAType() == 2) {
                groupPosition = 1;
            }
        }

        if (groupPosition == 0) {
            viewHolder_Item.tv.setText(firstContent[childPosition]);
        } else {
            viewHolder_Item.tv.setText(twoContent[childPosition]);
        }

    }

    /**
     * 内容显示2
     *
     * @param viewHolder_Item 【】
     * @param groupPosition   【】
     * @param childPosition   【】
     */
    public void setContentViewDetailTwo(ViewHolderItemTwo viewHolder_Item, int groupPosition, int childPosition) {
        // Same group mapping as setContentViewDetailOne, applied to the choice row's title.
        if (flag) {
            if (cacheData.getTBLAType() == 1) {
                groupPosition = 0;
            }
            if (cacheData.getTBLAType() == 2) {
                groupPosition = 1;
            }
        }

        if (groupPosition == 0) {
            viewHolder_Item.check_layout.setTitle(firstContent[childPosition]);
        } else {
            viewHolder_Item.check_layout.setTitle(twoContent[childPosition]);
        }
    }

    /**
     * 内容显示3
     *
     * @param viewHolder_Item 【】
     * @param groupPosition   【】
     * @param childPosition   【】
     */
    public void setContentViewDetailThr(ViewHolderItemThr viewHolder_Item, int groupPosition, int childPosition) {
        // Same group mapping as setContentViewDetailOne, applied to the entry row's title; the
        // entry text itself is set separately by setEditTextContent.
        if (flag) {
            if (cacheData.getTBLAType() == 1) {
                groupPosition = 0;
            }
            if (cacheData.getTBLAType() == 2) {
                groupPosition = 1;
            }
        }

        if (groupPosition == 0) {
            viewHolder_Item.notive_edit.setTitle(firstContent[childPosition]);
        } else {
            viewHolder_Item.notive_edit.setTitle(twoContent[childPosition]);
        }

    }

    /**
     * 内容显示4
     *
     * @param viewHolder_Item 【】
     * @param groupPosition   【】
     * @param childPosition   【】
     */
    public void setContentViewDetailFou(ViewHolderItemFou viewHolder_Item, int groupPosition, int childPosition) {
        // Same title lookup as the other row kinds, followed by a reset of the layout's visibility
        // flag.
        if (flag) {
            if (cacheData.getTBLAType() == 1) {
                groupPosition = 0;
            }
            if (cacheData.getTBLAType() == 2) {
                groupPosition = 1;
            }
        }


        if (groupPosition == 0) {
            viewHolder_Item.time_layout.setTitle(firstContent[childPosition]);
        } else {
            viewHolder_Item.time_layout.setTitle(twoContent[childPosition]);
        }

        // After the reset, the flag is switched on only for group 0 rows 8 and 10 and for group 1
        // rows 2, 5, 8 and 10.
        viewHolder_Item.time_layout.setVisiblity(false);
        if (groupPosition == 0) {
            if (childPosition == 8 || childPosition == 10) {
                viewHolder_Item.time_layout.setVisiblity(true);
            }
        } else {
            if (childPosition == 2 || childPosition == 5 || childPosition == 8 || childPosition == 10) {
                viewHolder_Item.time_layout.setVisiblity(true);
            }
        }
    }

    /**
     * Each bind replaces the click listener, so the captured positions always match the row the
     * view currently shows.
     */
    public void setItemOnclickLisener(final SelectTimeLayout time_layout, final int groupPosition, final int childPosition) {
        time_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show(time_layout, groupPosition, childPosition);
            }
        });
    }

    /**
     * 显示时间
     *
     * @param notify_time
     */
    public void show(final SelectTimeLayout notify_time, final int groupPosition, final int childPosition) {
        // Opens a month-day-hour-minute picker that starts at the current time. On selection, the
        // formatted time is shown in the row and passed, with the child position, to fData for
        // group 0 or sData for group 1. Picked times are therefore stored at once, not in
        // getPackgeData.
        TimePopupWindow pwTime = new TimePopupWindow(mContext, TimePopupWindow.Type.MONTH_DAY_HOUR_MIN);
        pwTime.setTime(new Date());
        pwTime.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                time = getTime(date);
                notify_time.setContent(time);//给文本字段赋值

                if (groupPosition == 0) {
                    fData.packageVaricoseData(fData, time, childPosition);
                } else {
                    sData.packageArterialData(sData, time, childPosition);
                }
            }
        });
        //弹出时间选择器的位置
        pwTime.showAtLocation(notify_time, Gravity.BOTTOM, 0, 0, new Date());
    }


    private class ViewHolderGroup {
        private TextView tv_group_name;
        private CheckBox cb_group;
        private ImageView ex_icon;
        private AbsListView.LayoutParams params;
    }

    private class ViewHolderItemOne {
        private TextView tv;
    }

    private class ViewHolderItemTwo {
        private RadioLayout check_layout;
    }

    private class ViewHolderItemThr {
        private EditText editText;
        private TvEditLayout notive_edit;
        private MyTextWatcher watcher;
    }

    private class ViewHolderItemFou {
        private SelectTimeLayout time_layout;
    }


    /**
     * Type 0 fills fData from strLst slots 0 and 1 and from oneFlag and twoFlag. Type 1 fills
     * sData from slots 2 and 3 and from ThreeFlag. Any other type returns null. A missing choice
     * is stored as 0, and a drug row is stored as child - 11, so row 12 -> 1 and row 13 -> 2. The
     * returned object is the adapter's own model field.
     */
    public CZRS getPackgeData(int type) {
        CZRS czrs = null;
        if (type == 0) {
            fData.setDoctorDecide(strLst.get(type));//给第一行类型Edit的内容
            fData.setDrugDose(strLst.get(type + 1));//给第二行类型Edit的内容
            if (oneFlag == -1) {
                fData.setLocalID(0);
            } else {
                fData.setLocalID(oneFlag);
            }
            if (twoFlag == -1) {
                fData.setDrugType(0);
            } else {
                fData.setDrugType(twoFlag - 11);
            }
            czrs = fData;
        } else if (type == 1) {
            sData.setDoctorDecide(strLst.get(type + 1));//给第一行类型Edit的内容
            sData.setDrugDose(strLst.get(type + 2));//给第二行类型Edit的内容
            if (ThreeFlag == -1) {
                sData.setDrugType(0);
            } else {
                sData.setDrugType(ThreeFlag - 11);
            }
            czrs = sData;
        }
        return czrs;
    }

    /**
     * EditText内容监听
     */
    class MyTextWatcher implements TextWatcher {
        /**
         * Holder whose EditText this watcher serves; the storage slot comes from that EditText's
         * current tag.
         */
        public ViewHolderItemThr mHolder;
        private int editStart;
        private int editEnd;
        /**
         * Longest text kept, in chars; longer input is cut back in handleText.
         */
        private int maxLen = 20;//设置最大的值

        public MyTextWatcher(ViewHolderItemThr holder) {
            mHolder = holder;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            s.toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            s.toString();
        }

        /**
         * 求字符串的字符个数
         *
         * @param etstring 【输入的文字】
         * @return 【字符个数】
         */
        private int calculateLength(String etstring) {
            // Counts UTF-16 chars, so a character outside the Basic Multilingual Plane counts as
            // two.
            char[] ch = etstring.toCharArray();
            int varlength = 0;
            for (int i = 0; i < ch.length; i++) {
                varlength++;
            }
            return etstring.toCharArray().length;
        }

        @Override
        public void afterTextChanged(Editable s) {

            // Shortens the text first, then stores it in the strLst slot picked by the tag: 6 ->
            // 0, 14 -> 1, 1 -> 2, 15 -> 3. Any other tag stores nothing.
            if (s != null) {
                Integer p = (Integer) mHolder.editText.getTag();
                handleText(s, mHolder);
                if (p == 6) {
                    strLst.set(0, s.toString());
                } else if (p == 14) {
                    //删除前面的0
                    if (s.toString().startsWith("0")) {
                        // A dose starting with 0 is cleared. The watcher is attached again by this
                        // point, so it runs once more with empty text and stores "" in the slot;
                        // for example, typing 0 into an empty dose field leaves both the field and
                        // its slot empty.
                        mHolder.editText.setText("");
                    } else {
                        strLst.set(1, s.toString());
                    }
                } else if (p == 1) {
                    strLst.set(2, s.toString());
                } else if (p == 15) {
                    //删除前面的0
                    if (s.toString().startsWith("0")) {
                        mHolder.editText.setText("");
                    } else {
                        strLst.set(3, s.toString());
                    }
                }
            }
        }

        private void handleText(Editable s, ViewHolderItemThr mHolder) {
            // The watcher is detached while the text is rewritten, so the setText call here does
            // not re-enter afterTextChanged; it is attached again at the end.
            editStart = mHolder.editText.getSelectionStart();
            editEnd = mHolder.editText.getSelectionEnd();
            // 先去掉监听器，否则会出现栈溢出
            mHolder.editText.removeTextChangedListener(mHolder.watcher);

            if (!TextUtils.isEmpty(mHolder.editText.getText())) {
                String editable = mHolder.editText.getText().toString().trim();

                // Each pass deletes the selection plus the char before it, and moves both ends
                // back one. For example, 21 chars with the cursor at the end (start = end = 21)
                // deletes index 20 once and stops at 20 chars.
                while (calculateLength(s.toString()) > maxLen) {
                    s.delete(editStart - 1, editEnd);
                    editStart = editStart - 1;
                    editEnd = editEnd - 1;
                }
            }

            mHolder.editText.setText(s);
            // Puts the cursor back where the deletions left it.
            mHolder.editText.setSelection(editStart);
            // 恢复监听器
            mHolder.editText.addTextChangedListener(mHolder.watcher);
        }
    }


    /**
     * Formats to minute precision with the pattern yyyy-MM-dd HH:mm, in the default locale and
     * time zone; a new formatter is made on each call.
     */
    public static String getTime(Date date) {//可根据需要自行截取数据显示
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return format.format(date);
    }
}

/*
 * Expandable list of diagnoses, grouped by emergency type. One (group, child) pair is stored, so
 * at most one diagnosis is checked across all groups. Group headers show expansion through text
 * colour, checkbox and arrow icon. Child rows are RadioLayout views that show the check state for
 * the stored pair.
 */
package com.galsadex.emergency.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsadex.emergency.R;
import com.galsadex.emergency.widgets.RadioLayout;

import java.util.List;

/**
 * 诊断列表: 分组为急救类型(胸痛/中风),子项为诊断,全部分组中只能选中一项
 */
public class SosTypeAdapter extends BaseExpandableListAdapter {
    private List<String> groupData;
    private List<List<String>> childData;
    private Context context;
    /**
     * 选中项所在的分组和子项位置,-1表示未选择
     */
    private int parentPosition = -1;
    private int selected = -1;

    public SosTypeAdapter(List<String> groupData, List<List<String>> childData, Context context) {
        this.groupData = groupData;
        this.childData = childData;
        this.context = context;
    }

    /**
     * Stores the pair without refreshing. The caller must call notifyDataSetChanged for the check
     * marks to move.
     */
    public void setSelectedItem(int groupPosition, int childPosition) {
        this.parentPosition = groupPosition;
        this.selected = childPosition;
    }

    public int getParentPosition() {
        return parentPosition;
    }

    public int getSelected() {
        return selected;
    }

    @Override
    public int getGroupCount() {
        return groupData.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // childData must be indexed in step with groupData. A missing inner list throws here.
        return childData.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupData.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childData.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups; hasStableIds returns false, so the list does not rely on
        // them.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated with no parent, so the layout's root params are not applied.
            convertView = View.inflate(context, R.layout.el_group_complication, null);
        }
        TextView name = (TextView) convertView.findViewById(R.id.tv_group_name);
        CheckBox cb = (CheckBox) convertView.findViewById(R.id.cb_group);
        ImageView icon = (ImageView) convertView.findViewById(R.id.ex_icon);
        name.setText(groupData.get(groupPosition));
        name.setTextColor(context.getResources().getColor(isExpanded ? R.color.tv_phone : R.color.black));
        // The checkbox follows expansion, not the diagnosis selection.
        cb.setChecked(isExpanded);
        icon.setBackgroundResource(isExpanded ? R.drawable.icon_button_down : R.drawable.icon_button_up);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.radiolayout, null);
        }
        RadioLayout item = (RadioLayout) convertView;
        item.setTitle(childData.get(groupPosition).get(childPosition));
        // With the initial -1/-1, no child ever matches, so nothing is checked.
        item.setChecked(groupPosition == parentPosition && childPosition == selected);
        // Receives false only for the last child of its group.
        item.setVisivity(!isLastChild);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}

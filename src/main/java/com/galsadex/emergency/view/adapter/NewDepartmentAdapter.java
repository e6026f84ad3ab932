/*
 * Department list that highlights one row. By default it highlights the first department. After
 * setIsFirst(false), it highlights the row set through setPostion. Each bind compares the holder's
 * current position with the chosen index and sets the text colour and the row background.
 */
package com.galsadex.emergency.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.galsadex.emergency.R;
import com.galsadex.emergency.bean.DepartmentInfo;

import java.util.List;

/**
 * 科室列表, 当前选中的科室高亮。刚加载时(isFirst)第一个科室为选中。
 */
public class NewDepartmentAdapter extends IVTCommonAdapter<DepartmentInfo> {
    /**
     * While true, postion is ignored and row 0 is the one highlighted.
     */
    private boolean isFirst = true;
    private int postion;

    public NewDepartmentAdapter(Context mContext, List<DepartmentInfo> datas, int layoutId) {
        super(mContext, datas, layoutId);
    }

    /**
     * Does not refresh the list. A following setPostion call triggers the redraw.
     */
    public void setIsFirst(boolean isFirst) {
        this.isFirst = isFirst;
    }

    public void setPostion(int postion) {
        this.postion = postion;
        notifyDataSetChanged();
    }

    @Override
    public void convert(IVTViewHolder ivtViewHolder, DepartmentInfo itemBean) {
        // Example: with isFirst false and postion 3, only the row at position 3 gets blue text on
        // white.
        boolean selected = ivtViewHolder.getmPos() == (isFirst ? 0 : postion);
        TextView name = (TextView) ivtViewHolder.findItemChildView(R.id.department_name);
        name.setText(itemBean.getDepartmentname());
        name.setTextSize(pSize);
        name.setTextColor(selected ? Color.parseColor("#2A7DE1") : Color.parseColor("#333333"));
        ivtViewHolder.getmConvertView().setBackgroundColor(selected ? Color.WHITE : Color.parseColor("#EEEEEE"));
    }
}

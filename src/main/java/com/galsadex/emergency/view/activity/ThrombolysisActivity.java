/*
 * Stroke thrombolysis screen that either displays received data read-only or collects new data for
 * submission, depending on the inherited isShow flag. In display mode the CZRS record from sosMsg
 * becomes a single group, titled by its type, and every group is expanded with the commit button
 * hidden. In entry mode the group titles come from a string array, and the list behaves as a
 * two-group accordion. Group clicks record the chosen group in currentType, and submit packs that
 * group's adapter data into a new SosMsg sent through DataSender.
 */
package com.galsadex.emergency.view.activity;

import android.content.res.Resources;
import android.view.View;
import android.widget.ExpandableListView;

import com.galsadex.emergency.R;
import com.galsadex.emergency.bean.CZRS;
import com.galsadex.emergency.bean.SosMsg;
import com.galsadex.emergency.bean.SosdDetailsEntity;
import com.galsadex.emergency.tcp.DataSender;
import com.galsadex.emergency.utils.ToastHint;
import com.galsadex.emergency.view.adapter.ThrombolysisAdapter;

import java.util.ArrayList;

/**
 * 执行文件 ThrombolysisActivity
 * 功    能: 卒中溶栓详情
 */
public class ThrombolysisActivity extends SubmitAidInfoActivity {

    private ExpandableListView el_thrombolysis;
    private String[] thrombolysisGroup;
    private Resources resources;
    private ThrombolysisAdapter thrombolysisAdapter;
    /**
     * 3 means no group is open; otherwise it holds the open group position (0 or 1), which submit
     * turns into TBLAType 1 or 2.
     */
    private int currentType = 3;
    /**
     * Reused as the one-element group title list in display mode.
     */
    private String[] one = new String[1];
    private CZRS data = null;
    @Override
    protected void setLoadView() {
        setContentView(R.layout.activity_thrombolysis);
    }

    @Override
    protected void initview() {
        if(isShow){
            tv_page_title.setText("卒中溶栓详情");
        }else {
            tv_page_title.setText("卒中溶栓");
        }
        el_thrombolysis = (ExpandableListView) findViewById(R.id.el_thrombolysis);
        if(isShow){
            hideBtn();
            new ArrayList<>();
            data  = sosMsg.getContent().getCZRS();
            if(data!=null) {
                // If data is null only a hint is shown, and thrombolysisGroup stays unset when
                // passed to the adapter below.
                thrombolysisGroup = combineData();
            }else {
                ToastHint.getInstance().showHint("无法获取数据",0);
            }
        }else {
            resources = getResources();
            thrombolysisGroup = resources.getStringArray(R.array.thrombolysisgroup);
        }
        // data is still null in entry mode; the adapter gets isShow to choose between display and
        // entry behaviour.
        thrombolysisAdapter = new ThrombolysisAdapter(thrombolysisGroup, this,isShow,data);
        el_thrombolysis.setAdapter(thrombolysisAdapter);
        el_thrombolysis.setOnGroupExpandListener(onGroupExpandListener);
        if(isShow){
            // Expands every group so display mode shows all details without taps.
            for (int i = 0; i < thrombolysisAdapter.getGroupCount(); i++) {
                el_thrombolysis.expandGroup(i);
            }
        }
        el_thrombolysis.setOnGroupClickListener(onGroupClickListener);
    }

    /*根据溶栓类型生成分组标题*/
    private String[] combineData() {
        // Type 1 maps to the intravenous title and type 2 to the arterial title; any other value
        // leaves one[0] unchanged.
        if(data.getTBLAType() == 1){
            one[0] = "静脉溶栓";
        }
        if(data.getTBLAType() == 2){
            one[0] = "动脉溶栓";
        }
        return one;
    }

    ExpandableListView.OnGroupClickListener onGroupClickListener = new ExpandableListView.OnGroupClickListener() {
        @Override
        public boolean onGroupClick(ExpandableListView parent, View v,
                                    int groupPosition, long id) {
            //若父组开启，则收缩父组，重置父组标签
            if (parent.isGroupExpanded(groupPosition)) {
                // Clicking an open group collapses it, so the selection resets to "none" and
                // submit will refuse.
                currentType = 3;
            } else {
                currentType = groupPosition;
            }
            // Returning true in display mode consumes the click, so groups stay expanded; in entry
            // mode false lets the list toggle the group.
            return isShow;
        }
    };
    ExpandableListView.OnGroupExpandListener onGroupExpandListener = new ExpandableListView.OnGroupExpandListener() {
        @Override
        public void onGroupExpand(int groupPosition) {
            /*实现手风琴功能*/
            if(groupPosition == 0){
                // Accordion for two groups: opening group 0 closes group 1, and opening group 1
                // closes group 0.
                el_thrombolysis.collapseGroup(groupPosition+1);
            }else {
                el_thrombolysis.collapseGroup(groupPosition-1);
            }

        }
    };
    @Override
    protected void submit() {
        // Example: with group 1 open, currentType is 1, the adapter's group-1 data is taken and
        // TBLAType becomes 2.
        if (currentType != 3) {
            data = thrombolysisAdapter.getPackgeData(currentType);
            data.setTBLAType(currentType + 1);
            sosMsg = new SosMsg();
            // docId must be a numeric string, or Integer.parseInt throws NumberFormatException.
            sosMsg.setDocid(Integer.parseInt(docId));
            sosMsg.setSosid(sosId);
            SosdDetailsEntity entity = new SosdDetailsEntity();
            entity.setCZRS(data);
            sosMsg.setContent(entity);
            getProgress().show(this);
            DataSender.getInstance().sub_CZRS(sosMsg);
        }else{
            ToastHint.getInstance().showHint("数据不能为空",0);
        }

    }

    private void hideBtn(){
        bt_commit.setVisibility(View.GONE);
    }

}

/*
 * One pager page of buttons for general treatment steps. intView inflates the layout, finds the
 * eleven buttons and sizes their text, and intData then wires them all to onClick, so intView must
 * run first. addList sorts some buttons into XTList and CZList, with head_ct in both. onClick only
 * shows an error once context.isEnd() is true; otherwise it clears voice output, then opens the
 * matching activity through redirectTo or shows a dialog.
 */
package com.galsadex.emergency.view.adapter;

import android.view.View;
import android.widget.Button;

import com.galsadex.emergency.R;
import com.galsadex.emergency.SharedPreferencesHelper;
import com.galsadex.emergency.view.activity.AddComplicationActivity;
import com.galsadex.emergency.view.activity.AddSosTypeActivity;
import com.galsadex.emergency.view.activity.ChestThrombolysis;
import com.galsadex.emergency.view.activity.GraceGradeActivity;
import com.galsadex.emergency.view.activity.HeadCtActivity;
import com.galsadex.emergency.view.activity.NewEmerCyActivity;
import com.galsadex.emergency.view.activity.NihissActivity;
import com.galsadex.emergency.view.activity.OtherActivity;
import com.galsadex.emergency.view.activity.ThrombolysisActivity;

public class SecondPager extends BasePager implements View.OnClickListener{
    /**
     * 一般诊疗
     */
    private Button grace_mark,head_ct,nihss_mark,diagnose,syndrome,aid_finish,
            other_one,transfer,thrombolysis_btn,emergency_CT,other;
    /**
     * Text size from preferences; each button is drawn one unit smaller.
     */
    private int pSize;

    @Override
    public View intView() {
        view=View.inflate(context, R.layout.activity_pager_1, null);
        grace_mark=(Button)view.findViewById(R.id.grace_mark);
        thrombolysis_btn=(Button)view.findViewById(R.id.thrombolysis_btn);
        head_ct=(Button)view.findViewById(R.id.head_ct);
        nihss_mark=(Button)view.findViewById(R.id.nihss_mark);
        diagnose=(Button)view.findViewById(R.id.diagnose);
        syndrome=(Button)view.findViewById(R.id.syndrome);
        aid_finish=(Button)view.findViewById(R.id.aid_finish);
        emergency_CT=(Button)view.findViewById(R.id.emergency_CT);
        other_one=(Button)view.findViewById(R.id.other_one);
        transfer=(Button)view.findViewById(R.id.transfer);
        other=(Button)view.findViewById(R.id.other);
        // Sizes are applied right after lookup, because changeTextSize needs every button field
        // assigned.
        changeTextSize();
        return view;
    }

    /**
     * Reads the preference again on each call, so calling it later applies a changed size. It
     * relies on intView having assigned the buttons.
     */
    public void changeTextSize(){
        pSize= SharedPreferencesHelper.getInstance().getTextSizes();
        grace_mark.setTextSize(pSize-1);
        thrombolysis_btn.setTextSize(pSize-1);
        head_ct.setTextSize(pSize-1);
        nihss_mark.setTextSize(pSize-1);
        diagnose.setTextSize(pSize-1);
        syndrome.setTextSize(pSize-1);
        aid_finish.setTextSize(pSize-1);
        emergency_CT.setTextSize(pSize-1);
        other_one.setTextSize(pSize-1);
        transfer.setTextSize(pSize-1);
        other.setTextSize(pSize-1);
    }

    @Override
    public void intData() {
        // All eleven buttons share this page's onClick, which tells them apart by view id.
        other_one.setOnClickListener(this);
        grace_mark.setOnClickListener(this);
        nihss_mark.setOnClickListener(this);
        diagnose.setOnClickListener(this);
        syndrome.setOnClickListener(this);
        head_ct.setOnClickListener(this);
        thrombolysis_btn.setOnClickListener(this);
        aid_finish.setOnClickListener(this);
        emergency_CT.setOnClickListener(this);
        transfer.setOnClickListener(this);
        other.setOnClickListener(this);
    }

    @Override
    public void addList() {
        // Five buttons go into XTList.
        XTList.add(other_one);
        XTList.add(grace_mark);
        XTList.add(head_ct);
        XTList.add(emergency_CT);
        XTList.add(aid_finish);

        // Three buttons go into CZList; head_ct is also in XTList, so it belongs to both.
        CZList.add(nihss_mark);
        CZList.add(thrombolysis_btn);
        CZList.add(head_ct);
    }

    @Override
    public void onClick(View v) {
        // Once the emergency has ended, no button opens anything; each one shows the same error
        // instead.
        if(!context.isEnd()){
            // Voice output is cleared before any screen or dialog opens.
            context.clearVoice();
            switch (v.getId()){
                case R.id.aid_finish:
                    context.redirectTo(ChestThrombolysis.class);
                    break;
                case R.id.transfer:
                    // transfer and other_one open dialogs on the activity instead of new screens.
                    context.showChooseDialog();
                    break;
                case R.id.other_one:
                    context.showBallTimeDialog();
                    break;
                case R.id.grace_mark:
                    context.redirectTo(GraceGradeActivity.class);
                    break;
                case R.id.nihss_mark:
                    context.redirectTo(NihissActivity.class);
                    break;
                case R.id.diagnose:
                    context.redirectTo(AddSosTypeActivity.class);
                    break;
                case R.id.syndrome:
                    context.redirectTo(AddComplicationActivity.class);
                    break;
                case R.id.head_ct:
                    context.redirectTo(HeadCtActivity.class);
                    break;
                case R.id.emergency_CT:
                    context.redirectTo(NewEmerCyActivity.class);
                    break;
                case R.id.thrombolysis_btn:
                    context.redirectTo(ThrombolysisActivity.class);
                    break;
                case R.id.other:
                    context.redirectTo(OtherActivity.class);
                    break;
            }
        }else{
            // The message says the emergency has already ended.
            context.showErrorMsg("该急救已结束");

        }
    }
}

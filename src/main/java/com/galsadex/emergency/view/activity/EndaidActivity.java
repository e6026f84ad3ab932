/*
 * Shows the screen for ending an emergency aid case. It works in one of two modes chosen by the
 * inherited isShow flag: read-only display of an earlier message, or an editable form to submit.
 * Four clickable rows act as a single exclusive choice of outcome. Each click calls reset to
 * uncheck all four radio buttons and turn their labels black, then checks one and colors its
 * label. In display mode, initview fills the comment, the chosen outcome, and the audio and
 * picture lists from the inherited sosMsg, and hides the submit controls. In edit mode, submit
 * builds a new SosMsg from the form and sends it through DataSender once an outcome is chosen.
 */
package com.galsadex.emergency.view.activity;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsadex.emergency.R;
import com.galsadex.emergency.bean.ImgInfo;
import com.galsadex.emergency.bean.MP3InfoEntity;
import com.galsadex.emergency.bean.SosMsg;
import com.galsadex.emergency.bean.SosdDetailsEntity;
import com.galsadex.emergency.tcp.DataSender;
import com.galsadex.emergency.utils.ToastHint;

import java.util.ArrayList;
import java.util.List;

/**
 * 结束救援
 *
 */
public class EndaidActivity extends SubmitAidInfoActivity implements View.OnClickListener {
    /**
     * Label beside each radio button; its color shows the selection state, tv_phone when checked
     * and black otherwise.
     */
    private TextView tv_endaid_die;
    private TextView tv_endaid_shift;
    private TextView tv_endaid_quit;
    private TextView tv_endaid_hospitalization;
    /**
     * These four buttons are kept mutually exclusive by reset in this class, not by any grouping
     * shown here.
     */
    private RadioButton die;
    private RadioButton shift;
    private RadioButton quit;
    private RadioButton hospitalization;
    /**
     * Rows that act as click targets; listeners are attached to them only in edit mode.
     */
    private RelativeLayout rl_die;
    private RelativeLayout rl_hospitalization;
    private RelativeLayout rl_quit;
    private RelativeLayout rl_shift;
    /**
     * Picks the title and the mode from isShow, binds the views, then either fills them read-only
     * or enables selection.
     */
    @Override
    protected void initview() {
        if(isShow){
            tv_page_title.setText("结束急救详情");
        }else{
            tv_page_title.setText("结束急救");
        }
        tv_endaid_die = (TextView)findViewById(R.id.tv_endaid_die);
        tv_endaid_shift= (TextView)findViewById(R.id.tv_endaid_shift);
        tv_endaid_quit= (TextView)findViewById(R.id.tv_endaid_quit);
        tv_endaid_hospitalization= (TextView)findViewById(R.id.tv_endaid_hospitalization);
        die = (RadioButton) findViewById(R.id.rb_endaid_die);
        shift = (RadioButton) findViewById(R.id.rb_endaid_shift);
        quit = (RadioButton) findViewById(R.id.rb_endaid_quit);
        hospitalization = (RadioButton) findViewById(R.id.rb_endaid_hospitalization);
        rl_die = (RelativeLayout) findViewById(R.id.rl_endaid_die);
        rl_shift = (RelativeLayout) findViewById(R.id.rl_endaid_shift);
        rl_quit = (RelativeLayout) findViewById(R.id.rl_endaid_quit);
        rl_hospitalization = (RelativeLayout) findViewById(R.id.rl_endaid_hospitalization);
        // Display mode: submit controls are hidden and the form shows the stored message.
        if(isShow){
            bt_commit.setVisibility(View.GONE);
            rl_bottom.setVisibility(View.GONE);
            et_doctComment.setHint("");
            // Turning off focus keeps the displayed comment from being edited.
            et_doctComment.setFocusable(false); //不可获取焦点
            if(sosMsg != null){
                if(sosMsg.getText()!= null){
                    et_doctComment.setText(sosMsg.getText());
                }
                if(sosMsg.getContent() != null){
                    // Outcome codes map "1" to die, "2" to shift, "3" to quit and "4" to
                    // hospitalization, the same mapping submit writes. Any other code goes to
                    // reset, so nothing is checked.
                    if(sosMsg.getContent().getResult().equals("1")){
                        die.setChecked(true);
                        tv_endaid_die.setTextColor(getResources().getColor(R.color.tv_phone));
                    }else if(sosMsg.getContent().getResult().equals("2")){
                        shift.setChecked(true);
                        tv_endaid_shift.setTextColor(getResources().getColor(R.color.tv_phone));
                    }else if(sosMsg.getContent().getResult().equals("3")){
                        quit.setChecked(true);
                        tv_endaid_quit.setTextColor(getResources().getColor(R.color.tv_phone));
                    }else if(sosMsg.getContent().getResult().equals("4")){
                        hospitalization.setChecked(true);
                        tv_endaid_hospitalization.setTextColor(getResources().getColor(R.color.tv_phone));
                    }else{
                        reset();
                    }
                }
                // Each list is replaced only when the incoming list is non-empty; an empty
                // incoming list leaves the current mp3list or piclist contents in place.
                if(sosMsg.getMp3list().size()>0){
                    mp3list.clear();
                    mp3list.addAll(sosMsg.getMp3list());
                }
                if(sosMsg.getPiclist().size()>0){
                    piclist.clear();
                    piclist.addAll(sosMsg.getPiclist());
                }
            }
            changeData();
            // The adapter is notified after the lists are replaced, so its view reflects the new
            // contents.
            adapter.notifyDataSetChanged();
        }else{
            rl_hospitalization.setOnClickListener(this);
            rl_shift.setOnClickListener(this);
            rl_die.setOnClickListener(this);
            rl_quit.setOnClickListener(this);
        }
    }

    @Override
    public void clickEvent(View v) {
        // Calling reset before checking one option leaves exactly one option selected. For
        // example, clicking shift after die leaves only shift checked and the die label black
        // again.
        switch (v.getId()) {
            case R.id.rl_endaid_die:
                reset();
                die.setChecked(true);
                tv_endaid_die.setTextColor(getResources().getColor(R.color.tv_phone));
                break;
            case R.id.rl_endaid_shift:
                reset();
                shift.setChecked(true);
                tv_endaid_shift.setTextColor(getResources().getColor(R.color.tv_phone));
                break;
            case R.id.rl_endaid_quit:
                reset();
                quit.setChecked(true);
                tv_endaid_quit.setTextColor(getResources().getColor(R.color.tv_phone));
                break;
            case R.id.rl_endaid_hospitalization:
                reset();
                hospitalization.setChecked(true);
                tv_endaid_hospitalization.setTextColor(getResources().getColor(R.color.tv_phone));
                break;
        }
    }
    @Override
    protected void submit() {
        // A fresh local message that shadows the inherited sosMsg used in initview.
        SosMsg sosMsg = new SosMsg();
        // Integer.parseInt throws NumberFormatException if docId is not a plain integer string.
        sosMsg.setDocid(Integer.parseInt(docId));
        sosMsg.setSosid(sosId);
        sosMsg.setType(11);
        String descTxt = et_doctComment.getText().toString().trim();
        sosMsg.setText(descTxt);
        SosdDetailsEntity sosEntity = new SosdDetailsEntity();
        // Writes the code of whichever button is checked. With none checked the result stays
        // unset, and the check further down rejects the submission.
        if(die.isChecked()){
            sosEntity.setResult("1");
        }else if(shift.isChecked()){
            sosEntity.setResult("2");
        }else if(quit.isChecked()){
            sosEntity.setResult("3");
        }else if(hospitalization.isChecked()){
            sosEntity.setResult("4");
        }
        sosMsg.setContent(sosEntity);
        // Each path in patjlist is wrapped in an ImgInfo carrying only its url; an empty patjlist
        // leaves the piclist unset.
        if(patjlist.size()>0) {
            List<ImgInfo> pilist  = new ArrayList<>();
            for(int i=0;i<patjlist.size();i++){
                ImgInfo imgInfo = new ImgInfo();
                imgInfo.setUrl(patjlist.get(i));
                pilist.add(imgInfo);
            }
            sosMsg.setPiclist(pilist);
        }
        if(mp3pathlist.size()>0) {
            List<MP3InfoEntity> mplist  = new ArrayList<>();
            // mp3Time runs parallel to mp3pathlist by index and must be at least as long. For
            // example, a path at index 0 with time "12" gives duration 12.
            for(int i=0;i<mp3pathlist.size();i++){
                MP3InfoEntity mpEntity = new MP3InfoEntity();
                mpEntity.setUrl(mp3pathlist.get(i));
                mpEntity.setDuration(Integer.parseInt(mp3Time.get(i)));
                mplist.add(mpEntity);
            }
            sosMsg.setMp3list(mplist);
        }
        // Validation runs after the message is built; a rejection shows a toast and sends nothing.
        if(!die.isChecked()&&!shift.isChecked()&&!quit.isChecked()&&!hospitalization.isChecked()){
            ToastHint.getInstance().showHint("请选择结束急救原因", 0);
        }else if(descTxt.isEmpty()&&!die.isChecked()&&!shift.isChecked()&&!quit.isChecked()&&!hospitalization.isChecked()&&sosMsg.getMp3list().size()<=0&&sosMsg.getPiclist().size()<=0){
            ToastHint.getInstance().showHint("数据不能为空", 0);
        }else {
            // The progress indicator is shown before endSOS, which receives the message together
            // with sosId and docId as separate arguments.
            getProgress().show(this);
            DataSender.getInstance().endSOS(sosMsg, sosId, Integer.parseInt(docId));
        }
    }
    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void setLoadView() {
        setContentView(R.layout.activity_endaid);
    }
    /**
     * Unchecks all four options and returns every label to black. It runs before each selection
     * and when display mode meets an unknown code.
     */
    private void  reset(){
        die.setChecked(false);
        shift.setChecked(false);
        quit.setChecked(false);
        hospitalization.setChecked(false);
        tv_endaid_die.setTextColor(getResources().getColor(R.color.black));
        tv_endaid_shift.setTextColor(getResources().getColor(R.color.black));
        tv_endaid_quit.setTextColor(getResources().getColor(R.color.black));
        tv_endaid_hospitalization.setTextColor(getResources().getColor(R.color.black));
    }
}

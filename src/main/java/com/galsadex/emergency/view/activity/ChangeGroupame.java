/*
 * Screen for editing a patient's name. It starts with the name from the "patientName" extra; on
 * submit a non-empty entry is wrapped in a type 33 SosMsg with the inherited docId and sosId and
 * sent through DataSender, and an empty entry only shows a toast. AssistPersonActivity treats type
 * 33 results as a patient rename.
 */
package com.galsadex.emergency.view.activity;

import android.text.TextUtils;

import com.galsadex.emergency.R;
import com.galsadex.emergency.bean.SosMsg;
import com.galsadex.emergency.bean.SosdDetailsEntity;
import com.galsadex.emergency.tcp.DataSender;
import com.galsadex.emergency.utils.ToastHint;
import com.galsadex.emergency.widgets.ClearEditText;

/**
 * 修改患者名称。
 */
public class ChangeGroupame extends SubmitAidInfoActivity{
    private ClearEditText assit_name;// 患者名称。
    @Override
    protected void setLoadView() {
        setContentView(R.layout.change_name);
    }

    @Override
    protected void initview() {
        tv_page_title.setText("修改患者名称");
        String assName=getIntent().getStringExtra("patientName");
        assit_name= (ClearEditText) findViewById((R.id.assit_name));
        assit_name.setText(assName);
        assit_name.setTextSize(pSize);
    }

    /**
     * 提交新的患者名称。
     */
    @Override
    protected void submit() {
        submitName();

    }

    /**
     * 名字不能为空。
     */
    private void submitName() {
        // Only a completely empty string is rejected; a name of spaces still passes
        // TextUtils.isEmpty and is sent.
        String inputName=assit_name.getText().toString();
        if (!TextUtils.isEmpty(inputName)) {
            SosMsg sosMsg=produceMsg(inputName);
            getProgress().show(ChangeGroupame.this);
            DataSender.getInstance().sub_pationame(sosMsg);
        }else{
            ToastHint.getInstance().showHint("名字不能为空", 0);
        }
    }
    /**
     * docId must parse as an int.
     */
    public SosMsg produceMsg(String pName) {
        SosMsg sosMsg=new SosMsg();
        sosMsg.setDocid(Integer.parseInt(docId));
        sosMsg.setSosid(sosId);
        //发送的消息类型
        sosMsg.setType(33);
        SosdDetailsEntity sosdDetailsEntity = new SosdDetailsEntity();
        sosdDetailsEntity.setPatientname(pName);
        sosMsg.setContent(sosdDetailsEntity);
        return sosMsg;
    }
}

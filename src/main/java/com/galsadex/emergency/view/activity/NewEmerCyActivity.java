/*
 * Shows an emergency CT form built from the emergency_ct string array and, on submit, wraps the
 * adapter's JiZhenCT record in a SosMsg with type code 26 and sends it through
 * DataSender.sub_JiZhenCT. setLoadView supplies the layout and initview wires the views, both as
 * hooks of SubmitAidInfoActivity, whose isShow, docId and sosId are read here.
 */
package com.galsadex.emergency.view.activity;

import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galsadex.emergency.R;
import com.galsadex.emergency.bean.JiZhenCT;
import com.galsadex.emergency.bean.SosMsg;
import com.galsadex.emergency.bean.SosdDetailsEntity;
import com.galsadex.emergency.tcp.DataSender;
import com.galsadex.emergency.utils.ToastHint;
import com.galsadex.emergency.view.adapter.EmergencyCTAdapter;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * 急诊CT
 */
public class NewEmerCyActivity extends SubmitAidInfoActivity {

	private Button submit_btn;
	private Button bt_cancel;
	private ListView ct_lsitview;
	private EmergencyCTAdapter eCtAdapter;
	private List<String> list;
	private String[] array;
	private TextView tv_page_title;
	

	@Override
	protected void initview() {
		array = getResources().getStringArray(R.array.emergency_ct);
		// Arrays.asList returns a fixed-size list backed by the array, so rows cannot be added or
		// removed through it.
		list = Arrays.asList(array);
		tv_page_title = (TextView)findViewById(R.id.tv_page_title);
		if(isShow){
			tv_page_title.setText("急诊CT详情");
		}else{
			tv_page_title.setText("急诊CT");
		}
		
		submit_btn = (Button) findViewById(R.id.bt_commit);
		bt_cancel = (Button) findViewById(R.id.bt_cancel);
		submit_btn.setOnClickListener(this);
		bt_cancel.setOnClickListener(this);
		ct_lsitview = (ListView) findViewById(R.id.ct_lsitview);
		eCtAdapter = new EmergencyCTAdapter(this, list,
				R.layout.emergency_ct_item);
		ct_lsitview.setAdapter(eCtAdapter);
		
	}

	public static String getTime(Date date) {
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		return sDateFormat.format(date);
	}


	@Override
	protected void submit() {
		//封装数据
		SosMsg sosMsg = new SosMsg();
		// docId must hold a decimal integer string, or parseInt throws NumberFormatException
		// before anything is sent.
		sosMsg.setDocid(Integer.parseInt(docId));
		sosMsg.setSosid(sosId);
		sosMsg.setType(26);
		sosMsg.setText("");
		
		SosdDetailsEntity content = new SosdDetailsEntity();
		JiZhenCT jiZhenCt = eCtAdapter.getJiZhenCt();
		// A null record from the adapter means there is nothing to send: the toast says the data
		// cannot be empty, and no progress dialog is shown.
		if(jiZhenCt == null){
			ToastHint.getInstance().showHint("数据不能为空", Toast.LENGTH_SHORT);
		}else{
			content.setJiZhenCT(jiZhenCt);
			sosMsg.setContent(content);
			getProgress().show(this);
			DataSender.getInstance().sub_JiZhenCT(sosMsg);
		}

	}

	@Override
	protected void setLoadView() {
		setContentView(R.layout.emergency_ct);
	}

}

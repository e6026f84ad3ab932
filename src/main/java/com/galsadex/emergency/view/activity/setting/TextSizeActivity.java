/*
 * Text size screen. A PointAndPullView slider reports a step index through setPointAndSize, which
 * turns it into a new base size pSize and applies it to the title and the preview list. The stored
 * size and step are read once in onCreate, and tempSize keeps the starting size so each step is
 * measured from it rather than added up. A background thread loads the doctor record for docId and
 * posts it to handler, which passes the doctor's picture to the adapter. onPause saves the size
 * and step only when pSize differs from the stored size, then notifies TextSizeChnageManager.
 */
package com.galsadex.emergency.view.activity.setting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsadex.emergency.R;
import com.galsadex.emergency.SharedPreferencesHelper;
import com.galsadex.emergency.bean.DocInfoEntity;
import com.galsadex.emergency.domain.datebase.EmergencyDBManager;
import com.galsadex.emergency.utils.DensityUtil;
import com.galsadex.emergency.utils.TextSizeChnageManager;
import com.galsadex.emergency.view.activity.BaseActivity;
import com.galsadex.emergency.view.adapter.SettingTextSizeAdapter;
import com.galsadex.emergency.widgets.PointAndPullView;
import com.galsadex.emergency.widgets.SetTextSizeListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 字号设置
 * 
 */
public class TextSizeActivity extends BaseActivity implements PointAndPullView.OnPointAndTextSize,
		View.OnClickListener {
	private ImageView title_back_img;
	private TextView text_size;
	private PointAndPullView pullView;
	private SetTextSizeListView listView;
	public static int width;
	/**
	 * Half the number of 15 sp characters that fit across the screen, e.g. a 720 px width with 30
	 * px per character gives 24 / 2 = 12.
	 */
	public static int nummax;
	private SettingTextSizeAdapter settingTextSizeAdapter;
	private List<String> mlist = new ArrayList<String>();
	private String docId;
	private LinearLayout pull_point_lr;
	/**
	 * Size stored when the screen opened; every slider step is applied to this value, never to the
	 * current pSize.
	 */
	private int tempSize = 0;
	/**
	 * False until the first setPointAndSize call, which only sets it, so that first report leaves
	 * pSize unchanged.
	 */
	private boolean fristInt;
	/**
	 * Step index saved together with the size; slider offsets are measured from it.
	 */
	public static int sizeType = 0;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				DocInfoEntity docInfo = (DocInfoEntity) msg.obj;
				if (docInfo != null) {
					settingTextSizeAdapter.setUrl(docInfo.getDocpic());
					settingTextSizeAdapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Step last chosen on the slider, saved together with pSize in onPause.
	 */
	private int tempSize_type = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.text_size_setting);
		
		sizeType = SharedPreferencesHelper.getInstance().getTextSizeType();
		tempSize_type = sizeType;
		pSize = SharedPreferencesHelper.getInstance().getTextSizes();
		text_size = (TextView) findViewById(R.id.text_size);
		text_size.setTextSize(pSize + 4);
		tempSize = pSize;

		title_back_img = (ImageView) findViewById(R.id.title_back_img);
		title_back_img.setOnClickListener(this);
		listView = (SetTextSizeListView) findViewById(R.id.text_size_list);
		pull_point_lr = (LinearLayout) findViewById(R.id.pull_point_lr);
		pullView = (PointAndPullView) findViewById(R.id.point_view);
		pullView.setOnPointAndTextSize(this);

		docId = SharedPreferencesHelper.getInstance().getDocid();
		float txtpx = DensityUtil.sp2px(getResources(), 15);
		width = DensityUtil.getScreenWidth(this);
		// Only when the screen is exactly 800 px wide is the slider row forced to full width and a
		// height of 200 px.
		if(width==800){
			ViewGroup.LayoutParams params = pull_point_lr.getLayoutParams();
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			params.height = 200;
			pull_point_lr.setLayoutParams(params);
		}
		// In onCreate the layout pass has not run yet, so getHeight() still returns 0 here.
		Log.e("TextSizeActivity", pull_point_lr.getHeight()+"");
		nummax = (int) (width / txtpx) / 2;
		settingTextSizeAdapter = new SettingTextSizeAdapter(this, mlist,R.layout.text_size_adater);
		listView.setAdapter(settingTextSizeAdapter);
		intData();
	}

	private void intData() {
		mlist.add("预览字体大小");
		mlist.add("拖动下方的滑块，可以设置界面中的字体大小");
		mlist.add("设置后，会改变聊天，菜单，消息列表，联系人中的字体大小。如果在使用过程中存在问题或意见，可反馈给微信团队");
		new Thread() {
			@Override
			public void run() {
				DocInfoEntity docInfo = EmergencyDBManager
						.getInstance().getDocInfo(
								Integer.valueOf(docId));
				handler.obtainMessage(0, docInfo).sendToTarget();
			}

		}.start();
	}

	/**
	 * 保存当前的字体设置
	 */
	@Override
	protected void onPause() {
		super.onPause();

		Log.e("saveSize", "text size : " + pSize + "  sizeScale : "+sizeType);
		// Since pSize is compared with the stored size, moving the slider back to the starting
		// size writes nothing and sends no change notice.
		if(pSize != SharedPreferencesHelper.getInstance().getTextSizes()){
			SharedPreferencesHelper.getInstance().saveTextSizeAndType(pSize,tempSize_type);
			TextSizeChnageManager.getInstance().notifyTextChange();
		}
	}

	@Override
	public void setPointAndSize(int type) {
		// Every branch works out to tempSize + (type - sizeType) * 2, that is 2 sp for each step
		// away from the saved step. E.g. with 16 sp stored at step 1, moving to step 3 gives 16 +
		// 4 = 20, and moving back to step 1 gives 16 again. A sizeType outside -1 to 3 leaves
		// pSize equal to tempSize.
		if (fristInt) {
			pSize = tempSize;
			if (sizeType == 1) {
				pSize = pSize + (type - 1) * 2;
			} else if (sizeType == 0) {
                pSize = pSize + type*2;

			} else if (sizeType == -1) {
				pSize = pSize + (type + 1) * 2;
			} else if(sizeType == 2){
				pSize = pSize + (type-2) * 2;
			} else if(sizeType == 3){
				pSize = pSize + (type -3) * 2;
			}
			text_size.setTextSize(pSize);
			settingTextSizeAdapter.setTextSize(pSize);
			settingTextSizeAdapter.notifyDataSetChanged();
			Log.e("textsize11", "type : " + type + "  字体大小 ： " + pSize+"   sizeType : "+sizeType);
			tempSize_type = type;
		} else {
			fristInt = true;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back_img:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen directly; finishing still passes through onPause, so the chosen
		// size is saved.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		fristInt = false;
	}
	
}

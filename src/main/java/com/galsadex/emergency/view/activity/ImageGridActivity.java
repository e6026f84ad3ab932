/*
 * Lets the user pick exactly one photo from a grid and returns its path to the caller. The
 * PhotoInfo list arrives in the EXTRA_IMAGE_LIST intent extra. The adapter reports each pick
 * through TextCallback, which stores the path in pathFile and shows the count on the button, and
 * the button then hands back a one-element "Path" list with RESULT_OK. Each exit ends with the
 * move_previous slide animation.
 */
package com.galsadex.emergency.view.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.galsadex.emergency.MyApplication;
import com.galsadex.emergency.R;
import com.galsadex.emergency.bean.PhotoInfo;
import com.galsadex.emergency.view.adapter.NewImageGridSingleAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：仅用于单选照片使用
 */
public class ImageGridActivity extends BaseActivity {
	public static final String EXTRA_IMAGE_LIST = "imagelist";
	List<PhotoInfo> dataList;
	Button bt;
	GridView gridView;
	NewImageGridSingleAdapter newAdapter;
	private TextView grid_ablum_title;
	private List<String> pathList = new ArrayList<String>();
	String pathFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.activity_image_grid);

		dataList = (List<PhotoInfo>) getIntent().getSerializableExtra(EXTRA_IMAGE_LIST);

		initView();
		bt = (Button) findViewById(R.id.bt);
		bt.setTextSize(pSize + 4);
		bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only clicks for which isFastClick() returns true are handled; without a picked
				// path a short toast (duration 0 is Toast.LENGTH_SHORT) asks for one.
				if (isFastClick()) {
					if (pathFile != null) {
						// Clearing first keeps the returned list at a single path even if the
						// button is pressed again.
						pathList.clear();
						pathList.add(pathFile);
						Intent intent = new Intent();
						intent.putStringArrayListExtra("Path", (ArrayList<String>) pathList);
						setResult(RESULT_OK, intent);
						finish();
						overridePendingTransition(R.anim.move_previous_in, R.anim.move_previous_out);
					} else {
						Toast.makeText(ImageGridActivity.this, "请选择一张照片", 0).show();
					}
				}
			}
		});
	}

	/**
	 * 初始化view的显示
	 */
	private void initView() {
		grid_ablum_title = (TextView) findViewById(R.id.grid_ablum_title);
		grid_ablum_title.setTextSize(pSize + 4);
		gridView = (GridView) findViewById(R.id.gridview);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		newAdapter = new NewImageGridSingleAdapter(this, dataList, R.layout.item_image_grid);
		gridView.setAdapter(newAdapter);
		newAdapter.setTextCallback(new NewImageGridSingleAdapter.TextCallback() {
			// The adapter supplies the selection count and path; the latest path replaces any
			// earlier one, and the grid is redrawn to show the new pick.
			public void onListen(int count, String path) {
				pathFile = path;
				bt.setText("完成" + "(" + count + ")");
				newAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * ActionBar 返回监听
	 * 
	 * @param view
	 */
	public void onClick(View view) {
		// Closes the screen with the same reverse slide used by the other exits.
		back();
	}

	/**
	 * 关闭界面并返回
	 */
	private void back() {
		finish();
		overridePendingTransition(R.anim.move_previous_in, R.anim.move_previous_out);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// back() adds the reverse slide after the default back handling.
		back();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key; other keys go to the default handling. The back key
		// is handled here through the app manager, not through onBackPressed().
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			MyApplication.getAppManager().finishActivity(this);
			overridePendingTransition(R.anim.move_previous_in, R.anim.move_previous_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}

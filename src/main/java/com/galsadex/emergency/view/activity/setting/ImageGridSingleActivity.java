/*
 * Lets the user pick one photo from the "imagelist" extra in a grid and crop it. The adapter
 * callback records the chosen path and count, the confirm button starts CropImageActivity with
 * that path, and a successful crop result is passed unchanged to this screen's caller before it
 * closes. Back and onClick close with the reverse slide animation.
 */
package com.galsadex.emergency.view.activity.setting;

import android.app.Activity;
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

import com.galsadex.emergency.R;
import com.galsadex.emergency.SharedPreferencesHelper;
import com.galsadex.emergency.bean.PhotoInfo;
import com.galsadex.emergency.utils.ToastHint;
import com.galsadex.emergency.view.adapter.NewImageGridSingleAdapter;

import java.util.List;

/**
 * 相册列表单选
 */
public class ImageGridSingleActivity extends Activity {

	/**
	 * Request code matched in onActivityResult to recognise the crop result.
	 */
	private final int CALL_CROP_IMAGE_CODE = 100;

	public static final String EXTRA_IMAGE_LIST = "imagelist";
	Button bt;
	List<PhotoInfo> dataList;
	GridView gridView;
	NewImageGridSingleAdapter newAdapter;
	// 选中的照片路径
	String pathFile;
	private TextView grid_ablum_title;
	private int pSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_image_grid);
		pSize = SharedPreferencesHelper.getInstance().getTextSizes();

		dataList = (List<PhotoInfo>) getIntent().getSerializableExtra(
				EXTRA_IMAGE_LIST);
		// initView registers a callback that uses bt; bt is assigned right after.
		initView();
		bt = (Button) findViewById(R.id.bt);
		bt.setTextSize(pSize+4);
		bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					// pathFile stays null until the adapter callback reports a selection.
					if(pathFile != null) {
						Intent intent= new Intent(ImageGridSingleActivity.this,CropImageActivity.class);
						intent.putExtra("photoPath",pathFile);
						startActivityForResult(intent,CALL_CROP_IMAGE_CODE);
						ImageGridSingleActivity.this.overridePendingTransition(R.anim.move_next_in, R.anim.move_next_out);

					}else{
						ToastHint.getInstance().showHint("请选择一张照片");
					}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful crop closes the grid; a crop closed with cancel sets no result code,
		// so it never equals UPLOAD_USER_PIC_OK (7) and the grid stays open.
		if(requestCode == CALL_CROP_IMAGE_CODE && resultCode == CropImageActivity.UPLOAD_USER_PIC_OK){
			// The crop intent, holding "HeadImage", is returned to this activity's caller as is.
			this.setResult(resultCode,data);
			this.finish();
			overridePendingTransition(R.anim.move_previous_in, R.anim.move_previous_out);

		}
	}

	// 初始化view视图
	private void initView() {
		grid_ablum_title = (TextView) findViewById(R.id.grid_ablum_title);
		grid_ablum_title.setTextSize(pSize+4);
		gridView = (GridView) findViewById(R.id.gridview);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));// 设置选中的颜色透明
		newAdapter = new NewImageGridSingleAdapter(ImageGridSingleActivity.this, dataList,
				R.layout.item_image_grid);
		gridView.setAdapter(newAdapter);
		// 回调 获取选择的数量
		newAdapter.setTextCallback(new NewImageGridSingleAdapter.TextCallback() {
			// Stores the selected path and updates the button label, e.g. count 1 gives "完成(1)",
			// then redraws the grid so the selection mark follows.
			public void onListen(int count,String photoPath) {
				pathFile = photoPath;
				bt.setText("完成" + "(" + count + ")");
				newAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed so the reverse slide animation can be applied.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.move_previous_in, R.anim.move_previous_out);
			return true;
		}
		// Only back is consumed here; other keys go to the default handling.
		return super.onKeyDown(keyCode, event);
	}

// 返回监听事件
	public void onClick(View view) {
		// Closes with the same reverse transition as the back key.
		finish();
		overridePendingTransition(R.anim.move_previous_in, R.anim.move_previous_out);

	}
}

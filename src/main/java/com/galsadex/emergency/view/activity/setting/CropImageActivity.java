/*
 * Shows the image at the "photoPath" extra in a ClipImageView for cropping. On confirm the clipped
 * bitmap is saved as a JPEG under external storage and its path returned in "HeadImage" with
 * result code UPLOAD_USER_PIC_OK. The file is loaded only if it exists, and that same check gates
 * the confirm button.
 */
package com.galsadex.emergency.view.activity.setting;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.galsadex.emergency.R;
import com.galsadex.emergency.utils.BitmapUtil;
import com.galsadex.emergency.utils.ToastHint;
import com.galsadex.emergency.view.activity.BaseActivity;
import com.galsadex.emergency.widgets.ClipImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 裁剪图片
 */
public class CropImageActivity extends BaseActivity implements
		View.OnClickListener {
	private final static String TAG = "CropImageActivity";
	/**
	 * Result code that ImageGridSingleActivity checks before forwarding the cropped path.
	 */
	public static final int UPLOAD_USER_PIC_OK = 7;
	public static final int UPLOAD_USER_PIC = 8;
	private Button cancelBt;
	private ClipImageView cricleImageView;
	private Button toolPositiveBtn;
	private Bitmap bitmap_back;
	private String callPath;
	private boolean exists;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e(TAG, "onCreate");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_image_crop);

		cancelBt = (Button) findViewById(R.id.cancel_btn);
		cancelBt.setOnClickListener(this);

		cricleImageView = (ClipImageView) findViewById(R.id.clip_imageview);

		toolPositiveBtn = (Button) findViewById(R.id.tool_positive);
		toolPositiveBtn.setOnClickListener(this);

		callPath = getIntent().getStringExtra("photoPath");
		// Checked once here; the result decides both whether the image is loaded and whether
		// confirm can proceed.
		exists = new File(callPath).exists();

		if (exists) {
			bitmap_back = BitmapUtil.revisionImage(callPath);
			cricleImageView.setImageBitmap(bitmap_back);
		}

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.cancel_btn) {
			finish();
		} else {
			// Confirm with a missing file, or a click from any other view, shows the file-missing
			// hint.
			if (v.getId() == R.id.tool_positive && exists) {
				Bitmap bitmap = cricleImageView.clip();// 这是已经裁剪过的图片
				String path = saveImg2TempFile(bitmap);
				bitmap.recycle();
				// A null path means saving failed; the screen stays open and no result is set.
				if (path == null) {
					return;
				}
				Intent intent = new Intent();
				intent.putExtra("HeadImage", path);
				setResult(UPLOAD_USER_PIC_OK, intent);
				finish();
			} else {
				ToastHint.getInstance().showHint("文件不存在,请重新选择");
			}
		}
	}

	/**
	 * 将裁剪后的图片保存为临时文件
	 *
	 * @param bitmap
	 *            裁剪后的图片
	 * @return 临时文件路径
	 */
	private String saveImg2TempFile(Bitmap bitmap) {
		// Writes to <external storage>/mEmergency/temp/ with a millisecond-timestamp name such as
		// 1234567890123.jpg, creating the folders as needed. Returns null when storage is not
		// mounted or writing fails.
		String path = null;
		String name = null;
		File dir=null;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {

			// mkdirs also creates mEmergency when it does not exist yet.
			path = Environment.getExternalStorageDirectory() + "/mEmergency/temp/";
			name = System.currentTimeMillis() + ".jpg";
			dir = new File(path);
			if (!dir.exists()) {
				dir.mkdirs();
			}

			File file = new File(dir, name);
			FileOutputStream fout;
			try {
				fout = new FileOutputStream(file);
				// JPEG quality 60 on the 0 to 100 scale.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 60, fout);
				fout.flush();
				fout.close();
				bitmap.recycle();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}

		} else {
			ToastHint.getInstance().showHint("外部存储不可用");
			return null;
		}
		// Reached only when the image was written; failures return null.
		return path + name;
	}


	@Override
	public void onConfigurationChanged(Configuration config) {
		// Configuration changes are only passed to the superclass.
		super.onConfigurationChanged(config);
	}
}

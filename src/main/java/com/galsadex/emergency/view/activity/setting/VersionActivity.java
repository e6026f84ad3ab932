/*
 * Shows the app name, the installed version name and an image, and checks for an update on a
 * background thread when the screen is created. If the returned UpdateInfo has a non-empty URL, a
 * DialogHelper update dialog is shown on the UI thread. download, which overrides BaseActivity,
 * creates a DownFilehelper on first use and reuses it afterwards; onDestroy cancels it.
 */
package com.galsadex.emergency.view.activity.setting;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsadex.emergency.MyApplication;
import com.galsadex.emergency.R;
import com.galsadex.emergency.bean.UpdateInfo;
import com.galsadex.emergency.http.DownFilehelper;
import com.galsadex.emergency.utils.CheckUpUtils;
import com.galsadex.emergency.view.activity.BaseActivity;
import com.galsadex.emergency.widgets.DialogHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 版本信息
 * 
 */
public class VersionActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_name, tv_version, version_title;
	private ImageView code, titleBackBtn;

	private String version;

	private CheckUpUtils upUtils;

	protected ImageLoader loader = ImageLoader.getInstance();
	protected DisplayImageOptions options = MyApplication.getInstance().getLoadUtils().getLocalOptions();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_version_brief);
		version = getVersion();
		initview();
		upUtils = new CheckUpUtils();
		new Thread() {
			@Override
			public void run() {
				final UpdateInfo updateInfo = upUtils.chekupVersion();
				// chekupVersion has to return a non-null object, as it is used without a check; a
				// null or empty URL means no update, and nothing is shown.
				if (!TextUtils.isEmpty(updateInfo.getUrl())) {
					// The dialog is built on the UI thread because Android views may only be
					// touched from that thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							new DialogHelper().upDateBuild(VersionActivity.this, updateInfo);
						}
					});
				}
			}
		}.start();
	}

	private void initview() {
		version_title = (TextView) findViewById(R.id.version_title);
		version_title.setTextSize(pSize + 4);
		code = (ImageView) findViewById(R.id.code);
		titleBackBtn = (ImageView) findViewById(R.id.title_back_img);
		titleBackBtn.setOnClickListener(this);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_name.setTextSize(pSize + 3);
		tv_version = (TextView) findViewById(R.id.tv_version);
		tv_version.setText(version);
		tv_version.setTextSize(pSize + 2);
		loader.displayImage("drawable://2130837789", code, options);
	}


	/**
	 * Reads versionName for this package from PackageManager and returns an empty string if
	 * anything in the try block throws.
	 */
	public String getVersion() {
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			MyApplication.getInstance().getRequestManager().getVersoin();
			String version = info.versionName;
			return version;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	@Override
	public void onClick(View v) {
		if (R.id.title_back_img == v.getId()) {
			finish();
		}
	}

	@Override
	public void download(String url) {
		// Created on first use and reused for any later download on this screen.
		if (downFilehelper == null) {
			downFilehelper = new DownFilehelper(this);
		}
		downFilehelper.download(url);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels only if a download helper was created during this screen's life.
		if (downFilehelper != null) {
			downFilehelper.cancal();
		}
	}
}

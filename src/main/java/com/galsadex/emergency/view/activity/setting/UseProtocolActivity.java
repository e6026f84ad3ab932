/*
 * Shows the usage agreement by loading a bundled HTML asset into a zoomable WebView. The title is
 * drawn at the base size plus 4 sp, and the page's default font size is the base size pSize; the
 * back icon closes the screen.
 */
package com.galsadex.emergency.view.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsadex.emergency.R;
import com.galsadex.emergency.view.activity.BaseActivity;

/**
 * 使用协议
 * 
 */
public class UseProtocolActivity extends BaseActivity implements View.OnClickListener {

	private ImageView titleBackBtn;
	private WebView webview;
	private WebSettings settings;
	private TextView usepro_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_use_protocol);
		initview();
	}

	private void initview() {
		usepro_title = (TextView) findViewById(R.id.usepro_title);
		usepro_title.setTextSize(pSize+4);
		titleBackBtn = (ImageView) findViewById(R.id.title_back_img);
		titleBackBtn.setOnClickListener(this);
		webview = (WebView) findViewById(R.id.webview_useProtocol);
		settings = webview.getSettings();
		settings.setSupportZoom(true);//设置webview支持缩放
		// The page's default font follows the user's chosen base size, e.g. a pSize of 16 renders
		// unstyled text at 16.
		settings.setDefaultFontSize(pSize);
		webview.loadUrl("file:///android_asset/use_protocol.html");
	}

	@Override
	public void onClick(View v) {
		if (R.id.title_back_img == v.getId()) {
			finish();
		}
	}
}

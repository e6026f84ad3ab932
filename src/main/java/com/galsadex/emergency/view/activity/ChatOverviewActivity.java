/*
 * Shows a web page whose address comes from the launching intent's "overviewUrl" extra, in a
 * WebView with JavaScript, geolocation, wide viewport and zoom enabled. Links followed inside the
 * page load in the same view, and the title bar's back image closes the screen with a slide-back
 * animation.
 */
package com.galsadex.emergency.view.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galsadex.emergency.R;

public class ChatOverviewActivity extends BaseActivity implements View.OnClickListener{

	private WebView webView;
	private String overviewUrl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window feature requests once
		// content has been added.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_chat_overview);
		overviewUrl = getIntent().getStringExtra("overviewUrl");
		initView();
		initData();
	}
	private void initData() {
		// Installed before loadUrl so the first page and every link it opens pass through
		// WebClict.
		webView.setWebViewClient(new WebClict());
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setGeolocationEnabled(true);
		webSettings.setUseWideViewPort(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        	//启用内置缩放装置
        	webSettings.setBuiltInZoomControls(true);
        	webSettings.setDisplayZoomControls(true);
        }
		webView.loadUrl(overviewUrl);
	}
	private void initView() {
		View back = findViewById(R.id.title_back_img);
		back.setOnClickListener(this);
		webView = (WebView) findViewById(R.id.chat_overview_webview);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back_img:
			finish();
			// Called right after finish so this animation pair replaces the default closing
			// transition.
			overridePendingTransition(R.anim.move_previous_in, R.anim.move_previous_out);
			break;

		default:
			break;
		}
		
	}
	//重写WebViewClient
	private class WebClict extends WebViewClient{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			// Returning true after loading the link here keeps navigation inside this WebView
			// instead of handing the URL to another app.
			return true;
		}
	}
}

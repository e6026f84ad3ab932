/*
 * Opens a WebView on the "url" extra with JavaScript enabled, and keeps any link followed inside
 * the page in the same view. Back closes the screen with a slide animation, and onDestroy destroys
 * the WebView.
 */
package com.galsadex.emergency.view.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galsadex.emergency.R;
import com.galsadex.emergency.constvalue.HttpRequest;

/**
 * 实时监测: 在WebView中显示传入的地址 (extra "url", 由MainActivity.toEcgpage或聊天中的实时监测消息传入, 不为空)
 */
public class RealTimeMonitor extends BaseActivity implements View.OnClickListener {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_real_time_monitor);
        findViewById(R.id.title_back_img).setOnClickListener(this);
        webView = (WebView) findViewById(R.id.monitor_webview);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link here and returning true keeps navigation inside this WebView
                // instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }
        });
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // A wide viewport lets the page's viewport meta tag set its layout width.
        webSettings.setUseWideViewPort(true);
        // Both http and https addresses start with "http", so either one is loaded as given.
        String url = getIntent().getStringExtra("url");
        // 服务器给出的相对路径按服务器地址补全
        webView.loadUrl(url.startsWith("http") ? url : HttpRequest.getBASEPATH() + url);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_back_img) {
            finish();
            overridePendingTransition(R.anim.move_previous_in, R.anim.move_previous_out);
        }
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}

/*
 * Opens the address from the "url" intent extra in a WebView with JavaScript enabled, wired to
 * this app's own WebViewClient and WebChromeClient. The back key steps back through the page
 * history and closes the activity only when there is no earlier page.
 */
package com.zenvator.fmclock.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenvator.fmclock.R;

@SuppressLint("SetJavaScriptEnabled")
public class BroadMsgViewActivity extends Activity{
	private WebView webView;
	private String url = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_broad_msg_view);
		Intent intent = getIntent();
		url = intent.getStringExtra("url");
		webView = (WebView) findViewById(R.id.broad_msg_to_web_view);
		WebViewClient webViewClient = new BroadMsgWebViewClient(this);
		webView.setWebViewClient(webViewClient);
		WebChromeClient chromeClient = new BroadMsgChromeClient(this);
		webView.setWebChromeClient(chromeClient);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(url);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always reported as handled; every other key returns false without reaching
		// super.onKeyDown.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(webView.canGoBack()){
				webView.goBack();
			}else{
				finish();
			}
			return true;
		}
		return false;
	}
}

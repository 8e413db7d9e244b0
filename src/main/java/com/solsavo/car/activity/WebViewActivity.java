/*
 * Shows a WebView that loads the address given in the "URL" intent extra; the plain WebViewClient
 * keeps followed links inside this view instead of handing them to another app.
 */
package com.solsavo.car.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solsavo.car.R;

public class WebViewActivity extends BaseActivity {
	public WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);
		mWebView = (WebView) findViewById(R.id.webView);
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.loadUrl(getIntent().getStringExtra("URL"));
	}
}

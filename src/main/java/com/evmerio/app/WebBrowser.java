/*
 * Hosts a WebView for the "url" extra, with JavaScript and DOM storage on and navigation kept
 * inside the view. A given "title" extra fixes the header; otherwise each page title received
 * replaces it. The back key steps through the page history before it closes the screen.
 */
package com.evmerio.app;

import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 网页浏览：打开 "url"，标题用 "title"，没有时用网页标题。
 */
public class WebBrowser extends BaseActivity {
	private WebView webview;
	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_browser);
		context = this;
		super.setHeaderView();
		title = getIntent().getStringExtra("title");
		if (title != null) {
			headerview.setActivityTitle(title);
		}
		webview = (WebView) findViewById(R.id.webview);
		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		// A plain WebViewClient keeps link taps inside this WebView instead of handing them to
		// another app.
		webview.setWebViewClient(new WebViewClient());
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String pageTitle) {
				if (title == null && pageTitle != null) {
					headerview.setActivityTitle(pageTitle);
				}
			}
		});
		String url = getIntent().getStringExtra("url");
		// Without a url the view stays blank.
		if (url != null) {
			webview.loadUrl(url);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {
			webview.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}

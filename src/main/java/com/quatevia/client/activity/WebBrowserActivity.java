/*
 * Shows a web page in an in-app WebView inside BaseActivity's frame, with a progress bar. initView
 * must run before loadUrl, because it creates the WebView and installs both clients. The
 * WebViewClient keeps every link inside this screen, and the WebChromeClient drives the progress
 * bar.
 */
package com.quatevia.client.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.quatevia.client.R;

/**
 * 网页浏览：extra "web_url"为地址，"web_title"为标题
 */
public class WebBrowserActivity extends BaseActivity {
	private WebView mWebView;
	private ProgressBar mProgressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		mWebView.loadUrl(getIntent().getStringExtra("web_url"));
	}

	private void initView() {
		View view = LayoutInflater.from(this).inflate(R.layout.web_browser_layout, null);
		setActivityContent(view);
		// The page shows its own progress bar, so the loading text is hidden at once.
		showHideLoadingView(0);
		mBackView.setVisibility(View.VISIBLE);
		mTxtTitle.setText(getIntent().getStringExtra("web_title"));
		mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		mWebView = (WebView) view.findViewById(R.id.webView);
		// JavaScript is enabled for every page loaded here.
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Links open inside this screen instead of an outside browser.
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				// Returning true tells the WebView that the load was handled here.
				return true;
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				mProgressBar.setProgress(newProgress);
				// For example, progress 40 sets the bar to 40 and shows it, while 100 hides it.
				mProgressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
			}
		});
	}
}

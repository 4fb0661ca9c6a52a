/*
 * Loads every link the WebView follows inside that same WebView and reports the URL as handled.
 */
package com.dordevex.shadow.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class HelloWebViewClient extends WebViewClient {
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}
}

/*
 * Opens a full-screen WebView on the URL extra; the tests reach it from the help, about, statement
 * and push screens to show pages inside the app.
 */
package com.obtazo.MediaHomeReceiver;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Shows the page at the KEY_NOTIFICATION_URL extra. */
public class WebActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		// Keeps links and redirects inside this screen.
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("KEY_NOTIFICATION_URL"));
	}
}

/*
 * Keeps every link inside the feedback WebView. It also tells SettingFeedbackActivity to hide its
 * loading dialog when each page finishes.
 */
package com.tencent.qpaint.setting;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tencent.qpaint.util.Logger;

class FeedbackWebViewClient extends WebViewClient
{
	final SettingFeedbackActivity	activity;

	FeedbackWebViewClient(SettingFeedbackActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onPageFinished(WebView view, String url)
	{
		Logger.d(SettingFeedbackActivity.TAG, "[onPageFinished] url = " + url);
		// Runs for every finished page, so dismissLoadingDialog may be called several times.
		activity.dismissLoadingDialog();
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon)
	{
		super.onPageStarted(view, url, favicon);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		// Loading the link in the same view and returning true stops the system from passing it to
		// another app.
		view.loadUrl(url);
		return true;
	}
}

/*
 * Routes the feedback page's JavaScript alerts to toasts and its file-input requests to
 * SettingFeedbackActivity.
 */
package com.tencent.qpaint.setting;

import android.net.Uri;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

class FeedbackChromeClient extends WebChromeClient
{
	final SettingFeedbackActivity	activity;

	FeedbackChromeClient(SettingFeedbackActivity a)
	{
		activity = a;
	}

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        // Cancelling resolves the pending alert so the page script can continue. Returning true
        // stops the WebView from showing its own dialog.
        result.cancel();
        return true;
    }

    @Override
    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams){
        // Returning true means the activity now owns filePathCallback and must call it eventually,
        // even with null, or the page cannot open a chooser again.
        activity.openDefaultFileChooserOnLollipop(filePathCallback);
        return true;
    }

}

/*
 * Watches every resource the agreement WebView loads and hands two exact URLs to an external app
 * through ACTION_VIEW. It also closes the fragment's spinner once a page finishes.
 */
package com.tencent.qpaint.setting;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

class AgreementWebViewClient extends WebViewClient
{
	final AgreementFragment	fragment;

	AgreementWebViewClient(AgreementFragment f)
	{
		fragment = f;
	}

	@Override
	public void onLoadResource(WebView view, String url)
	{
		// these pages are opened in the external browser
		if (url.equals("http://portal.example/contract.shtml") || url.equals("http://register.example/chs/agreement1_chs.html"))
		{
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			try
			{
				fragment.startActivity(intent);
			} catch (ActivityNotFoundException e)
			{
				// Only a missing handler gets a toast; any other failure to start the activity is
				// dropped.
				Toast.makeText(fragment.getActivity(), "Браузер не установлен, повторите позже", Toast.LENGTH_LONG).show();
			} catch (Exception e)
			{
			}
		} else
		{
			super.onLoadResource(view, url);
		}
	}

	@Override
	public void onPageFinished(WebView view, String url)
	{
		if (fragment.progressDialog != null)
		{
			fragment.progressDialog.dismiss();
			// The field is nulled so that later page finishes skip the dismiss.
			fragment.progressDialog = null;
		}
		
		super.onPageFinished(view, url);
	}
}

/*
 * Watches the resources loaded in the team info WebView. Two exact profile URLs open in an
 * external app, any mailto link opens a mail composer, and everything else gets the default
 * handling. When a page finishes, it dismisses the fragment's spinner once.
 */
package com.tencent.qpaint.setting;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

class TeamInfoWebViewClient extends WebViewClient
{
	final TeamInfoFragment	fragment;

	TeamInfoWebViewClient(TeamInfoFragment f)
	{
		fragment = f;
	}

	@Override
	public void onLoadResource(WebView view, String url)
	{
		// Matches exact strings only; any other form of these URLs stays in the WebView.
		if (url.equals("http://microblog.example/painter") || url.equals("http://social.example/u/1000000001"))
		{
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			try
			{
				fragment.startActivity(intent);
			} catch (ActivityNotFoundException e)
			{
				// Other failures to start the activity are silently dropped.
				Toast.makeText(fragment.getActivity(), "Браузер не установлен, повторите позже", Toast.LENGTH_LONG).show();
			} catch (Exception e)
			{
			}
		} else if (url.startsWith("mailto"))
		{
			// ACTION_SENDTO with the mailto data limits the choice to apps that handle sending to
			// that address.
			Intent intent = new Intent(Intent.ACTION_SENDTO);
			intent.setData(Uri.parse(url));
			try
			{
				fragment.startActivity(intent);
			} catch (ActivityNotFoundException e)
			{
				Toast.makeText(fragment.getActivity(), "Сервис почты не включен, повторите позже", Toast.LENGTH_LONG).show();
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
			fragment.progressDialog = null;
		}
		
		super.onPageFinished(view, url);
	}
}

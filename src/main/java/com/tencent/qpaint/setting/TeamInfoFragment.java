/*
 * Shows a fixed story page in a WebView that the fragment builds and adds to a layout container
 * itself. onCreateView shows a non-cancelable spinner, and TeamInfoWebViewClient closes it through
 * the package-visible progressDialog field. The back button always returns the hosting
 * SettingActivity to its main screen. onDestroyView releases the WebView and onResume loads the
 * page again, so the view must exist whenever the fragment resumes.
 */
package com.tencent.qpaint.setting;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tencent.qpaint.R;
import com.tencent.qpaint.util.SystemUtils;

public class TeamInfoFragment extends Fragment implements View.OnClickListener
{
	private LinearLayout		backButton;
	private RelativeLayout		container;
	private WebView				webView;
	private SettingActivity		activity;

	/**
	 * Set in onCreateView and nulled by TeamInfoWebViewClient after the first page finishes.
	 */
	ProgressDialog				progressDialog;
	private final String		storyUrl	= "http://app.example/app/story.php";

	private void initViews(View v)
	{
		backButton = v.findViewById(R.id.ll_about_teaminfo_back);
		backButton.setOnClickListener(this);
		container = v.findViewById(R.id.about_teaminfo_container);
		// Created in code rather than inflated, so releaseWebView can detach and destroy it later.
		webView = new WebView(getActivity());	//this is used like activity's context
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		container.addView(webView, lp);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		// Runs before loadUrl, so the page never sees an interface with that name.
		removeSearchBoxBridge();
		webView.setWebViewClient(new TeamInfoWebViewClient(this));
		webView.loadUrl(storyUrl);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void removeSearchBoxBridge()
	{
		// The call exists only from API 11, so a runtime check is needed alongside the annotation.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
		{
			webView.removeJavascriptInterface("searchBoxJavaBridge_");
		}
	}

	/**
	 * Stops loading and detaches the view before destroy. Nulling the field makes repeat calls do
	 * nothing.
	 */
	public void releaseWebView()
	{
		if (webView != null)
		{
			webView.setVisibility(View.GONE);
			webView.stopLoading();

			webView.removeAllViews();
			container.removeAllViews();
			if (SystemUtils.isSdkAtLeast7())
			{
				webView.freeMemory();
			}
			webView.destroy();
			webView = null;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// Throws if the host is not a SettingActivity.
		this.activity = (SettingActivity) activity;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.ll_about_teaminfo_back:
			// Unlike AgreementFragment, there is no choice by page type; back always leads to the
			// main screen.
			activity.setCurrentMain();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	/**
	 * This is where we create the view.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		//start progress showing dialog
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCancelable(false);
		progressDialog.setMessage("Сайт открывается, подождите...");
		// Shown before the view is inflated. Nothing in this class hides it, so it stays up until
		// a page finishes loading.
		progressDialog.show();

		View v = inflater.inflate(R.layout.setting_teaminfo, container, false);
		initViews(v);
		return v;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	/**
	 * @see #onDestroy()
	 */
	@Override
	public void onDestroyView()
	{
		releaseWebView();
		super.onDestroyView();
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Runs after onCreateView, so on first display the story page is requested a second time
		// right after initViews.
		webView.loadUrl(storyUrl);
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}
}

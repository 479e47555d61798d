/*
 * Main settings screen. It has a screenshot-monitor toggle backed by default shared preferences,
 * plus text rows that either close the host, switch the SettingActivity to another page, or start
 * the feedback flow. onAttach sets context and preferences before initViews reads them in
 * onCreateView. Feedback first starts LoginEntranceActivity for a result, and only a RESULT_OK
 * reply to request code 101 leads on to SettingFeedbackActivity.
 */
package com.tencent.qpaint.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.tencent.qpaint.R;

public class MainSettingFragment extends Fragment implements View.OnClickListener
{
	/**
	 * Holds the application context, which ScreenshotToggleListener reads to start, stop and query
	 * the service.
	 */
	Context context;
	private LinearLayout backButton;
	private SharedPreferences preferences;
	private TextView feedbackText;
	private TextView privacyPolicyText;
	private TextView aboutText;
	private TextView teamInfoText;
	/**
	 * Package-visible so that ScreenshotToggleListener can update its state and color.
	 */
	ToggleButton screenshotToggle;

	private void openFeedback()
	{
		Intent intent = new Intent();
		intent.setClass(getActivity(), LoginEntranceActivity.class);
		// The request code 101 must match the case in onActivityResult.
		startActivityForResult(intent, 101);
	}
	
	private void initViews(View v)
	{
		backButton = v.findViewById(R.id.setting_main_goback);
		// 初始化图片库截屏监听开关状态
		screenshotToggle = v.findViewById(R.id.setting_main_toggle);
		// A missing key counts as on, so a fresh install shows the monitor as enabled.
		boolean monitorOn = preferences.getBoolean("screenshot_monitor", true);
		// One editor is shared with the listener and used for every later toggle change.
		final SharedPreferences.Editor editor = preferences.edit();
		if (monitorOn)
		{
			screenshotToggle.setChecked(true);
			// The color mirrors the state; the listener applies the same two colors when the state
			// changes.
			screenshotToggle.setBackgroundColor(0xFF03A9F4);
		} else
		{
			screenshotToggle.setChecked(false);
			screenshotToggle.setBackgroundColor(0xFFB9B8B8);
		}
		// Attached after the initial setChecked, so showing the stored state does not run the
		// listener or touch the service.
		screenshotToggle.setOnCheckedChangeListener(new ScreenshotToggleListener(this, editor));

		feedbackText = v.findViewById(R.id.tv_feedback);
		teamInfoText = v.findViewById(R.id.tv_teaminfo);
		privacyPolicyText = v.findViewById(R.id.tv_privacy_policy);
		aboutText = v.findViewById(R.id.tv_about);
		backButton.setOnClickListener(this);
		feedbackText.setOnClickListener(this);
		teamInfoText.setOnClickListener(this);
		privacyPolicyText.setOnClickListener(this);
		aboutText.setOnClickListener(this);
	}

	private void openFeedbackActivity()
	{
		Intent intent = new Intent();
		intent.setClass(getActivity(), SettingFeedbackActivity.class);
		startActivity(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	
		switch(requestCode)
		{
			case 101:
				// Cancel or any other result leaves the user on this screen.
				if(Activity.RESULT_OK == resultCode)
				{
					this.openFeedbackActivity();
				}
				
				break;
			default:
				//do nothing
		}
	}
	
	@Override
	public void onAttach(Activity activity)
	{
		// Set before super so the preferences are ready before any view is built.
		this.context = activity.getApplicationContext();
		this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
		super.onAttach(activity);
	}

	@Override
	public void onClick(View v)
	{
		// Assumes the host is a SettingActivity; the cast throws otherwise.
		SettingActivity activity = (SettingActivity) getActivity();
		switch (v.getId())
		{
		case R.id.setting_main_goback:
			activity.finish();
			break;
		case R.id.tv_feedback:
			openFeedback();
			break;
		case R.id.tv_teaminfo:
			activity.setCurrentTeamInfo();
			break;
		case R.id.tv_privacy_policy:
			activity.setCurrentPrivacyPolicy();
			break;
		case R.id.tv_about:
			activity.setCurrentAbout();
			break;
		default:
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.setting_main, container, false);
		this.initViews(v);
		return v;
	}
}

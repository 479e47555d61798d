/*
 * Saves the screenshot-monitor switch and starts or stops ImageDbChangeListener to match, then
 * recolors the toggle. It writes through the editor and reads the context shared by
 * MainSettingFragment.
 */
package com.tencent.qpaint.setting;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CompoundButton;

import com.tencent.qpaint.ImageDbChangeListener;
import com.tencent.qpaint.util.SystemUtils;

class ScreenshotToggleListener implements CompoundButton.OnCheckedChangeListener
{
	final SharedPreferences.Editor	editor;
	final MainSettingFragment		fragment;

	ScreenshotToggleListener(MainSettingFragment f, SharedPreferences.Editor e)
	{
		fragment = f;
		editor = e;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		// The button already holds isChecked, so this call does not fire the listener again.
		fragment.screenshotToggle.setChecked(isChecked);
		if (isChecked)
		{
			editor.putBoolean("screenshot_monitor", true);
			// commit writes synchronously, so the flag is stored before the service is started or
			// stopped.
			editor.commit();
			// The name passed to isServiceRunning must stay equal to ImageDbChangeListener's full
			// class name. Otherwise this check and the stop branch lose track of the service.
			boolean serviceNotExist = !SystemUtils.isServiceRunning(fragment.context, "com.tencent.qpaint.ImageDbChangeListener");
			if (serviceNotExist)
			{
				Intent imageDbListenerService = new Intent();
				imageDbListenerService.setClass(fragment.context, ImageDbChangeListener.class);
				// Started as a service through the application context, so it is not tied to this
				// fragment's lifetime.
				fragment.context.startService(imageDbListenerService);
			}
			fragment.screenshotToggle.setBackgroundColor(0xFF03A9F4);
		} else
		{
			editor.putBoolean("screenshot_monitor", false);
			editor.commit();
			boolean serviceExist = SystemUtils.isServiceRunning(fragment.context, "com.tencent.qpaint.ImageDbChangeListener");
			if (serviceExist)
			{
				Intent imageDbListenerService = new Intent();
				imageDbListenerService.setClass(fragment.context, ImageDbChangeListener.class);
				fragment.context.stopService(imageDbListenerService);
			}
			fragment.screenshotToggle.setBackgroundColor(0xFFB9B8B8);
		}
	}
}

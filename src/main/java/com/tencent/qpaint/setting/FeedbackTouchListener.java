/*
 * Gives a touched view focus on finger-down when it does not already have it.
 */
package com.tencent.qpaint.setting;

import android.view.MotionEvent;
import android.view.View;

class FeedbackTouchListener implements View.OnTouchListener
{
	final SettingFeedbackActivity	activity;

	FeedbackTouchListener(SettingFeedbackActivity a)
	{
		activity = a;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			if (!v.hasFocus())
			{
				v.requestFocus();
			}
			break;
		}

		// Returning false leaves the event unconsumed, so the view still handles the touch
		// normally.
		return false;
	}

}

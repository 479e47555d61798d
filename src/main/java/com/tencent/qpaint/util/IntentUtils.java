/*
 * Small helpers that copy intent extras and read a few known flags and keys from an intent.
 */
package com.tencent.qpaint.util;

import android.content.Intent;

public final class IntentUtils {
	/**
	 * The copy carries only the extras, with no action, data or component.
	 */
	public static Intent copyIntentExtras(Intent origin) {
		Intent intent = new Intent();

		if (origin != null && origin.getExtras() != null) {
			intent.putExtras(origin.getExtras());
		}

		return intent;
	}

	public static boolean isInvoked(Intent intent) {
		return intent != null && intent.getBooleanExtra("invoked", false);
	}

	public static boolean isInvokedBackable(Intent intent) {
		// A missing extra counts as backable, unlike invoked, which defaults to false.
		return intent != null && intent.getBooleanExtra("invoked_backable", true);
	}

	public static boolean hasTemplateId(Intent intent) {
		return intent != null && intent.getStringExtra("to_template_id") != null;
	}
}

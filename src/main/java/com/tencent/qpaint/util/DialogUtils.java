/*
 * Shows a title-less confirm dialog whose message is centred, with a cancel button and a confirm
 * button.
 */
package com.tencent.qpaint.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.TextView;

public class DialogUtils {
	public static void showConfirmDialog(Context activity, String message, String canceText, String sureText, DialogInterface.OnClickListener onClickListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(null);
		builder.setMessage(message);
		builder.setNegativeButton(canceText, onClickListener);
		// Both buttons share one listener, which tells them apart by the which argument it
		// receives.
		builder.setPositiveButton(sureText, onClickListener);
		AlertDialog alertDialog = builder.show();
		// The message view exists only once the dialog is shown, so the lookup follows
		// builder.show().
		TextView textView = alertDialog.findViewById(android.R.id.message);
		textView.setGravity(Gravity.CENTER);
		alertDialog.show();
	}
}

/*
 * Opens the stored URL with a VIEW intent from the stored context when the dialog button is
 * pressed. If starting the activity throws, for example when no app handles the URL, it prints the
 * trace and shows a long toast instead.
 */
package com.tencent.qpaint.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.tencent.qpaint.R;

final class DownloadClickListener implements DialogInterface.OnClickListener
{
  final String url;
  final Context context;

  DownloadClickListener(String url, Context context)
  {
    this.url = url;
    this.context = context;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    try
    {
      Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
      context.startActivity(intent);
      return;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      Toast.makeText(context, R.string.download_tools_not_exist, Toast.LENGTH_LONG).show();
    }
  }
}

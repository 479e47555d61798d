/*
 * Turns a broadcast carrying the WeChat authorization code into a login step. The "wx_code" extra
 * is wrapped in a Message with what 1000 and posted to the activity's handler, where LoginHandler
 * passes it to requestAccessToken.
 */
package com.tencent.qpaint.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

class WxCodeReceiver extends BroadcastReceiver
{

    WxCodeReceiver(LoginEntranceActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String code = intent.getStringExtra("wx_code");
        Message message = Message.obtain();
        message.what = 1000;
        message.obj = code;
        activity.handler.sendMessage(message);
    }

    final LoginEntranceActivity activity;
}

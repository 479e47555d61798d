package com.tencent.qpaint.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

class WxCodeReceiver extends BroadcastReceiver
{

    WxCodeReceiver(LoginEntranceActivity logineentranceactivity)
    {
        super();
        activity = logineentranceactivity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String s = intent.getStringExtra("wx_code");
        Message message = Message.obtain();
        message.what = 1000;
        message.obj = s;
        activity.handler.sendMessage(message);
    }

    final LoginEntranceActivity activity;
}

/*
 * Forwards a WeChat authorization code to LoginEntranceActivity. A message with what 1000, as
 * posted by WxCodeReceiver, carries the code string in obj and triggers requestAccessToken. All
 * other message codes are ignored.
 */
package com.tencent.qpaint.setting;

import android.os.Handler;
import android.os.Message;

class LoginHandler extends Handler
{

    LoginHandler(LoginEntranceActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message message)
    {
        switch(message.what)
        {
            default:
                break;

            case 1000:
                String code = (String)message.obj;
                activity.requestAccessToken(code);
                break;
        }
        super.handleMessage(message);
    }

    final LoginEntranceActivity activity;
}

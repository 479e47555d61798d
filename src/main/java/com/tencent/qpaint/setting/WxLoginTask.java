package com.tencent.qpaint.setting;

import com.tencent.qpaint.common.BaseAsyncTask;
import com.tencent.qpaint.util.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

class WxLoginTask extends BaseAsyncTask
{

    WxLoginTask(LoginEntranceActivity logineentranceactivity, StringBuilder stringbuilder)
    {
        super();
        activity = logineentranceactivity;
        builder = stringbuilder;
    }

    @Override
    protected Object executeInBackground(Object aobj[])
    {
        return loadWxUser((String[])aobj);
    }

    // Exchanges the WeChat code for a token, then loads the user's profile
    protected Void loadWxUser(String... astring)
    {
        try
        {
            String response = NetworkUtils.fetchText(builder.toString());
            JSONObject tokenObject = new JSONObject(response);
            this.activity.mAccessToken = tokenObject.getString("access_token");
            this.activity.pendingState = tokenObject.getInt("expires_in");
            this.activity.tokenExpireTime = System.currentTimeMillis() + this.activity.pendingState * 1000;
            this.activity.refreshToken = tokenObject.getString("refresh_token");
            this.activity.mOpenId = tokenObject.getString("openid");
            String tokenParam = (new StringBuilder()).append("access_token=").append(this.activity.mAccessToken).toString();
            String openIdParam = (new StringBuilder()).append("&openid=").append(this.activity.mOpenId).toString();
            String userInfo = NetworkUtils.fetchText((new StringBuilder()).append("https://api.weixin.qq.com/sns/userinfo?").append(tokenParam).append(openIdParam).toString());
            JSONObject jsonObject = new JSONObject(userInfo);
            this.activity.mNickname = jsonObject.getString("nickname");
            this.activity.mHeadUrl = jsonObject.getString("headimgurl");
            this.activity.mLoginStatus = 2;
            this.activity.saveLoginStatus();
        }
        catch(JSONException jsonexception)
        {
            jsonexception.printStackTrace();
            // Not signed in: the screen stays open for another try.
            this.activity.mLoginStatus = 0;
        }
        return null;
    }

    @Override
    protected void onPostResult(Object obj)
    {
        finishLogin((Void)obj);
    }

    protected void finishLogin(Void void1)
    {
        super.onPostResult(void1);
        if(activity.mLoginStatus != 2)
        {
            activity.dismissLoadingDialog();
            return;
        }
        activity.setResult(-1);
        activity.finish();
    }

    final LoginEntranceActivity activity;
    final StringBuilder builder;
}

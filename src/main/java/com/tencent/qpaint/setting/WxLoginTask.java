/*
 * Finishes a WeChat login for LoginEntranceActivity in the background. The caller supplies the
 * token-request URL in builder, and the task fetches and parses it to write the token, expiry,
 * refresh token and open id into the activity. It then fetches the profile and saves the login
 * with status 2. onPostResult either closes the activity with RESULT_OK or, for any other status,
 * only dismisses the loading dialog.
 */
package com.tencent.qpaint.setting;

import android.app.Activity;

import com.tencent.qpaint.common.BaseAsyncTask;
import com.tencent.qpaint.util.NetworkUtils;

import org.json.JSONException;
import org.json.JSONObject;

class WxLoginTask extends BaseAsyncTask
{

    WxLoginTask(LoginEntranceActivity activity, StringBuilder builder)
    {
        super();
        this.activity = activity;
        this.builder = builder;
    }

    @Override
    protected Object executeInBackground(Object[] params)
    {
        // The params are cast to String[], but the request URL comes only from builder.
        return loadWxUser((String[])params);
    }

    // Exchanges the WeChat code for a token, then loads the user's profile
    protected Void loadWxUser(String... params)
    {
        try
        {
            String response = NetworkUtils.fetchText(builder.toString());
            JSONObject tokenObject = new JSONObject(response);
            this.activity.mAccessToken = tokenObject.getString("access_token");
            this.activity.expiresIn = tokenObject.getInt("expires_in");
            // expires_in is in seconds and becomes an absolute time in milliseconds. For example,
            // 7200 gives now plus 7,200,000 ms.
            this.activity.tokenExpireTime = System.currentTimeMillis() + this.activity.expiresIn * 1000;
            this.activity.refreshToken = tokenObject.getString("refresh_token");
            this.activity.mOpenId = tokenObject.getString("openid");
            String tokenParam = "access_token=" + this.activity.mAccessToken;
            String openIdParam = "&openid=" + this.activity.mOpenId;
            // The second request reuses the token and open id just parsed, so both must succeed
            // before the profile is fetched.
            String userInfo = NetworkUtils.fetchText("https://api.weixin.qq.com/sns/userinfo?" + tokenParam + openIdParam);
            JSONObject jsonObject = new JSONObject(userInfo);
            this.activity.mNickname = jsonObject.getString("nickname");
            this.activity.mHeadUrl = jsonObject.getString("headimgurl");
            this.activity.mLoginStatus = 2;
            this.activity.saveLoginStatus();
        }
        catch(JSONException e)
        {
            e.printStackTrace();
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

    protected void finishLogin(Void result)
    {
        super.onPostResult(result);
        // Only status 2 counts as success. After a JSON failure, where the status was reset to 0,
        // the screen stays open with just the dialog dismissed.
        if(activity.mLoginStatus != 2)
        {
            activity.dismissLoadingDialog();
            return;
        }
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    final LoginEntranceActivity activity;
    final StringBuilder builder;
}

package com.tencent.qpaint.setting;

import android.text.TextUtils;

import com.tencent.qpaint.auth.QQAuthManager;
import com.tencent.qpaint.util.Logger;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

class QqUserInfoListener
    implements IUiListener
{

    QqUserInfoListener(LoginEntranceActivity logineentranceactivity)
    {
        activity = logineentranceactivity;
    }

    private void authFailed(int i, String s)
    {
        Logger.e(LoginEntranceActivity.TAG, (new StringBuilder()).append("onAuthFailed(): errCode = ").append(i).append(TextUtils.isEmpty(s) ? "" : (new StringBuilder()).append("; errMsg = ").append(s).toString()).toString());
        activity.dismissLoadingDialog();
    }

    private void requestFailed(String s, String s1)
    {
        Logger.e(LoginEntranceActivity.TAG, (new StringBuilder()).append("onReqFailed() - ").append(s).append(TextUtils.isEmpty(s1) ? "" : (new StringBuilder()).append(": errMsg = ").append(s1).toString()).toString());
        activity.dismissLoadingDialog();
    }

    @Override
    public void onCancel()
    {
        Logger.w(LoginEntranceActivity.TAG, "onCancel()");
        authFailed(QQAuthManager.noResultCode, "Пользователь отменил операцию");
    }

    @Override
    public void onComplete(Object obj)
    {
        Logger.i(LoginEntranceActivity.TAG, "onComplete()");
        if(obj != null && (obj instanceof JSONObject))
        {
            obj = (JSONObject)obj;
            try {
                int i = ((JSONObject) (obj)).getInt("ret");
                if(i != 0)
                    requestFailed("Request Fail", ((JSONObject) (obj)).getString("msg"));
                else
                {
                    activity.mNickname = ((JSONObject) (obj)).getString("nickname");
                    activity.mHeadUrl = ((JSONObject) (obj)).getString("figureurl_qq_2");
                    activity.mLoginStatus = 1;
                    activity.saveLoginStatus();
                    activity.setResult(-1);
                    activity.finish();
                }
            }
            catch(JSONException jsonexception)
            {
                jsonexception.printStackTrace();
                requestFailed("JSONException", jsonexception.getMessage());
            }
            return;
        } else
        {
            Logger.e(LoginEntranceActivity.TAG, (new StringBuilder()).append("onComplete() - error occurs when retrieve from object ").append(obj).toString());
            requestFailed("Invalid Response", null);
            return;
        }
    }

    @Override
    public void onError(UiError uierror)
    {
        Logger.w(LoginEntranceActivity.TAG, (new StringBuilder()).append("onError() - errorCode: ").append(uierror.errorCode).append("; errorMsg: ").append(uierror.errorMessage).append("; errorDetail: ").append(uierror.errorDetail).toString());
        authFailed(uierror.errorCode, uierror.errorMessage);
    }

    final LoginEntranceActivity activity;
}

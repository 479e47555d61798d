package com.tencent.qpaint.setting;

import android.text.TextUtils;

import com.tencent.qpaint.auth.QQAuthManager;
import com.tencent.qpaint.util.Logger;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

class QqAuthListener
    implements IUiListener
{

    QqAuthListener(LoginEntranceActivity logineentranceactivity)
    {
        activity = logineentranceactivity;
    }

    private void authFailed(int i, String s)
    {
        Logger.e(LoginEntranceActivity.TAG, (new StringBuilder()).append("onAuthFailed(): errCode = ").append(i).append(TextUtils.isEmpty(s) ? "" : (new StringBuilder()).append("; errMsg = ").append(s).toString()).toString());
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
                activity.mOpenId = ((JSONObject) (obj)).getString("openid");
                activity.mAccessToken = ((JSONObject) (obj)).getString("access_token");
                activity.tokenExpireTime = ((JSONObject) (obj)).getLong("expires_in");
                QQAuthManager.getInstance().saveSession(activity.mOpenId, activity.mAccessToken, activity.tokenExpireTime);
                QQAuthManager.getInstance().fetchUserInfo(activity, activity.uiListener);
            } catch (JSONException e) {
                Logger.error(LoginEntranceActivity.TAG, (new StringBuilder()).append("onComplete() - error occurs when retrieve from object ").append(obj).toString(), e);
                authFailed(-1, null);
            }
            return;
        } else
        {
            Logger.e(LoginEntranceActivity.TAG, (new StringBuilder()).append("onComplete() - error occurs when retrieve from object ").append(obj).toString());
            authFailed(-1, null);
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

/*
 * Receives the result of the QQ login step for LoginEntranceActivity. On success it copies openid,
 * access token and expires_in from the JSON response into the activity and stores the session
 * through QQAuthManager. It then asks QQAuthManager to fetch the user profile with the activity's
 * uiListener, so the login continues in that listener. Cancel, SDK errors and malformed responses
 * all end in authFailed, which only logs and closes the loading dialog.
 */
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

    QqAuthListener(LoginEntranceActivity activity)
    {
        this.activity = activity;
    }

    private void authFailed(int errorCode, String errorMessage)
    {
        // The message part is added only when non-empty. For example, code -1 with a null message
        // logs just "errCode = -1".
        Logger.e(LoginEntranceActivity.TAG, "onAuthFailed(): errCode = " + errorCode
                + (TextUtils.isEmpty(errorMessage) ? "" : "; errMsg = " + errorMessage));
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
        // A null result and a result that is not a JSONObject both take the else branch and fail
        // with code -1.
        if(obj != null && (obj instanceof JSONObject))
        {
            JSONObject json = (JSONObject) obj;
            try {
                activity.mOpenId = json.getString("openid");
                activity.mAccessToken = json.getString("access_token");
                // The raw expires_in value from the response is stored as is and passed unchanged
                // to saveSession.
                activity.tokenExpireTime = json.getLong("expires_in");
                QQAuthManager.getInstance().saveSession(activity.mOpenId, activity.mAccessToken, activity.tokenExpireTime);
                QQAuthManager.getInstance().fetchUserInfo(activity, activity.uiListener);
            } catch (JSONException e) {
                // A missing key throws here after any earlier fields have already been written to
                // the activity.
                Logger.error(LoginEntranceActivity.TAG, "onComplete() - error occurs when retrieve from object " + obj, e);
                authFailed(-1, null);
            }
            return;
        } else
        {
            Logger.e(LoginEntranceActivity.TAG, "onComplete() - error occurs when retrieve from object " + obj);
            authFailed(-1, null);
            return;
        }
    }

    @Override
    public void onError(UiError error)
    {
        Logger.w(LoginEntranceActivity.TAG, "onError() - errorCode: " + error.errorCode + "; errorMsg: "
                + error.errorMessage + "; errorDetail: " + error.errorDetail);
        authFailed(error.errorCode, error.errorMessage);
    }

    final LoginEntranceActivity activity;
}

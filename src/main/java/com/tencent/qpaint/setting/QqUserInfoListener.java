/*
 * Handles the QQ user-profile reply that completes login in LoginEntranceActivity. A JSON reply
 * with ret 0 fills the nickname and avatar URL and sets login status 1. It then persists that
 * through saveLoginStatus and closes the activity with RESULT_OK. A non-zero ret, unparsable JSON
 * or a non-JSON result goes to requestFailed, while cancel and SDK errors go to authFailed. Both
 * failure paths only log and dismiss the loading dialog, so the login screen stays open.
 */
package com.tencent.qpaint.setting;

import android.app.Activity;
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

    QqUserInfoListener(LoginEntranceActivity activity)
    {
        this.activity = activity;
    }

    private void authFailed(int errorCode, String errorMessage)
    {
        Logger.e(LoginEntranceActivity.TAG, "onAuthFailed(): errCode = " + errorCode
                + (TextUtils.isEmpty(errorMessage) ? "" : "; errMsg = " + errorMessage));
        activity.dismissLoadingDialog();
    }

    /**
     * Differs from authFailed only in its log text: the reason comes first, and the message is
     * added only when non-empty.
     */
    private void requestFailed(String reason, String errorMessage)
    {
        Logger.e(LoginEntranceActivity.TAG, "onReqFailed() - " + reason
                + (TextUtils.isEmpty(errorMessage) ? "" : ": errMsg = " + errorMessage));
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
            JSONObject json = (JSONObject) obj;
            try {
                int ret = json.getInt("ret");
                // A non-zero ret means the request was rejected, and its msg is logged. If msg
                // itself is missing, getString throws and the catch below reports a JSONException
                // instead.
                if(ret != 0)
                    requestFailed("Request Fail", json.getString("msg"));
                else
                {
                    activity.mNickname = json.getString("nickname");
                    activity.mHeadUrl = json.getString("figureurl_qq_2");
                    // Status 1 marks a QQ login. SettingFeedbackActivity.restoreLoginStatus reads
                    // this value back and loads every field except the WeChat refresh token.
                    activity.mLoginStatus = 1;
                    activity.saveLoginStatus();
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                }
            }
            catch(JSONException e)
            {
                e.printStackTrace();
                requestFailed("JSONException", e.getMessage());
            }
            return;
        } else
        {
            Logger.e(LoginEntranceActivity.TAG, "onComplete() - error occurs when retrieve from object " + obj);
            requestFailed("Invalid Response", null);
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

/*
 * Wraps one QQ SDK client in a process-wide singleton, so that screens can log in, share, fetch
 * profile data and restore a saved session through it. The constructor creates the client. login
 * and handleLoginData create it again if the field is null, while the other calls use it as it is.
 * A login result comes back as an activity result, and handleLoginData passes it to the SDK's
 * static handler together with a listener.
 */
package com.tencent.qpaint.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.UserInfo;
import com.tencent.qpaint.util.AppContextHolder;
import com.tencent.qpaint.util.Logger;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

public class QQAuthManager {

    public static int noResultCode = -10101;

    private static final QQAuthManager INSTANCE = new QQAuthManager();
    private Tencent tencent;

    private static final String TAG = QQAuthManager.class.getSimpleName();

    private QQAuthManager() {
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", AppContextHolder.getAppContext());
    }

    public static QQAuthManager getInstance() {
        return INSTANCE;
    }

    /**
     * Anything thrown here is logged and swallowed, so when handling fails the listener may not be
     * called at all.
     */
    public void handleLoginData(int requestCode, int resCode, Intent data, final IUiListener listener) {
        Logger.w(TAG, "handleLoginData()");
        try {
            if (tencent == null) {
                tencent = Tencent.createInstance("YOUR_QQ_APP_ID", AppContextHolder.getAppContext());
            }
            Tencent.onActivityResultData(requestCode, resCode, data, listener);
        } catch (Throwable t) {
            Logger.d(TAG, "handleLoginData() - catch: " + t.getMessage());
        }
    }

    public void logout(Activity activity) {
        tencent.logout(activity);
    }


    public void shareToQQ(Activity activity, final Bundle params, final IUiListener listener) {
        tencent.shareToQQ(activity, params, listener);
    }

    /**
     * Puts the open id and token on the client, so that later calls such as fetchUserInfo use them
     * without a fresh login. expires is passed as its decimal string, for example 7200 becomes
     * "7200".
     */
    public void saveSession(String openId, String token, long expires) {
        tencent.setOpenId(openId);
        tencent.setAccessToken(token, String.valueOf(expires));
    }

    /**
     * Any current session is logged out before a new login with scope "all" starts. The method
     * returns false only when something throws. The SDK's return code rc is only logged, so true
     * does not mean the login succeeded.
     */
    public boolean login(final Activity activity, final IUiListener listener) {
        Logger.w(TAG, "auth()");
        boolean result = true;

        try {
            if (tencent == null) {
                tencent = Tencent.createInstance("YOUR_QQ_APP_ID", AppContextHolder.getAppContext());
            }
            tencent.logout(activity.getApplicationContext());
            int rc = tencent.login(activity, "all", listener);

            Logger.i(TAG, "login return: " + rc);
        } catch (Throwable t) {
            Logger.d(TAG, "auth() - catch: " + t.getMessage());
            result = false;
        }

        return result;
    }

    public void fetchUserInfo(Activity activity, final IUiListener listener) {
        UserInfo info = new UserInfo(activity, tencent.getQQToken());
        info.getUserInfo(listener);
    }

    /**
     * True only when a client exists and the SDK reports its session as valid.
     */
    public boolean isLoggedIn() {
        return tencent != null && tencent.isSessionValid();
    }
}

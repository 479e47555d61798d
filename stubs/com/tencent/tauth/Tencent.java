// Stand-in for the QQ Connect SDK's client (the SDK is not served by any registry, and no QQ app runs here).
// login grants a session made at that call; shareToQQ succeeds when imageLocalUrl names an existing file.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.UUID;

public class Tencent {
    private static final long SESSION_SECONDS = 7776000;
    private final QQToken token = new QQToken();

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /**
     * Always false here, so no result intent is handled; the real SDK uses this call to pass a
     * login answer from the QQ activity to the listener.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    /**
     * No QQ activity or web page is started, and the call returns 0; the listener gets the session
     * only once the main looper runs the posted answer.
     */
    public int login(Activity activity, String scope, final IUiListener listener) {
        String openId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        String accessToken = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        setOpenId(openId);
        setAccessToken(accessToken, String.valueOf(SESSION_SECONDS));
        final JSONObject session = new JSONObject();
        try {
            session.put("openid", openId);
            session.put("access_token", accessToken);
            session.put("expires_in", SESSION_SECONDS);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(session);
            }
        });
        return 0;
    }

    public void logout(Context context) {
        token.setOpenId(null);
        token.setAccessToken(null, "0");
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public boolean isSessionValid() {
        return token.isSessionValid();
    }

    public QQToken getQQToken() {
        return token;
    }

    public void shareToQQ(Activity activity, Bundle params, final IUiListener listener) {
        final String path = params.getString("imageLocalUrl");
        post(new Runnable() {
            @Override
            public void run() {
                if (path != null && new File(path).isFile()) {
                    listener.onComplete(new JSONObject());
                } else {
                    listener.onError(new UiError(-6, "file not found", path));
                }
            }
        });
    }

    private static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}

// Stand-in for the QQ Connect SDK's user-info request (the SDK is not served by any registry): for a valid session
// it answers ret 0 with a nickname made from the openid and no picture; otherwise ret -1.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        final JSONObject response = new JSONObject();
        try {
            if (token.isSessionValid()) {
                response.put("ret", 0);
                response.put("nickname", "user-" + token.getOpenId().substring(0, 6));
                response.put("figureurl_qq_2", "");
            } else {
                response.put("ret", -1);
                response.put("msg", "invalid session");
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // No network request is made; the answer is only posted to the main looper, and onError is
        // never called, even for an invalid session.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(response);
            }
        });
    }
}

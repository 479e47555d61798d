/*
 * Signs the user in through WeChat or QQ and keeps the result in the default SharedPreferences.
 * onCreate restores any saved login, passes a restored open id and token to QQAuthManager,
 * registers the WX API and a receiver for "action_wx_token", and then lets initViews close the
 * screen with RESULT_OK if a login is still valid. A WeChat tap either sends a code request
 * through the WX SDK or, when a refresh token exists, a token refresh handled by WxLoginTask. A QQ
 * tap goes through QQAuthManager, whose result comes back through onActivityResult to qqListener.
 * A single progress dialog covers the wait.
 */
package com.tencent.qpaint.setting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.qpaint.ActivityBase;
import com.tencent.qpaint.R;
import com.tencent.qpaint.auth.QQAuthManager;
import com.tencent.qpaint.util.AppContextHolder;
import com.tencent.qpaint.util.Logger;
import com.tencent.qpaint.util.NetworkUtils;
import com.tencent.tauth.IUiListener;

/**
 * 登录页面，包含微信登录与手机QQ登录
 */
public class LoginEntranceActivity extends ActivityBase implements View.OnClickListener {
    /**
     * 保存用户登录信息的SharePreference的Key值
     */
    public static final String KEY_LOGIN_STATUS = "login_status";
    /**
     * saveLoginStatus and restoreLoginStatus must use the same keys. KEY_WX_REFRESH_TOKEN is
     * written and read only for status 2.
     */
    public static final String KEY_ACCOUNT_HEAD_URL = "account_head_url";
    public static final String KEY_ACCOUNT_NICKNAME = "account_nickname";
    public static final String KEY_ACCESS_TOKEN = "account_access_token";
    public static final String KEY_ACCOUNT_OPENID = "account_open_id";
    public static final String KEY_EXPIRE_TIME = "account_expire_time";

    static final String TAG = LoginEntranceActivity.class.getSimpleName();
    public static final String KEY_WX_REFRESH_TOKEN = "wx_refresh_token";

    /**
     * 用户当前的登录状态
     * 0: 未登录; 1: QQ登录; 2: 微信登录
     */
    public int mLoginStatus = 0;

    /**
     * 用户登录信息
     */
    public String mNickname;
    public String mHeadUrl;
    public String mOpenId;
    public String mAccessToken;
    /**
     * Absolute expiry compared with System.currentTimeMillis, so it is in epoch milliseconds. A
     * value of 0 makes every check treat the token as expired.
     */
    long tokenExpireTime = 0;
    /**
     * Non-empty only when a WeChat login has stored one; onClick uses it to choose a refresh over
     * a new authorization.
     */
    String refreshToken = null;

    /**
     * 返回按钮
     */
    private LinearLayout backButton;

    /**
     * 微信登录, 手机QQ登录
     */
    private View wechatLoginButton;
    private View qqLoginButton;

    int expiresIn;

    /**
     * 用于接收微信返回登录信息的广播
     */
    private BroadcastReceiver loginReceiver = new WxCodeReceiver(this);

    /**
     * 弹出进度框
     */
    private ProgressDialog progressDialog;

    Handler handler = new LoginHandler(this);

    /**
     * 微信API
     */
    private IWXAPI wxApi;

    /**
     * 用户手机QQ登录请求回调
     */
    private final IUiListener qqListener = new QqAuthListener(this);

    final IUiListener uiListener = new QqUserInfoListener(this);

    /**
     * 请求或刷新微信access_token
     *
     * @param code 微信授权返回的code；为null时使用refresh_token刷新access_token
     */
    final void requestAccessToken(String code) {
        StringBuilder sb = new StringBuilder();
        // The refresh URL is built from the stored refreshToken and carries no secret parameter.
        // The exchange URL sends the code from the authorization step together with the app
        // secret.
        if (code == null) {
            sb.append("https://api.weixin.qq.com/sns/oauth2/refresh_token?");
            sb.append("appid=YOUR_WX_APP_ID");
            sb.append("&grant_type=authorization_code");
            sb.append("&refresh_token=" + this.refreshToken);
            // The URL goes in as the first of three strings, with the other two null. The return
            // keeps the refresh request from falling through into the code exchange.
            new WxLoginTask(this, sb).executeRequest(new String[]{sb.toString(), null, null});
            return;
        }
        sb.append("https://api.weixin.qq.com/sns/oauth2/access_token?");
        sb.append("appid=YOUR_WX_APP_ID");
        sb.append("&secret=" + "YOUR_WX_APP_SECRET");
        sb.append("&code=" + code);
        sb.append("&grant_type=authorization_code");
        new WxLoginTask(this, sb).executeRequest(new String[]{sb.toString(), null, null});
    }

    /**
     * 初始化相关控件
     */
    private void initViews() {
        backButton = findViewById(R.id.ll_about_feedback_back);
        backButton.setOnClickListener(this);
        wechatLoginButton = findViewById(R.id.wechat_login);
        qqLoginButton = findViewById(R.id.qq_login);
        wechatLoginButton.setOnClickListener(this);
        qqLoginButton.setOnClickListener(this);
        // If QQAuthManager already reports a login, or the restored WeChat token is still valid,
        // the screen closes immediately with RESULT_OK.
        if (QQAuthManager.getInstance().isLoggedIn() || isLoggedIn()) {
            setResult(Activity.RESULT_OK);
            this.finish();
        }
    }

    /**
     * 微信登录是否仍有效（已有access_token且未过期）
     * @return 是否已经登录
     */
    private boolean isLoggedIn() {
        // Example: with status 2, a non-null token and an expiry 1000 ms from now, the result is
        // true. With status 1 it is always false, because the QQ state is checked through
        // QQAuthManager instead.
        return mLoginStatus == 2 && mAccessToken != null && System.currentTimeMillis() <= tokenExpireTime;
    }

    /**
     * 发送微信登录请求，第一步获取code
     */
    private void requestWxLogin() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "auth_req_from_about";
        // sendReq does not return the reply; this screen waits for it through the
        // "action_wx_token" receiver registered in onCreate.
        wxApi.sendReq(req);
    }

    /**
     * 将用户登录信息保存到本地SharePreference。
     * 包括：登录类型、头像链接、昵称、微信：access_token, refresh_token, expire_time, open_id; QQ: access_token, expire_time, open_id
     */
    final void saveLoginStatus() {
        SharedPreferences.Editor edit;
        // Any status other than 1 or 2 leaves the stored preferences untouched.
        if (mLoginStatus == 2) {
            edit = PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getAppContext()).edit();
            edit.putInt(KEY_LOGIN_STATUS, 2).putString(KEY_ACCOUNT_NICKNAME, mNickname).putString(KEY_ACCOUNT_HEAD_URL, mHeadUrl).putLong(KEY_EXPIRE_TIME, tokenExpireTime);
            // Empty tokens and ids are skipped rather than written, so a previously stored value
            // survives a partial update. Nickname, head url and expiry are always overwritten.
            if (!TextUtils.isEmpty(refreshToken)) {
                edit.putString(KEY_WX_REFRESH_TOKEN, refreshToken);
            }
            if (!TextUtils.isEmpty(mAccessToken)) {
                edit.putString(KEY_ACCESS_TOKEN, mAccessToken);
            }
            if (!TextUtils.isEmpty(mOpenId)) {
                edit.putString(KEY_ACCOUNT_OPENID, mOpenId);
            }
            // apply updates the in-memory preferences at once and writes to disk in the
            // background.
            edit.apply();
        } else if (mLoginStatus == 1) {
            edit = PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getAppContext()).edit();
            // Same as the WeChat branch, except that no refresh token is stored.
            edit.putInt(KEY_LOGIN_STATUS, 1).putString(KEY_ACCOUNT_NICKNAME, mNickname).putString(KEY_ACCOUNT_HEAD_URL, mHeadUrl).putLong(KEY_EXPIRE_TIME, tokenExpireTime);
            if (!TextUtils.isEmpty(mAccessToken)) {
                edit.putString(KEY_ACCESS_TOKEN, mAccessToken);
            }
            if (!TextUtils.isEmpty(mOpenId)) {
                edit.putString(KEY_ACCOUNT_OPENID, mOpenId);
            }
            edit.apply();
        }
    }

    /**
     * 显示登录进度框
     */
    private void showLoadingDialog() {
        // One dialog is reused. It is created and shown on the first call, shown again if hidden,
        // and left alone if already visible, so repeated taps never stack dialogs.
        if(progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("Открывается, подождите...");
            // Not cancelable, so Back cannot close it; only dismissLoadingDialog does.
            progressDialog.setCancelable(false);
            progressDialog.show();
        } else if(!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * 消失登录进度框
     */
    final void dismissLoadingDialog() {
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            // Clearing the reference means the next showLoadingDialog builds a fresh dialog.
            progressDialog = null;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.d(TAG, "onActivityResult() - requestCode: " + requestCode + "; resultCode: " + resultCode);
        // Only these two request codes are passed to QQAuthManager, and the login outcome reaches
        // qqListener from there.
        if (requestCode == 10100 || requestCode == 11101) {
            QQAuthManager.getInstance().handleLoginData(requestCode, resultCode, data, this.qqListener);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_about_feedback_back:
                finish();
                break;
            case R.id.wechat_login:
                // If the WX app is missing, a download dialog is shown instead and no progress
                // dialog appears.
                if (!wxApi.isWXAppInstalled()) {
                    NetworkUtils.showDownloadDialog("http://a.app.qq.com/o/dom/detail/index.jsp?pkgname=com.tencent.mm", this, R.string.wx_uninstall);
                    return;
                }

                showLoadingDialog();
                // Example: an expiry one hour ahead returns here without any request; an expiry of
                // 0 never does.
                if (System.currentTimeMillis() <= tokenExpireTime) {   // has login and not expire
                    return;
                }
                if (TextUtils.isEmpty(this.refreshToken)) {    // no refresh token, log in again; otherwise refresh the access token
                    requestWxLogin();
                } else {
                    requestAccessToken(null);
                }
                break;
            case R.id.qq_login:
                // A QQ tap does nothing if QQAuthManager already reports a login.
                if (!QQAuthManager.getInstance().isLoggedIn()) {
                    showLoadingDialog();
                    // A false result from login closes the dialog right away and shows a long
                    // toast and a debug log.
                    if(!QQAuthManager.getInstance().login(this, this.qqListener)){
                        dismissLoadingDialog();
                        Toast.makeText(this, "Время истекло", Toast.LENGTH_LONG).show();
                        Logger.d(TAG, "Время истекло");
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Restoring first means the session hand-off below and the login checks in initViews see
        // the saved state.
        restoreLoginStatus();
        // Runs for either saved login type, whenever both an open id and a token were restored.
        if(!TextUtils.isEmpty(mOpenId) && !TextUtils.isEmpty(mAccessToken)){
            QQAuthManager.getInstance().saveSession(mOpenId, mAccessToken, tokenExpireTime);
        }
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WX_APP_ID", false);
        }

        if (wxApi != null) {
            // Registration is tried a second time only when the first call returns false.
            if (!wxApi.registerApp("YOUR_WX_APP_ID")) {
                wxApi.registerApp("YOUR_WX_APP_ID");
            }
        }

        IntentFilter wxLoginFilter = new IntentFilter();
        wxLoginFilter.addAction("action_wx_token");
        // Paired with unregisterReceiver in onDestroy, which throws if the receiver was never
        // registered, so the two calls must stay together.
        registerReceiver(loginReceiver, wxLoginFilter);
        setContentView(R.layout.activity_login_entrance);
        initViews();
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(loginReceiver);
        super.onDestroy();
    }

    /**
     * 恢复用户上次登录的登录信息
     */
    public void restoreLoginStatus() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getAppContext());
        // The status defaults to 0, in which case no fields are read and the current values stay
        // as they are.
        mLoginStatus = prefs.getInt(KEY_LOGIN_STATUS, 0);
        if (mLoginStatus == 2) {
            this.mNickname = prefs.getString(KEY_ACCOUNT_NICKNAME, "");
            this.mHeadUrl = prefs.getString(KEY_ACCOUNT_HEAD_URL, "");
            this.mOpenId = prefs.getString(KEY_ACCOUNT_OPENID, null);
            this.mAccessToken = prefs.getString(KEY_ACCESS_TOKEN, null);
            this.tokenExpireTime = prefs.getLong(KEY_EXPIRE_TIME, 0);
            // Only status 2 restores refreshToken. Missing ids and tokens come back null, while
            // nickname and head url default to empty.
            this.refreshToken = prefs.getString(KEY_WX_REFRESH_TOKEN, null);
        } else if (mLoginStatus == 1) {
            this.mNickname = prefs.getString(KEY_ACCOUNT_NICKNAME, "");
            this.mHeadUrl = prefs.getString(KEY_ACCOUNT_HEAD_URL, "");
            this.mOpenId = prefs.getString(KEY_ACCOUNT_OPENID, null);
            this.mAccessToken = prefs.getString(KEY_ACCESS_TOKEN, null);
            this.tokenExpireTime = prefs.getLong(KEY_EXPIRE_TIME, 0);
        }
    }
}

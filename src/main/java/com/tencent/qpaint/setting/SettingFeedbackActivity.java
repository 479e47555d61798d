/*
 * Hosts the embedded feedback web page for a signed-in user. onCreate restores the saved login
 * fields from the default SharedPreferences. initViews then closes the screen unless QQAuthManager
 * reports a login or a saved WeChat token is still valid. Otherwise setupWebView builds a WebView,
 * loads a URL whose data parameter carries the encrypted account details, and attaches client
 * objects that call back into this activity. Those callbacks drive the loading dialog, the file
 * chooser (through onActivityResult) and back navigation. The unregister view wipes cookies, the
 * QQ session and the saved login fields, then closes the screen.
 */
package com.tencent.qpaint.setting;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.tencent.qpaint.ActivityBase;
import com.tencent.qpaint.R;
import com.tencent.qpaint.auth.QQAuthManager;
import com.tencent.qpaint.util.AppContextHolder;
import com.tencent.qpaint.util.DesEncryptor;
import com.tencent.qpaint.util.SystemUtils;
import com.tencent.qpaint.util.TokenUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SettingFeedbackActivity extends ActivityBase
    implements View.OnClickListener
{

    /**
     * Request code shared by both chooser methods. onActivityResult uses it to route the picked
     * file to whichever ValueCallback is pending.
     */
    public static final int FILE_CHOOSER_RESULT_CODE = 1;
    static final String TAG = SettingFeedbackActivity.class.getSimpleName();
    /**
     * Static, so every instance of this activity shares the last URL built.
     */
    private static String currentUrl;

    private void appendParam(StringBuilder query, String name, String value)
    {
        // Pairs with an empty name or value are skipped entirely. For example, with openid "abc"
        // and nickname "a b", the query becomes "openid=abc&nickname=a+b".
        if(TextUtils.isEmpty(name) || TextUtils.isEmpty(value))
            return;
        try
        {
            // UTF-8 is always supported by the platform, so the empty catch is not expected to
            // run. If it did, the pair would simply be dropped.
            value = URLEncoder.encode(value, "utf-8");
            if(query.length() > 0)
                query.append("&");
            query.append(name).append("=").append(value);
        }
        catch(UnsupportedEncodingException e) { }
    }

    // Encrypted user data passed to the feedback page
    private String buildDataParam()
    {
        StringBuilder query = new StringBuilder();
        String openId = "";
        String nickname = "";
        String headUrl = "";
        // Account fields are sent when QQAuthManager reports a login, or otherwise when the saved
        // WeChat token is still valid. In every other case all three stay empty, and appendParam
        // leaves them out.
        if (!QQAuthManager.getInstance().isLoggedIn()) {
            if(isTokenValid())
            {
                openId = mOpenId;
                nickname = mNickname;
                headUrl = mHeadUrl;
            }
        } else {
            openId = mOpenId;
            nickname = mNickname;
            headUrl = mHeadUrl;
        }

        appendParam(query, "openid", openId);
        appendParam(query, "nickname", nickname);
        appendParam(query, "headimgurl", headUrl);
        // The token is a signature of the open id joined with the same key that encrypts the
        // query.
        appendParam(query, "token", TokenUtils.sign(openId + "YOUR_SECRET_KEY"));
        // The whole query string is encrypted as one block. getBytes() here uses the platform
        // default charset.
        return new DesEncryptor().encrypt(query.toString().getBytes(), "YOUR_SECRET_KEY");
    }

    private String buildFeedbackUrl()
    {
        // Uri.Builder encodes each query value, so the encrypted data and device fields may
        // contain any characters. buildDataParam runs inside this call, so the login fields must
        // already be restored.
        return(new Uri.Builder()).scheme("https").authority("support.qq.com").appendPath("embed").appendPath("app").appendPath("YOUR_APP_ID").appendQueryParameter("data", buildDataParam()).appendQueryParameter("clientInfo", "Q Paint (Android)").appendQueryParameter("osVersion", SystemUtils.getOsVersion()).appendQueryParameter("clientVersion", SystemUtils.getAppVersionName(AppContextHolder.getAppContext())).appendQueryParameter("os", "Android").appendQueryParameter("netType", SystemUtils.getNetworkTypeName()).appendQueryParameter("imei", SystemUtils.getDeviceId(AppContextHolder.getAppContext())).appendQueryParameter("customInfo", SystemUtils.getChannel()).build().toString();
    }

    // Removes the JS bridge that older WebView versions expose by default
    @TargetApi(11)
    private void removeJsBridge()
    {
        if(android.os.Build.VERSION.SDK_INT >= 11)
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
    }

    private void initViews()
    {
        backLayout = findViewById(R.id.ll_about_feedback_back);
        backLayout.setOnClickListener(this);
        unregisterView = findViewById(R.id.tv_user_unregister);
        // This check runs before setupWebView. With no QQ login and no valid token, no WebView or
        // dialog is ever created, and webViewDestroy later finds webView null.
        if(QQAuthManager.getInstance().isLoggedIn() || isTokenValid()) {
            unregisterView.setEnabled(true);
        } else {
            // finish() does not end onCreate; the return keeps setupWebView from running.
            finish();
            return;
        }
        setupWebView();
    }

    private boolean isTokenValid()
    {
        // True only for a WeChat login (status 2) whose absolute expiry in milliseconds has not
        // passed. An expiry 1000 ms after now passes; the expiry 0 written by clearLoginStatus
        // fails.
        return mLoginStatus == 2 && mAccessToken != null && System.currentTimeMillis() <= tokenExpireTime;
    }

    private void setupWebView()
    {
        // The dialog is shown before the page loads and cannot be cancelled, so it stays until
        // dismissLoadingDialog runs.
        showLoadingDialog();
        container = findViewById(R.id.about_feedback_container);
        // The WebView is created in code and added to the container, which lets webViewDestroy
        // detach it by clearing the container.
        webView = new WebView(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        container.addView(webView, layoutParams);
        // The unregister listener is set only on this path, so it is active only when the page is
        // actually loaded.
        unregisterView.setOnClickListener(this);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        removeJsBridge();
        webView.setWebViewClient(new FeedbackWebViewClient(this));
        webView.setOnTouchListener(new FeedbackTouchListener(this));
        webView.setWebChromeClient(new FeedbackChromeClient(this));
        // The URL is rebuilt on every setup, so it reflects the login fields restored in this
        // onCreate.
        currentUrl = buildFeedbackUrl();
        webView.loadUrl(currentUrl);
    }

    private void showLoadingDialog()
    {
        // An existing dialog is reused. Because dismissLoadingDialog nulls the field, the next
        // call after a dismiss builds a fresh dialog.
        if(progressDialog == null)
        {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Сайт открывается, подождите...");
            progressDialog.show();
        } else
        if(!progressDialog.isShowing())
        {
            progressDialog.show();
        }
    }

    final void dismissLoadingDialog()
    {
        // A dialog that exists but is hidden is kept rather than nulled.
        if(progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Resets every account field to empty or zero and writes the same keys restoreLoginStatus
     * reads, so the next restore sees status 0 and loads nothing more. apply() writes
     * asynchronously.
     */
    public void clearLoginStatus()
    {
        mLoginStatus = 0;
        mNickname = "";
        mHeadUrl = "";
        mOpenId = "";
        tokenExpireTime = 0L;
        mAccessToken = "";
        wxRefreshToken = "";
        PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getAppContext()).edit().putInt("login_status", mLoginStatus).putString("account_nickname", mNickname).putString("account_head_url", mHeadUrl).putString("account_open_id", mOpenId).putString("account_access_token", mAccessToken).putLong("account_expire_time", tokenExpireTime).putString("wx_refresh_token", wxRefreshToken).apply();
    }

    public void goBack()
    {
        // With no WebView (the early-finish path), back always closes the screen. Otherwise it
        // walks the web history first and closes only when none is left.
        if(webView == null)
        {
            finish();
            return;
        }
        if(webView.canGoBack()) {
            webView.goBack();
            return;
        }
        finish();
    }

    public void logoutAllAccount(Context context)
    {
        try{
            // Cookies are cleared first, QQ logout runs only when QQAuthManager reports a login,
            // and the saved fields are cleared last. An exception is logged, and the steps after
            // it are skipped.
            CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieSyncManager.sync();
            if(QQAuthManager.getInstance().isLoggedIn())
                QQAuthManager.getInstance().logout(this);
            clearLoginStatus();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The picked Uri stays null unless the result is RESULT_OK with data. The array callback
        // gets a one-element array or null, and the single callback gets the Uri itself. Each
        // callback is nulled after use, so a later result cannot reach it again.
        if(requestCode == FILE_CHOOSER_RESULT_CODE) {
            if(mUploadMessage != null || mUploadMessages != null) {
                Uri uri = null;
                if(data != null && resultCode == Activity.RESULT_OK)
                    uri = data.getData();
                if(mUploadMessages != null) {
                    if(uri != null)
                        mUploadMessages.onReceiveValue(new Uri[] {
                            uri
                        });
                    else
                        mUploadMessages.onReceiveValue(null);
                    mUploadMessages = null;
                }
                if(mUploadMessage != null) {
                    mUploadMessage.onReceiveValue(uri);
                    mUploadMessage = null;
                }
            } else {
                super.onActivityResult(requestCode, resultCode, data);
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view)
    {
        switch(view.getId())
        {
            case R.id.ll_about_feedback_back:
                goBack();
                break;
            // Unregister logs out through the application context and closes the screen at once.
            case R.id.tv_user_unregister:
                logoutAllAccount(getApplicationContext());
                finish();
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView. restoreLoginStatus must run before
        // initViews, because both the login check and the URL read the restored fields.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        restoreLoginStatus();
        setContentView(R.layout.activity_setting_feedback);
        initViews();
    }

    @Override
    public void onDestroy()
    {
        // The WebView is torn down before super.onDestroy, while the container still exists.
        webViewDestroy();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch(keyCode)
        {
            // Back is routed through goBack, so it walks the web history before closing.
            case KeyEvent.KEYCODE_BACK:
                goBack();
                break;
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId())
        {
            // Both the platform home id and the app home id go back; any other item closes the
            // activity.
            case android.R.id.home:
            case R.id.home:
                goBack();
                break;
            default:
                finish();
                break;
        }
        return true;
    }

    /**
     * Stores the callback that onActivityResult feeds a single Uri, then opens an image-only
     * chooser. If no app can handle it, a toast appears and the callback stays stored.
     */
    public void openDefaultFileChooser(ValueCallback callback)
    {
        mUploadMessage = callback;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        try {
            startActivityForResult(Intent.createChooser(intent, "File Chooser"), FILE_CHOOSER_RESULT_CODE);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.missing_file_chooser, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same chooser, but the callback is stored as the one onActivityResult feeds a Uri array.
     */
    public void openDefaultFileChooserOnLollipop(ValueCallback callback)
    {
        mUploadMessages = callback;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        try {
            startActivityForResult(Intent.createChooser(intent, "File Chooser"), FILE_CHOOSER_RESULT_CODE);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.missing_file_chooser, Toast.LENGTH_SHORT).show();
        }
    }

    public void restoreLoginStatus()
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getAppContext());
        mLoginStatus = preferences.getInt("login_status", 0);
        // Status 2 also restores the WeChat refresh token, and status 1 loads the same fields
        // without it. Any other status leaves every field at its default.
        if(mLoginStatus == 2)
        {
            mNickname = preferences.getString("account_nickname", "");
            mHeadUrl = preferences.getString("account_head_url", "");
            // The open id and token default to null, not empty, so isTokenValid fails when no
            // token was ever saved.
            mOpenId = preferences.getString("account_open_id", null);
            mAccessToken = preferences.getString("account_access_token", null);
            tokenExpireTime = preferences.getLong("account_expire_time", 0L);
            wxRefreshToken = preferences.getString("wx_refresh_token", null);
            return;
        }
        if(mLoginStatus == 1)
        {
            mNickname = preferences.getString("account_nickname", "");
            mHeadUrl = preferences.getString("account_head_url", "");
            mOpenId = preferences.getString("account_open_id", null);
            mAccessToken = preferences.getString("account_access_token", null);
            tokenExpireTime = preferences.getLong("account_expire_time", 0L);
            return;
        }
    }

    public void webViewDestroy()
    {
        // Stops loading and detaches the view from the container before destroy(). The field is
        // then nulled so goBack and a repeated call see no WebView.
        if(webView != null)
        {
            webView.setVisibility(View.GONE);
            webView.stopLoading();
            webView.removeAllViews();
            container.removeAllViews();
            webView.freeMemory();
            webView.destroy();
            webView = null;
        }
    }

    private LinearLayout backLayout;
    private RelativeLayout container;
    public String mAccessToken;
    /**
     * Pending chooser callbacks: at most one of each is held, and onActivityResult nulls each
     * after delivering.
     */
    public ValueCallback mUploadMessage;
    public ValueCallback mUploadMessages;
    public String mHeadUrl;
    /**
     * 0 means signed out, 1 is set after the QQ profile loads, and 2 after the WeChat profile
     * loads.
     */
    public int mLoginStatus;
    public String mNickname;
    public String mOpenId;
    private ProgressDialog progressDialog;
    /**
     * Absolute expiry in milliseconds, compared with System.currentTimeMillis() in isTokenValid.
     */
    private long tokenExpireTime;
    private View unregisterView;
    private String wxRefreshToken;
    private WebView webView;
}

/*
 * Follows the feedback entry of the settings through QQ and WeChat sign-in to the feedback page,
 * and checks what sign-out, an existing session, failed sign-ins, a cancelled file choice and a
 * missing sign-in do. The settings start LoginEntranceActivity; when that screen finishes with
 * RESULT_OK and the result is fed back, the settings start SettingFeedbackActivity. Its WebView
 * loads an address that carries the account as DES-encrypted hex. Sign-in answers are posted to
 * the main looper, so idle() must run before their effects are checked. Sign-in state lives in the
 * application's default preferences and the QQAuthManager instance, which every step of a test
 * shares.
 */
package com.tencent.qpaint.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.tencent.connect.auth.QQToken;
import com.tencent.qpaint.R;
import com.tencent.qpaint.TestPhotos;
import com.tencent.qpaint.auth.QQAuthManager;
import com.tencent.qpaint.wxapi.WXEntryActivity;
import com.tencent.tauth.Tencent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

@RunWith(RobolectricTestRunner.class)
public class SignInFeedbackTest {
    private SettingActivity settings;
    /**
     * The same default preference file the activities write, so the sign-in state they store can
     * be read directly.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() {
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The manager instance can keep a session from an earlier test; logging out here makes
        // each test start signed out.
        QQAuthManager.getInstance().logout(settings);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The feedback entry of the settings: the sign-in screen it starts. */
    private Intent feedbackEntry() {
        settings.findViewById(R.id.tv_feedback).performClick();
        return shadowOf(settings).getNextStartedActivity();
    }

    /**
     * Reverses the app's encryption of the account: the hex is turned back into bytes and
     * decrypted with DES under the same key string, which must match or decryption fails or gives
     * other text.
     */
    private static String decrypt(String hex) throws Exception {
        // With no mode or padding named, the provider's default applies, which is
        // DES/ECB/PKCS5Padding in the standard JDK provider; the encrypting side must use the
        // same.
        Cipher des = Cipher.getInstance("DES");
        // DESKeySpec takes only the first 8 bytes of the key string.
        des.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec("YOUR_SECRET_KEY".getBytes())));
        // A leading 1 keeps leading zero bytes: hex 00ab becomes 0x100ab, whose bytes are 01 00
        // ab, and dropping the first byte leaves 00 ab. This holds for even-length hex, which
        // whole cipher bytes always give.
        byte[] bytes = new BigInteger("1" + hex, 16).toByteArray();
        return new String(des.doFinal(Arrays.copyOfRange(bytes, 1, bytes.length)));
    }

    @Test
    public void qqSignInOpensTheFeedbackPageForTheAccount() throws Exception {
        Intent entry = feedbackEntry();
        assertEquals(LoginEntranceActivity.class.getName(), entry.getComponent().getClassName());
        LoginEntranceActivity login = Robolectric.buildActivity(LoginEntranceActivity.class, entry).setup().get();
        login.findViewById(R.id.qq_login).performClick();
        // idle() runs the posted login answer and any work it posts in turn, such as the profile
        // answer, before the result is read.
        idle();
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(login.isFinishing());
        assertEquals(1, prefs.getInt(LoginEntranceActivity.KEY_LOGIN_STATUS, 0));
        String openId = prefs.getString(LoginEntranceActivity.KEY_ACCOUNT_OPENID, null);
        String nickname = prefs.getString(LoginEntranceActivity.KEY_ACCOUNT_NICKNAME, null);

        // Hands the sign-in screen's result back to the settings, which then start the feedback
        // page.
        shadowOf(settings).receiveResult(entry, Activity.RESULT_OK, null);
        Intent feedback = shadowOf(settings).getNextStartedActivity();
        SettingFeedbackActivity page = Robolectric.buildActivity(SettingFeedbackActivity.class, feedback).setup().get();
        WebView web = (WebView) ((ViewGroup) page.findViewById(R.id.about_feedback_container)).getChildAt(0);
        String data = Uri.parse(shadowOf(web).getLastLoadedUrl()).getQueryParameter("data");
        String account = decrypt(data);
        // startsWith leaves room for more fields after the nickname; the decrypted text is the
        // failure message, so a mismatch shows what was sent.
        assertTrue(account, account.startsWith("openid=" + openId + "&nickname=" + nickname));
        page.findViewById(R.id.ll_about_feedback_back).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void aSignedInAccountSkipsTheSignIn() {
        LoginEntranceActivity first = Robolectric.buildActivity(LoginEntranceActivity.class, feedbackEntry()).setup().get();
        first.findViewById(R.id.qq_login).performClick();
        idle();
        // Even when signed in, the feedback entry starts the sign-in screen again; that screen
        // sees the session and finishes with RESULT_OK during setup, without any click.
        LoginEntranceActivity again = Robolectric.buildActivity(LoginEntranceActivity.class, feedbackEntry()).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        assertTrue(again.isFinishing());
    }

    @Test
    public void weChatSignInHandsItsCodeToTheTokenRequest() {
        List<Runnable> requests = new ArrayList<>();
        // AsyncTask work is collected instead of run, so no request leaves the test and the queued
        // requests can be counted.
        ShadowPausedAsyncTask.overrideExecutor(requests::add);
        LoginEntranceActivity login = Robolectric.buildActivity(LoginEntranceActivity.class, feedbackEntry()).setup().get();
        login.findViewById(R.id.wechat_login).performClick();
        Intent weChatAnswer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), weChatAnswer.getComponent().getClassName());
        // Built from the answer intent, the entry activity passes the code on as a broadcast and
        // finishes at once.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, weChatAnswer).setup().get();
        assertTrue(entry.isFinishing());
        Intent token = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("action_wx_token", token.getAction());
        assertFalse(token.getStringExtra("wx_code").isEmpty());
        // idle() delivers the broadcast to its receiver, which queues the token request.
        idle();
        // The code reached the handler, which started the request to WeChat's token server.
        assertEquals(1, requests.size());
    }

    /** The feedback page after a QQ sign-in. */
    private SettingFeedbackActivity signedInPage() {
        LoginEntranceActivity login = Robolectric.buildActivity(LoginEntranceActivity.class, feedbackEntry()).setup().get();
        login.findViewById(R.id.qq_login).performClick();
        idle();
        // Built with no extras, the page must work out the account from the sign-in state alone;
        // test theFeedbackPageNeedsASignIn shows it closes without one.
        return Robolectric.buildActivity(SettingFeedbackActivity.class).setup().get();
    }

    @Test
    public void signingOutForgetsTheAccount() {
        SettingFeedbackActivity page = signedInPage();
        page.findViewById(R.id.tv_user_unregister).performClick();
        assertTrue(page.isFinishing());
        assertFalse(QQAuthManager.getInstance().isLoggedIn());
        // Sign-out writes status 0 and an empty openid rather than removing the keys; the defaults
        // -1 and null used here would expose a missing write.
        assertEquals(0, prefs.getInt(LoginEntranceActivity.KEY_LOGIN_STATUS, -1));
        assertEquals("", prefs.getString(LoginEntranceActivity.KEY_ACCOUNT_OPENID, null));
    }

    @Test
    public void aFailedSignInKeepsTheScreenOpenWithoutItsSpinner() throws Exception {
        // QQ signs in, but the profile request fails.
        Field client = QQAuthManager.class.getDeclaredField("tencent");
        // The private field is looked up by its name, so renaming it in QQAuthManager makes
        // getDeclaredField throw NoSuchFieldException.
        client.setAccessible(true);
        // This client's getQQToken returns a token with no openid, access token or expiry, so a
        // UserInfo built with it answers ret -1.
        client.set(QQAuthManager.getInstance(), new Tencent() {
            @Override
            public QQToken getQQToken() {
                return new QQToken();
            }
        });
        LoginEntranceActivity login = Robolectric.buildActivity(LoginEntranceActivity.class, feedbackEntry()).setup().get();
        login.findViewById(R.id.qq_login).performClick();
        idle();
        client.set(QQAuthManager.getInstance(), null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(login.isFinishing());

        // WeChat's token server can't be reached.
        login.findViewById(R.id.wechat_login).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Port 1 on localhost is expected to refuse the connection, so the token request fails
        // without reaching a network.
        new WxLoginTask(login, new StringBuilder("http://localhost:1/")).executeRequest(new String[] {null, null, null});
        // The dialog is polled until it closes, rather than checked after a single idle.
        TestPhotos.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(login.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(login).getResultCode());
    }

    @Test
    public void aCancelledFileChoiceAnswersThePage() {
        SettingFeedbackActivity page = signedInPage();
        WebView web = (WebView) ((ViewGroup) page.findViewById(R.id.about_feedback_container)).getChildAt(0);
        // The slot starts as a non-null value, so assertNull proves the callback was called with
        // null on cancel rather than left untouched.
        Uri[][] answer = {{Uri.EMPTY}};
        // The chooser parameters are null, so the page must start its picker without reading them.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, value -> answer[0] = value, null);
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(answer[0]);
    }

    @Test
    public void theFeedbackPageNeedsASignIn() {
        assertTrue(Robolectric.buildActivity(SettingFeedbackActivity.class).setup().get().isFinishing());
    }
}

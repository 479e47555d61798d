/*
 * Drives SettingActivity under Robolectric through each of its pages: the screenshot-watch toggle,
 * the about page and its links, the country-dependent privacy policy, the team page, and leaving
 * with back. Every test starts from a fresh, resumed activity built in setUp. The helpers click a
 * view and then drain the main looper so that posted work and fragment commits have run. They also
 * read which fragment fills the main container, read the last address a page's WebView loaded, and
 * take the next activity the settings started.
 */
package com.tencent.qpaint.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.tencent.qpaint.ImageDbChangeListener;
import com.tencent.qpaint.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private SettingActivity activity;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start, resume and visible, so its views can
        // be found and clicked at once.
        activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    private Fragment page() {
        // Fragment transactions committed by the activity run on a later main-looper pass, so the
        // looper is drained first; otherwise findFragmentById could still return the page shown
        // before the last click.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.about_main_container);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void back() {
        // Only a down event goes to the activity's onKeyDown, with no up event and no window
        // dispatch, so these tests pass only while the activity handles back in onKeyDown.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /** The address that a page's WebView was told to load. */
    private String loaded(int container) {
        // The WebView is expected as the container's first child; any other view placed ahead of
        // it makes this cast throw ClassCastException.
        WebView web = (WebView) ((ViewGroup) activity.findViewById(container)).getChildAt(0);
        return shadowOf(web).getLastLoadedUrl();
    }

    private Intent started() {
        // Each call removes the intent it returns, so two calls give two different started
        // activities, or null when none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void theToggleSwitchesTheScreenshotWatch() {
        ToggleButton toggle = activity.findViewById(R.id.setting_main_toggle);
        assertTrue(toggle.isChecked());
        ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(activity, ImageDbChangeListener.class);
        // The running-service list is set before each click to the state the toggle moves away
        // from: the listener is shown as running before switching off here, and as absent before
        // switching back on below.
        shadowOf(manager).setServices(Collections.singletonList(running));
        toggle.performClick();
        // The default passed to getBoolean is the opposite of the expected value, so this passes
        // only if the click really wrote the key, not because the key is missing.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("screenshot_monitor", true));
        assertEquals(ImageDbChangeListener.class.getName(),
                shadowOf(activity.getApplication()).getNextStoppedService().getComponent().getClassName());

        shadowOf(manager).setServices(Collections.emptyList());
        toggle.performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("screenshot_monitor", false));
        assertEquals(ImageDbChangeListener.class.getName(),
                shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void theAboutPageShowsTheVersionAndOpensItsLinks() {
        click(R.id.tv_about);
        assertTrue(page() instanceof AboutFragment);
        assertEquals("1.0", ((TextView) activity.findViewById(R.id.about_tv_version)).getText().toString());
        click(R.id.about_official_blog);
        Intent blog = started();
        assertEquals(Intent.ACTION_VIEW, blog.getAction());
        assertEquals("http://official-blog.example/app/sinaWeibo.php", blog.getDataString());

        click(R.id.about_agreement);
        assertEquals(WebPageType.AGREEMENT.getUrl(), loaded(R.id.about_agreement_container));
        WebView web = (WebView) ((ViewGroup) activity.findViewById(R.id.about_agreement_container)).getChildAt(0);
        // Calling the page's WebViewClient directly imitates the agreement page loading a link;
        // the client is expected to hand that address to another app as a started view intent.
        shadowOf(web).getWebViewClient().onLoadResource(web, "http://portal.example/contract.shtml");
        assertEquals("http://portal.example/contract.shtml", started().getDataString());
        // Back from the agreement lands on the about page, not the main one, so the agreement page
        // sits on top of the about page.
        back();
        assertTrue(page() instanceof AboutFragment);
        click(R.id.setting_about_back);
        assertTrue(page() instanceof MainSettingFragment);
    }

    @Test
    public void thePrivacyPolicyFollowsTheCountry() {
        click(R.id.tv_privacy_policy);
        assertEquals(WebPageType.PRIVATE_POLICY_EN.getUrl(), loaded(R.id.about_agreement_container));
        back();
        assertTrue(page() instanceof MainSettingFragment);
        // The new locale applies to activities created afterwards; the running one keeps its
        // configuration, so a second activity is built to see the Chinese policy.
        RuntimeEnvironment.setQualifiers("zh-rCN");
        activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(R.id.tv_privacy_policy);
        assertEquals(WebPageType.PRIVATE_POLICY_CN.getUrl(), loaded(R.id.about_agreement_container));
    }

    @Test
    public void theTeamPageOpensProfilesAndMail() {
        click(R.id.tv_teaminfo);
        assertEquals("http://app.example/app/story.php", loaded(R.id.about_teaminfo_container));
        WebView web = (WebView) ((ViewGroup) activity.findViewById(R.id.about_teaminfo_container)).getChildAt(0);
        shadowOf(web).getWebViewClient().onLoadResource(web, "http://microblog.example/painter");
        assertEquals("http://microblog.example/painter", started().getDataString());
        // A mailto address becomes a send-to intent rather than a view intent.
        shadowOf(web).getWebViewClient().onLoadResource(web, "mailto:team@example.com");
        assertEquals(Intent.ACTION_SENDTO, started().getAction());
        click(R.id.ll_about_teaminfo_back);
        assertTrue(page() instanceof MainSettingFragment);
    }

    @Test
    public void backLeavesFromTheMainPage() {
        click(R.id.tv_teaminfo);
        // Back from the team page returns to the main page; a second back then finishes the
        // activity.
        back();
        assertTrue(page() instanceof MainSettingFragment);
        back();
        assertTrue(activity.isFinishing());
    }
}

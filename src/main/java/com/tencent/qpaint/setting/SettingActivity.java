/*
 * Hosts the settings screens in one container and swaps fragments with replace transactions. Each
 * setCurrent method records the new fragment in currentFragment before committing it. onKeyDown
 * uses that record to decide what Back does: leave from the main page, let the agreement page
 * navigate back itself, or return to the main page from any other page.
 */
package com.tencent.qpaint.setting;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.Window;

import com.tencent.qpaint.R;

public class SettingActivity extends FragmentActivity {
    private Fragment currentFragment = null;
    /**
     * Used only between beginTransaction and commit; each reloadView starts a new transaction.
     */
    private FragmentTransaction fragmentTransaction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.setting_container);
        setCurrentMain();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Example: Back on the about or team info page rebuilds MainSettingFragment, and a
                // second Back then finishes the activity.
                if (currentFragment instanceof MainSettingFragment) {
                    finish();
                } else if (currentFragment instanceof AgreementFragment) {
                    ((AgreementFragment)currentFragment).navigateBack();
                } else {
                    setCurrentMain();
                }
                break;
            default:
                break;
        }
        return false;
    }

    public void reloadView(Fragment fragment) {
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // replace removes whatever fragment is in the container. No back-stack entry is added, so
        // Back navigation depends entirely on onKeyDown.
        fragmentTransaction.replace(R.id.about_main_container, fragment);
        fragmentTransaction.commit();
    }

    public void setCurrentAbout() {
        currentFragment = new AboutFragment();
        reloadView(currentFragment);
    }

    public void setCurrentAgreement() {
        currentFragment = AgreementFragment.newInstance(WebPageType.AGREEMENT);
        reloadView(currentFragment);
    }

    public void setCurrentMain() {
        currentFragment = new MainSettingFragment();
        reloadView(currentFragment);
    }

    public void setCurrentPrivacyPolicy() {
            // Country "CN" selects the Chinese policy page; any other country gets the English
            // page.
            if ("CN".equals(this.getResources().getConfiguration().locale.getCountry()))
                 currentFragment = AgreementFragment.newInstance(WebPageType.PRIVATE_POLICY_CN);
            else
                    currentFragment = AgreementFragment.newInstance(WebPageType.PRIVATE_POLICY_EN);
        reloadView(currentFragment);
    }

    public void setCurrentTeamInfo() {
        currentFragment = new TeamInfoFragment();
        reloadView(currentFragment);
    }
}

/*
 * A full-screen activity that shows one of four fragments at a time in a single container,
 * starting with the main one. Every setCurrent method goes through reloadView, which swaps out the
 * tracked current fragment in one transaction. Back returns to the main fragment, or closes the
 * activity when the main fragment is already showing.
 */
package com.tencent.qpaint;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

public class AboutActivity extends FragmentActivity
{
	
	private FragmentTransaction	transaction;
	private MainFragment	mainFragment;
	private TeamInfoFragment	teamInfoFragment;
	private FeedbackFragment	feedbackFragment;
	private AgreementFragment 	agreementFragment;
		
	private Fragment currentFragment = null; //记录当前显示的fragment

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws at runtime.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        						WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.about_main);
        
        // Each fragment is created once here and reused, so switching re-adds the same instance.
        mainFragment = new MainFragment();
        teamInfoFragment = new TeamInfoFragment();
        feedbackFragment = new FeedbackFragment();
        agreementFragment = new AgreementFragment();
        
        setCurrentMain();
    }

    public void setCurrentMain()
    {
    	reloadView(mainFragment);
    }
    
    public void setCurrentTeaminfo()
    {
    	reloadView(teamInfoFragment);
    }
    
    public void setCurrentFeedback()
    {
    	reloadView(feedbackFragment);
    }
    
    public void setCurrentAgreement()
    {
    	reloadView(agreementFragment);
    }
    
    public void reloadView(Fragment frag)
    {
    	transaction = getSupportFragmentManager().beginTransaction();    
        // On the first call nothing is showing yet, so only the add runs.
        if (currentFragment!=null) {
            transaction.remove(currentFragment);    		
        }
        currentFragment = frag;
        
        transaction.add(R.id.about_main_container, currentFragment);
        transaction.show(currentFragment);
        // commit is asynchronous and the swap is applied later on the main thread.
        transaction.commit(); 
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
            	if (currentFragment!=mainFragment)
            		setCurrentMain();
            	else
            		finish();
                break;
            default:
                break;
        }
        // Returns false for every key, back included, without calling the superclass.
        return false;
    }
    
    
    @Override
    protected void onDestroy() {
        teamInfoFragment.release();
        feedbackFragment.release();
        agreementFragment.release();
        	
        super.onDestroy();
    }
}

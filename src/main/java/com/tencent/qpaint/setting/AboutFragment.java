/*
 * Shows the About screen inside SettingActivity. onCreateView inflates the layout, and initViews
 * fills in the version label and makes the fragment the click listener for the back, agreement and
 * blog views. onClick then routes by view id: it asks the host activity to switch to its main or
 * agreement page, or it launches a browser for the blog.
 */
package com.tencent.qpaint.setting;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.qpaint.R;
import com.tencent.qpaint.util.SystemUtils;

/**
 * 关于我们
 */
public class AboutFragment extends Fragment
        implements View.OnClickListener {


    private LinearLayout backButton;
    private TextView agreementView, blogView;
    private TextView versionView;

    private void initViews(View view){
        backButton = view.findViewById(R.id.setting_about_back);
        agreementView = view.findViewById(R.id.about_agreement);
        blogView = view.findViewById(R.id.about_official_blog);
        versionView = view.findViewById(R.id.about_tv_version);
        // The version comes from SystemUtils through the application context. getActivity() is
        // non-null here because initViews runs only from onCreateView, while the fragment is
        // attached.
        versionView.setText(SystemUtils.getAppVersionName(getActivity().getApplicationContext()));

        backButton.setOnClickListener(this);
        agreementView.setOnClickListener(this);
        blogView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The cast assumes SettingActivity is the host. Any other host throws ClassCastException
        // before the switch runs.
        SettingActivity parent = (SettingActivity)getActivity();

        switch(v.getId()) {
            case R.id.setting_about_back:
                parent.setCurrentMain();
                break;
            case R.id.about_agreement:
                parent.setCurrentAgreement();
                break;
            case R.id.about_official_blog:
                // With no app able to handle a VIEW intent for the blog page, startActivity throws
                // ActivityNotFoundException. That exception is caught and shown as a short toast.
                try {
                    startActivity(new Intent("android.intent.action.VIEW",
                            Uri.parse("http://official-blog.example/app/sinaWeibo.php")));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getActivity().getApplicationContext(), "Установите браузер!", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false, so the container only supplies layout params. The fragment
        // manager attaches the returned view itself.
        final View parentView = inflater.inflate(R.layout.setting_about, container, false);
        initViews(parentView);
        return parentView;
    }
}

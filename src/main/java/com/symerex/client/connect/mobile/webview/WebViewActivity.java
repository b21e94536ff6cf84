package com.symerex.client.connect.mobile.webview;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.amarillo.tv.platform.R;

import app.playback.resume.StringUtils;
import e.a.a.a.b.dialog.alert.ErrorDialog;
import app.ui.screen.NavigationActivity;

import w.l.a.i;

/**
 * An {@link NavigationActivity} subclass.
 */
public class WebViewActivity extends NavigationActivity  {


    public String webViewType;
    @Override
    public void initActionBar() {
        super.initActionBar();

        boolean showHome = getIntent().getExtras().getBoolean("webViewShowUpNavigation");
        ActionBar supportActionBar = this.getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.u(R.color.transparent);
            supportActionBar.o(false);

            if (showHome)
                supportActionBar.n(false);
            else
                supportActionBar.n(true);

            String titleText = getIntent().getExtras().getString("webViewTitleText");
            if(StringUtils.isNotEmpty(titleText)) {
                supportActionBar.x(titleText);
            }
        }
    }

    @Override
    public void refreshUI(String screenType) {

    }

    @Override
    public boolean navigateUpTo(Intent upIntent) {
        if(!"privacyPolicyWebFragment".equalsIgnoreCase(webViewType) && !"ExternalLinkWebFragment".equalsIgnoreCase(webViewType)) {
            super.navigateUpTo(upIntent);
        }
        else if("privacyPolicyWebFragment".equalsIgnoreCase(webViewType) || "ExternalLinkWebFragment".equalsIgnoreCase(webViewType))
        {
            finish();
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        initActionBar();

        Fragment newFragment;
        i fragmentManager = (i) getSupportFragmentManager();
        w.l.a.a fragmentTransaction = new w.l.a.a(fragmentManager);

        String webviewWebfragmentType = getIntent().getStringExtra("webviewWebfragmentType");
        if(null != webviewWebfragmentType)
        {
            webViewType = webviewWebfragmentType;
            if("ExternalLinkWebFragment".equals(webviewWebfragmentType))
            {
                throw new IllegalStateException("External App Linking is no longer supported.");
            }
            else {
                newFragment = new WebFragment();
            }
        }else
        {
            newFragment = new WebFragment();
        }

        Bundle argument =  new Bundle();
        argument.putString("webViewUrl", getIntent().getStringExtra("webViewUrl"));
        argument.putBoolean("webViewButtonActionVisibility", getIntent().getExtras().getBoolean("webViewButtonActionVisibility"));
        argument.putBoolean("webViewControlVisibility", getIntent().getExtras().getBoolean("webViewControlVisibility"));
        argument.putString("webViewButtonText", getIntent().getStringExtra("webViewButtonText"));
        argument.putString("webViewButtonAction", getIntent().getStringExtra("webViewButtonAction"));
        argument.putString("webViewTitleText", getIntent().getStringExtra("webViewTitleText"));
        newFragment.setArguments(argument);

        fragmentTransaction.i(R.id.main_layout, newFragment, WebFragment.TAG, 1);
        fragmentTransaction.e();
    }

    @Override
    public ErrorDialog.ErrorDismissListener getOnErrorListener() {
        return null;
    }
}

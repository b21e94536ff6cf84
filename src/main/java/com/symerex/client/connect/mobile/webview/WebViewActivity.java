/*
 * Hosts a WebFragment in an activity with a toolbar. onCreate sets the title and up arrow from
 * intent extras, copies the URL, button and control extras into the fragment's arguments under the
 * keys BaseWebFragment reads, and adds the fragment only on a first creation. The fragment-type
 * extra is kept in webViewType, which decides whether up navigation finishes the activity or goes
 * to its parent.
 */
package com.symerex.client.connect.mobile.webview;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.amarillo.tv.platform.R;

import app.playback.resume.StringUtils;
import e.a.a.a.b.dialog.alert.ErrorDialog;
import app.ui.screen.NavigationActivity;

import androidx.fragment.app.FragmentTransaction;

/**
 * An {@link NavigationActivity} subclass.
 */
public class WebViewActivity extends NavigationActivity  {


    /**
     * Null when the intent has no fragment-type extra.
     */
    public String webViewType;
    public void initActionBar() {
        setupToolbar();

        // The up arrow appears only when the caller passes true.
        boolean showHome = getIntent().getBooleanExtra("webViewShowUpNavigation", false);
        ActionBar supportActionBar = this.getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setIcon(R.color.transparent);
            supportActionBar.setDisplayShowHomeEnabled(false);

            supportActionBar.setDisplayHomeAsUpEnabled(showHome);

            String titleText = getIntent().getStringExtra("webViewTitleText");
            // An empty or missing title leaves the toolbar's default title in place.
            if(StringUtils.isNotEmpty(titleText)) {
                supportActionBar.setTitle(titleText);
            }
        }
    }

    @Override
    public void refreshUI(String screenType) {

    }

    @Override
    public boolean navigateUpTo(Intent upIntent) {
        // For these two types, up only finishes this activity; every other type, including null,
        // gets the parent navigation. Both paths return true.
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
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        String webviewWebfragmentType = getIntent().getStringExtra("webviewWebfragmentType");
        if(null != webviewWebfragmentType)
        {
            webViewType = webviewWebfragmentType;
            if("ExternalLinkWebFragment".equals(webviewWebfragmentType))
            {
                // An exact-case match makes launch fail with an exception rather than open a page.
                throw new IllegalStateException("External App Linking is no longer supported.");
            }
            else {
                // Every other type value, like a missing one, gets a plain WebFragment.
                newFragment = new WebFragment();
            }
        }else
        {
            newFragment = new WebFragment();
        }

        // Keys must match the ones BaseWebFragment reads, or the fragment falls back to its
        // defaults.
        Bundle argument =  new Bundle();
        argument.putString("webViewUrl", getIntent().getStringExtra("webViewUrl"));
        argument.putBoolean("webViewButtonActionVisibility", getIntent().getBooleanExtra("webViewButtonActionVisibility", false));
        argument.putBoolean("webViewControlVisibility", getIntent().getBooleanExtra("webViewControlVisibility", false));
        argument.putString("webViewButtonText", getIntent().getStringExtra("webViewButtonText"));
        argument.putString("webViewButtonAction", getIntent().getStringExtra("webViewButtonAction"));
        argument.putString("webViewTitleText", getIntent().getStringExtra("webViewTitleText"));
        newFragment.setArguments(argument);

        // On recreation the fragment manager restores the earlier fragment, so adding again would
        // stack a duplicate; the fragment built above is then unused.
        if (savedInstanceState == null) {
            fragmentTransaction.add(R.id.main_layout, newFragment, WebFragment.TAG);
            fragmentTransaction.commit();
        }
    }

    @Override
    public ErrorDialog.ErrorDismissListener getOnErrorListener() {
        return null;
    }
}

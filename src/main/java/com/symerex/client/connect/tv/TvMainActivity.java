/*
 * A single-fragment TV activity that puts TvControllerFragment in android.R.id.content and lets it
 * handle input first. Keys, back, resume and the end of visible-behind playback reach the
 * controller before the activity's defaults. A link given as the "deep_link_url" extra is copied
 * into the intent's data, both at creation and for new intents.
 */
package com.symerex.client.connect.tv;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentActivity;

import app.playback.resume.TvControllerFragment;

/**
 * The TV screen the launcher hands a leanback device to: hosts {@link TvControllerFragment} (which
 * inflates tv_main) and forwards to it the keys, onResumeFragments (queued transactions and the
 * intent's deep link) and the end of visible-behind playback.
 */
public class TvMainActivity extends FragmentActivity {
    private TvControllerFragment controller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String link = getIntent().getStringExtra("deep_link_url");
        // An intent that already carries data keeps it; the extra only fills in a missing one.
        if (getIntent().getData() == null && link != null) {
            getIntent().setData(android.net.Uri.parse(link));
        }
        // After recreation the fragment manager restores the controller, so looking it up first
        // avoids adding a second one.
        controller = (TvControllerFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (controller == null) {
            controller = new TvControllerFragment();
            // commitNow attaches the controller at once, before any key or resume callback needs
            // it.
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, controller).commitNow();
        }
    }

    /** A link sent to the running app (singleTask) becomes the intent whose link onResumeFragments routes. */
    @Override
    protected void onNewIntent(android.content.Intent intent) {
        super.onNewIntent(intent);
        String link = intent.getStringExtra("deep_link_url");
        if (intent.getData() == null && link != null) {
            intent.setData(android.net.Uri.parse(link));
        }
        // Without setIntent, getIntent would keep returning the first intent and the new link
        // would not be routed.
        setIntent(intent);
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        controller.onResumeFragments();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only events the controller leaves unhandled reach the default dispatch.
        return controller.handleKeyEvent(event) || super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return controller.onKeyDownEvent(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return controller.onKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Back is passed on as a synthetic ACTION_DOWN; if the controller declines it, the default
        // back runs.
        if (!controller.onBackKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))) {
            super.onBackPressed();
        }
    }

    @Override
    public void onVisibleBehindCanceled() {
        // The controller hears of it before the activity's own handling.
        controller.onVisibleBehindCanceled();
        super.onVisibleBehindCanceled();
    }
}

/*
 * Screen that hosts one LoginFragment in its container and passes activity results and key-up
 * events on to it. onCreate picks the keyboard mode by device type before the base class runs. It
 * then reuses a fragment restored in the container, or adds a new one. The dictionary-language
 * subscription made there is ended in onDestroy, and error dismissal and screen-view logging are
 * left empty.
 */
package com.symerex.client.connect.mobile.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.AppManager;

import app.content.util.BaseActivity;
import app.content.util.ContentUtils;
import e.a.a.a.b.dialog.alert.ErrorDialog;

import java.util.Objects;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class LoginActivity extends BaseActivity {
  public static final String TAG = "LoginActivity";
  private LoginFragment mLoginFragment = null;

  @Override
  public ErrorDialog.ErrorDismissListener getOnErrorListener() {
    return null;
  }

  @Override
  public void logScreenView(String sourceAddress) {

  }

  @Override
  public void refreshUI(String actionAddress) {

  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Results are forwarded only while the fragment is attached; it may be absent or detached
    // during recreation.
    if (mLoginFragment != null && mLoginFragment.isAdded()) {
      mLoginFragment.handleOnActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    ContentUtils.applyOrientation(this);
    // Tablets open with the soft keyboard showing; phones leave it to the system default.
    if (AppManager.isTablet()) {
      getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    } else {
      getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);
    }
    super.onCreate(savedInstanceState);
    setContentView(R.layout.fragment_container_layout);
    // After a configuration change the restored fragment is kept; a new one is added only at first.
    FragmentManager supportFragmentManager = getSupportFragmentManager();
    Objects.requireNonNull(supportFragmentManager);
    mLoginFragment = (LoginFragment) supportFragmentManager.findFragmentById(R.id.fragment_container);
    if (mLoginFragment == null) {
      mLoginFragment = new LoginFragment();
      FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
      fragmentTransaction.add(R.id.fragment_container, mLoginFragment);
      fragmentTransaction.commit();
    }
    subscribeToDictionaryLanguageChangedObservable();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Pairs with the subscription made at the end of onCreate.
    unsubscribeToDictionaryLanguageChangedObservable();
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    // The fragment sees the key first; the base handling runs only when the fragment is absent,
    // detached or returns false.
    if (mLoginFragment != null && mLoginFragment.isAdded()
        && mLoginFragment.onKeyUp(keyCode, event)) {
      return true;
    }
    return super.onKeyUp(keyCode, event);
  }
}

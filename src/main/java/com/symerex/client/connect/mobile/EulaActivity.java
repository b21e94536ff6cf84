/*
 * Shows the licence text and records the user's acceptance. The dictionary text, with the base URL
 * filled in, is parsed as HTML and its links made clickable. On accept with an active profile,
 * eula_accepted is set to "true" and the profile is sent to the server; the local flag is stored
 * and the screen closed only when that update completes. A failed update logs MobiErrorException
 * messages and leaves the screen open. Without an active profile, the local flag is stored and the
 * screen closes at once.
 */
package com.symerex.client.connect.mobile;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.login.ProfileManager;
import com.symerex.client.rest.MobiErrorException;
import com.symerex.client.rest.data.Profile;

import app.deeplink.DeepLinks;
import app.content.util.logging.Logger;
import tv.client.app.core.connect.common.SharedPrefsManager;
import app.util.dictionary.ClientDictionary;
import e.a.a.a.b.dialog.alert.ErrorDialog;
import app.ui.screen.NavigationActivity;

import rx.functions.Actions;

public class EulaActivity extends NavigationActivity {

    public static final String TAG = EulaActivity.class.getSimpleName();

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eula);
        TextView eulaView = findViewById(R.id.eula_textview);
        // The base URL is put into the string's format argument before the result is parsed as
        // HTML.
        eulaView.setText(Html.fromHtml(ClientDictionary.getInstance()
                .getString(R.string.eula_text, DeepLinks.getBaseUrl())));
        // Linkify the text view
        eulaView.setMovementMethod(LinkMovementMethod.getInstance());

        Button acceptButton = findViewById(R.id.accept_eula_button);
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Set the eula status of the profile on the server to be true.
                ProfileManager profileMgr = ProfileManager.getInstance();
                Profile ap = profileMgr.getActiveProfile();
                if (ap != null) {
                    ap.eula_accepted = "true";
                    // toCompletable reduces the update to done or failed. observeOn keeps the
                    // completion handler, which calls finish, on the main thread. The empty error
                    // action in subscribe takes the error after doOnError has logged it.
                    profileMgr.updateProfile(ap).toCompletable()
                            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                            .doOnError(
                                    new rx.functions.Action1<Throwable>() {
                                        @Override
                                        public void call(Throwable error) {
                                            Throwable throwable = (Throwable) error;
                                            // Errors of any other type pass through without being
                                            // logged.
                                            if (throwable instanceof MobiErrorException) {
                                                MobiErrorException exception = (MobiErrorException)throwable;
                                                Logger.getInstance().log(TAG, EventConstants.LogLevel.ERROR,
                                                        "ERROR: we locally set eula acceptance to true, " +
                                                                "but when we updated the profile on the server, we " +
                                                                "encountered an error. response: {}",
                                                        new Object[]{exception.getMessage()});
                                             }
                                        }
                                    }
                            ).doOnCompleted(new rx.functions.Action0() {
                        @Override
                        public void call() {
                            SharedPrefsManager.getInstance().setEulaAccepted(true);
                            finish();
                        }
                    }).subscribe(Actions.empty(), Actions.empty());
                } else {
                    // Without an active profile nothing is sent to the server; acceptance is
                    // stored only on the device.
                    SharedPrefsManager.getInstance().setEulaAccepted(true);
                    finish();
                }
            }
        });
    }

    @Override
    public ErrorDialog.ErrorDismissListener getOnErrorListener() {
        return null;
    }

    @Override
    public void refreshUI(String message) {
        //No Op
    }

    @Override
    public void onStart() {
        // The action bar is hidden before super.onStart, so the licence screen is shown without
        // it.
        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.hide();
        }
        super.onStart();
    }

    @Override
    public String getScreenName() {
        return "OBE/EULA Detail Page";
    }
}

/*
 * Builds the form with texts from the client dictionary, checks the input, runs
 * LoginController.login on the io scheduler and handles its result on the main thread. One
 * subscription field both marks a sign-in in flight and lets onDestroyView cancel it. Success
 * saves the account name with SmartLock and relaunches the startup activity with this activity's
 * link; failure unlocks the form and shows a message chosen by the error.
 */
package com.symerex.client.connect.mobile.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.amarillo.tv.platform.R;
import com.symerex.client.auth.AuthController;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.login.LoginController;
import com.symerex.client.connect.core.login.SmartLock;
import com.symerex.client.connect.core.login.SmartLockStore;

import app.content.util.logging.Logger;
import app.util.dictionary.ClientDictionary;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The sign-in form: email and password, signed in through {@link LoginController}. An empty field
 * or a refused sign-in shows its error under the form and the screen stays; a sign-in starts the
 * app again from its startup screen, which goes on to the main screen.
 */
public class LoginFragment extends Fragment {
    public static final String TAG = "LoginFragment";

    public EditText usernameView;
    public EditText passwordView;
    public TextView errorView;
    public Button signInButton;
    public ProgressBar progressBar;
    /**
     * Non-null exactly while a sign-in runs; each result handler clears it.
     */
    private Subscription subscription;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        ClientDictionary dictionary = ClientDictionary.getInstance();
        ((TextView) view.findViewById(R.id.login_title)).setText(dictionary.getString(R.string.login_title));
        usernameView = view.findViewById(R.id.login_username);
        passwordView = view.findViewById(R.id.login_password);
        errorView = view.findViewById(R.id.login_error);
        signInButton = view.findViewById(R.id.login_button);
        progressBar = view.findViewById(R.id.login_progress);
        usernameView.setHint(dictionary.getString(R.string.login_username_hint));
        passwordView.setHint(dictionary.getString(R.string.login_password_hint));
        signInButton.setText(dictionary.getString(R.string.login_button));
        signInButton.setOnClickListener(v -> signIn());
        // The account saved at the last sign-in is offered again.
        String saved = SmartLock.getSmartLockStore(requireActivity()).getSavedAccountName();
        // Only on a fresh creation, so a restored screen keeps what the user had typed.
        if (saved != null && savedInstanceState == null) {
            usernameView.setText(saved);
        }
        return view;
    }

    /** Reads the form and signs in, or shows why it cannot. */
    public void signIn() {
        // A second tap or Enter during a running sign-in is ignored.
        if (subscription != null) {
            return;
        }
        // The email is trimmed but the password is taken as typed, since spaces may be part of it.
        // An email of only spaces counts as empty.
        final String username = usernameView.getText().toString().trim();
        String password = passwordView.getText().toString();
        if (username.isEmpty() || password.isEmpty()) {
            showError(R.string.login_error_empty);
            return;
        }
        // An earlier error is hidden and the form locked before the request starts.
        errorView.setVisibility(View.GONE);
        setBusy(true);
        LoginController controller = AppManager.getAppComponent().loginController();
        subscription = controller.login(username, password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(status -> onSignedIn(username), this::onSignInFailed);
    }

    private void onSignedIn(String username) {
        subscription = null;
        Logger.getInstance().log(TAG, EventConstants.LogLevel.INFO, "signed in as {}", username);
        SmartLockStore store = SmartLock.getSmartLockStore(requireActivity());
        // The save's outcome is ignored, so a failed save never blocks the relaunch.
        store.saveCredential(username).subscribe(saved -> { }, e -> { });
        // The startup runs again signed in (profiles, session) and hands over to the main screen,
        // or to the screen of the link the app was opened with.
        AppManager.appLifecycle.launchStartupActivity(requireActivity(), requireActivity().getIntent().getData());
    }

    private void onSignInFailed(Throwable error) {
        subscription = null;
        setBusy(false);
        Logger.getInstance().log(TAG, EventConstants.LogLevel.WARN, "sign-in failed: {}", error.getMessage());
        // Only an AuthException with HTTP 401 means wrong credentials. Any other error, such as a
        // network failure or another status, shows the generic failure text.
        boolean refused = error instanceof AuthController.AuthException
                && ((AuthController.AuthException) error).httpCode == 401;
        showError(refused ? R.string.login_error_invalid : R.string.login_error_failed);
    }

    private void showError(int messageRes) {
        errorView.setText(ClientDictionary.getInstance().getString(messageRes));
        errorView.setVisibility(View.VISIBLE);
    }

    /**
     * Locks every input while busy, which together with the subscription check keeps one request
     * at a time.
     */
    private void setBusy(boolean busy) {
        progressBar.setVisibility(busy ? View.VISIBLE : View.GONE);
        signInButton.setEnabled(!busy);
        usernameView.setEnabled(!busy);
        passwordView.setEnabled(!busy);
    }

    /** Enter on the keyboard submits the form. */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Both the main and the numeric keypad Enter keys submit, and the event is consumed even
        // when the form is incomplete.
        if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
            signIn();
            return true;
        }
        return false;
    }

    /** Results of screens started for the sign-in; the stand-in Smart Lock starts none, so they are only logged. */
    public void handleOnActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "activity result {} {}", requestCode, resultCode);
    }

    @Override
    public void onDestroyView() {
        // Cancelling drops the result of a sign-in still running, so no handler touches the
        // destroyed views, and clearing the field lets a new view sign in again.
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
        super.onDestroyView();
    }
}

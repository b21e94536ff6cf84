/*
 * Wraps the auth controller with a volatile status and a listener list. login runs lazily: the
 * status becomes LoggingIn on subscribe, then LoggedIn with listeners told, or LoggedOut on error.
 * logout goes straight to the auth controller and notifies listeners. Profile switching also
 * reloads profiles through the app component but notifies no one.
 */
package com.symerex.client.connect.core.login;

import com.symerex.client.auth.AuthController;
import com.symerex.client.connect.core.AppManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import rx.Single;

/**
 * The app's sign-in state on top of the sign-in SDK's {@link AuthController}: signs in and out,
 * switches the signed-in profile and tells the registered {@link LoginListener}s.
 */
public class LoginController {

    private final AuthController authController;
    /**
     * Copy-on-write, so a listener may register or unregister during a notification loop without
     * breaking it.
     */
    private final List<LoginListener> listeners = new CopyOnWriteArrayList<>();
    private volatile LoginStatus loginStatus;

    public LoginController(AuthController authController) {
        this.authController = authController;
        // The starting status mirrors the auth controller and is never LoggingIn.
        loginStatus = authController.isAuthenticated() ? LoginStatus.LoggedIn : LoginStatus.LoggedOut;
    }

    public AuthController getAuthController() {
        return authController;
    }

    public LoginStatus getLoginStatus() {
        return loginStatus;
    }

    /** Whether a user is signed in. */
    public boolean isLoggedIn() {
        return getLoginStatus() == LoginStatus.LoggedIn;
    }

    /** Starts sign-in through the given action unless the user is signed in already (TV menu). */
    public void tryToLogin(Runnable startLogin) {
        if (getLoginStatus() != LoginStatus.LoggedIn) {
            startLogin.run();
        }
    }

    public void registerListener(LoginListener listener) {
        listeners.add(listener);
    }

    public void unregisterListener(LoginListener listener) {
        listeners.remove(listener);
    }

    /** Signs in; emits LoggedIn, or fails with the sign-in error (status back to LoggedOut). */
    public Single<LoginStatus> login(String username, String password) {
        // defer leaves the status untouched until someone subscribes, and each new subscription
        // signs in again.
        return Single.defer(() -> {
            loginStatus = LoginStatus.LoggingIn;
            return authController.signIn(username, password);
        }).map(info -> {
            loginStatus = LoginStatus.LoggedIn;
            for (LoginListener listener : listeners) {
                listener.onLoggedIn();
            }
            return LoginStatus.LoggedIn;
        }).doOnError(e -> loginStatus = LoginStatus.LoggedOut);
    }

    /** Signs out and tells the listeners. */
    public void logout() {
        // The status changes only after signOut returns, so if signOut throws, status and
        // listeners stay as they were.
        authController.signOut();
        loginStatus = LoginStatus.LoggedOut;
        for (LoginListener listener : listeners) {
            listener.onLoggedOut();
        }
    }

    /**
     * Binds the sign-in to another profile and reloads the profiles with it active; emits the
     * login status afterwards. The stand-in sign-in asks for no credentials again, so
     * {@code isAuthRequired} changes nothing.
     */
    public Single<LoginStatus> switchActiveProfile(String profileId, boolean isAuthRequired) {
        // The status is read once the profile switch succeeds. A failure in either step fails the
        // Single, and no listener is told.
        return authController.switchProfile(profileId)
                .flatMap(info -> AppManager.getAppComponent().profileManager()
                        .loadProfilesCompletable(profileId)
                        .toSingleDefault(loginStatus));
    }
}

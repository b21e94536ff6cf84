/*
 * LoggingIn is the passing state between a sign-in request and its result.
 */
package com.symerex.client.connect.core.login;

/** Sign-in state of the app. */
public enum LoginStatus {
    LoggedOut,
    LoggingIn,
    LoggedIn
}

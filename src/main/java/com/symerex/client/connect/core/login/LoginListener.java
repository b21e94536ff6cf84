/*
 * Default methods let a listener override only the event it needs.
 */
package com.symerex.client.connect.core.login;

/** Told when the app signs in or out; both callbacks do nothing unless overridden. */
public interface LoginListener {
    default void onLoggedIn() {}

    default void onLoggedOut() {}
}

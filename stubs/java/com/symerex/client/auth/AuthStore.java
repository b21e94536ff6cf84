// Stand-in for the maker's sign-in SDK (IdM): where it keeps the signed-in state.
package com.symerex.client.auth;

import com.symerex.client.auth.data.AuthenticationInfo;

import rx.subjects.BehaviorSubject;

/** Holds the current authentication info (null when signed out). */
public class AuthStore {
    public final BehaviorSubject<AuthenticationInfo> authenticationInfo = BehaviorSubject.create((AuthenticationInfo) null);
}

// Stand-in for the maker's sign-in SDK (IdM): the signed-in state it hands to the app.
package com.symerex.client.auth.data;

/** Tokens and credentials of a signed-in account. */
public class AuthenticationInfo {
    public String username;
    public String accessToken;
    public String refreshToken;
    public long expiresAtMillis;
    public IdmCredentialInfo idmCredentialInfo;

    public AuthenticationInfo() {}

    public AuthenticationInfo(String username, String accessToken, String refreshToken,
                              long expiresAtMillis, IdmCredentialInfo idmCredentialInfo) {
        this.username = username;
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.expiresAtMillis = expiresAtMillis;
        this.idmCredentialInfo = idmCredentialInfo;
    }
}

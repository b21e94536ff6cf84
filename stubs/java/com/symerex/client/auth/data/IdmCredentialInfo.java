// Stand-in for the maker's sign-in SDK (IdM): the account ids the identity service reports.
package com.symerex.client.auth.data;

/** Account ids the identity service reports for a signed-in user. */
public class IdmCredentialInfo {
    public String accountId;
    public String externalUserId;

    public IdmCredentialInfo() {}

    public IdmCredentialInfo(String accountId, String externalUserId) {
        this.accountId = accountId;
        this.externalUserId = externalUserId;
    }
}

// Stand-in for the maker's sign-in SDK (IdM): its developer overrides of the token lifetimes.
package com.symerex.client.auth.data;

import kotlin.jvm.functions.Function0;

/** Token lifetime overrides the app installs; each returns seconds or null for the server's value. */
public final class Overrides {
    public static Function0<?> mobiAccessTokenTtl;
    public static Function0<?> mobiRefreshTokenTtl;
    public static Function0<?> idmAccessTokenTtl;
    public static Function0<?> idmRefreshTokenTtl;

    private Overrides() {}
}

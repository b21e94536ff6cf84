/*
 * Singleton Kotlin Function0 whose invoke reads the Mobi access-token TTL override through
 * ConfigOverrides.applyInt and returns null.
 */
package app.config.overrides;

import com.amarillo.tv.platform.R;

public final class MobiAccessTokenTtl implements kotlin.jvm.functions.Function0<Object> {
    public static final MobiAccessTokenTtl INSTANCE = new MobiAccessTokenTtl();

    @Override
    public final Object invoke() {
        ConfigOverrides.applyInt(R.string.pref_mobi_access_token_ttl);
        return null;
    }
}

/*
 * Singleton Kotlin Function0 whose invoke reads the Mobi refresh-token TTL override through
 * ConfigOverrides.applyInt and returns null.
 */
package app.config.overrides;

import com.amarillo.tv.platform.R;

public final class MobiRefreshTokenTtl implements kotlin.jvm.functions.Function0<Object> {
    public static final MobiRefreshTokenTtl INSTANCE = new MobiRefreshTokenTtl();

    @Override
    public final Object invoke() {
        ConfigOverrides.applyInt(R.string.pref_mobi_refresh_token_ttl);
        return null;
    }
}

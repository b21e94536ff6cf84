/*
 * Singleton Kotlin Function0 whose invoke reads the Idm refresh-token TTL override through
 * ConfigOverrides.applyInt and returns null.
 */
package app.config.overrides;

import com.amarillo.tv.platform.R;

public final class IdmRefreshTokenTtl implements kotlin.jvm.functions.Function0<Object> {
    public static final IdmRefreshTokenTtl INSTANCE = new IdmRefreshTokenTtl();

    @Override
    public final Object invoke() {
        ConfigOverrides.applyInt(R.string.pref_idm_refresh_token_ttl);
        return null;
    }
}

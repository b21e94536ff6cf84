/*
 * Singleton Kotlin Function0 whose invoke reads the Idm access-token TTL override through
 * ConfigOverrides.applyInt and returns null.
 */
package app.config.overrides;

import com.amarillo.tv.platform.R;

public final class IdmAccessTokenTtl implements kotlin.jvm.functions.Function0<Object> {
    public static final IdmAccessTokenTtl INSTANCE = new IdmAccessTokenTtl();

    @Override
    public final Object invoke() {
        ConfigOverrides.applyInt(R.string.pref_idm_access_token_ttl);
        return null;
    }
}

/*
 * Reads the disaster-recovery switch from the config on every call, so each call sees the config's
 * current value. With no config it reports off.
 */
package com.symerex.client.connect.core.dr;

import app.content.util.ConfigManager;

/**
 * Disaster recovery mode, switched on by the client config ("disaster_recovery_enabled"): while it
 * is active, live channels without timeshift refuse the playback controls.
 */
public class DisasterRecovery {
    public final ConfigManager config;

    public DisasterRecovery(ConfigManager config) {
        this.config = config;
    }

    public boolean isEnabled() {
        return config != null && config.getBoolean("disaster_recovery_enabled", false);
    }

    public boolean isActive() {
        // Gives the same answer as isEnabled.
        return isEnabled();
    }
}

// Stand-in for the maker's player SDK (playerkit), which is not available: the SDK environment a
// player is configured for.
package playerkit.config;

/** Player SDK environment. */
public enum PlaybackEnvironment {
    PRODUCTION,
    STAGING
}

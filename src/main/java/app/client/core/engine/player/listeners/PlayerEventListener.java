/*
 * Adds to the engine's observer contract one callback that takes each event as a string.
 */
package app.client.core.engine.player.listeners;

import app.client.core.engine.PlayerObserver;

/** An observer that keeps the engine's events (video surface created, changed, destroyed) in its log. */
public interface PlayerEventListener extends PlayerObserver {
    void logEvent(String event);
}

package app.client.core.engine;

/** Something a media engine's view reports to while a player uses it (see VideoView.addObserver). */
public interface PlayerObserver {
}

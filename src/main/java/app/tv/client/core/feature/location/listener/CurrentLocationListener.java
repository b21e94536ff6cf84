package app.tv.client.core.feature.location.listener;

/** Whoever wants the location the checker reads as the current one ({@code LocationChecker.setListener}). */
public interface CurrentLocationListener {
}

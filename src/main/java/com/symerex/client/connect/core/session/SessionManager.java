/*
 * Keeps a single process-wide session: its random id, its start time and the server time when the
 * app went to the background. startSession begins a fresh session. isSessionExpired reports a
 * session that is missing or has stayed too long in the background. The same instance also carries
 * a playing flag and a shared attribute map that screens use to pass facts to each other.
 */
package com.symerex.client.connect.core.session;

import com.symerex.client.util.ServerClock;

import java.util.UUID;

/**
 * The app session: a new id on each start; a session expires after a long stay in the background.
 */
public class SessionManager {
    /** Time in the background after which the session expires. */
    public static final long SESSION_TIMEOUT_MS = 4 * 60 * 60 * 1000L;
    /**
     * Created eagerly, so every caller shares this one instance from class load on.
     */
    private static final SessionManager INSTANCE = new SessionManager();

    public String sessionId;
    public long sessionStartTime;
    /** Server time when the app last went to the background, 0 while in the foreground. */
    public long backgroundTime;

    public static SessionManager getInstance() {
        return INSTANCE;
    }

    public void startSession() {
        // Each call replaces the id with a new random UUID string.
        sessionId = UUID.randomUUID().toString();
        sessionStartTime = ServerClock.getInstance().getCurrentTime();
        // Clearing backgroundTime marks the session as in the foreground, so it cannot expire
        // until it goes to the background again.
        backgroundTime = 0;
    }

    public String getSessionId() {
        return sessionId;
    }

    public boolean isSessionExpired() {
        // A null id counts as expired, which covers the time before the first startSession.
        // Example: background at T and now T + 4 h + 1 ms gives a difference above
        // SESSION_TIMEOUT_MS, so the session has expired; at exactly 4 h it has not.
        return sessionId == null || (backgroundTime > 0
                && ServerClock.getInstance().getCurrentTime() - backgroundTime > SESSION_TIMEOUT_MS);
    }

    /** Whether the main player is playing now (the TV player keeps it up to date). */
    public volatile boolean playing;

    /** Facts of this session that screens leave for each other (such as "quickChannelChangeInfoShown"). */
    public final java.util.Map<String, Object> attributes = new java.util.concurrent.ConcurrentHashMap<>();
}

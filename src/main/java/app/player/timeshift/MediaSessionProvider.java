/*
 * A process-wide registry of playback sessions, at most one per session type, kept in an EnumMap
 * guarded by a lock on that map. createSession replaces any session of the same type and notifies
 * listeners. releaseSession tears a session down in a fixed order and then notifies. Leases and
 * the token registry both go through the single instance.
 */
package app.player.timeshift;

import android.app.Activity;
import android.widget.FrameLayout;

import com.symerex.client.connect.core.media.constants.MediaSessionType;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Creates and releases the app's playback sessions, one per session type, and tells its listeners
 * (analytics such as Nielsen) when a session is created or destroyed.
 */
public class MediaSessionProvider {
    public static final MediaSessionProvider instance = new MediaSessionProvider();

    /** Told about sessions being created and destroyed, on the main thread. */
    public interface SessionListener {
        void onMediaSessionCreated(PlaybackSession session);

        void onMediaSessionDestroyed(PlaybackSession session);
    }

    /** Finds the live sessions by their media session token. */
    public static final Registry registry = new Registry();

    public static class Registry {
        /** The session whose media session has the token, or null. */
        public PlaybackSession findByToken(android.support.v4.media.session.MediaSessionCompat.Token token) {
            // Locks the same map the provider's other methods lock, so the scan never runs while a
            // session is being added or removed. The first session whose token equals the given
            // one is returned, and none gives null.
            synchronized (instance.sessions) {
                for (PlaybackSession session : instance.sessions.values()) {
                    if (session.getMediaSessionToken().equals(token)) {
                        return session;
                    }
                }
            }
            return null;
        }
    }

    /** A screen's hold on a session; releasing it releases the session. */
    public static class SessionLease {
        private final PlaybackSession session;

        public SessionLease(PlaybackSession session) {
            this.session = session;
        }

        public PlaybackSession getSession() {
            return session;
        }

        /**
         * Goes to the shared provider, so it has the same effect and the same once-only guard as
         * calling releaseSession directly.
         */
        public void release() {
            instance.releaseSession(session);
        }
    }

    /**
     * A copy-on-write list lets a listener add or remove itself during a notification loop, since
     * each loop walks a snapshot.
     */
    private final List<SessionListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<MediaSessionType, PlaybackSession> sessions = new EnumMap<>(MediaSessionType.class);

    public void addListener(SessionListener listener) {
        listeners.add(listener);
    }

    public void removeListener(SessionListener listener) {
        listeners.remove(listener);
    }

    /** Creates the session of the given type, releasing the one it replaces. */
    public PlaybackSession createSession(Activity activity, FrameLayout frame, String name, MediaSessionType type,
                                         PlaybackHost host) {
        // An existing session of this type is fully released, destroyed callbacks included, before
        // the new one is built, so listeners see the destroy before the create for the same type.
        PlaybackSession previous = getSession(type);
        if (previous != null) {
            releaseSession(previous);
        }
        PlaybackSession session = new PlaybackSession(activity, frame, name, type, host);
        synchronized (sessions) {
            sessions.put(type, session);
        }
        for (SessionListener listener : listeners) {
            listener.onMediaSessionCreated(session);
        }
        return session;
    }

    public PlaybackSession getSession(MediaSessionType type) {
        synchronized (sessions) {
            return sessions.get(type);
        }
    }

    /** The session whose media session has this token, or null. */
    public PlaybackSession getSession(android.support.v4.media.session.MediaSessionCompat.Token token) {
        return registry.findByToken(token);
    }

    /** Stops the session's player, releases its media session and forgets it. */
    public void releaseSession(PlaybackSession session) {
        // A second call, for example from both a lease and createSession, returns at once, so
        // nothing is released twice.
        if (session == null || session.released) {
            return;
        }
        // The flag is set before the player stops, so an authorization that completes during
        // release sees it and does not start a player.
        session.released = true;
        session.stopPlayer(session.player).subscribe(rx.functions.Actions.empty(), session.errorHandler);
        session.listenerProxy.onSessionReleased();
        session.eventsRouter.captions.unsubscribe();
        session.mediaSession.release();
        synchronized (sessions) {
            // Removal happens only if the map still holds this very session, so a newer session of
            // the same type is never removed here.
            if (sessions.get(session.sessionType) == session) {
                sessions.remove(session.sessionType);
            }
        }
        app.playback.policy.MediaSessionHolder.getInstance().onSessionReleased(session);
        for (SessionListener listener : listeners) {
            listener.onMediaSessionDestroyed(session);
        }
    }
}

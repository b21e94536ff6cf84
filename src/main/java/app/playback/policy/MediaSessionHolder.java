/*
 * Keeps one process-wide holder of the main playback session and its media controller.
 * createSession builds a new main session through the provider, stores it with its controller and
 * returns a lease on it, while onSessionReleased clears both fields. Readers copy the field into a
 * local once, so the null check and the use see the same object. The user-experience model also
 * lives here, for screens to read and replace.
 */
package app.playback.policy;

import android.app.Activity;
import android.support.v4.media.session.MediaControllerCompat;
import android.widget.FrameLayout;

import com.symerex.client.connect.core.media.constants.MediaSessionType;

import app.player.model.SessionModel;
import app.player.timeshift.MediaSessionProvider;
import app.player.timeshift.PlaybackHost;
import app.player.timeshift.PlaybackSession;

/**
 * Holds the app's current (main) playback session and its media controller, as the phone player,
 * the TV player and their overlays see it; screens take a lease on the session through
 * {@link #createSession}. Also known to the phone code as PlaybackSessionManager. The session is
 * {@link #session} (callers' getCurrentSession/playbackSession), what it plays is
 * {@link #getSessionModel()} (callers' getPlaybackSessionModel/currentSession()/getCurrentSessionData)
 * and the controller {@link #mediaController} (callers' controller).
 */
public class MediaSessionHolder {
    public static final MediaSessionHolder instance = new MediaSessionHolder();

    /** The session currently held, or null when there is none. */
    public PlaybackSession session;
    /** The media controller of {@link #session}, or null when there is none. */
    public MediaControllerCompat mediaController;
    /** How the user watches now (live or not, the guide's content, the saved position); the TV shell installs it. */
    public com.symerex.client.connect.core.media.UserExperienceModel userExperience =
            new com.symerex.client.connect.core.media.UserExperienceModel();

    /** The token of the held session's media session (thumbnail bubbles follow it), or null. */
    public android.support.v4.media.session.MediaSessionCompat.Token getToken() {
        // The field is read into a local once, so the check and the call use the same controller
        // even if another thread clears the field between them.
        MediaControllerCompat controller = mediaController;
        return controller != null ? controller.getSessionToken() : null;
    }

    public static MediaSessionHolder getInstance() {
        return instance;
    }

    /** What the held session plays now, or null when nothing is held or loaded. */
    public app.playback.model.PlaybackInfo getCurrentItem() {
        PlaybackSession held = session;
        return held != null ? held.getCurrentItem() : null;
    }

    /**
     * Creates the main session on the given video frame, replacing the one held before, and returns
     * the caller's lease on it; releasing the lease releases the session.
     */
    public synchronized MediaSessionProvider.SessionLease createSession(Activity activity, FrameLayout frame, String name,
                                                                        PlaybackHost host) {
        // Both writes happen under the holder's lock, the same lock onSessionReleased takes, so a
        // release cannot clear the fields partway through a replacement.
        PlaybackSession created = MediaSessionProvider.instance.createSession(activity, frame, name, MediaSessionType.MAIN, host);
        session = created;
        mediaController = created.mediaController;
        return new MediaSessionProvider.SessionLease(created);
    }

    /** What the held session plays, or null. */
    public SessionModel getSessionModel() {
        PlaybackSession current = session;
        return current != null ? current.sessionModel : null;
    }

    /**
     * The user asked to close the player of the given session: playback is paused, then the close
     * action runs. True: the request was handled.
     */
    public boolean handleCloseEvent(rx.functions.Action0 pauseAction, rx.functions.Action0 closeAction, PlaybackSession closing) {
        // A session that is null or already released is not paused, but the close action still
        // runs and the method always returns true.
        if (closing != null && !closing.released) {
            pauseAction.call();
        }
        closeAction.call();
        return true;
    }

    /** Forgets the session once it is released. */
    public synchronized void onSessionReleased(PlaybackSession released) {
        // This is a reference comparison: releasing a session that has already been replaced
        // leaves the newer session and its controller held.
        if (session == released) {
            session = null;
            mediaController = null;
        }
    }
}

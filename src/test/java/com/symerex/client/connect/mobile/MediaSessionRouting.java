/*
 * Robolectric shadows that connect a media controller's transport controls to the callback of the
 * session it controls. When the app sets a callback, Session records it and its handler in the
 * shared CALLBACKS map under the session's token. Controls finds the entry through its
 * controller's token and posts the command to it. A command for a session with no callback set is
 * dropped.
 */
package com.symerex.client.connect.mobile;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The host's part of media sessions that Robolectric lacks (robolectric.properties): on a device
 * the system's media session service hands a controller's transport commands (play, pause, seek,
 * fast forward, rewind, stop) to the session's callback; here {@link Session} keeps each session's callback by its token
 * and {@link Controls} delivers the commands to it on the callback's handler.
 */
public final class MediaSessionRouting {
    /**
     * Maps a token to a two-element array: the callback at index 0 and the handler at index 1. The
     * map is static, so an entry is removed only when its session's callback is set to null.
     */
    private static final Map<MediaSession.Token, Object[]> CALLBACKS = new ConcurrentHashMap<>();

    private MediaSessionRouting() {
    }

    /** The media session: keeps its callback and handler by its token. */
    @Implements(MediaSession.class)
    public static class Session extends ShadowMediaSession {
        @RealObject
        private MediaSession session;

        @Implementation
        protected void setCallback(MediaSession.Callback callback, Handler handler) {
            // The real setCallback still runs through the @Direct reflector, so the framework
            // keeps its own state alongside the map entry.
            reflector(SessionReflector.class, session).setCallback(callback, handler);
            if (callback == null) {
                CALLBACKS.remove(session.getSessionToken());
            } else {
                CALLBACKS.put(session.getSessionToken(), new Object[]{callback,
                        handler != null ? handler : new Handler(Looper.getMainLooper())});
            }
        }
    }

    @ForType(MediaSession.class)
    interface SessionReflector {
        @Direct
        void setCallback(MediaSession.Callback callback, Handler handler);
    }

    /** A controller's transport controls: each command goes to its session's callback. */
    @Implements(MediaController.TransportControls.class)
    public static class Controls {
        @RealObject
        private MediaController.TransportControls controls;

        private void send(java.util.function.Consumer<MediaSession.Callback> command) {
            // this$0 is Java's hidden reference from an inner-class instance to its enclosing
            // object, here the MediaController that owns these controls.
            MediaController controller = ReflectionHelpers.getField(controls, "this$0");
            Object[] target = CALLBACKS.get(controller.getSessionToken());
            if (target != null) {
                ((Handler) target[1]).post(() -> command.accept((MediaSession.Callback) target[0]));
            }
        }

        @Implementation
        protected void play() {
            send(MediaSession.Callback::onPlay);
        }

        @Implementation
        protected void pause() {
            send(MediaSession.Callback::onPause);
        }

        @Implementation
        protected void stop() {
            send(MediaSession.Callback::onStop);
        }

        @Implementation
        protected void seekTo(long position) {
            // The position is captured by the lambda for later delivery.
            send(callback -> callback.onSeekTo(position));
        }

        @Implementation
        protected void fastForward() {
            send(MediaSession.Callback::onFastForward);
        }

        @Implementation
        protected void rewind() {
            send(MediaSession.Callback::onRewind);
        }
    }
}

package com.symerex.visualseek;

import android.support.v4.media.session.MediaSessionCompat;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the maker's visual-seek SDK (seek thumbnails). It holds no thumbnail data for any
 * session, so no session is "available" and the players show no thumbnail bubble.
 */
public final class MobiVisualSeekProvider {
    private static final MobiVisualSeekProvider INSTANCE = new MobiVisualSeekProvider();

    /** Thumbnail data per media session; always empty here. */
    public final Map<MediaSessionCompat.Token, Object> sessionData = new HashMap<>();

    public static MobiVisualSeekProvider getInstance() {
        return INSTANCE;
    }

    /** Whether thumbnails exist for the session's media. */
    public static boolean isAvailable(MediaSessionCompat.Token session) {
        return session != null && INSTANCE.sessionData.get(session) != null;
    }
}

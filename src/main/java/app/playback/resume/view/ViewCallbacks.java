/*
 * Every name default leads back to getScreenName, so a screen that overrides only that method
 * reports the same name for getName and getPageName. getTitle stays null unless it is overridden.
 */
package app.playback.resume.view;

/**
 * The names a TV screen reports to analytics: its screen name (null when it has none) and the
 * name the shell tracks, which defaults to the screen name.
 */
public interface ViewCallbacks {
    default String getScreenName() {
        return null;
    }

    default String getName() {
        return getScreenName();
    }

    default String getPageName() {
        return getScreenName();
    }

    /** The screen's title as the TV screens name it; null when it has none. */
    default String getTitle() {
        return null;
    }
}

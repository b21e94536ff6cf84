/*
 * Tracks a postroll's state and, given a navigator, shows the postroll screen and restores the
 * menu. The fields are shared state written by callers, and the postroll fragment receives this
 * handler. A handler built without a navigator still answers hasPostroll and builds models.
 */
package app.client.connect.platform.tv.postroll;

import app.content.util.logging.Logger;
import com.symerex.client.connect.core.log.event.EventConstants;

import app.tv.ui.fragment.NavigationHost;

/**
 * BACK after a postroll: when {@link #showMenuOnBack} is set (the postroll ended on the main menu)
 * the key shows the menu again instead of navigating.
 */
public class PostrollBackHandler {
    public final NavigationHost navigator;
    public boolean showMenuOnBack;

    /** The postroll of the item playing, or null when it has none. */
    public app.postroll.PostrollModel model;
    /** Whether the item with the postroll has ended. */
    public boolean ended;
    /** Content asked to play while the postroll showed. */
    public com.symerex.client.connect.core.datasources.ContentData pendingContent;
    public boolean postrollShowing;

    /** A handler without a screen, which only answers whether an item has a postroll. */
    public PostrollBackHandler() {
        this(null);
    }

    public PostrollBackHandler(NavigationHost navigator) {
        this.navigator = navigator;
    }

    /** Whether the item has something to offer at its end: a next item. */
    public boolean hasPostroll(app.media.metadata.MediaMetadata metadata) {
        // Null metadata, or metadata with no next item, means no postroll.
        return metadata != null && metadata.nextContent != null;
    }

    /** The postroll of the item (its next item). */
    public rx.Single<app.postroll.PostrollModel> loadPostroll(app.media.metadata.MediaMetadata metadata) {
        // The model is built only on subscription; call this after hasPostroll is true, since
        // metadata is read without a null check.
        return rx.Single.fromCallable(() -> new app.postroll.PostrollModel(metadata.content, metadata.nextContent));
    }

    /** Shows the postroll screen (what comes next) at the end of the item. */
    public void showNext() {
        // Set before the navigator check, so even a handler without a screen records the postroll
        // as showing.
        postrollShowing = true;
        log("show next: " + model);
        if (navigator != null) {
            app.postroll.PostrollFragment fragment = new app.postroll.PostrollFragment();
            // The fragment gets this handler so its actions reach the same state.
            fragment.handler = this;
            navigator.pushFragment(fragment, true);
        }
    }

    public void logEvent(String event) {
        Logger.getInstance().log("PostrollBackHandler", EventConstants.LogLevel.INFO, "event: {}", event);
    }

    public void log(String message) {
        Logger.getInstance().log("PostrollBackHandler", EventConstants.LogLevel.DEBUG, message);
    }

    public void showMenu() {
        // Cleared first so a later BACK navigates normally; this needs a handler built with a
        // navigator.
        showMenuOnBack = false;
        navigator.resetAndShowUi();
    }
}

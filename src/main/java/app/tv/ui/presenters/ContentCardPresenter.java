/*
 * A RecentlyWatchedPresenter under its own type, constructed with the action handler passed
 * straight to the superclass.
 */
package app.tv.ui.presenters;

import app.recording.ui.ContentActionHandler;
import app.tv.presenters.RecentlyWatchedPresenter;

/** The content cards of the TV main menu's Recently Watched row. */
public class ContentCardPresenter extends RecentlyWatchedPresenter {
    public ContentCardPresenter(ContentActionHandler actionHandler) {
        super(actionHandler);
    }
}

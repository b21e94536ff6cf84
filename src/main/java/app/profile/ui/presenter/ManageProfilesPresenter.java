/*
 * Holds only state: the page listener and its optional subscription. Nothing in this class
 * subscribes or unsubscribes on its own.
 */
package app.profile.ui.presenter;

import rx.Subscription;

/**
 * The manage-profiles page's presenter: holds its listener, whose subscription (to profile changes)
 * the page drops when it is destroyed.
 */
public class ManageProfilesPresenter {

    /** Listener of the page; its subscription, if any, ends with the page. */
    public static class Listener {
        public Subscription subscription;
    }

    public Listener listener;
}

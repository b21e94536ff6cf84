/*
 * Base class for the app's screen fragments. Most hooks do nothing or return null, so each screen
 * overrides only the refreshes, deep links, titles and error listeners it needs. App events come
 * in through refreshUI, which passes only the two reload actions that BaseActivityActions
 * recognises on to refreshData. Analytics goes through the inner ScreenViewTracker, which reads
 * the enclosing fragment's getScreenName, so overriding that one method renames every screen-view
 * report.
 */
package app.ui.screen;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import e.a.a.a.b.dialog.alert.ErrorDialog;

/**
 * Base of the phone screens' fragments (tabs and pages): the hooks their host calls on app events,
 * refreshes and deep links, and the name the screen reports to analytics.
 */
public abstract class BaseFragment extends Fragment {

    /** The title of what the fragment shows now, for analytics. */
    private String screenTitle;
    /** The app's preferences. */
    public final tv.client.app.core.connect.common.SharedPrefsManager mSharedPreferenceManger =
            tv.client.app.core.connect.common.SharedPrefsManager.getInstance();
    /** Reports this fragment's screen views. */
    public final ScreenViewTracker analyticsTracker = new ScreenViewTracker();

    public String getScreenTitle() {
        return screenTitle;
    }

    public void setScreenTitle(String screenTitle) {
        this.screenTitle = screenTitle;
    }

    /** The UI strings, from the backend's dictionary with the app's own as fallback. */
    public app.util.dictionary.ClientDictionary getStringResources() {
        return app.util.dictionary.ClientDictionary.getInstance();
    }

    /** Reports the fragment's current screen to analytics. */
    public class ScreenViewTracker {
        public void logScreenView() {
            // ScreenViewTracker is an inner (non-static) class, so this is the enclosing
            // fragment's getScreenName, including any subclass override.
            String name = getScreenName();
            // The default name is never null, so this check only matters for a subclass that
            // returns null to skip tracking.
            if (name != null) {
                app.analytics.AnalyticsTracker.trackScreen(name);
            }
        }
    }

    /** True while a pull-to-refresh reload of the content runs. */
    public boolean loading;
    /** The furthest position of the content the user has scrolled to. */
    public int scrollPosition;
    /** True while a reload asked for by the user (pull-to-refresh) runs: the list is rebuilt. */
    public boolean forceRefresh;

    /** False while the screen must not be left with Back (e.g. an agreement not yet accepted); its host checks it. */
    public boolean backPressEnabled = true;

    /** The UI strings (the same dictionary as {@link #getStringResources()}). */
    public app.util.dictionary.ClientDictionary getDictionary() {
        return getStringResources();
    }

    /** An app event (a BaseActivity ACTION_ broadcast) the host passes on to the screen it shows. */
    public void onEventReceived(String action) {
    }

    /** The screen's title, or null when it has none. */
    public String getTitle() {
        return null;
    }

    /** The screen's name for analytics. */
    public String getScreenName() {
        // getClass gives the runtime subclass, so a subclass named SearchFragment reports
        // "SearchFragment" without overriding this.
        return getClass().getSimpleName();
    }

    /** An app event (see BaseActivity's ACTION_ constants) asks the fragment to update itself. */
    public void refreshUI(String action) {
        // Any other action, including null, leaves the fragment untouched.
        if (BaseActivityActions.isRefresh(action)) {
            refreshData();
        }
    }

    /** Whether the fragment has content to show. */
    public boolean hasContent() {
        // This is false by default, so a subclass that never overrides it always reports that it
        // has no content.
        return false;
    }

    /** Reloads the fragment's content. */
    public void refreshData() {
    }

    /** The host hands the fragment the path of a deep link it shows. */
    public void handleDeepLink(String path) {
    }

    /** The fragment's arguments, never null. */
    public Bundle getArgs() {
        Bundle args = getArguments();
        // When there are no arguments, each call returns a new empty Bundle, so values put into it
        // are not kept as the fragment's arguments.
        return args != null ? args : new Bundle();
    }

    /** The listener of the error dialogs this fragment shows, or null. */
    public ErrorDialog.ErrorDismissListener getOnErrorListener() {
        return null;
    }

    /** Names the app events that mean "reload the content". */
    static final class BaseActivityActions {
        private BaseActivityActions() {
        }

        static boolean isRefresh(String action) {
            // The constant is the receiver of equals, so a null action yields false instead of
            // throwing.
            return app.content.util.BaseActivity.ACTION_REFRESH_UI.equals(action)
                    || app.content.util.BaseActivity.ACTION_DMA_UPDATE.equals(action);
        }
    }
}

/*
 * Lets callers show or hide a screen's own progress spinner.
 */
package app.tv.ui.fragment;

/** A screen with a progress spinner of its own. */
public interface SpinnerHost {
    void showSpinner();

    void hideSpinner();
}

/*
 * Shell callbacks that screens use; PlaybackStatusCallback drives the spinner pair from the
 * buffering state.
 */
package app.playback.resume;

/**
 * The TV shell as the screens see it: the progress spinner and the loading state that blocks
 * input while content loads. {@link TvControllerFragment} implements it.
 */
public interface FlowRouter {
    void showSpinner();

    void hideSpinner();

    void showLoadingState();

    void hideLoadingState();
}

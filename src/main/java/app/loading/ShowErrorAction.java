/*
 * Shows a start-failure reason inline. The text goes into the fragment's network-error text view
 * and the error layout becomes visible, but only while the fragment is attached and the text view
 * exists.
 */
package app.loading;

import rx.functions.Action1;

/** Shows why a playback could not start, as the inline error message. */
public class ShowErrorAction implements Action1<String> {
    public final BackgroundPlaybackFragment fragment;

    public ShowErrorAction(BackgroundPlaybackFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void call(String reason) {
        if (fragment.isAdded() && fragment.networkErrorText != null) {
            fragment.networkErrorText.setText(reason);
            fragment.networkErrorLayout.setVisibility(android.view.View.VISIBLE);
        }
    }
}

/*
 * A single shared consumer for the preview's state stream that ignores every state it receives.
 */
package app.loading;

import rx.functions.Action1;

/** The preview's playback states need nothing more once its callback has shown them. */
public enum InlineNextAction implements Action1<Object> {
    INSTANCE;

    @Override
    public void call(Object state) {
    }
}

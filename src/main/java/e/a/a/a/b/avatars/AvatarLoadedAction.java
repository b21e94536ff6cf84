/*
 * Completion action that emits true on the loader's changeSubject, telling subscribers the avatars
 * are loaded.
 */
package e.a.a.a.b.avatars;

import rx.functions.Action0;

/** Tells the loader's listeners (changeSubject) that the avatar images are loaded. */
public class AvatarLoadedAction implements Action0 {
    private final AvatarLoader loader;

    public AvatarLoadedAction(AvatarLoader loader) {
        this.loader = loader;
    }

    @Override
    public void call() {
        loader.changeSubject.onNext(Boolean.TRUE);
    }
}

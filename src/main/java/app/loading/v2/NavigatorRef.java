/*
 * Wraps one untyped navigator reference, fixed at construction, so a playback task can carry it.
 */
package app.loading.v2;

/** The TV navigator a playback task may drive (back to live TV, hide the UI); absent for a headless start. */
public class NavigatorRef {
    public final Object navigator;

    public NavigatorRef(Object navigator) {
        this.navigator = navigator;
    }
}

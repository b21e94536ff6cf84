/*
 * A process-wide holder for one card presenter: registerPresenter replaces it, and registerTypes
 * maps ContentData to it on a ClassPresenterSelector. Both methods are synchronized on the class,
 * so a registration and a mapping never interleave.
 */
package app.tv.registry;

import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.Presenter;

import com.symerex.client.connect.core.datasources.ContentData;

/**
 * The card presenter the TV screens register, so that a presenter selector set up later also
 * presents content items placed straight into its adapter.
 */
public final class PresenterRegistry {
    private static Presenter cardPresenter;

    private PresenterRegistry() {
    }

    public static synchronized void registerPresenter(Presenter presenter) {
        cardPresenter = presenter;
    }

    public static synchronized void registerTypes(ClassPresenterSelector selector) {
        // Before any registration the selector is left unchanged, and a later registration does
        // not reach selectors that were already set up.
        if (cardPresenter != null) {
            selector.addClassPresenter(ContentData.class, cardPresenter);
        }
    }
}

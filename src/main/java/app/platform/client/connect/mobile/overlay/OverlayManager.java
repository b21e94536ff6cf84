/*
 * Singleton registry of dialogs: dismissAll closes the ones still showing, and reset forgets them
 * all.
 */
package app.platform.client.connect.mobile.overlay;

import android.app.Dialog;

import java.util.ArrayList;
import java.util.List;

/** The dialogs and popups shown over the phone player, so that they close with it. */
public final class OverlayManager {
    public static final OverlayManager INSTANCE = new OverlayManager();

    private final List<Dialog> overlays = new ArrayList<>();

    private OverlayManager() {
    }

    public void add(Dialog dialog) {
        overlays.add(dialog);
    }

    public void dismissAll() {
        // Iterates a copy, so dismiss callbacks that call add or reset cannot disturb the loop.
        // Dismissed dialogs stay registered until reset.
        for (Dialog dialog : new ArrayList<>(overlays)) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    public void reset() {
        overlays.clear();
    }
}

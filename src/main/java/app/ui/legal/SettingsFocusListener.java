/*
 * Stores the id of each row view in the fragment's lastFocusedId as the row gains focus. Losing
 * focus changes nothing, so the value is always the last row focused.
 */
package app.ui.legal;

import android.view.View;

/** Remembers the settings row that takes focus, so the menu refocuses it on resume. */
public class SettingsFocusListener implements View.OnFocusChangeListener {
    public final SettingsMenuFragment fragment;

    public SettingsFocusListener(SettingsMenuFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            // A row without an id records View.NO_ID.
            fragment.lastFocusedId = view.getId();
        }
    }
}

/*
 * Keeps the ProfileManager instance, taken once when the view model is built, for the menu to read
 * the UX mode from.
 */
package app.ui.legal;

import androidx.lifecycle.ViewModel;

import com.symerex.client.connect.core.login.ProfileManager;

/**
 * State of the TV settings menu that outlives its view: where it reads the UX mode (lite mode hides
 * profiles, parental controls and sign-out).
 */
public class SettingsViewModel extends ViewModel {
    public final ProfileManager uxModeProvider = ProfileManager.getInstance();
}

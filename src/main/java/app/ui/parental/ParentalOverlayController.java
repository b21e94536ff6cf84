/*
 * Lets the TV PIN challenge report success, or leaving, to its owner.
 */
package app.ui.parental;

/**
 * The owner of the TV PIN challenge: told when the right PIN was entered, and when the challenge
 * is left without it (BACK, MENU).
 */
public interface ParentalOverlayController {
    void onPinVerified();

    void hide();
}

/*
 * Keeps a single dispatcher, created eagerly when the class loads and shared by every caller.
 */
package app.client.connect.platform.core.dialog.alert;

/** Hands alerts to the screen that shows them; one per process. */
public final class AlertDispatcher {
    private static final AlertDispatcher INSTANCE = new AlertDispatcher();

    public static AlertDispatcher getInstance() {
        return INSTANCE;
    }
}

/*
 * A caller implements both methods to learn how the PIN prompt ended.
 */
package app.content.util.parental;

/** Told how the parental PIN question ended: the right PIN was entered, or it was cancelled. */
public interface ParentalPinListener {
    void onPinVerified();

    void onCancelled();
}

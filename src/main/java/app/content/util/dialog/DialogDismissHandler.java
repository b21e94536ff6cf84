/*
 * Only onDialogDismissed must be implemented; a handler that needs to know which action closed the
 * dialog overrides onDismiss, whose default ignores both arguments.
 */
package app.content.util.dialog;

/** Told when a dialog raised for a request (such as a recording error) is dismissed. */
public interface DialogDismissHandler {
    void onDialogDismissed();

    /** Told that the dialog closed, whether an action was taken and which; by default the same as onDialogDismissed. */
    default void onDismiss(boolean actionTaken, int action) {
        onDialogDismissed();
    }
}

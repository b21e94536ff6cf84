package app.content.util.dialog;

/** Told when a dialog raised for a request (such as a recording error) is dismissed. */
public interface DialogDismissHandler {
    void onDialogDismissed();
}

package e.a.a.a.b.dialog.alert;

/**
 * The plain alert: title, message, optional diagnostic code and the builder's buttons.
 */
public class AlertDialogFragment extends Alert {

    /** For re-creation by the fragment manager only. */
    public AlertDialogFragment() {
    }

    public AlertDialogFragment(AlertDialogBuilder builder) {
        super(builder);
    }

    /** Builder of {@link AlertDialogFragment}; by default one OK close button. */
    public static class AlertDialogBuilder extends DialogBuilder {
        @Override
        public Alert createDialog() {
            return new AlertDialogFragment(this);
        }

        public AlertDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }
    }
}

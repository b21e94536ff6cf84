/*
 * Concrete alert whose builder's createDialog constructs it directly, so all behaviour comes from
 * Alert. The builder adds chaining setters that return the builder type itself.
 */
package e.a.a.a.b.dialog.alert;

/**
 * The plain alert: title, message, optional diagnostic code and the builder's buttons.
 */
public class AlertDialogFragment extends Alert {

    /** For re-creation by the fragment manager only. */
    public AlertDialogFragment() {
    }

    /**
     * This goes through Alert's builder constructor, so the tag becomes "AlertDialogFragment" and
     * the builder's values are copied and validated.
     */
    public AlertDialogFragment(AlertDialogBuilder builder) {
        super(builder);
    }

    /** Builder of {@link AlertDialogFragment}; by default one OK close button. */
    public static class AlertDialogBuilder extends DialogBuilder {
        @Override
        public Alert createDialog() {
            return new AlertDialogFragment(this);
        }

        /**
         * Sets the button texts: the positive one is the action button (reported to the action
         * handler), the neutral one the secondary button, the negative one the close button; -1
         * leaves a button out.
         */
        public AlertDialogBuilder setButtons(int positiveResId, int neutralResId, int negativeResId) {
            // For example, setButtons(a, -1, b) shows the action and close buttons and hides the
            // secondary one. Only the action and secondary buttons are always reported.
            retryButtonTextResId = positiveResId;
            secondaryResId = neutralResId;
            closeButtonTextResId = negativeResId;
            return this;
        }

        /**
         * This sets the builder's field, which is later copied into the alert and applied through
         * setCancelable when the alert is shown.
         */
        public AlertDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }
    }
}

package app.error;

import com.amarillo.tv.platform.R;

/**
 * Error Dialog for case when there is no Internet connection.
 */
public class NoNetworkErrorDialog extends NetworkErrorDialog.NetworkErrorDialogBuilder {

    /**
     * Replaces the server-unavailable title and message that the parent builder sets by default
     * with the no-network texts, keeping the cancel and retry buttons.
     */
    public NoNetworkErrorDialog() {
        super("Network error");
        closeButtonTextResId = R.string.cancel;
        retryButtonTextResId = R.string.try_again;
        messageResId = R.string.no_network_error_message;
        titleResId = R.string.no_network_error_title;
    }
}

/*
 * One shared stateless instance serves every failed channel load; it shows the default error
 * dialog built from the throwable.
 */
package app.deeplink;

import com.symerex.client.connect.core.log.event.EventConstants;

import app.content.util.logging.Logger;
import e.a.a.a.b.dialog.alert.ErrorDialog;
import rx.functions.Action1;

/**
 * A channel for {@link DeepLinks#navigateToContent} could not be loaded: logs it and shows the
 * error dialog on the current activity.
 */
public final class ChannelErrorHandler implements Action1<Throwable> {
    public static final ChannelErrorHandler INSTANCE = new ChannelErrorHandler();

    private ChannelErrorHandler() {
    }

    @Override
    public void call(Throwable throwable) {
        // Logging under DeepLinks.TAG keeps these lines with the other deep-link logs.
        Logger.getInstance().log(DeepLinks.TAG, EventConstants.LogLevel.ERROR, "Channel load failed: {}", throwable);
        new ErrorDialog.ErrorDialogBuilder(throwable).showDefault();
    }
}

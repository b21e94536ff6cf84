/*
 * A stateless singleton, hence the private constructor and the shared INSTANCE. String.valueOf
 * writes a null error as the text "null" instead of dereferencing it.
 */
package app.mobile.client.core.ui.drawer;

import com.symerex.client.connect.core.log.event.EventConstants;

import app.content.util.logging.Logger;
import rx.functions.Action1;

/** Error end of the side menu's sign-out chain: logs why the sign-out failed. */
public final class ProfileLogoutError implements Action1<Throwable> {
    public static final ProfileLogoutError INSTANCE = new ProfileLogoutError();

    private ProfileLogoutError() {
    }

    @Override
    public void call(Throwable error) {
        Logger.getInstance().log(ProfileTags.TAG, EventConstants.LogLevel.ERROR, "Logout failed: {}", String.valueOf(error));
    }
}

/*
 * Opens the EULA deep link from the given activity, built as the base URL plus the EULA path plus
 * a fixed query; the holder and the button index are ignored.
 */
package app.ui.screen;

import android.app.Activity;

import com.amarillo.tv.platform.R;

import app.deeplink.ActivityNavigator;
import app.deeplink.DeepLinks;
import app.logo.EulaDialogHolder;
import app.tv.client.core.common.dialog.DialogAction;

/** Accept on the EULA prompt opens the EULA page, where the EULA is read and accepted. */
public final class AcceptAction implements DialogAction {
    public final Activity activity;

    public AcceptAction(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run(EulaDialogHolder holder, int which) {
        ActivityNavigator.openDeepLink(activity,
                DeepLinks.getBaseUrl() + activity.getString(R.string.path_eula) + "?isDeepLink=false");
    }
}

/*
 * Starts LoginActivity from the current activity when there is one, and otherwise from
 * AppManager.getContext().
 */
package app.tv.ui.fragment;

import android.content.Context;
import android.content.Intent;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.mobile.login.LoginActivity;

/** The sign-in tab's action: opens the app's sign-in screen. */
public final class StartLoginCallback implements Runnable {
    public final TabRowPresenter presenter;

    public StartLoginCallback(TabRowPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void run() {
        Context context = AppManager.getCurrentActivity() != null ? AppManager.getCurrentActivity() : AppManager.getContext();
        Intent intent = new Intent(context, LoginActivity.class);
        // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK, so the
        // flag is added only in that fallback case.
        if (AppManager.getCurrentActivity() == null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}

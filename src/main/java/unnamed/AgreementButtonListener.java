/*
 * Click handler for one agreement button, fixed at construction to allow or decline. A click
 * records the choice in the fragment's AgreementViewModel, logs it with the screen name, disables
 * the button and finishes the host activity.
 */
package unnamed;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.symerex.client.connect.core.log.event.EventConstants;

import app.content.util.agreement.AgreementViewModel;
import app.content.util.logging.Logger;

/**
 * The allow (index 0) and decline (index 1) buttons of an agreement screen: stores the choice in
 * the screen's {@link AgreementViewModel} and closes the screen.
 */
public class AgreementButtonListener implements View.OnClickListener {
    public static final int ALLOW = 0;
    public static final int DECLINE = 1;

    /**
     * Any index other than ALLOW counts as declining.
     */
    private final int index;
    private final Fragment fragment;
    private final View button;

    public AgreementButtonListener(int index, Fragment fragment, View button) {
        this.index = index;
        this.fragment = fragment;
        this.button = button;
    }

    @Override
    public void onClick(View v) {
        AgreementViewModel model = AgreementViewModel.of(fragment);
        // The choice is stored before the screen starts closing.
        model.setAccepted(index == ALLOW);
        Logger.getInstance().log("Agreement", EventConstants.LogLevel.INFO, "{}: {}", model.getScreenName(),
                index == ALLOW ? "allowed" : "declined");
        // One choice per visit: the button can't be pressed twice while the screen closes.
        button.setEnabled(false);
        Activity activity = fragment.getActivity();
        // A fragment no longer attached has no activity; the choice is still stored, but nothing
        // closes.
        if (activity != null) {
            activity.finish();
        }
    }
}

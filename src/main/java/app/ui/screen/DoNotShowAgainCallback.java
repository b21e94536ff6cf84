package app.ui.screen;

import android.app.Dialog;
import android.widget.CheckBox;

import com.amarillo.tv.platform.R;

import e.a.a.a.b.dialog.alert.Alert;
import app.util.dictionary.ClientDictionary;

/**
 * Sets up the "do not show again" checkbox of the auto date and time dialog.
 */
public final class DoNotShowAgainCallback implements Alert.OnDialogCreated {

    /**
     * Stateless, so one shared instance is used for every dialog.
     */
    public static final DoNotShowAgainCallback INSTANCE = new DoNotShowAgainCallback();

    @Override
    public final void onDialogCreated(Dialog dialog) {
        // set up the checkbox of the dialog
        CheckBox checkBox = (CheckBox) dialog.findViewById(R.id.dialog_checkbox);
        // The label is set as the hint and is read from the client dictionary.
        checkBox.setHint(ClientDictionary
                .getInstance().getString(R.string.do_not_show_again));
        // The shared change listener handles saving the user's choice.
        checkBox.setOnCheckedChangeListener(DoNotShowAgainChangeListener.INSTANCE);
    }
}

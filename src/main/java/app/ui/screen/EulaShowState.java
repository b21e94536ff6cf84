/*
 * Shows the EULA dialog as a state action of the warden's state machine. It reads the activity
 * stored under "activity" on the machine's blackboard; NavigationActivity.onResume puts itself
 * there before its "idleToShow" transition. When that activity is present and the head of the
 * warden's pending-message queue is 0, it builds the dialog, wires the accept, show, dismiss and
 * cancel listeners to a new EulaDialogHolder kept in messageWarden.eulaDialog, and then moves the
 * machine with "showToIdle". It must run on the main thread; otherwise it throws
 * IllegalThreadStateException after inflating the layout.
 */
package app.ui.screen;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.util.ImmutableMap;
import com.symerex.client.connect.mobile.MessageWarden;

import app.content.util.BaseActivity;
import app.tv.client.core.common.dialog.DialogButtonListener;
import app.tv.client.core.common.dialog.EulaCancelListener;
import app.logo.EulaDialogHolder;
import app.tv.client.core.common.dialog.EulaDismissListener;
import app.tv.client.core.common.dialog.EulaShowListener;
import app.content.util.logging.Logger;
import app.tv.client.core.common.statemachine.StateAction;
import app.tv.client.core.common.statemachine.StateMachine;
import app.util.dictionary.ClientDictionary;

/**
 * Used by EULA message
 * <p>
 * Shows the EULA dialog on the {@link BaseActivity} from the blackboard when the EULA message is the next pending message.
 */
public class EulaShowState extends StateAction {

    /**
     * Shared warden whose pending queue, eulaDialog holder and state machine are read here and
     * also read and changed by NavigationActivity.
     */
    public final MessageWarden messageWarden;

    public EulaShowState(MessageWarden messageWarden) {
        super();

        this.messageWarden = messageWarden;
    }


    /**
     * Does nothing, and makes no transition, when the blackboard has no usable activity, the queue
     * is empty or its head is not 0.
     */
    @Override
    public void run() {

        // Read the activity from the blackboard of the state machine.
        Object value = stateMachine.blackboard.get("activity");
        BaseActivity activity;
        try {
            // The log argument already casts the value, so a value of another type throws here and
            // falls into the catch, leaving the activity null.
            Logger.getInstance().log(StateMachine.TAG, EventConstants.LogLevel.DEBUG,
                    "StateMachine, Get BLACKBOARD_DATA: Key=[{}], Value=[{}]", "activity",
                    value == null ? "null" : BaseActivity.class.cast(value).toString());
            activity = value != null ? BaseActivity.class.cast(value) : null;
        } catch (ClassCastException e) {
            Logger.getInstance().log(StateMachine.TAG, EventConstants.LogLevel.DEBUG,
                    "StateMachine, Get BLACKBOARD_DATA: Value " + value + " is not an instance of class "
                            + BaseActivity.class.toString());
            activity = null;
        }

        if ((activity != null) && (!messageWarden.pendingMessages.isEmpty())) {

            // The head is only peeked, not removed, so the message stays queued after the dialog
            // is built.
            int message = messageWarden.pendingMessages.peek().intValue();
            // 0 is the EULA message
            if (!messageWarden.pendingMessages.isEmpty() && message == 0) {
                // A new holder replaces any earlier one on every run that reaches this point, and
                // NavigationActivity.onResume later checks its shown flag.
                messageWarden.eulaDialog = new EulaDialogHolder();

                CancelAction cancelAction = CancelAction.IGNORE;
                // Only the accept and dismiss actions take context: accept gets the activity and
                // dismiss gets the warden.
                AcceptAction acceptAction = new AcceptAction(activity);
                ShowAction showAction = ShowAction.ON_SHOW;
                DismissAction dismissAction = new DismissAction(messageWarden);


                // The layout is inflated without a parent, before the thread checks, and is filled
                // in further down.
                View customContent = LayoutInflater.from(activity).
                        inflate(R.layout.dialog_eula, null);
                // Threads without a looper return null from myLooper, so this case is rejected
                // before any dialog exists.
                if (Looper.myLooper() == null || Looper.getMainLooper() == null) {
                    throw new IllegalThreadStateException("Looper is null");
                }
                if (!Looper.myLooper().equals(Looper.getMainLooper())) {
                    throw new IllegalThreadStateException("Show method should be called from main thread");
                }
                if (!messageWarden.eulaDialog.shown) {
                    messageWarden.eulaDialog.dialog = new Dialog(activity, R.style.OverlayDialog);
                    // Ties the accept button to the holder, the accept action, the button id and
                    // the positive button code.
                    final DialogButtonListener acceptListener = new DialogButtonListener(
                            messageWarden.eulaDialog, acceptAction, R.id.acceptBtn, DialogInterface.BUTTON_POSITIVE);
                    final View acceptButton = customContent.findViewById(R.id.acceptBtn);
                    acceptButton.setOnClickListener(acceptListener);


                    // Set up listeners
                    messageWarden.eulaDialog.dialog.setOnShowListener(new EulaShowListener(messageWarden.eulaDialog, showAction));
                    messageWarden.eulaDialog.dialog.setOnDismissListener(new EulaDismissListener(messageWarden.eulaDialog, dismissAction));
                    messageWarden.eulaDialog.dialog.setOnCancelListener(new EulaCancelListener(messageWarden.eulaDialog, cancelAction));
                    messageWarden.eulaDialog.dialog.setContentView(customContent);

                    // For a destroyed activity the dialog is not shown and shown is set to false,
                    // but the transition at the end still happens.
                    if (!activity.isDestroyed()) {
                        messageWarden.eulaDialog.dialog.show();
                    } else {
                        messageWarden.eulaDialog.shown = false;
                    }

                }
                if (customContent != null) {

                    // The text is set after show() on the same inflated views, so the visible
                    // dialog gets it; "{PRODUCT}" is replaced with the app name and the result is
                    // parsed as HTML.
                    final TextView messageView = (TextView) customContent.findViewById(R.id.eula_message);
                    messageView.setText(Html.fromHtml
                            (ClientDictionary.getInstance().getFormatted(R.string.eula_overlay_text,
                                    ImmutableMap.of("{PRODUCT}", ClientDictionary.getInstance().getString(R.string.app_name))
                            )));

                    TextView terms = (TextView) customContent.findViewById(R.id.terms);
                    // Both the terms and the privacy listeners receive the activity.
                    terms.setOnClickListener(new TermsClickListener(activity));
                    TextView privacy = (TextView) customContent.findViewById(R.id.privacy);
                    privacy.setOnClickListener(new PrivacyClickListener(activity));
                }


                // Returns the machine to idle whether or not the dialog was actually shown.
                messageWarden.stateMachine.transition("showToIdle");
            }
        }
    }
}

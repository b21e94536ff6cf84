/*
 * Runs an alert's lifecycle. The builder constructor sets the tag, copies the builder's fields and
 * validates them. show picks a host activity, waiting in 100 ms steps while none is current, moves
 * to the main thread and adds the fragment under logTag. The static SHOWN list holds each alert
 * from showOn until onDismiss, and dismissAll walks it. Texts and buttons are bound when the view
 * is created. A button click dismisses first and then reports, while cancel and dismiss go to
 * their own listeners.
 */
package e.a.a.a.b.dialog.alert;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.log.event.EventConstants;

import app.content.util.logging.Logger;
import app.playback.resume.StringUtils;
import app.util.dictionary.ClientDictionary;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of the app's alerts: a DialogFragment built from a {@link DialogBuilder} and shown on the
 * given activity, or on the current one ({@link AppManager#getCurrentActivity()}) when none is given.
 * It shows the title, message and diagnostic code in {@code R.layout.dialog_alert} with up to three
 * buttons: close ({@link #BUTTON_CLOSE}), secondary ({@link #BUTTON_SECONDARY}) and the retry or
 * action button ({@link #BUTTON_ACTION}).
 */
public abstract class Alert extends DialogFragment {

    /** The retry or action button; -1 as in {@link DialogInterface#BUTTON_POSITIVE}. */
    public static final int BUTTON_ACTION = DialogInterface.BUTTON_POSITIVE;
    /** The close button. */
    public static final int BUTTON_CLOSE = DialogInterface.BUTTON_NEGATIVE;
    /** The secondary (middle) button. */
    public static final int BUTTON_SECONDARY = DialogInterface.BUTTON_NEUTRAL;

    /** Alerts added to an activity and not yet dismissed. */
    private static final List<Alert> SHOWN = new CopyOnWriteArrayList<>();

    /**
     * This is the default "Alert" unless initTag replaces it. Alerts re-created through the
     * no-argument constructor keep it. It is both the log tag and the fragment tag in showOn.
     */
    public String logTag = "Alert";

    // copied from the builder
    public String title;
    public String message;
    public String code;
    public ButtonListener actionHandler;
    public ActionListener listener;
    /**
     * -1 selects R.layout.dialog_alert in onCreateView.
     */
    public int layoutResId = -1;
    public OnDialogCreated onDialogCreatedListener;
    public DialogListener dialogListener;
    public DialogInterface.OnDismissListener dismissListener;
    public DialogInterface.OnCancelListener cancelListener;
    /**
     * For every resource id below, -1 means unset. For texts, resolveText then keeps the literal
     * text. For buttons, bindButton hides the button.
     */
    public int titleResId = -1;
    public int messageResId = -1;
    public int extraResId = -1;
    public int closeButtonTextResId = -1;
    public int secondaryResId = -1;
    public int retryButtonTextResId = -1;
    public boolean cancelable = true;
    public boolean fatal;
    public boolean sticky;
    /**
     * This only decides whether a close click is reported. onButtonClicked dismisses on every
     * button either way.
     */
    public boolean dismissOnCloseButton = true;
    public boolean showProgress;
    /**
     * Applied through setRetainInstance in showOn.
     */
    public boolean retained;
    /**
     * Inverted into setCanceledOnTouchOutside. The back key still follows cancelable.
     */
    public boolean isModal;

    /** For re-creation by the fragment manager only. */
    public Alert() {
    }

    /**
     * The order matters. validate logs under logTag, so initTag comes first, and it checks the
     * copied values, so applyBuilder comes before it.
     */
    public Alert(DialogBuilder builder) {
        initTag();
        applyBuilder(builder);
        validate();
    }

    /** Sets {@link #logTag}, also the fragment tag. */
    public void initTag() {
        // getClass gives the runtime subclass, so an AlertDialogFragment is tagged
        // "AlertDialogFragment".
        logTag = getClass().getSimpleName();
    }

    /** Copies the builder's values. */
    public void applyBuilder(DialogBuilder builder) {
        // Listener fields copy references, so the builder's listener objects are the ones this
        // alert calls.
        title = builder.title;
        message = builder.message;
        code = builder.code;
        actionHandler = builder.actionHandler;
        listener = builder.listener;
        dialogListener = builder.dialogListener;
        dismissListener = builder.dismissListener;
        cancelListener = builder.cancelListener;
        titleResId = builder.titleResId;
        messageResId = builder.messageResId;
        extraResId = builder.extraResId;
        closeButtonTextResId = builder.closeButtonTextResId;
        secondaryResId = builder.secondaryResId;
        retryButtonTextResId = builder.retryButtonTextResId;
        cancelable = builder.cancelable;
        fatal = builder.fatal;
        sticky = builder.sticky;
        dismissOnCloseButton = builder.dismissOnCloseButton;
        showProgress = builder.showProgress;
        retained = builder.retained;
        isModal = builder.isModal;
        layoutResId = builder.layoutResId;
        onDialogCreatedListener = builder.onDialogCreatedListener;
    }

    /** Checks the copied values; subclasses throw on a dialog that cannot work. */
    public void validate() {
        // A warning is logged only when the title and the message are both missing, as text and as
        // resource id. The alert is still created.
        if (!StringUtils.hasText(title) && titleResId == -1
                && !StringUtils.hasText(message) && messageResId == -1) {
            Logger.getInstance().log(logTag, EventConstants.LogLevel.WARN, "Alert without title and message");
        }
    }

    /** Whether {@link #dismissAll()} may close this alert. */
    public boolean isClosable() {
        // The base class always allows it. Subclasses override this to survive dismissAll.
        return true;
    }

    /** The literal text when it has any, else the (dictionary) string of resId, else the text. */
    public String resolveText(String text, int resId) {
        // Text "Retry" with any id gives "Retry". Null text with -1 gives null, which bindText
        // hides. Null text with an id looks up the dictionary.
        if (StringUtils.hasText(text) || resId == -1) {
            return text;
        }
        try {
            return ClientDictionary.getInstance().getString(resId);
        } catch (RuntimeException noDictionary) {
            // If the dictionary throws, Android resources are used instead. The fragment's context
            // is null before attach, so the application context is the fallback.
            Context context = getContext() != null ? getContext() : AppManager.getContext();
            return context.getString(resId);
        }
    }

    /**
     * Shows this alert on the activity, or on the current activity when it is null. Runs on the
     * main thread; the fragment is added with a state-loss-tolerant commit.
     */
    public void show(Activity activity) {
        show(activity, SHOW_RETRIES);
    }

    private void show(Activity activity, int retries) {
        // An explicit activity always wins. Only null falls back to the current activity.
        Activity target = activity != null ? activity : currentActivity();
        if (!(target instanceof FragmentActivity)) {
            // Retries happen only when no activity was passed. An explicit activity that is not a
            // FragmentActivity is logged and dropped at once. 50 retries of 100 ms give about 5 s
            // before giving up.
            if (activity == null && retries > 0) {
                // No screen is current yet (the app is still starting): try again shortly.
                new Handler(Looper.getMainLooper()).postDelayed(() -> show(null, retries - 1), 100);
                return;
            }
            Logger.getInstance().log(logTag, EventConstants.LogLevel.WARN, "No activity to show the alert on: {}", target);
            return;
        }
        FragmentActivity host = (FragmentActivity) target;
        // Fragment transactions must run on the main thread. When already there, the alert is
        // shown synchronously; otherwise the call is posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showOn(host);
        } else {
            new Handler(Looper.getMainLooper()).post(() -> showOn(host));
        }
    }

    private void showOn(FragmentActivity host) {
        // isAdded stops a second add of the same instance. A finishing or destroyed host cannot
        // take the transaction.
        if (isAdded() || host.isFinishing() || host.isDestroyed()) {
            Logger.getInstance().log(logTag, EventConstants.LogLevel.WARN, "Alert not shown, added={} host={}", isAdded(), host);
            return;
        }
        // Both settings are applied before the add, so the dialog created later uses them.
        setCancelable(cancelable);
        setRetainInstance(retained);
        // The alert is registered before the commit runs, so dismissAll can already see it while
        // the transaction is pending.
        SHOWN.add(this);
        // commitAllowingStateLoss avoids the exception when adding after the activity has saved
        // its state. Such an alert is not restored with that state.
        host.getSupportFragmentManager().beginTransaction().add(this, logTag).commitAllowingStateLoss();
    }

    /** How often an alert waits 100 ms for a current screen before it is dropped. */
    private static final int SHOW_RETRIES = 50;

    private static Activity currentActivity() {
        try {
            // A RuntimeException here is treated as no current activity, which leads into show's
            // retry path.
            return AppManager.getCurrentActivity();
        } catch (RuntimeException notStarted) {
            return null;
        }
    }

    /** Dismisses every shown alert that {@link #isClosable()}. */
    public static void dismissAll() {
        // CopyOnWriteArrayList iterates over a snapshot, so onDismiss can remove entries during
        // this loop without a ConcurrentModificationException.
        for (Alert alert : SHOWN) {
            if (alert.isClosable()) {
                alert.dismissAllowingStateLoss();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE drops the window title bar, since the layout has its own alert_title.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(!isModal);
        // onShown fires every time the dialog is shown, not only the first time.
        dialog.setOnShowListener(shown -> {
            if (listener != null) {
                listener.onShown(this);
            }
        });
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A custom layout must contain all six ids used below, because the binders call methods on
        // the found views without null checks.
        View view = inflater.inflate(layoutResId != -1 ? layoutResId : R.layout.dialog_alert, container, false);
        bindText(view.findViewById(R.id.alert_title), resolveText(title, titleResId));
        bindText(view.findViewById(R.id.alert_message), resolveText(message, messageResId));
        // The code is shown as given, with no resource lookup.
        bindText(view.findViewById(R.id.alert_code), code);
        bindButton(view.findViewById(R.id.alert_button_close), closeButtonTextResId, BUTTON_CLOSE);
        bindButton(view.findViewById(R.id.alert_button_secondary), secondaryResId, BUTTON_SECONDARY);
        bindButton(view.findViewById(R.id.alert_button_action), retryButtonTextResId, BUTTON_ACTION);
        return view;
    }

    private static void bindText(TextView view, String text) {
        view.setText(text);
        // Missing text makes the view GONE, so it takes no space in the layout.
        view.setVisibility(StringUtils.hasText(text) ? View.VISIBLE : View.GONE);
    }

    private void bindButton(Button button, int textResId, int which) {
        if (textResId == -1) {
            button.setVisibility(View.GONE);
            return;
        }
        // textResId is never -1 here, so resolveText always goes to the resource lookup.
        button.setText(resolveText(null, textResId));
        button.setOnClickListener(v -> onButtonClicked(which));
    }

    /**
     * Dismisses the alert and reports the button to the action handler and dialog listener. The
     * close button is reported only when the alert does not dismiss on it by itself
     * ({@link #dismissOnCloseButton} false, as for error dialogs).
     */
    public void onButtonClicked(int which) {
        // Close with dismissOnCloseButton true is not reported. Close with it false, and the
        // action and secondary buttons, are always reported.
        boolean report = which != BUTTON_CLOSE || !dismissOnCloseButton;
        // The alert is dismissed before the listeners run, so a listener that shows a new alert
        // does so after this one has started closing.
        dismissAllowingStateLoss();
        if (report) {
            if (actionHandler != null) {
                actionHandler.onDialogButtonClicked(which);
            }
            if (dialogListener != null) {
                dialogListener.onDialogButton(this, which);
            }
        }
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        // This is reached only on a cancel, by the back key or an outside touch. Button clicks
        // dismiss and never pass through here.
        super.onCancel(dialog);
        if (cancelListener != null) {
            cancelListener.onCancel(dialog);
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // The alert leaves SHOWN however it was closed, whether by button, cancel or dismissAll.
        SHOWN.remove(this);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    /** Told when the dialog's views exist. */
    public interface OnDialogCreated {
        void onDialogCreated(Dialog dialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs on every start, so this listener can fire again, for example after the
        // activity returns to the foreground.
        if (onDialogCreatedListener != null && getDialog() != null) {
            onDialogCreatedListener.onDialogCreated(getDialog());
        }
    }

    /** Told which button was clicked ({@link #BUTTON_ACTION}, {@link #BUTTON_CLOSE}, {@link #BUTTON_SECONDARY}). */
    public interface ButtonListener {
        void onDialogButtonClicked(int which);
    }

    /** Told when the alert has been shown. */
    public interface ActionListener {
        void onShown(Alert dialog);
    }

    /** Told which button of which alert was clicked. */
    public interface DialogListener {
        void onDialogButton(Alert dialog, int which);
    }
}

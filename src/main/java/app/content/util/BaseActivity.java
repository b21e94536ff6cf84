/*
 * Registers app-wide local broadcasts only while the activity is in the foreground, between
 * onResume and onPause, and forwards each one to refreshUI with its action. Dictionary updates use
 * a separate receiver that the subclass turns on and off explicitly, so they can arrive while the
 * screen is stopped. In that case the last one is held and replayed on the next onResume.
 */
package app.content.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import e.a.a.a.b.dialog.alert.ErrorDialog;

/**
 * Base of the phone activities: the app events (refresh, market change, purchases, dictionary
 * language) reach {@link #refreshUI(String)} while the activity is shown; subclasses name their
 * screen for analytics and the listener of their error dialogs.
 */
public abstract class BaseActivity extends AppCompatActivity {
    public static final String ACTION_REFRESH_UI = "com.symerex.mobiconnect.REFRESH_UI";
    public static final String ACTION_DMA_UPDATE = "com.symerex.mobiconnect.DMA_UPDATE";
    public static final String ACTION_SUBSCRIPTION_CHANGED = com.symerex.client.connect.core.VendingDelegate.SUBSCRIPTION_CHANGED;
    public static final String ACTION_DICTIONARY_UPDATED =
            app.tv.client.shared.core.startup.tasks.ClientDictionaryTask.ACTION_DICTIONARY_UPDATED;

    /**
     * Named after the concrete subclass.
     */
    public final String TAG = getClass().getSimpleName();
    /**
     * Runs posted work on the main thread, whatever thread posts it.
     */
    public final Handler mHandler = new Handler(Looper.getMainLooper());

    private final BroadcastReceiver appEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshUI(intent.getAction());
        }
    };
    private final BroadcastReceiver dictionaryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A stopped screen can't change its fragments: it takes the new dictionary when shown again.
            if (getSupportFragmentManager().isStateSaved()) {
                // Only the latest action is kept, so several updates while the screen is stopped
                // give one refresh.
                pendingDictionaryAction = intent.getAction();
            } else {
                refreshUI(intent.getAction());
            }
        }
    };
    private boolean dictionarySubscribed;
    /** A dictionary update that came while the screen was stopped, or null. */
    private String pendingDictionaryAction;

    /** The listener of the error dialogs this screen shows, or null. */
    public abstract ErrorDialog.ErrorDismissListener getOnErrorListener();

    /** Reports the screen to analytics; a null or empty title means the screen's own name. */
    public abstract void logScreenView(String title);

    /** An app event (one of the ACTION_ constants) asks the screen to update itself. */
    public abstract void refreshUI(String action);

    public String getScreenName() {
        return getClass().getSimpleName();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // REFRESH_UI, DMA_UPDATE and SUBSCRIPTION_CHANGED share one receiver; the dictionary
        // action is not in this filter.
        IntentFilter filter = new IntentFilter(ACTION_REFRESH_UI);
        filter.addAction(ACTION_DMA_UPDATE);
        filter.addAction(ACTION_SUBSCRIPTION_CHANGED);
        // Events sent while the activity is paused are not queued; the screen refreshes only for
        // those that come after it resumes.
        LocalBroadcastManager.getInstance(this).registerReceiver(appEventReceiver, filter);
        if (pendingDictionaryAction != null) {
            String action = pendingDictionaryAction;
            // The field is cleared before the refresh, so each held update is replayed once.
            pendingDictionaryAction = null;
            refreshUI(action);
        }
    }

    @Override
    protected void onPause() {
        // Unregistered before super.onPause, pairing the registration in onResume.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(appEventReceiver);
        super.onPause();
    }

    /** From now until the matching unsubscribe, a new dictionary (language) refreshes the screen. */
    public void subscribeToDictionaryLanguageChangedObservable() {
        // The flag keeps register and unregister paired. Repeated subscribes register the receiver
        // once, and an unsubscribe without a subscribe does nothing.
        if (!dictionarySubscribed) {
            dictionarySubscribed = true;
            LocalBroadcastManager.getInstance(this).registerReceiver(dictionaryReceiver, new IntentFilter(ACTION_DICTIONARY_UPDATED));
        }
    }

    public void unsubscribeToDictionaryLanguageChangedObservable() {
        if (dictionarySubscribed) {
            dictionarySubscribed = false;
            LocalBroadcastManager.getInstance(this).unregisterReceiver(dictionaryReceiver);
        }
    }
}

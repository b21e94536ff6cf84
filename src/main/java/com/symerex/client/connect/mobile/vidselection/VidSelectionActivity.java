/*
 * Shows the screen for choosing a vid from the default product group. onCreate builds the views,
 * registers a local receiver for the download-task-completed action, logs a screen view, shows the
 * progress bar and starts a request that runs on the io scheduler and hands its results to
 * VidsLoadedAction or VidsErrorAction on the main thread. When the completed broadcast arrives,
 * the receiver hides the progress bar, unregisters itself and finishes the activity; onDestroy
 * unregisters it if it never fired. An alert subscriber exists only between onResume and onPause,
 * and back key-up events are swallowed.
 */
package com.symerex.client.connect.mobile.vidselection;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.log.event.screen.ViewedScreenEvent;
import com.symerex.client.connect.core.ui.ScrollOnFocusRecyclerView;
import com.symerex.client.connect.core.util.DeviceType;
import com.symerex.client.rest.data.Vid;

import app.playback.resume.StringUtils;
import app.tv.client.shared.core.tracking.ScreenTracker;
import e.a.a.a.b.dialog.alert.Alert;
import app.client.connect.base.core.dialog.alert.AlertManager;
import app.content.util.logging.Logger;
import app.util.dictionary.ClientDictionary;
import app.client.connect.base.core.vid.VidMapper;
import app.client.connect.base.core.vid.VidRepository;
import app.client.connect.base.ui.vidlist.AlertSubscriber;
import app.ui.vidselect.VidAdapter;
import app.client.connect.base.ui.vidlist.VidClickHandler;
import app.client.connect.base.ui.vidlist.VidsErrorAction;
import app.ui.vidselect.VidsLoadedAction;

import rx.Subscriber;

import java.util.ArrayList;
import java.util.List;

import rx.schedulers.Schedulers;

/**
 * The Activity to choose a "Vid"
 */

public class VidSelectionActivity extends Activity {

    public static final String TAG = VidSelectionActivity.class.getSimpleName();

    public TextView emptyMessageView;
    public ProgressBar progressBar;

    public ScrollOnFocusRecyclerView recyclerView;
    /**
     * Created empty in onCreate; nothing in this class adds to it.
     */
    public List<Vid> vids;

    public VidAdapter presenter;
    public VidAdapter.VidClickListener listener = new VidClickHandler(this);
    /**
     * Non-null only while registered; unregisterTaskReceiver sets it back to null.
     */
    public TaskCompletedReceiver receiver;
    /**
     * Set in onResume and cleared in onPause, so it is non-null only while the screen is resumed.
     */
    public Subscriber<Alert> subscription;

    /**
     * Hides the progress bar and the list so the empty message is the only content, then announces
     * it for accessibility.
     */
    public final void showEmptyState() {
        // Vid list empty - show empty list message
        this.progressBar.setVisibility(View.GONE);
        this.emptyMessageView.setVisibility(View.VISIBLE);
        this.recyclerView.setVisibility(View.GONE);

        if(AppManager.getDeviceType() == DeviceType.FIRE_TV)
        {
            // On Fire TV the spoken text is the vid hint and the message joined by a comma; other
            // devices get the message alone for 2000 ms, because onResume already announced the
            // hint there.
            AppManager.instance.getAccessibilityHelper().announce(StringUtils.concat(ClientDictionary.getInstance().getString(R.string.accessibility_vid_hint),",", this.emptyMessageView.getText()));
        }else
        {
            AppManager.instance.getAccessibilityHelper().announceForDuration(this.emptyMessageView.getText().toString(), 2000L);
        }
    }

    // Helper method to unregister task completed intent
    public final void unregisterTaskReceiver() {
        // already not null ?
        if (null != receiver) {
            // Unregister local broadcast manager
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(receiver);
            // Clearing the field makes a second call a no-op, which matters because both onReceive
            // and onDestroy call this method.
            receiver = null;
        }
    }

    /**
     * Broadcast Receiver for the download task completed broadcast
     */
    public final class TaskCompletedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // task completed turn off progress bar
            VidSelectionActivity.this.progressBar.setVisibility(View.GONE);
            // unregister receiver
            VidSelectionActivity.this.unregisterTaskReceiver();
            // A finished download task is what closes this screen, not a list selection handled
            // here.
            VidSelectionActivity.this.finish();
        }

    }

    // Lifecycle callbacks

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_provider);

        this.emptyMessageView = (TextView) findViewById(R.id.txt_empty_vid_list_msg);

        this.progressBar = (ProgressBar) findViewById(R.id.vid_selection_progress_bar);

        // Create the receiver
        receiver = new TaskCompletedReceiver();

        // Create the filter
        IntentFilter filter = new IntentFilter();
        // Must equal the action string the sender broadcasts, or onReceive never runs and the
        // screen stays open with its progress bar visible.
        filter.addAction("action-download-task-completed");

        // Register through the LocalBroadcastManger
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(receiver, filter);

        // The same name goes to the screen tracker and to the logged ViewedScreenEvent.
        String screenName = "VID Selection";
        ScreenTracker.trackScreen(screenName);
        Logger logManager = Logger.getInstance();
        ViewedScreenEvent event = new ViewedScreenEvent("VID Selection");
        logManager.logEvent(event);

        this.recyclerView = (ScrollOnFocusRecyclerView) findViewById(R.id.vid_selection_recycler_view);
        this.recyclerView.setContentDescription(ClientDictionary.getInstance().getString(R.string.accessibility_vid_hint));
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));

        this.vids = new ArrayList<>();

        // default it the product group from resources
        String productGroup = getString(R.string.default_config_product_group);

        // Stays visible until the completed broadcast hides it or the empty state replaces it.
        this.progressBar.setVisibility(View.VISIBLE);

        // make sure the vid repository is set up before requesting the vids
        VidRepository.getInstance();
        // subscribeOn(io) keeps the network call off the main thread; observeOn(mainThread) is
        // needed because the success and error actions receive this activity and touch its views.
        AppManager.instance.getRestClient().getCoreServices().getVidsForProductGroup(productGroup)
                .map(VidMapper.INSTANCE)
                .subscribeOn(Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new VidsLoadedAction(this), new VidsErrorAction(this));
    }

    @Override
    public void onDestroy() {
        // Covers the case where the broadcast never arrived, so the receiver does not stay
        // registered with a reference to a destroyed activity.
        unregisterTaskReceiver();
        super.onDestroy();
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // Returning true for BACK consumes the key-up that Activity's default handling turns into
        // back navigation, so this screen can't be left with the back key; other keys fall through
        // to the default.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return true;
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onPause() {
        // Unsubscribing on pause stops alerts from reaching a screen that is not in front.
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fresh subscriber is made on each resume because an RxJava Subscriber stays
        // unsubscribed once onPause has unsubscribed it.
        this.subscription = new AlertSubscriber(this);
        AlertManager.getInstance().subscribe(this.subscription);

        // Fire TV skips this announcement and hears the hint only through showEmptyState.
        if (AppManager.getDeviceType() != DeviceType.FIRE_TV) {
            AppManager.instance.getAccessibilityHelper().announce(ClientDictionary.getInstance().getString(R.string.accessibility_vid_hint));
        }
    }

}

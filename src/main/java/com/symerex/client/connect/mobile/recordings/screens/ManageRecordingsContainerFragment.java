/*
 * Builds a vertical list of text lines in code. refreshData fetches recordings on the io
 * scheduler, keeps only the response's items and delivers them on the main thread to show. show
 * stores them in RecordingManager and redraws. A failed request is handled as if no recordings
 * came back.
 */
package com.symerex.client.connect.mobile.recordings.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.recording.RecordingManager;
import com.symerex.client.rest.data.Recording;

import java.util.List;

import app.ui.screen.BaseFragment;
import app.util.dictionary.ClientDictionary;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The phone's DVR tab: the account's recordings from the backend, by name, or the empty notice.
 */
public class ManageRecordingsContainerFragment extends BaseFragment {
    private LinearLayout list;
    private Subscription subscription;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        list = new LinearLayout(inflater.getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        refreshData();
        return list;
    }

    @Override
    public void refreshData() {
        // Before onCreateView and after onDestroyView there is no list, so nothing is fetched.
        if (list == null) {
            return;
        }
        // Dropping the earlier request keeps an older response from redrawing over a newer one.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        // Any error shows the empty notice rather than failing.
        subscription = AppManager.getModels().getRestConnector().getCoreServices().getRecordings()
                .map(response -> response.items)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::show, error -> show(null));
    }

    private void show(List<Recording> recordings) {
        // Stored even when null, so after an error RecordingManager also holds null.
        RecordingManager.setRecordings(recordings);
        list.removeAllViews();
        if (recordings == null || recordings.isEmpty()) {
            addLine(ClientDictionary.getInstance().getString(R.string.dvr_empty));
            return;
        }
        for (Recording recording : recordings) {
            addLine(recording.name);
        }
    }

    private void addLine(String text) {
        TextView line = new TextView(list.getContext());
        line.setText(text);
        // Padding is in raw pixels, not dp.
        line.setPadding(32, 24, 32, 24);
        list.addView(line);
    }

    @Override
    public void onDestroyView() {
        // Unsubscribed before list is cleared, so no pending response reaches show with a null
        // list.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        list = null;
        super.onDestroyView();
    }
}

package com.symerex.client.connect.core.recording;

import com.symerex.client.rest.data.Recording;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The account's recordings as last loaded, with lookups. */
public class RecordingManager {

    public static final RecordingManager instance = new RecordingManager();
    private static final List<Recording> recordings = new CopyOnWriteArrayList<>();
    private static final rx.subjects.PublishSubject<List<Recording>> changes = rx.subjects.PublishSubject.create();

    /** Replaces the known recordings with a newly loaded list. */
    public static void setRecordings(List<Recording> loaded) {
        recordings.clear();
        if (loaded != null) {
            recordings.addAll(loaded);
        }
        changes.onNext(new ArrayList<>(recordings));
    }

    /** Emits the recordings each time they change. */
    public rx.Observable<List<Recording>> observeRecordingChanges() {
        return changes.asObservable();
    }

    /** The recordings with this shared id (empty for a null id). */
    public static List<Recording> findBySharedId(String sharedId) {
        if (sharedId == null) {
            return Collections.emptyList();
        }
        List<Recording> found = new ArrayList<>();
        for (Recording recording : recordings) {
            if (sharedId.equals(recording.shared_id)) {
                found.add(recording);
            }
        }
        return found;
    }
}

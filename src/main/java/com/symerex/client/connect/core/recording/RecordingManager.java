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

    /** Replaces the known recordings with a newly loaded list; a list of other recordings is a change. */
    public static void setRecordings(List<Recording> loaded) {
        List<String> before = ids(recordings);
        recordings.clear();
        if (loaded != null) {
            recordings.addAll(loaded);
        }
        if (!before.equals(ids(recordings))) {
            changes.onNext(new ArrayList<>(recordings));
        }
    }

    private static List<String> ids(List<Recording> list) {
        List<String> ids = new ArrayList<>();
        for (Recording recording : list) {
            ids.add(recording.id);
        }
        return ids;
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

    /** The known recording with this id, or null. */
    public Recording getRecording(String recordingId) {
        for (Recording recording : recordings) {
            if (recording.id != null && recording.id.equals(recordingId)) {
                return recording;
            }
        }
        return null;
    }

    /** The ids of the known recordings of a shared ref (empty when none). */
    public List<String> getRecordingIds(String sharedRefId) {
        List<String> ids = new ArrayList<>();
        for (Recording recording : findBySharedId(sharedRefId)) {
            ids.add(recording.id);
        }
        return ids;
    }

    /** All known recordings. */
    public List<Recording> allRecordings() {
        return new ArrayList<>(recordings);
    }

    private volatile com.symerex.client.rest.data.RecordingQuota quota = new com.symerex.client.rest.data.RecordingQuota();

    private static com.symerex.client.rest.CoreAPI api() {
        return com.symerex.client.connect.core.AppManager.getModels().restConnector.getCoreServices();
    }

    /** The quota as last loaded (see {@link #loadQuota()}). */
    public com.symerex.client.rest.data.RecordingQuota getQuota() {
        return quota;
    }

    /** Loads the account's recording quota and keeps it. */
    public rx.Single<com.symerex.client.rest.data.RecordingQuota> loadQuota() {
        return api().getRecordingQuota().doOnSuccess(loaded -> quota = loaded);
    }

    /** Loads the account's recordings and keeps them; a different list is announced as a change. */
    public rx.Single<List<Recording>> loadRecordings() {
        return api().getRecordings().map(response -> response.items).doOnSuccess(RecordingManager::setRecordings)
                .compose(com.symerex.client.rest.MobiErrorException.<List<Recording>>translateHttpExceptionSingle(null));
    }

    /** Records the program (with series: every airing of its series), then reloads the recordings. */
    public rx.Single<Recording> record(String programId, boolean series) {
        com.google.gson.JsonObject request = new com.google.gson.JsonObject();
        request.addProperty("program_id", programId);
        request.addProperty("series", series);
        return api().createRecording(request).compose(com.symerex.client.rest.MobiErrorException.translateHttpExceptionSingle(Recording.class))
                .flatMap(created -> loadRecordings().map(all -> created));
    }

    /** Deletes (or cancels) one recording, then reloads the recordings. */
    public rx.Completable delete(String recordingId) {
        return reloadAfter(api().deleteRecording(recordingId));
    }

    /** Stops an ongoing recording, keeping what it has recorded, then reloads the recordings. */
    public rx.Completable stop(String recordingId) {
        return reloadAfter(api().stopRecording(recordingId));
    }

    /** Deletes a series' recordings of a status ("recorded", or "scheduled" to stop the series recording), then reloads. */
    public rx.Completable deleteSeries(String seriesId, String status) {
        return reloadAfter(api().deleteSeriesRecordings(seriesId, status));
    }

    /** Records minutes more after the recording's end, then reloads the recordings. */
    public rx.Completable extend(String recordingId, int minutes) {
        return reloadAfter(api().extendRecording(recordingId, minutes).toCompletable());
    }

    private rx.Completable reloadAfter(rx.Completable call) {
        return call.compose(com.symerex.client.rest.MobiErrorException.translateHttpExceptionCompleteable())
                .andThen(loadRecordings().toCompletable());
    }
}

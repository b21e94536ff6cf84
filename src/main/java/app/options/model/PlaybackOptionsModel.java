/*
 * getOptions walks the item and its children and keeps the playable ones. Right after each program
 * that has a known recording, it inserts a recording item built from that recording. getAssets
 * wraps the same list in a stream that emits once the recording load ends.
 */
package app.options.model;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.recording.RecordingUtils;
import com.symerex.client.rest.data.Recording;

import java.util.ArrayList;
import java.util.List;

/**
 * The ways one content item can be played: the item itself (VOD, program on air or in catch-up,
 * recording), the items a shared ref groups, and the known recording of a program.
 */
public class PlaybackOptionsModel implements OptionModel {
    public final ContentData contentData;

    public PlaybackOptionsModel(ContentData contentData) {
        this.contentData = contentData;
    }

    @Override
    public List<ContentData> getOptions() {
        List<ContentData> options = new ArrayList<>();
        // No content yields an empty list, not null.
        if (contentData == null) {
            return options;
        }
        List<ContentData> candidates = new ArrayList<>();
        candidates.add(contentData);
        candidates.addAll(contentData.getChildren());
        for (ContentData candidate : candidates) {
            // For example, a program with a known recording yields [program, recording item]. A
            // recording child is kept as it is, and no recording is looked up for it.
            if (candidate.isVod() || candidate.isRecording() || candidate.type == ContentData.Type.PROGRAM) {
                options.add(candidate);
            }
            if (candidate.program != null && !candidate.isRecording()) {
                Recording recording = RecordingUtils.INSTANCE.getRecordingForProgram(candidate.program.id);
                if (recording != null) {
                    options.add(asRecording(candidate, recording));
                }
            }
        }
        return options;
    }

    /** The options as one list, with the account's recordings loaded first (the phone's options dialog). */
    public rx.Observable<List<ContentData>> getAssets() {
        return com.symerex.client.connect.core.recording.RecordingManager.instance.loadRecordings().toObservable()
                .onErrorResumeNext(rx.Observable.just(null)).map(loaded -> getOptions());
    }

    /**
     * The built item takes the recording's id but the program's name, program data and channel, so
     * it can be shown like the program.
     */
    private static ContentData asRecording(ContentData program, Recording recording) {
        ContentData item = new ContentData();
        item.id = recording.id;
        item.name = program.name;
        item.type = ContentData.Type.INDIVIDUAL_RECORDING;
        item.contentType = program.contentType;
        item.program = program.program;
        item.recording = recording;
        item.channel = program.channel;
        return item;
    }
}

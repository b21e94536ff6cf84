/*
 * An Rx function that delegates to the loader's fromRecording. The model therefore gets that
 * loader's catch-up setting and channel lookups.
 */
package app.player.model;

import com.symerex.client.rest.data.Recording;

import rx.functions.Func1;

/** Turns a fetched recording into the session model of the loader that asked for it. */
public class RecordingModelMapper implements Func1<Recording, SessionModel> {
    public final SessionModelLoader loader;

    public RecordingModelMapper(SessionModelLoader loader) {
        this.loader = loader;
    }

    @Override
    public SessionModel call(Recording recording) {
        return loader.fromRecording(recording);
    }
}

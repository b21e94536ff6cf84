/*
 * Shows a program's record options and routes each choice. The episode and series buttons close
 * the screen and start a recording through a new TV recording handler. The series options button
 * opens a dialog that shares the same model, actions and completion handler. The extend button
 * extends through the handler's actions. model is read in onViewCreated, so it must be set before
 * the view is created.
 */
package app.recording.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.recording.RecordingUtils;
import com.symerex.client.rest.data.Recording;

import app.content.recording.ExtraTimeModel;
import app.content.recording.RecordingDetailsModel;
import app.content.util.dialog.DialogDismissHandler;
import app.tv.ui.fragment.BaseTvFragment;
import app.ui.filter.SeriesRecordingDialogFragment;

/**
 * The record options of a program: record this episode, record the series, the series' recording
 * options, and extend a recording under way. The request's handler is told when the choice is done.
 */
public class RecordOptionsFragment extends BaseTvFragment {
    public RecordingDetailsModel model;
    public DialogDismissHandler recordingCallback;
    public RecordingActionHandler controller;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.record_options_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new handler is made for each view; its actions back both the series dialog and the
        // extend button.
        controller = new RecordingActionHandler(getContext(), uiFragmentInterface, overlayController);
        ((TextView) view.findViewById(R.id.record_options_title)).setText(model.content.getDisplayName());
        // The series buttons appear only when the model has series data.
        boolean series = model.seriesData != null;
        // The content's own recording is used first; otherwise the recording is looked up by
        // program id, and the lookup may return null.
        Recording recording = model.content.recording != null ? model.content.recording
                : RecordingUtils.INSTANCE.getRecordingForProgram(model.content.programId);
        show(view, R.id.record_episode_button, true).setOnClickListener(v -> record(false));
        show(view, R.id.record_series_button, series).setOnClickListener(v -> record(true));
        show(view, R.id.series_options_button, series).setOnClickListener(v -> {
            SeriesRecordingDialogFragment dialog = new SeriesRecordingDialogFragment();
            dialog.seriesRecordingModel = model;
            dialog.actionPresenter = controller.getActions();
            dialog.setCompletionHandler(recordingCallback);
            dialog.show(getChildFragmentManager(), "SeriesRecordingDialog");
        });
        // Extend shows only for a recording whose status is "ongoing". The callback pops this
        // screen whatever the result.
        show(view, R.id.extend_recording_button, recording != null && "ongoing".equals(recording.recording_status))
                .setOnClickListener(v -> controller.getActions().extendRecording(model.content, true,
                        new ExtraTimeModel(ExtraTimeModel.STEP_MINUTES, 0), extended -> uiFragmentInterface.popFragment(true)));
        // The episode button is always visible, so focus starts there.
        view.findViewById(R.id.record_episode_button).requestFocus();
    }

    /**
     * Returns the button so a listener can be chained onto it. Hidden buttons are set to GONE and
     * leave no gap.
     */
    private static View show(View root, int id, boolean visible) {
        View button = root.findViewById(id);
        button.setVisibility(visible ? View.VISIBLE : View.GONE);
        return button;
    }

    private void record(boolean series) {
        // The screen closes first; then the recording starts with the model's content and the
        // request's dismiss handler.
        uiFragmentInterface.popFragment(true);
        controller.startRecording(model.content, series, recordingCallback);
    }

    @Override
    public String getScreenName() {
        return "Record Options";
    }
}

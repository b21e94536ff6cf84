/*
 * Drives one row's inline overlay. select opens at once or, for a recording, first fetches it off
 * the main thread and opens only on success. The fields are shared state: overlay non-null means
 * showing, and pending holds at most one check, cancelled by a new select, reset or release.
 */
package e.a.a.a.a.browse;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.inline.SimpleInlineContainer;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.ui.alert.ErrorType;
import com.symerex.client.connect.core.ui.alert.SimpleException;

import app.content.click.TileClickListener;
import retrofit2.HttpException;
import rx.Single;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import app.playback.resume.FlowRouter;
import app.recording.ui.ContentActionHandler;
import app.tv.ui.fragment.NavigationHost;

/**
 * The inline overlay of a TV row: a click on a tile opens, in the row's inline container, the
 * item's title and description with Play, Record and More Info buttons. Moving to another tile
 * closes it ({@link #reset()}); coming back to the selected tile opens it again.
 */
public class ItemActionHandler {
    public static final String TAG = ItemActionHandler.class.getSimpleName();

    /**
     * The tile of a recording whose overlay waits until the backend confirms the recording is
     * still there ({@link InlineErrorHandler} takes the failure).
     */
    public class InlineTarget {
        /**
         * As a non-static inner class, each target also keeps a reference to its
         * ItemActionHandler.
         */
        public final View inlineView;

        public InlineTarget(View inlineView) {
            this.inlineView = inlineView;
        }
    }

    /** Told of the item whose overlay opens. */
    public interface Listener {
        void onItemSelected(ContentData content);
    }

    public final ContentActionHandler actions;
    public final Listener listener;
    public SimpleInlineContainer container;
    public View overlay;
    public View tile;
    /**
     * Only clear drops selected, so isSelected stays true after hide, reset or release.
     */
    public ContentData selected;
    /**
     * Unsubscribing it keeps a late result from opening an overlay for a tile the user has left.
     */
    private Subscription pending;

    public ItemActionHandler(NavigationHost navigator, FlowRouter flowRouter, Listener listener) {
        this.actions = new ContentActionHandler(navigator, flowRouter);
        this.listener = listener;
    }

    public boolean isShowing() {
        return overlay != null;
    }

    public boolean isSelected(ContentData content) {
        // Compares by identity, so an equal but different ContentData is not selected.
        return content != null && content == selected;
    }

    /** Opens the overlay of the content in the row's container; the tile gets focus back when it closes. */
    public void select(SimpleInlineContainer container, ContentData content, View tile, TileClickListener clickListener) {
        // Cancelling first means only the latest selection can open.
        cancelPending();
        // A 404 becomes RECORDING_NOT_FOUND_ERROR and other failures pass unchanged; both reach
        // InlineErrorHandler and leave the overlay closed. The fetch runs on Schedulers.io() and
        // open on the main thread, since it touches views.
        if (content.recording != null && content.recording.id != null) {
            // A recording opens only while the backend still has it; a deleted one leaves a toast.
            pending = AppManager.getAppComponent().contentRepository().getRecording(content.recording.id)
                    .onErrorResumeNext(e -> Single.error(e instanceof HttpException && ((HttpException) e).code() == 404
                            ? new SimpleException(ErrorType.RECORDING_NOT_FOUND_ERROR, e.getMessage(), e) : e))
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(recording -> open(container, content, tile, clickListener), new InlineErrorHandler(new InlineTarget(tile)));
            // The overlay appears later from the subscription, or never if the check fails or is
            // cancelled.
            return;
        }
        open(container, content, tile, clickListener);
    }

    private void cancelPending() {
        if (pending != null) {
            pending.unsubscribe();
            pending = null;
        }
    }

    private void open(SimpleInlineContainer container, ContentData content, View tile, TileClickListener clickListener) {
        // hide must run before the fields are replaced, because it detaches the old overlay from
        // the old container, which may belong to another row.
        hide();
        this.container = container;
        this.tile = tile;
        this.selected = content;
        // The container's view must be a ViewGroup, since the overlay is added to it.
        ViewGroup frame = (ViewGroup) container.getView();
        // With attachToRoot false, frame only supplies layout params; addView below attaches the
        // overlay.
        overlay = LayoutInflater.from(frame.getContext()).inflate(R.layout.tv_inline_overlay, frame, false);
        ((TextView) overlay.findViewById(R.id.inline_title)).setText(content.getDisplayName());
        ((TextView) overlay.findViewById(R.id.inline_description)).setText(content.description);
        overlay.findViewById(R.id.inline_play).setOnClickListener(v -> actions.play(content));
        overlay.findViewById(R.id.inline_more_info).setOnClickListener(v -> clickListener.onTileClicked(content, actions));
        // refresh repeats this binding to pick up a changed recording state.
        actions.bindRecordButton(overlay.findViewById(R.id.inline_record), content, View.GONE, null);
        frame.addView(overlay);
        overlay.findViewById(R.id.inline_play).requestFocus();
        if (listener != null) {
            listener.onItemSelected(content);
        }
    }

    /** Closes the overlay; the selected item is kept. */
    public void hide() {
        if (overlay != null) {
            ((ViewGroup) container.getView()).removeView(overlay);
            overlay = null;
            if (tile != null) {
                tile.setClickable(true);
                // Runs only when an overlay was removed, so a second hide does not move focus
                // again.
                tile.requestFocus();
            }
        }
    }

    /** The selection moved to another tile: the overlay closes. */
    public void reset() {
        // Unlike hide, reset also cancels a pending check and gives no focus back to the tile, as
        // the selection has moved on.
        cancelPending();
        if (overlay != null) {
            ((ViewGroup) container.getView()).removeView(overlay);
            overlay = null;
        }
    }

    /** Binds the open overlay's record button again (the item's recording state may have changed). */
    public void refresh() {
        if (overlay != null) {
            actions.bindRecordButton(overlay.findViewById(R.id.inline_record), selected, View.GONE, null);
        }
    }

    /** Forgets the selected item. */
    public void clear() {
        // Any open overlay stays attached; only the selection goes.
        selected = null;
    }

    /** Closes the overlay and lets go of its views. */
    public void release() {
        // Cancels first so a late result cannot reopen the overlay, and hides before tile is
        // dropped so focus can still return to it; selected is kept until clear.
        cancelPending();
        hide();
        container = null;
        tile = null;
    }
}

/*
 * Shared base of the phone details pages: initCommon finds the views and reads the item's
 * reference from the launching intent's URI, onStart then calls the subclass's loadPage, and
 * subclasses report the shown item through currentContent and onDetailsChanged. PageState is
 * restored in onCreate and saved with the instance state. Playback goes through play, which may
 * open a playback options dialog, and playInline, which lazily creates one InlinePlayer that also
 * gets first say on Back.
 */
package app.shared.client.lib.mobile.details;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.util.FrescoImage;
import com.symerex.client.rest.data.ImageData;
import com.symerex.client.rest.data.Profile;

import java.util.List;

import app.shared.client.lib.core.ImageUtils;
import app.shared.client.lib.mobile.playback.InlinePlayer;
import app.ui.screen.NavigationActivity;
import e.a.a.a.b.dialog.alert.ErrorDialog;

/**
 * Base of the phone details pages (movie, series/episode): reads the item's reference from the
 * details deep link (.../details/movie/vod/{id}, .../details/series/{id},
 * .../details/episode/program/{id}), holds the page's list, background, title, loading state and
 * player, and loads the page when it starts.
 */
public abstract class DetailsActivity extends NavigationActivity {
    public String refId;
    public String refType;
    public String sourceTag;
    public ContentData currentContent;
    public Profile profile;
    public final PageState pageState = new PageState();
    /**
     * Built in initCommon, so null before it; the page is passed as listener only if it implements
     * ItemActionListener.
     */
    public PresenterConfig presenterConfig;
    /** Screen views are logged by the page itself once it knows what it shows. */
    public boolean mDisableAutomaticScreenLogging;

    public RecyclerView recyclerView;
    public ImageView backgroundImage;
    public View infoPanel;
    public ProgressBar loadingView;
    public TextView pageTitle;

    /** Loads (or reloads) what the page shows. */
    public abstract void loadPage();

    /** Takes the background image and info panel from the header shown (landscape tablets). */
    public abstract void bindBackgroundViews();

    public abstract void setToolbarTitle(String title);

    /** The item the page shows. */
    public abstract Object getData();

    /** Finds the page's views and reads the item's reference from the deep link. */
    public void initCommon() {
        recyclerView = findViewById(R.id.details_recycler);
        backgroundImage = findViewById(R.id.details_background);
        infoPanel = findViewById(R.id.details_info_panel);
        loadingView = findViewById(R.id.details_loading);
        pageTitle = findViewById(R.id.details_page_title);
        presenterConfig = new PresenterConfig(this,
                this instanceof app.shared.client.lib.mobile.list.ItemActionListener
                        ? (app.shared.client.lib.mobile.list.ItemActionListener) this : null);
        // A missing intent or URI leaves refId null, which makes onStart skip the load.
        readReference(getIntent() != null ? getIntent().getData() : null);
    }

    /** refId: the link's last path segment; refType: the segment before it, or "series" for a series link. */
    public void readReference(Uri data) {
        if (data == null) {
            return;
        }
        List<String> segments = data.getPathSegments();
        if (segments.isEmpty()) {
            return;
        }
        // For path details/movie/vod/42, refId is 42 and refType vod; a path of fewer than three
        // segments, such as details/7, gets refType series.
        refId = segments.get(segments.size() - 1);
        String kind = segments.size() >= 3 ? segments.get(segments.size() - 2) : "series";
        // A kind of shared is renamed to shared_ref; any other kind is kept as it is.
        refType = "shared".equals(kind) ? "shared_ref" : kind;
        // Android's getQueryParameter throws on opaque URIs, hence the check; such a URI leaves
        // sourceTag unchanged.
        if (data.isHierarchical()) {
            sourceTag = data.getQueryParameter("sourceTag");
        }
    }

    public void initToolbar() {
        setupToolbar();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // restore ignores a null bundle, so a first creation keeps the default state.
        pageState.restore(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        pageState.save(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // With no reference nothing can be loaded, so the indicator is hidden and loadPage never
        // runs.
        if (refId == null) {
            showLoading(false);
            return;
        }
        // Runs on every start, so returning to the page loads it again.
        loadPage();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logged only once an item is shown, and only if the page has not taken over its own
        // screen logging.
        if (!mDisableAutomaticScreenLogging && currentContent != null) {
            logScreenView(getScreenName());
        }
    }

    @Override
    public ErrorDialog.ErrorDismissListener getOnErrorListener() {
        return null;
    }

    @Override
    public Object getContentInfo2() {
        return currentContent;
    }

    public void showLoading(boolean show) {
        if (loadingView != null) {
            loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public void setPageTitle(String title) {
        if (pageTitle != null) {
            pageTitle.setText(title);
        }
        setTitle(title);
    }

    /** The shown item changed: its title, and (after layout) the background views. */
    public void onDetailsChanged() {
        if (currentContent != null) {
            // Falls back to name when the item has no title.
            setPageTitle(currentContent.title != null ? currentContent.title : currentContent.name);
        }
        if (recyclerView != null) {
            // Posted so it runs after the list has laid out the new header, whose views
            // bindBackgroundViews takes.
            recyclerView.post(this::bindBackgroundViews);
        }
    }

    /** Brings the header row into view. */
    public void revealHeader() {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    /** Loads the item's wallpaper (or poster) into the page background, when the page has one. */
    public void loadBackground(ContentData content) {
        if (backgroundImage == null || content == null) {
            return;
        }
        // Wallpaper is preferred; with neither image the background is left as it was.
        ImageData image = ImageUtils.findImage("wallpaper", content);
        if (image == null) {
            image = ImageUtils.findImage("poster", content);
        }
        if (image == null) {
            return;
        }
        backgroundImage.setVisibility(View.VISIBLE);
        FrescoImage.Builder builder = new FrescoImage.Builder(backgroundImage);
        builder.imageUrl = image.url;
        builder.aspect = FrescoImage.ImageAspect.WALLPAPER;
        builder.load();
    }

    /** The page's phone player, created on the first Play. */
    public InlinePlayer inlinePlayer;

    /** The page's playback options dialog, while open. */
    public app.ui.overlay2.PlaybackOptionsDialog optionsDialog;

    /** Play: a program a channel airs offers its ways to play first (live or catch-up, its recording). */
    public void play(ContentData content) {
        // Only a program with a channel that is not a recording opens the options dialog;
        // everything else, null included, goes to playInline, which ignores null.
        if (content != null && content.program != null && content.program.channel_id != null && !content.isRecording()) {
            optionsDialog = new app.ui.overlay2.PlaybackOptionsDialog(this, new app.options.model.PlaybackOptionsModel(content), false);
            optionsDialog.show();
            return;
        }
        playInline(content);
    }

    /** Plays the item in the page's player (full screen, back to the page on close). */
    public void playInline(ContentData content) {
        if (content == null) {
            return;
        }
        // Closes any open options dialog and drops the reference, so the next play can open a
        // fresh one.
        if (optionsDialog != null) {
            optionsDialog.dismiss();
            optionsDialog = null;
        }
        // One player per page, reused by every later play.
        if (inlinePlayer == null) {
            inlinePlayer = new InlinePlayer(this);
        }
        inlinePlayer.play(content);
    }

    @Override
    public void onBackPressed() {
        // The player handles Back first and returns true when it consumed it; only otherwise does
        // the page handle Back itself.
        if (inlinePlayer != null && inlinePlayer.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}

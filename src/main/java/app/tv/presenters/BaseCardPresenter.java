/*
 * Presents ContentData items as DraweeCardView cards in leanback rows and grids. A card is built
 * once from the builder's style, details flag and focus settings. It is then rebound for each
 * item: placeholder text, poster, title and subtitle come from the shared CardPosterHelper, and a
 * key interceptor tied to that item is added when the builder has a record button presenter.
 * Unbinding clears the interceptor, so a recycled card never keeps the previous item's key
 * handling.
 */
package app.tv.presenters;

import android.view.ViewGroup;

import androidx.leanback.widget.Presenter;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.tv.presenters.DraweeCardView;

import app.recording.ui.ContentKeyListener;
import kotlin.Pair;

/**
 * The content card of the TV grids and rows, as its {@link CardViewBuilder} describes it: the
 * poster (or the item's own image), the title and the subtitle; RECORD on a card asks the
 * builder's record button presenter.
 */
public class BaseCardPresenter extends Presenter {
    public final CardViewBuilder builder;
    public final CardPosterHelper posterHelper = new CardPosterHelper();

    public BaseCardPresenter(CardViewBuilder builder) {
        this.builder = builder;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent) {
        DraweeCardView view = new DraweeCardView(parent.getContext(), builder.getStyle(), builder.getShowDetails());
        view.setFocusable(builder.focusable);
        view.setFocusableInTouchMode(builder.focusable);
        // This runs after the builder's focusable flag is applied. With visible set, the card
        // takes focus even when builder.focusable is false.
        configureCardView(view);
        return new ViewHolder(view);
    }

    /** Sets up a new card before it is first bound: a builder marked visible makes cards that take focus (episode cards). */
    public void configureCardView(DraweeCardView cardView) {
        if (builder.visible) {
            cardView.setFocusable(true);
            cardView.setFocusableInTouchMode(true);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object item) {
        // This cast throws ClassCastException for any item that is not ContentData, so only
        // content items may reach this presenter.
        ContentData content = (ContentData) item;
        DraweeCardView view = (DraweeCardView) viewHolder.view;
        view.setImagePlaceHolderInfo(content.getDisplayName());
        posterHelper.bindPoster(view, view.getMainImageView(), content, null, new Pair<>(null, null));
        view.setTitleText(posterHelper.displayTitleFor(content));
        view.setContentText(posterHelper.subtitleFor(content));
        view.setContentDescription(content.getDisplayName());
        if (builder.recordButtonPresenter != null) {
            // A new ContentKeyListener is made on every bind, tied to this item. With no record
            // button presenter, the card keeps the null interceptor that onUnbindViewHolder left
            // on it.
            view.setKeyEventInterceptor(new ContentKeyListener(builder.recordButtonPresenter, content, null));
        }
    }

    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
        ((DraweeCardView) viewHolder.view).setKeyEventInterceptor(null);
    }
}

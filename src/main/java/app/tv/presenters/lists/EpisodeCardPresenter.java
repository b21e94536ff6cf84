/*
 * Shows episodes as small cards, adding to the common card binding either a description tag or,
 * for items without artwork, a flat transparent card. The builder fixes the card style, a record
 * button driven by the action handler and visibility, and configureCardView hands each card the
 * eventListener before the base configuration runs.
 */
package app.tv.presenters.lists;

import android.content.res.Resources;

import com.amarillo.tv.platform.R;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.tv.presenters.DraweeCardView;

import app.tv.presenters.BaseCardPresenter;
import app.tv.presenters.CardViewBuilder;
import app.playback.resume.StringUtils;
import app.recording.ui.ContentActionHandler;
import app.display.metadata.MetadataFormatter;

import androidx.leanback.widget.Presenter;

/**
 * {@link EpisodeCardPresenter} implements a visual representation for Episodes that are displayed as a card.
 */
public class EpisodeCardPresenter extends BaseCardPresenter {

	public DetailsCallback eventListener;

	public EpisodeCardPresenter(ContentActionHandler actionHandler) {
		super(createBuilder(actionHandler));
	}

	private static CardViewBuilder createBuilder(ContentActionHandler actionHandler) {
		CardViewBuilder builder = new CardViewBuilder(6);
		builder.setStyle(R.style.EpisodeImageCardView);
		builder.setRecordButtonPresenter(actionHandler);
		builder.visible = true;

		return builder;
	}

	@Override
	public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
		super.onBindViewHolder(viewHolder, item);

		// Some common vars
		Resources res = viewHolder.view.getResources();
		ContentData content = (ContentData) item;

		// Some Views
		DraweeCardView cardView = (DraweeCardView) viewHolder.view;
		SimpleDraweeView draweeImageView = cardView.getMainImageView();
		GenericDraweeHierarchy hierarchy = draweeImageView.getHierarchy();
		int width = res.getDimensionPixelSize(R.dimen.tv_tile_small_width);
		int height = res.getDimensionPixelSize(R.dimen.tv_tile_small_height);
		boolean isManualOwn = StringUtils.isEmpty(content.url) && StringUtils.isEmptyList(content.getImages());
		// Content with a url or images keeps the base card and stores its formatted description in
		// the view tag; otherwise the card becomes type 1 with transparent backgrounds, no info
		// text and no placeholder, sized to the small tile dimensions.
		if (!isManualOwn) {
			cardView.setTag(MetadataFormatter.format(content, "{description}"));
		}
		else {
			// Main container
			cardView.setCardType(1);
			cardView.setBackgroundColor(0);
			cardView.setCardSize(width, height);

			// Text content
			cardView.showInfo = false;
			// Re-applies the current selected state after showInfo is turned off.
			cardView.setSelected(cardView.isSelected());

			// Image
			draweeImageView.setBackgroundColor(0);
			hierarchy.setPlaceholderImage(null);
		}
	}

	@Override
	public void configureCardView(DraweeCardView cardView) {
		// The listener is read at this moment, so assigning eventListener later does not reach
		// cards already configured.
		cardView.setRowItemEventListener(eventListener);
		super.configureCardView(cardView);
	}

}

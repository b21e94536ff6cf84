/*
 * Presents recently watched content as image cards with a title, a second text line and a spoken
 * description, and resizes cards as focus changes. onCreateViewHolder resolves the card sizes into
 * presenter fields that every later bind reads, so it must run before onBindViewHolder. Binding
 * either shows a fixed landscape placeholder, when the item has neither url nor images, or loads a
 * thumbnail, then fills the text through bindText and installs key and focus listeners. For one
 * content type bindText loads a channel off the main thread and keeps the Subscription in the
 * holder, which onUnbindViewHolder cancels.
 */
package app.tv.presenters;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.amarillo.tv.platform.R;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.util.FrescoImage;
import com.symerex.client.connect.tv.presenters.DraweeCardView;

import app.loading.InlinePlayerController;
import app.playback.resume.StringUtils;
import app.recording.ui.ContentActionHandler;
import app.recording.ui.ContentKeyListener;
import app.util.ChannelBlackoutUtils;
import app.content.util.image.PlaceholderInfo;
import app.display.metadata.MetadataFormatter;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

import java.util.List;
import java.util.Objects;

import rx.schedulers.Schedulers;

import androidx.leanback.widget.Presenter;

import app.env.ApiEnvironment;

public class RecentlyWatchedPresenter extends Presenter {

	public static final String TAG = "z";

	// UI vars
	public Drawable placeholder;

	/**
	 * Filled in onCreateViewHolder and shared by all cards of this presenter, so the last created
	 * holder's resources decide the sizes.
	 */
	public int cardWidth;
	public int cardHeight;
	public int focusedCardWidth;
	public int focusedCardHeight;

	/**
	 * Set from outside; the next unbind resets that card's container through it and then clears
	 * it, so it applies to a single card.
	 */
	public InlinePlayerController cardCleanup;

	public ContentActionHandler actionHandler;

	public RecentlyWatchedPresenter(ContentActionHandler actionHandler) {
		super();
		this.actionHandler = actionHandler;
	}

	@Override
	public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
		final ContentData data = (ContentData) item;

		final CardViewHolder holder = (CardViewHolder) viewHolder;
		final DraweeCardView view = (DraweeCardView) viewHolder.view;

		// Items with no url and no images get the landscape placeholder and no image request.
		boolean isLandscape = StringUtils.isEmpty(data.url) && StringUtils.isEmptyList(data.getImages());

		// Configure image to be loaded.
		SimpleDraweeView draweeImageView = view.getMainImageView();
		GenericDraweeHierarchy hierarchy = draweeImageView.getHierarchy();

		if (isLandscape) {
			view.setCardSize(cardWidth, cardHeight);

			view.setImagePlaceHolderInfo(data.name);

			draweeImageView.setImageResource(R.drawable.placeholder_landscape);
		}
		else {
			// Channel images get 30 px padding and FIT_CENTER so logos show whole; other types
			// fill the card with CENTER_CROP.
			int padd = data.type == ContentData.Type.CHANNEL ? 30 : 0;
			draweeImageView.setPadding(padd, padd, padd, padd);

			// Image ScaleType
			hierarchy.setActualImageScaleType(data.type != ContentData.Type.CHANNEL ? ScalingUtils.ScaleType.CENTER_CROP : ScalingUtils.ScaleType.FIT_CENTER);

			// Card size
			view.setCardSize(cardWidth, cardHeight);

			// Default place-holder
			hierarchy.setPlaceholderImage(placeholder, data.type != ContentData.Type.CHANNEL ? ScalingUtils.ScaleType.CENTER_CROP : ScalingUtils.ScaleType.FIT_CENTER);

			view.setImagePlaceHolderInfo(data.getDisplayName());

			FrescoImage.Builder builder = new FrescoImage.Builder(draweeImageView);
			// Passes the integer resource ids for the recently watched image width and height.
			builder.setSize(R.integer.tv_recently_watched_item_image_width, R.integer.tv_recently_watched_item_image_height);
			builder = builder.setSource(data, "thumbnail", true);
			// The listener receives the placeholder info the card was given just above.
			builder.listener = new PlaceholderInfo(view.getImagePlaceHolderInfo(), false);
			builder.load();
		}

		bindText(holder, view, data);

		// Throws NullPointerException before any key listener is installed when no action handler
		// was supplied.
		Objects.requireNonNull(actionHandler);
		view.setKeyEventInterceptor(new ContentKeyListener(actionHandler, data, null));
		Animation.AnimationListener animationListener = new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Size and state are chosen from focus when the animation ends, so a focus change
				// during it still ends in the matching state.
				if (view.hasFocus()) {
					view.setCardSize(focusedCardWidth, focusedCardHeight);
					view.showFocusedState();
				}
				else {
					view.setCardSize(cardWidth, cardHeight);
					view.showUnfocusedState();
				}
			}
		};

		// Set up the View focus listener
		view.setOnFocusChangeListener(new CardFocusListener(this, animationListener, holder, view, data));
	}

	@Override
	public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
		Resources res = parent.getResources();
		placeholder = res.getDrawable(R.drawable.placeholder_landscape);

		// Set the various view sizes
		cardWidth = res.getDimensionPixelSize(R.dimen.tv_recently_watched_card_width);
		cardHeight = res.getDimensionPixelSize(R.dimen.tv_recently_watched_card_height);
		// Focused cards are 1.447 times larger; for example a 200 px width becomes 289 px after
		// truncation.
		focusedCardWidth = (int) (cardWidth * 1.447F);
		focusedCardHeight = (int) (cardHeight * 1.447F);

		// Create the view
		DraweeCardView cardView = new DraweeCardView(parent.getContext(), R.style.RecentlyWatchedImageCardView, true);
		cardView.setFocusable(true);
		cardView.setFocusableInTouchMode(true);

		// Configure proper sizes with all the proportions already set
		RelativeLayout container = cardView.getContainer();
		// The container is as tall as a focused card from the start, so growing on focus stays
		// within the space already laid out.
		container.getLayoutParams().width = RelativeLayout.LayoutParams.WRAP_CONTENT;
		container.getLayoutParams().height = focusedCardHeight;
		container.setGravity(Gravity.CENTER);

		return new CardViewHolder(cardView);
	}

	@Override
	public void onUnbindViewHolder(Presenter.ViewHolder vh) {

		if (cardCleanup != null) {
			cardCleanup.resetContainer(((DraweeCardView) vh.view ));
			cardCleanup = null;
		}

		CardViewHolder holder = (CardViewHolder) vh;

		// Cancels a channel load still in flight so its result never reaches a view that now shows
		// other data.
		if (holder.subscription != null) {
			holder.subscription.unsubscribe();
			holder.subscription = null;
		}
	}

	public final void bindText(CardViewHolder holder, DraweeCardView view, ContentData data) {
		String text = data.name;
		String contentText = "";
		// Cases are ordinals of data.type; any other ordinal keeps data.name as the title and an
		// empty second line.
		switch (data.type.ordinal()) {

			case 3:
				text = getTitle(data);
				contentText = getSubtitle(data);

				List<String> programTags = data.getCategories();
				// For items tagged movies that have a program, the program's year replaces the
				// subtitle.
				if (programTags != null && data.program != null) {

					if (programTags.contains("movies")) {
						contentText = data.program != null ? data.program.year : data.releaseYear;
					}

				}
                break;
			case 4:
				// Movies keep data.name as the title and show the VOD year, or nothing when vod is
				// null.
				if (ContentData.ContentType.MOVIE == data.contentType) {
					contentText = data.vod != null ? data.vod.year : "";
				}
				else {
					text = data.getDisplayName();
					contentText = getSubtitle(data);
				}
                break;
			case 5:
			// Uses the display name only when it is not empty, with the raw subtitle field as the
			// second line.
			case 7:
				if (StringUtils.isNotEmpty(data.getDisplayName())) {
					text = data.getDisplayName();
				}
				contentText = data.subtitle;
                break;
			case 6:

				// Movie-tagged items keep data.name as the title; others switch to the display
				// name; both use getSubtitle.
				if (ChannelBlackoutUtils.containsTag("movies", data.getCategories())) {
					contentText = getSubtitle(data);
					break;
				}
				else {
					text = data.getDisplayName();
					contentText = getSubtitle(data);
				}
                break;

			case 2:
				// Loads the channel on the io scheduler and delivers it on the main thread to
				// RecentlyWatchedLoader, with errors going to LoadErrorHandler; the Subscription
				// is kept so onUnbindViewHolder can cancel it.
				holder.subscription = rx.Single.fromCallable(() -> (app.channel.model.Channel) AppManager.getModels().channels().getChannel(data.channel.id)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new RecentlyWatchedLoader(this, view, data), LoadErrorHandler.INSTANCE);
				contentText = "";
				break;
			default:
                break;
		}

		StringBuilder accessibilityTitle = new StringBuilder();
		// The visible title also carries the accessibility info, because text is replaced before
		// setTitleText.
		accessibilityTitle.append(text).append(ChannelBlackoutUtils.getAccessibilityInfo(data));
		text = accessibilityTitle.toString();

		view.setTitleText(text);
		view.setContentText(contentText);

		// Movies are described by year, everything else by season and episode plus title; the
		// description is appended only when it differs from the title ignoring case.
		String accessibilityDescription = ContentData.ContentType.MOVIE == data.contentType ? MetadataFormatter.format(data, "{year}") : MetadataFormatter.format(data, "{season_and_episode_accessibility} - {title}");
		// if title & accessibilityDescription are same then no need to add accessibilityDescription
		if (!text.equalsIgnoreCase(accessibilityDescription)) {
			text = text + " " + accessibilityDescription;
		}
		view.setContentDescription(text);

	}



	/**
	 * Tags are checked in order, so an item tagged both movies and tv gets the release year; null
	 * tags or no matching tag give an empty string.
	 */
	public final String getSubtitle(ContentData data) {
		String description = "";

		List<String> tags = data.getCategories();
		if (tags != null) {

			if (tags.contains("movies")) {
				description = data.releaseYear;
			}
			else if (tags.contains("sports") || tags.contains("news") || tags.contains("tv")) {
				description = MetadataFormatter.format(data, "{season_and_episode} - {title}");
			}
		}

		return description;
	}

	/**
	 * sports and news always use the display name, tv uses it only when it is not empty, and
	 * anything else keeps data.name.
	 */
	public final String getTitle(ContentData data) {
		String text = data.name;

		List<String> tags = data.getCategories();
		if (tags != null) {

			if (tags.contains("sports") || tags.contains("news")) {
				text = data.getDisplayName();
			}
			else if (tags.contains("tv")) {
				if (StringUtils.isNotEmpty(data.getDisplayName())) {
					text = data.getDisplayName();
				}
			}
		}

		return text;
	}

	public static class CardViewHolder extends Presenter.ViewHolder {
		public Subscription subscription;

		public CardViewHolder(View view) {
			super(view);
		}
	}

}

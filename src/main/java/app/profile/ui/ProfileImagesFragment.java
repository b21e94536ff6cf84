/*
 * Shows the available avatar images in a vertical grid and reports the one the user clicks. A
 * click publishes the item on the static imageSelected subject, which ProfileDetailsFragment
 * listens to, then pops this screen through the parent navigation host. Images come from
 * AvatarLoader.filterUnmatchedContent; when that list is empty, a retry dialog appears instead of
 * a grid. For the fragment's lifetime, ImageListChangeListener is subscribed to the loader's
 * change subject.
 */
package app.profile.ui;

import android.os.Bundle;

import androidx.leanback.app.VerticalGridSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.VerticalGridPresenter;
import androidx.leanback.widget.VerticalGridView;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.util.NetworkUtil;

import app.playback.resume.FlowRouter;
import app.playback.resume.FragmentNavigator;
import app.playback.resume.StringUtils;
import app.playback.resume.TvControllerFragment;
import app.tv.presenters.BaseCardPresenter;
import app.tv.presenters.CardViewBuilder;
import app.tv.ui.fragment.NavigationHost;
import e.a.a.a.b.avatars.AvatarLoader;
import e.a.a.a.b.dialog.alert.DialogBuilder;
import app.error.ErrorDialogAction;
import app.error.NetworkErrorDialog;
import app.content.util.logging.Logger;

import java.util.List;

import rx.Subscription;
import rx.subjects.PublishSubject;

public class ProfileImagesFragment extends VerticalGridSupportFragment implements OnItemViewClickedListener
{
	/**
	 * Static, so one subject is shared by every instance and every subscriber; nothing here
	 * completes it.
	 */
	public static PublishSubject<ContentData> imageSelected = PublishSubject.create();

	public NavigationHost parentPage;
	public FlowRouter callbacks;

	public Subscription subscription;

	@Override
	public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row)
	{
		// Items that are not ContentData publish nothing, but the screen still pops.
		if (item instanceof  ContentData)
		{
			ContentData contentData = (ContentData)item;
			imageSelected.onNext(contentData);
		}

		FragmentNavigator pages = (FragmentNavigator) parentPage;
		pages.popFragment(true);
	}

	/**
	 * In the super call, the first argument is Leanback's focus zoom factor and false turns the
	 * focus dimmer off; shadows are also disabled, and grid spacing comes from avatar dimension
	 * resources.
	 */
	public class ImageGridLayout extends VerticalGridPresenter {

		public ImageGridLayout() {
			super(3, false);
			setShadowEnabled(false);
		}

		@Override
		public void initializeGridViewHolder(VerticalGridPresenter.ViewHolder holder) {
			super.initializeGridViewHolder(holder);
			VerticalGridView v = holder.getGridView();
			v.setHorizontalSpacing(getResources().getDimensionPixelSize(R.dimen.avatar_grid_padding));
			v.setVerticalSpacing(getResources().getDimensionPixelSize(R.dimen.avatar_grid_padding));

			// extra top padding above the grid
			int paddingTop = getResources().getDimensionPixelSize(R.dimen.avatar_grid_top_padding);
			// Only the top padding is replaced; the other sides keep the grid's existing values.
			v.setPadding(v.getPaddingLeft(), paddingTop, v.getPaddingRight(), v.getPaddingBottom());
		}
	}

	public final void loadImages()
	{
		List<ContentData> contentItems = AvatarLoader.getInstance().filterUnmatchedContent();

		if(StringUtils.isNotEmpty(contentItems))
		{
			CardViewBuilder builder = new CardViewBuilder(4);
			builder.setStyle(R.style.ChannelImageCardView);
			BaseCardPresenter presenter = new BaseCardPresenter(builder);
			ArrayObjectAdapter adapter = new ArrayObjectAdapter(presenter);
			adapter.addAll(0, contentItems);

			setAdapter(adapter);
		} else {
			// With no images, a retry dialog backed by EmptyImagesRetryAction is shown, and
			// network availability is logged afterwards to help diagnosis.
			Logger.getInstance().log(
					"NET003DEBUG", EventConstants.LogLevel.DEBUG, "ProfileImagesPageFragment showProfileImageFetchingError");
			DialogBuilder dialogBuilder = new NetworkErrorDialog.NetworkErrorDialogBuilder("empty profile images list");
			dialogBuilder.actionHandler = new ErrorDialogAction(new EmptyImagesRetryAction(this));
			dialogBuilder.show(getActivity());
			boolean connected = NetworkUtil.isNetworkAvailable(getContext());
			Logger.getInstance().log(
					"NET003DEBUG", EventConstants.LogLevel.DEBUG, "ProfileImagesPageFragment no profile images, network connected: {}", connected);
		}

		if (callbacks != null) {
			((TvControllerFragment) callbacks).reportCurrentScreenName();
		}

	}


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		subscription = AvatarLoader.getInstance().changeSubject.subscribe(new ImageListChangeListener(this));

		VerticalGridPresenter gridPresenter = new ImageGridLayout();

		// Fixes the grid at five columns whatever the presenter reported.
		int maxColumnsInRow = 5;
		if(gridPresenter.getNumberOfColumns() != maxColumnsInRow) {
			gridPresenter.setNumberOfColumns(maxColumnsInRow);
		}
		// setGridPresenter also hands the fragment's selection listener to the presenter.
		setGridPresenter(gridPresenter);

		// Any click listener already on the fragment is copied to the presenter, then both are
		// switched to this fragment, so onItemClicked is what finally handles clicks.
		OnItemViewClickedListener clickedListener = getOnItemViewClickedListener();
		if (clickedListener != null) {
			gridPresenter.setOnItemViewClickedListener(clickedListener);
		}
		setOnItemViewClickedListener(this);
		gridPresenter.setOnItemViewClickedListener(this);

		// Fills the grid once at creation; loadImages also reports the screen name when callbacks
		// is set.
		loadImages();
	}

	/**
	 * Releases the change-subject subscription taken in onCreate.
	 */
	@Override public void onDestroy() {
		super.onDestroy();
		if (subscription != null)
		{
			subscription.unsubscribe();
		}
	}

}

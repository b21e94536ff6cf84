package app.playback.resume.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.Presenter;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.event.EventConstants;

import java.util.ArrayList;
import java.util.List;

import app.client.connect.platform.core.aggregator.model.ModuleRequest;
import app.content.util.logging.Logger;
import app.di.recording.AppComponent;
import app.recording.ui.ContentActionHandler;
import app.tv.ui.fragment.BaseTvFragment;
import app.tv.ui.menu.EpisodeListFragment;
import app.ui.homemenu.HomeSectionProvider;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The Home section of the TV menu: its title and one row per aggregator tile named by the client
 * config's "home_tiles" (comma-separated), loaded through {@link HomeSectionProvider} with the
 * tile names localised. A tile that cannot be loaded (none, or no items) shows the error message
 * instead of the rows. A click plays the item.
 */
public class HomeFragment extends BaseTvFragment {
    public static final String TAG = HomeFragment.class.getSimpleName();

    public HomeSectionProvider sectionProvider;
    public EpisodeListFragment rowsFragment;
    public ArrayObjectAdapter rowsAdapter;
    public ContentActionHandler actionHandler;
    public TextView titleView;
    public TextView errorView;
    public Subscription subscription;
    public final List<ModuleRequest> modules = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppComponent component = AppManager.getAppComponent();
        sectionProvider = new HomeSectionProvider(component.context(), component.tileProvider(), component.profileManager(),
                component.clientConfig(), component.clientDictionary());
        actionHandler = new ContentActionHandler(uiFragmentInterface, overlayController);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tv_home_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleView = view.findViewById(R.id.tv_home_title);
        errorView = view.findViewById(R.id.tv_home_error);
        titleView.setText(sectionProvider.getTitle());
        rowsFragment = (EpisodeListFragment) getChildFragmentManager().findFragmentByTag("HomeRows");
        if (rowsFragment == null) {
            rowsFragment = new EpisodeListFragment();
            getChildFragmentManager().beginTransaction().replace(R.id.tv_home_rows, rowsFragment, "HomeRows").commitNow();
        }
        rowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());
        rowsFragment.setAdapter(rowsAdapter);
        rowsFragment.setOnItemViewClickedListener((OnItemViewClickedListener) (itemViewHolder, item, rowViewHolder, row) -> {
            if (item instanceof ContentData) {
                actionHandler.play((ContentData) item);
            }
        });
        loadSections();
    }

    /** The names of the Home tiles from the client config. */
    public String[] sectionNames() {
        String names = AppManager.getAppComponent().clientConfig().getString("home_tiles", "");
        List<String> out = new ArrayList<>();
        for (String name : names.split(",")) {
            if (!name.trim().isEmpty()) {
                out.add(name.trim());
            }
        }
        return out.toArray(new String[0]);
    }

    public void loadSections() {
        if (subscription != null) {
            subscription.unsubscribe();
        }
        modules.clear();
        rowsAdapter.clear();
        errorView.setVisibility(View.GONE);
        showSpinner();
        subscription = sectionProvider.loadSections(sectionNames())
                .subscribeOn(Schedulers.io())
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showModules, this::showError);
    }

    public void showModules(List<ModuleRequest> loaded) {
        hideSpinner();
        modules.addAll(loaded);
        TilePresenter cardPresenter = new TilePresenter();
        for (ModuleRequest module : loaded) {
            ArrayObjectAdapter items = new ArrayObjectAdapter(cardPresenter);
            items.addAll(0, module.items);
            rowsAdapter.add(new ListRow(new HeaderItem(module.title), items));
        }
        if (loaded.isEmpty()) {
            showError(new IllegalStateException("No Home tiles"));
        }
    }

    public void showError(Throwable error) {
        hideSpinner();
        Logger.getInstance().log(TAG, EventConstants.LogLevel.WARN, "Home failed: {}", error.getMessage());
        rowsAdapter.clear();
        errorView.setText(AppManager.getAppComponent().clientDictionary().getString(R.string.no_data_error));
        errorView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
        super.onDestroyView();
    }

    @Override
    public String getScreenName() {
        return "Home";
    }

    /** A Home tile's card: its name on a focusable card. */
    public static class TilePresenter extends Presenter {
        @Override
        public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
            TextView card = new TextView(parent.getContext());
            card.setFocusable(true);
            card.setFocusableInTouchMode(true);
            card.setPadding(24, 24, 24, 24);
            card.setBackgroundResource(R.drawable.placeholder_landscape);
            return new Presenter.ViewHolder(card);
        }

        @Override
        public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
            ((TextView) viewHolder.view).setText(((ContentData) item).getDisplayName());
        }

        @Override
        public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
            ((TextView) viewHolder.view).setText(null);
        }
    }
}

/*
 * Builds and shows the row of profile cards on the manage-profiles screen. On every resume,
 * loadProfiles builds a fresh adapter from the profiles the profile manager has loaded. When free
 * slots remain it puts an add-profile card in front; otherwise it shows the parent page's limit
 * banner instead. A class-based presenter selector picks a card presenter by item type, and this
 * fragment is the listener for both card kinds. loadProfiles uses fields the hosting page assigns
 * when it creates the fragment: listener, read as a ManageProfilesPage, and callbacks, read as a
 * TvControllerFragment.
 */
package app.profile.ui;

import android.os.Bundle;
import android.view.View;

import androidx.leanback.app.RowsSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ClassPresenterSelector;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.VerticalGridView;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.ui.AnimatedTextView;
import com.symerex.client.rest.data.Profile;

import app.playback.resume.FlowRouter;
import app.playback.resume.TvControllerFragment;
import app.profile.ui.presenter.ManageProfilesPresenter;
import com.symerex.client.connect.core.Constants;
import app.tv.ui.fragment.NavigationHost;

/**
 * Manage Profiles Fragment
 */
public class ManageProfilesFragment extends RowsSupportFragment implements OnItemViewSelectedListener, ProfileCardPresenter.Listener, AddProfilePresenter.Listener
{
    public NavigationHost parentPage;
    /**
     * Overlay controller from the hosting page; loadProfiles casts it to TvControllerFragment to
     * report the screen name, and skips that step when it is null.
     */
    public FlowRouter callbacks;
    /**
     * Read only in onDestroy, where its listener's subscription is released if the presenter and
     * the subscription are both present.
     */
    public ManageProfilesPresenter presenter;
    /**
     * Set by ManageProfilesPage to itself; while it is null, loadProfiles adds no add-profile card
     * and leaves the limit banner untouched.
     */
    public ManageProfilesListener listener;

    public final ManageProfilesPresenter.Listener noOpListener = new ManageProfilesPresenter.Listener()
    {
        // no op
    };

    /**
     * Marker with no methods, so the hosting page can be stored in the listener field.
     */
    public interface ManageProfilesListener {
    }

    public final void loadProfiles()
    {
        // Maps each item class to its presenter, so the one adapter can hold both profile cards
        // and the add-profile card.
        final ClassPresenterSelector cardPresenterSelector = new ClassPresenterSelector();
        cardPresenterSelector.addClassPresenter(ProfileCardPresenter.ProfileItem.class, new ProfileCardPresenter(this));
        cardPresenterSelector.addClassPresenter(AddProfilePresenter.AddProfileItem.class, new AddProfilePresenter(this));
        // The selector goes to Constants.registerPresenters before the adapter is built, so
        // whatever that call registers is in place for the first bind.
        Constants.registerPresenters(cardPresenterSelector);
        ArrayObjectAdapter adapter = new ArrayObjectAdapter(cardPresenterSelector);

        // Adding at adapter.size() appends, which keeps profile cards in the order the profile
        // manager returns them.
        for(Profile profile : com.symerex.client.connect.core.login.ProfileManager.getInstance().getLoadedProfiles())
        {
            ProfileCardPresenter.ProfileItem profileItem = new ProfileCardPresenter.ProfileItem(profile);
            adapter.add(adapter.size(), profileItem);
        }

        // Add profile card
        if(listener != null)
        {
            int numberOfRemainingProfileSlots = com.symerex.client.connect.core.login.ProfileManager.getInstance().getNumberOfRemainingProfileSlots();

            // With, say, 2 free slots the add card is inserted at index 0, ahead of every profile
            // card, and the banner is hidden; with 0 slots there is no add card and the banner
            // becomes visible.
            if(numberOfRemainingProfileSlots > 0)
            {
                adapter.add(0, new AddProfilePresenter.AddProfileItem());
                ((ManageProfilesPage) listener).profileLimitLayout.setVisibility(View.GONE);
            }
            else
            {
                ((ManageProfilesPage) listener).profileLimitLayout.setVisibility(View.VISIBLE);
            }
        }

        // Replaces the adapter from any earlier resume, so the row matches the profiles loaded at
        // this moment.
        setAdapter(adapter);


        if(callbacks != null)
        {
            ((TvControllerFragment) callbacks).reportCurrentScreenName();
        }

        // Index 0 is the add-profile card when one was inserted, otherwise the first profile.
        setSelectedPosition(0, true);   // select the first card
    }

    /**
     * When the highlighted card's view contains the add_profile text view, focus moves to that
     * view; on other cards findViewById returns null and nothing changes.
     */
    @Override
    public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row)
    {
        if(itemViewHolder != null)
        {
            AnimatedTextView actv = itemViewHolder.view.findViewById(R.id.add_profile);
            if(actv != null)
            {
                actv.requestFocus();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Registers for selection events so onItemSelected runs as cards are highlighted.
        setOnItemViewSelectedListener(this);
    }

    @Override
    public void onDestroy()
    {
        // The presenter and its listener's subscription may be unset; only a present subscription
        // is released, before the superclass tears down.
        if(presenter != null && presenter.listener.subscription != null)
        {
            presenter.listener.subscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Rebuilding on every resume means that returning from another screen shows the current
        // profile list and slot count.
        loadProfiles();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Focus scrolls item by item, and the grid container itself is hidden from accessibility
        // services.
        findGridViewFromRoot(view).setFocusScrollStrategy(VerticalGridView.FOCUS_SCROLL_ITEM);
        findGridViewFromRoot(view).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

}

/*
 * Leanback row presenter for the add-profile card. On each bind it wires the inflated card's
 * add_profile view to the listener. The header presenter and the select effect are turned off at
 * construction.
 */
package app.profile.ui;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import com.amarillo.tv.platform.R;

import app.playback.resume.FragmentNavigator;

/** The "add profile" card of the manage-profiles page; choosing it opens an empty profile form. */
public class AddProfilePresenter extends RowPresenter {

    /** The item of the "add profile" card. */
    public static class AddProfileItem extends Row {
    }

    /** Told when the add card is chosen; by default the manage-profiles page opens a new profile's details. */
    public interface Listener {
        /**
         * The default works only when the implementer is a ManageProfilesFragment whose parentPage
         * is a FragmentNavigator; any other implementer must override it, or the casts throw
         * ClassCastException.
         */
        default void onAddProfileClicked() {
            ((FragmentNavigator) ((ManageProfilesFragment) this).parentPage).pushFragment(new ProfileDetailsFragment(), true);
        }
    }

    public final Listener listener;

    public AddProfilePresenter(Listener listener) {
        this.listener = listener;
        // No header is drawn for the row, and selection does not dim it.
        setHeaderPresenter(null);
        setSelectEffectEnabled(false);
    }

    @Override
    protected ViewHolder createRowViewHolder(ViewGroup parent) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.tv_add_profile_card, parent, false));
    }

    @Override
    protected void onBindRowViewHolder(ViewHolder vh, Object item) {
        super.onBindRowViewHolder(vh, item);
        // The click listener is set again on each bind, replacing the one from the holder's
        // earlier item; the item itself is not read.
        vh.view.findViewById(R.id.add_profile).setOnClickListener(v -> listener.onAddProfileClicked());
    }
}

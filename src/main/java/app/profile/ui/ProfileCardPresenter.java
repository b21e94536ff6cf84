/*
 * Leanback row presenter for profile cards. Each ProfileItem row binds to an inflated card that
 * shows the profile's nickname and its avatar, loaded by AvatarLoader, and a click hands that
 * profile to the listener. By default the listener serialises the profile to JSON with Gson, puts
 * it under the "selected profile" argument of a new ProfileDetailsFragment, and pushes that
 * fragment on the parent page.
 */
package app.profile.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import com.amarillo.tv.platform.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.symerex.client.rest.data.Profile;

import app.playback.resume.FragmentNavigator;
import e.a.a.a.b.avatars.AvatarLoader;

/**
 * A profile's card on the manage-profiles page (its avatar and name); choosing it opens the
 * profile's details for editing.
 */
public class ProfileCardPresenter extends RowPresenter {

    /** The item (row) of one profile's card. */
    public static class ProfileItem extends Row {
        public final Profile profile;

        public ProfileItem(Profile profile) {
            this.profile = profile;
        }
    }

    /** Told when a profile card is chosen; by default the manage-profiles page opens its details. */
    public interface Listener {
        /**
         * The default works only when the implementer is a ManageProfilesFragment whose parentPage
         * is a FragmentNavigator; otherwise the casts throw ClassCastException.
         */
        default void onProfileClicked(Profile profile) {
            ProfileDetailsFragment details = new ProfileDetailsFragment();
            Bundle args = new Bundle();
            // The same key that ProfileCreateFragment writes. The whole profile travels as JSON
            // text, not as an object reference.
            args.putString("selected profile", new Gson().toJson(profile));
            details.setArguments(args);
            ((FragmentNavigator) ((ManageProfilesFragment) this).parentPage).pushFragment(details, true);
        }
    }

    public final Listener listener;

    public ProfileCardPresenter(Listener listener) {
        this.listener = listener;
        setHeaderPresenter(null);
        setSelectEffectEnabled(false);
    }

    @Override
    protected ViewHolder createRowViewHolder(ViewGroup parent) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.tv_profile_card, parent, false));
    }

    @Override
    protected void onBindRowViewHolder(ViewHolder vh, Object item) {
        super.onBindRowViewHolder(vh, item);
        // Every item bound here must be a ProfileItem; any other row type throws
        // ClassCastException.
        Profile profile = ((ProfileItem) item).profile;
        ((TextView) vh.view.findViewById(R.id.profile_card_name)).setText(profile.user_nick_name);
        AvatarLoader.loadAvatar(profile, (SimpleDraweeView) vh.view.findViewById(R.id.profile_card_avatar));
        // The listener gets the profile bound now, and a rebind replaces this click listener.
        vh.view.setOnClickListener(v -> listener.onProfileClicked(profile));
    }
}

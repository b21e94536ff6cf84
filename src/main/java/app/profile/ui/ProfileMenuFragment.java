/*
 * Builds a vertical list of focusable text rows in code and rebuilds the whole list on each
 * refresh. There is one row per profile loaded in ProfileManager, with the active one prefixed by
 * a check mark, and an optional create row at the end. Selecting a profile row asks ProfileManager
 * to switch and then refreshes on the main thread, so the check mark moves; a failure shows a
 * network error dialog. The create row pushes a new ProfileDetailsFragment through the navigation
 * host.
 */
package app.profile.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.login.ProfileManager;
import com.symerex.client.connect.core.ui.AnimatedTextView;
import com.symerex.client.rest.data.Profile;

import app.error.NetworkErrorDialog;
import app.playback.resume.FlowRouter;
import app.playback.resume.FragmentNavigator;
import app.tv.ui.fragment.NavigationHost;
import app.util.dictionary.ClientDictionary;
import rx.android.schedulers.AndroidSchedulers;

/**
 * "Who's watching" on the TV settings menu: one row per profile of the account (the active one
 * marked); selecting a row makes that profile active. With {@link #showProfileCreate} a last row
 * opens profile creation while slots remain.
 */
public class ProfileMenuFragment extends Fragment {
    public boolean showCloseButton;
    public NavigationHost navigationHost;
    public FlowRouter overlayController;
    public boolean showTitle;
    public boolean showProfileCreate;
    /**
     * Null until onCreateView runs; refresh returns early while it is null.
     */
    public LinearLayout rows;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rows = new LinearLayout(inflater.getContext());
        rows.setOrientation(LinearLayout.VERTICAL);
        // refresh runs after rows exists, so the first list is filled before the view is returned.
        refresh();
        return rows;
    }

    /** Rebuilds the rows from the profiles the manager holds now. */
    public void refresh() {
        if (rows == null) {
            return;
        }
        // All rows are removed first, so repeated refreshes never duplicate entries.
        rows.removeAllViews();
        ProfileManager profileManager = ProfileManager.getInstance();
        String activeId = profileManager.getActiveProfileId();
        for (Profile profile : profileManager.getLoadedProfiles()) {
            // The ids are compared without case, so "AB12" matches "ab12". With a null active id,
            // no row is marked.
            boolean active = profile.profile_id.equalsIgnoreCase(activeId);
            addRow(active ? "\u2713 " + profile.user_nick_name : profile.user_nick_name, v -> switchTo(profile));
        }
        // The create row appears only when the flag is set and the manager reports at least one
        // free slot; with 0 slots left it is left out.
        if (showProfileCreate && profileManager.getNumberOfRemainingProfileSlots() > 0) {
            addRow(ClientDictionary.getInstance().getString(R.string.create_profile_title_text),
                    v -> ((FragmentNavigator) navigationHost).pushFragment(new ProfileDetailsFragment(), true));
        }
    }

    private void addRow(String text, View.OnClickListener listener) {
        AnimatedTextView row = new AnimatedTextView(rows.getContext());
        row.setText(text);
        row.setFocusable(true);
        // Every row gets the same fixed padding, in pixels.
        row.setPadding(24, 16, 24, 16);
        row.setOnClickListener(listener);
        rows.addView(row);
    }

    private void switchTo(Profile profile) {
        // The result is observed on the main thread because refresh changes views. refresh reads
        // the active id again, so the check mark follows the switch.
        ProfileManager.getInstance().switchActiveProfileSingle(profile.profile_id)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(switched -> refresh(),
                        error -> new NetworkErrorDialog.NetworkErrorDialogBuilder("profile switch failed: " + error.getMessage())
                                .createDialog().show(getActivity()));
    }
}

package app.recording.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.login.ProfileManager;
import com.symerex.client.rest.data.Profile;

import java.util.List;

import app.tv.ui.fragment.BaseTvFragment;

/**
 * The TV menu's DVR/profile section: the active profile's name and the account's profiles. The
 * quota downgrade dialog closes this screen when it was raised over it.
 */
public class ProfileFragment extends BaseTvFragment {
    public TextView nameView;
    public TextView profilesView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tv_profile_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        nameView = view.findViewById(R.id.tv_profile_name);
        profilesView = view.findViewById(R.id.tv_profile_list);
        ProfileManager profileManager = AppManager.getAppComponent().profileManager();
        Profile active = profileManager.getActiveProfile();
        nameView.setText(active != null ? active.user_nick_name : "");
        StringBuilder names = new StringBuilder();
        List<Profile> profiles = profileManager.getLoadedProfiles();
        if (profiles != null) {
            for (Profile profile : profiles) {
                if (names.length() > 0) {
                    names.append('\n');
                }
                names.append(profile.user_nick_name);
            }
        }
        profilesView.setText(names);
    }

    @Override
    public String getScreenName() {
        return "Profile";
    }
}

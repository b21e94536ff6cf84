package app.playback.resume.service;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.tv.ui.fragment.BaseTvFragment;

/**
 * A service's page on TV, opened from a service tile (showServiceContent): it shows the service's
 * title ("service_title"); the service's module rows come with the browse screens.
 */
public class ServiceFragment extends BaseTvFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView title = new TextView(inflater.getContext());
        title.setGravity(Gravity.CENTER);
        title.setTextSize(28);
        Bundle args = getArguments();
        title.setText(args != null ? args.getString("service_title", "") : "");
        return title;
    }

    @Override
    public String getScreenName() {
        return "Service";
    }
}

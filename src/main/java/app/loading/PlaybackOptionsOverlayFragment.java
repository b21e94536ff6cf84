/*
 * Overlay screen that holds PlaybackOptionsFragment in a child container. The caller must set
 * startOverOption and contentData before onViewCreated, because that is when they are copied into
 * the child. The child also receives this fragment's navigation host and overlay controller.
 */
package app.loading;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.models.StartOverPlaybackOptionModel;

import app.playback.resume.FragmentNavigator;
import app.tv.ui.fragment.BaseTvFragment;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class PlaybackOptionsOverlayFragment extends BaseTvFragment {
    public PlaybackOptionsFragment optionsFragment;
    public StartOverPlaybackOptionModel startOverOption;
    public ContentData contentData;

    /**
     * Closes the overlay by popping the top fragment when recordings change.
     */
    @Override
    public void onRecordingsRefresh() {
        // optionsFragment is only assigned when this fragment creates the child. When the child
        // manager restores an existing child, this stays null and a refresh pops nothing.
        if (this.optionsFragment != null) {
            ((FragmentNavigator) this.uiFragmentInterface).popFragment(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.ignoreFirstStart = true;
        return layoutInflater.inflate(R.layout.playback_options_overlay_fragment, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        FragmentManager childFragmentManager = getChildFragmentManager();
        // The tag lookup stops a second options fragment being added when the view is rebuilt
        // while the child manager still holds one.
        if (childFragmentManager.findFragmentByTag("PlaybackOptionsOverlayTag") == null) {
            this.optionsFragment = new PlaybackOptionsFragment();
            this.optionsFragment.navigationHost = this.uiFragmentInterface;
            this.optionsFragment.flowRouter = this.overlayController;
            this.optionsFragment.startOverOption = this.startOverOption;
            this.optionsFragment.contentData = this.contentData;
            FragmentTransaction transaction = childFragmentManager.beginTransaction();
            transaction.replace(R.id.playback_options_fragment_container, this.optionsFragment, "PlaybackOptionsOverlayTag");
            transaction.commit();
        }
    }

    @Override
    public String getName() {
        return "Playback Options Overlay";
    }
}

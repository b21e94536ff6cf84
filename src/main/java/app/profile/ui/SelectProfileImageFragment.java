/*
 * Hosts the avatar-picker screen. It inflates the layout, gives the title accessibility focus when
 * accessibility is on, and embeds a ProfileImagesFragment as a child under the
 * "profileImagesFragment" tag. The child receives this screen's navigation host, which it uses to
 * pop back after a click, and its overlay controller for screen-name reporting. Back presses hide
 * the spinner before the base class handles the key.
 */
package app.profile.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.AppManager;

import app.playback.resume.TvControllerFragment;
import app.tv.ui.fragment.BaseTvFragment;
import app.content.util.ContentUtils;

public class SelectProfileImageFragment extends BaseTvFragment
{
    /**
     * {@inheritDoc}
     */
    @Override
    public String getTitle() {
        return "Select Profile Image";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean handleKeyUp(KeyEvent event)
    {
        // close the spinner when the back button on remote is pressed
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            ((TvControllerFragment) overlayController).hideSpinner();
        }
        return super.handleKeyUp(event);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ignoreFirstStart = true;
        keyEventsEnabled = false;
        View view = inflater.inflate(R.layout.tv_full_view_profile_images_fragment, container, false);
        return view;
    }

    @SuppressLint("CommitTransaction")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        TextView titleTextView = (TextView) view.findViewById(R.id.select_profile_image_title);
        // When accessibility is on, the title is made focusable and focused so it is announced on
        // entry.
        if(AppManager.instance.getAccessibilityHelper().isEnabled())
        {
            titleTextView.setFocusable(true);
            titleTextView.requestFocus();
            // request accessibility focus
            ContentUtils.requestAccessibilityFocus(titleTextView);
        }

        final FragmentManager childFragmentManager = getChildFragmentManager();
        // A child is created only when none is attached under this tag, so a restored child is not
        // duplicated.
        if(null == childFragmentManager.findFragmentByTag("profileImagesFragment"))
        {
            ProfileImagesFragment fragment = new ProfileImagesFragment();
            fragment.parentPage = uiFragmentInterface;
            fragment.callbacks = overlayController;
            FragmentTransaction fragmentTransaction = childFragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.profile_images_fragment_container, fragment, "profileImagesFragment");
            // commitNow runs the transaction at once, so the child is attached and its onCreate,
            // which loads the images, runs before this method returns.
            fragmentTransaction.commitNow();
        }
    }
}

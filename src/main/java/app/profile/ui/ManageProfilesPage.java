/*
 * Hosts the manage-profiles screen. It inflates the page layout, sets the localized title, keeps a
 * handle on the profile-limit banner and embeds a ManageProfilesFragment as a child. The child
 * receives this page as its listener, together with the page's navigation host and overlay
 * controller. Through that listener the child later reads profileLimitLayout to show or hide the
 * banner. Back presses hide the loading spinner before the base class handles the key.
 */
package app.profile.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.amarillo.tv.platform.R;

import app.playback.resume.TvControllerFragment;
import app.tv.ui.fragment.BaseTvFragment;
import app.util.dictionary.ClientDictionary;

public class ManageProfilesPage extends BaseTvFragment implements ManageProfilesFragment.ManageProfilesListener {

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getTitle() {
		// Fixed English title returned to the base class, separate from the localized heading set
		// in onViewCreated.
		return "Manage Profiles";
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean handleKeyUp(KeyEvent event) {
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
		View view = inflater.inflate(R.layout.tv_full_view_manage_profiles_fragment, container, false);
		return view;
	}

    @Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
    	TextView titleTextView = (TextView)view.findViewById(R.id.profile_page_title);
		ClientDictionary dict = ClientDictionary.getInstance();
		titleTextView.setText(dict.getString(R.string.manage_profiles_text));

		// Assigned before the child fragment is created, because the child's loadProfiles reaches
		// this field through its listener.
		profileLimitLayout = view.findViewById(R.id.profile_limit_layout);

		final FragmentManager childFragmentManager = getChildFragmentManager();
		// A new child is created and wired only when none is already attached under this tag, so a
		// restored child is not duplicated.
		if(null == childFragmentManager.findFragmentByTag("manageProfilesFragment")) {
			ManageProfilesFragment fragment = new ManageProfilesFragment();
			fragment.parentPage = uiFragmentInterface;
			fragment.callbacks = overlayController;
			fragment.listener = this;
			FragmentTransaction fragmentTransaction = childFragmentManager.beginTransaction();
			// replace removes whatever is in the container before adding the child under the tag
			// checked above.
			fragmentTransaction.replace(R.id.manage_profiles_fragment_container, fragment, "manageProfilesFragment");
			fragmentTransaction.commit();
		}
    }

	/**
	 * Profile-limit banner; the child fragment makes it visible when no profile slots remain and
	 * hides it otherwise.
	 */
	public LinearLayout profileLimitLayout;
}

/*
 * Builds the TV settings menu and sends a select key on any option to another screen. onCreate
 * gets a SettingsViewModel. onCreateView inflates the layout and creates the shared focus
 * listener, which onViewCreated then attaches to the options together with left/right focus traps.
 * onViewCreated also hides entries in lite UX mode, embeds a profile picker when more than one
 * profile is registered, and shows Privacy only when a flag and its dictionary text are both set.
 * handleKeyUp records the focused view's id, and onResume uses it to restore focus and scroll
 * position.
 */
package app.ui.legal;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.amarillo.tv.platform.R;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.featureflags.FeatureFlags;
import com.symerex.client.connect.core.login.ProfileManager;
import com.symerex.client.connect.core.ui.AnimatedTextView;
import com.symerex.client.connect.core.ui.LocalizedTextView;
import com.symerex.client.connect.core.util.DeviceType;
import com.symerex.client.rest.data.Profile;

import app.util.dictionary.ClientDictionary;
import app.content.util.ContentUtils;
import e.a.a.a.b.dialog.alert.AlertDialogFragment.AlertDialogBuilder;
import app.playback.resume.FragmentNavigator;
import app.playback.resume.StringUtils;
import app.profile.ui.ManageProfilesPage;
import app.profile.ui.ProfileCreateFragment;
import app.profile.ui.ProfileMenuFragment;
import app.storage.FileStorage;
import app.tv.ui.fragment.BaseTvFragment;
import app.ui.help.HelpMenuFragment;
import app.ui.legal2.LegalMenuFragment;
import app.ui.pin.CreatePinFragment;
import app.ui.pin.PinVerifyFragment;
import app.ui.privacy.PrivacyMenuFragment;

public class SettingsMenuFragment extends BaseTvFragment {
    public AnimatedTextView signOutOption;
    public ScrollView scrollView;
    /**
     * A value of -1 means nothing has been recorded yet. Because findViewById(-1) returns null,
     * onResume then skips focus restoring, and onViewCreated uses -1 to decide whether to set a
     * default focus.
     */
    public int lastFocusedId;
    /**
     * Created in onCreateView and cleared in onDestroyView. onViewCreated runs between the two, so
     * the listener is always present when it is attached to the options.
     */
    public View.OnFocusChangeListener focusListener;
    public TextView settingsText;
    public SettingsViewModel viewModel;

    public SettingsMenuFragment() {
        lastFocusedId = -1;
        focusListener = null;
    }

    /**
     * Points left and right focus at the view itself, so horizontal D-pad presses stay on the
     * option instead of leaving the vertical menu.
     */
    public final void setupFocusLinks(View view) {
        view.setNextFocusLeftId(view.getId());
        view.setNextFocusRightId(view.getId());
    }

    @Override
    public boolean handleKeyUp(KeyEvent keyEvent) {
        // The base result is returned unchanged when nothing has focus or the key is not a select
        // key.
        boolean keyUp = super.handleKeyUp(keyEvent);
        // A detached fragment has no activity, which is treated the same as no focused view.
        View currentFocus = getActivity() != null ? getActivity().getCurrentFocus() : null;
        if (currentFocus == null) {
            return keyUp;
        }
        int keyCode = keyEvent.getKeyCode();
        int id = currentFocus.getId();
        // Recorded for every key-up, not only select keys, so onResume returns to the last option
        // the user touched.
        lastFocusedId = id;
        if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            if (id == R.id.tv_settings_menu_option_profiles) {
                // The Profiles option opens nothing when no navigation host is set.
                if (uiFragmentInterface != null) {
                    Profile adminProfile = ProfileManager.getInstance().getAdminProfile();
                    // An admin profile without a nickname or avatar counts as unfinished, so the
                    // create flow opens instead of profile management.
                    if (adminProfile != null && (StringUtils.isNullOrEmpty(adminProfile.user_nick_name) || StringUtils.isNullOrEmpty(adminProfile.avatar_url))) {
                        ((FragmentNavigator) uiFragmentInterface).pushFragment(new ProfileCreateFragment(), true);
                    } else {
                        ((FragmentNavigator) uiFragmentInterface).pushFragment(new ManageProfilesPage(), true);
                    }
                }
            } else if (id == R.id.tv_settings_menu_option_sign_out) {
                // Sign-out asks first: a modal dialog with Yes and No, whose action goes to
                // SignOutActionHandler and whose dismissal goes to SignOutDismissListener, both
                // built with this fragment.
                FragmentActivity mainActivity = this.getActivity();
                AlertDialogBuilder resources = new AlertDialogBuilder();
                resources.titleResId = R.string.sign_out_message;
                resources.setButtons(R.string.yes, -1, R.string.no);
                resources.isModal = true;
                resources.actionHandler = new SignOutActionHandler(this, mainActivity);
                resources.dismissListener = new SignOutDismissListener(this);
                resources.show(mainActivity);
            } else if (id == R.id.tv_settings_menu_option_device_info) {
                ((FragmentNavigator) uiFragmentInterface).pushFragment(new DeviceInfoFragment(), true);
            } else if (id == R.id.tv_settings_menu_option_help) {
                ((FragmentNavigator) uiFragmentInterface).pushFragment(new HelpMenuFragment(), true);
            } else if (id == R.id.tv_settings_menu_option_parental_text) {
                // With no active profile, selecting Parental does nothing but the key is still
                // consumed. Otherwise pin_enabled chooses verifying the existing PIN or creating a
                // new one.
                Profile activeProfile = ProfileManager.getInstance().getActiveProfile();
                if (activeProfile != null) {
                    if (activeProfile.account.pin_enabled) {
                        ((FragmentNavigator) uiFragmentInterface).pushFragment(new PinVerifyFragment(), true);
                    } else {
                        ((FragmentNavigator) uiFragmentInterface).pushFragment(new CreatePinFragment(), true);
                    }
                }
            } else if (id == R.id.tv_settings_menu_option_legal) {
                ((FragmentNavigator) uiFragmentInterface).pushFragment(new LegalMenuFragment(), true);
            } else if (id == R.id.tv_settings_menu_option_privacy) {
                ((FragmentNavigator) uiFragmentInterface).pushFragment(new PrivacyMenuFragment(), true);
            }
            // Any select key is consumed, even when the focused view matches none of the options
            // above.
            keyUp = true;
        }
        return keyUp;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // NewInstanceFactory builds SettingsViewModel through its no-argument constructor, and the
        // provider scopes it to this fragment, so the same instance survives configuration
        // changes.
        viewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(SettingsViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        ignoreFirstStart = false;
        keyEventsEnabled = false;
        View view = layoutInflater.inflate(R.layout.tv_settings_menu_fragment, viewGroup, false);

        LocalizedTextView whosWatchingText = (LocalizedTextView) view.findViewById(R.id.tv_settings_menu_option_whos_watching);
        settingsText = (TextView) view.findViewById(R.id.tv_settings_menu_settings_text);
        if (AppManager.instance.getAccessibilityHelper().isAccessibilityEnabled()) {
            // Makes "Who's Watching" and "Settings" focusable so accessibility services can reach them
            whosWatchingText.setFocusable(true);
            settingsText.setFocusable(true);
        }

        // Created here because onViewCreated, which runs after this, attaches it to the option
        // views.
        focusListener = new SettingsFocusListener(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropped with the view, so a recreated view gets a new listener from onCreateView.
        focusListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        View rootView = getView();
        // When lastFocusedId is -1, findViewById returns null and the accessibility branch below
        // runs instead.
        View focusedView = rootView.findViewById(lastFocusedId);
        if (focusedView != null) {
            focusedView.requestFocus();
            focusedView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
            ContentUtils.requestAccessibilityFocus(focusedView);
            // Scrolls so the restored option's top offset, relative to its parent, is at the top
            // of the scroll view.
            scrollView.smoothScrollTo(0, focusedView.getTop());
        } else if (AppManager.instance.getAccessibilityHelper().isAccessibilityEnabled()) {
            // With accessibility on and no recorded option, only Fire TV moves real focus to the
            // Settings heading. Other devices just receive the focus event.
            if (AppManager.getDeviceType() == DeviceType.FIRE_TV) {
                settingsText.requestFocus();
            }
            settingsText.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        scrollView = (ScrollView) view.findViewById(R.id.tv_settings_menu_scrollview);
        signOutOption = (AnimatedTextView) view.findViewById(R.id.tv_settings_menu_option_sign_out);
        TextView helpText = (AnimatedTextView) view.findViewById(R.id.tv_settings_menu_option_help);
        TextView deviceInfoText = (AnimatedTextView) view.findViewById(R.id.tv_settings_menu_option_device_info);
        TextView privacyText = (AnimatedTextView) view.findViewById(R.id.tv_settings_menu_option_privacy);
        View privacySeparator = view.findViewById(R.id.tv_settings_menu_option_privacy_separator);

        // Help, Device Info, Privacy and Legal always get the focus listener. Privacy gets no
        // left/right trap.
        helpText.setOnFocusChangeListener(focusListener);
        deviceInfoText.setOnFocusChangeListener(focusListener);
        privacyText.setOnFocusChangeListener(focusListener);

        setupFocusLinks(helpText);
        setupFocusLinks(deviceInfoText);

        TextView legalText = (AnimatedTextView) view.findViewById(R.id.tv_settings_menu_option_legal);
        setupFocusLinks(legalText);

        legalText.setOnFocusChangeListener(focusListener);

        // Lite mode hides Parental, Profiles, Sign Out and their separators and focuses Device
        // Info. Sign Out gets no focus listener in this mode.
        if (viewModel.uxModeProvider.isLiteUXMode()){
            view.findViewById(R.id.whos_watching_separator).setVisibility(View.GONE);
            view.findViewById(R.id.tv_settings_menu_option_parental_text).setVisibility(View.GONE);
            view.findViewById(R.id.parental_separator).setVisibility(View.GONE);
            view.findViewById(R.id.tv_settings_menu_option_profiles).setVisibility(View.GONE);
            view.findViewById(R.id.profiles_separator).setVisibility(View.GONE);
            view.findViewById(R.id.legal_separator).setVisibility(View.GONE);
            signOutOption.setVisibility(View.GONE);
            deviceInfoText.requestFocus();
        }
        else {
            signOutOption.setOnFocusChangeListener(focusListener);
            setupFocusLinks(signOutOption);

            TextView profilesText = (AnimatedTextView) view.findViewById(R.id.tv_settings_menu_option_profiles);
            TextView parentalText = (AnimatedTextView) view.findViewById(R.id.tv_settings_menu_option_parental_text);
            setupFocusLinks(profilesText);
            setupFocusLinks(parentalText);

            ProfileManager profileManager = ProfileManager.getInstance();
            // Two or more registered profiles show the who's-watching picker. A single profile
            // goes to the else branch.
            if (profileManager.getNumberOfRegisteredProfiles() > 1 && !viewModel.uxModeProvider.isLiteUXMode()) {
                view.findViewById(R.id.whosWatchingParentContainer).setVisibility(View.VISIBLE);
                FragmentManager childFragmentManager = getChildFragmentManager();

                // The lookup by tag keeps a single ProfileMenuFragment. A later onViewCreated
                // refreshes the existing child instead of adding a second one.
                Fragment childFragment = childFragmentManager.findFragmentByTag("ProfileMenuFragment");
                if (childFragment == null) {
                    ProfileMenuFragment profileMenuFragment = new ProfileMenuFragment();
                    profileMenuFragment.showCloseButton = true;
                    profileMenuFragment.navigationHost = uiFragmentInterface;
                    profileMenuFragment.overlayController = overlayController;
                    profileMenuFragment.showTitle = true;
                    profileMenuFragment.showProfileCreate = true;
                    FragmentTransaction transaction = childFragmentManager.beginTransaction();
                    transaction.replace(R.id.profile_menu_fragment_container, profileMenuFragment, "ProfileMenuFragment");
                    transaction.commit();
                } else {
                    ProfileMenuFragment existingMenu = (ProfileMenuFragment) childFragment;
                    existingMenu.refresh();
                }
            } else {
                // An admin profile missing its nickname or avatar relabels Profiles as
                // create-profile. This matches handleKeyUp, which opens ProfileCreateFragment in
                // the same case.
                Profile adminProfile = profileManager.getAdminProfile();
                if (adminProfile != null) {
                    if (StringUtils.isNullOrEmpty(adminProfile.user_nick_name) || StringUtils.isNullOrEmpty(adminProfile.avatar_url)) {
                        profilesText.setText(ClientDictionary.getInstance().getString(R.string.create_profile_title_text));
                    }
                }
                // Parental is the default focus only when no option has been recorded. A recorded
                // option is restored in onResume instead.
                if (lastFocusedId == -1) {
                    parentalText.requestFocus();
                }
            }
        }

        ProfileManager appProfileManager = AppManager.appComponent.getProfileManager();
        ClientDictionary dictionary = AppManager.appComponent.getClientDictionary();
        FileStorage fileStorage = new FileStorage(null, 1);
        // Privacy shows when either feature has its flag on and non-empty dictionary text. For
        // example, with viewership sharing off but personalized ads on and its text present, the
        // option is visible.
        boolean adDataSharingEnabled = FeatureFlags.getViewershipDataSharingEnabled()
                && dictionary.getString("viewership_data_sharing_text").length() > 0;
        boolean adsEnabled = adDataSharingEnabled;
        if (!adsEnabled) {
            ClientDictionary clientDictionary = AppManager.appComponent.getClientDictionary();
            FileStorage adsFileStorage = new FileStorage(null, 1);
            ProfileManager adsProfileManager = AppManager.appComponent.getProfileManager();
            adsEnabled = FeatureFlags.getPersonalizedAdsEnabled()
                    && clientDictionary.getString("personalized_ads_text").length() > 0;
        }
        // The option and its separator are hidden or shown together.
        if (!adsEnabled) {
            privacyText.setVisibility(View.GONE);
            privacySeparator.setVisibility(View.GONE);
        } else {
            privacyText.setVisibility(View.VISIBLE);
            privacySeparator.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public String getTitle() {
        return "Settings";
    }
}

package com.symerex.client.connect.core.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Base64;

import com.amarillo.tv.platform.R;
import com.symerex.client.auth.AuthController;
import com.symerex.client.auth.data.AuthenticationInfo;
import com.symerex.client.auth.data.IdmCredentialInfo;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.featureflags.FeatureFlags;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.profile.LocalProfileData;
import com.symerex.client.connect.core.profile.LocalProfileDataManager;
import com.symerex.client.crashlytics.Crashlytics;
import com.symerex.client.rest.CoreAPI;
import com.symerex.client.rest.MobiErrorException;
import com.symerex.client.rest.MobiRestConnector;
import com.symerex.client.rest.data.AddProfilePostData;
import com.symerex.client.rest.data.ExtendedProperty;
import com.symerex.client.rest.data.Profile;
import com.symerex.client.rest.data.ProfileListResponse;
import com.symerex.client.util.CallAdapterUtilsKt;
import com.symerex.platform.core.dto.Setting;
import com.symerex.platform.core.dto.Settings;
import com.symerex.platform.core.rest.ProfileSettingsServiceV51Api;

import app.tv.client.concurrent.NamedThreadFactory;
import app.playback.resume.StringUtils;
import app.tv.client.connect.core.CoreUtils;
import app.tv.client.connect.core.account.ProfileAddedAction;
import app.tv.client.connect.core.account.ProfileSettingMapper;
import app.tv.client.connect.core.account.ProfileUpdatedAction;
import app.config.overrides.ConfigOverrides;
import app.content.util.ConfigManager;
import app.content.util.logging.Logger;
import app.tv.client.connect.core.profile.LocalProfileStore;
import app.client.tv.shared.core.startup.base.BaseStartupTask;
import e.a.a.a.b.dialog.alert.Alert;
import e.a.a.a.b.dialog.alert.AlertDialogFragment;
import e.a.a.a.b.dialog.alert.DialogBuilder;
import app.util.ChannelBlackoutUtils;
import tv.client.app.core.connect.common.SharedPrefsManager;
import app.tv.client.connect.core.util.observable.ObservableValue;

import rx.Completable;
import rx.CompletableEmitter;
import rx.Observable;
import rx.Scheduler;
import rx.Single;
import rx.functions.Func0;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

import androidx.lifecycle.LifecycleObserver;

/**
 * Profile Manager that controls all operations and interaction with {@link Profile}.
 *
 * NOTE: do not update active profile data from outside of this class unless the update needs to be
 * made in all places where the profile is used.
 */
public class ProfileManager implements LifecycleObserver {

    private static final String TAG = ProfileManager.class.getSimpleName();

    public static final String EXT_OOH_MODE = "ooh-mode";
    public static final String EXT_IP = "ip";
    public static final String EXT_REGION = "region";
    public static final String EXT_AD_ZONE = "ad_zone";
    public static final String EXT_HOME_INDICATOR = "home_indicator";
    public static final String ZIP_CODE = "zip_code";
    public static final String EXT_ANTID = "access_network_type";
    public static final String EXT_STANDBY_TIMER = "standby_timer";
    public static final String EXT_FIPS_CODE = "fips_code";

    private static final String NO_ACTIVE_PROFILE = "No active profile";
    private static final String SUSPENDED = "suspended";
    private static final String OOH_MODE_BLOCKED = "blocked";
    private static final String STREAM_LIMIT_CHECK = "stream-limit-check";
    private static final String STREAM_LIMIT_ON = "on";
    private static final String BILLINGID_POSTFIX = "_user_id";
    private static final String UX_MODE = "ux-mode";
    private static final String UX_MODE_LITE = "lite";
    private final ConfigManager mClientConfig;

    public static boolean sOverriddenInHomeState = false;

    private ObservableValue<Boolean> mProfileSelectionStatusObservableValue = new ObservableValue<>(false);

    /** object that keeps the active profile and the list of all profiles together */
    public final class ProfilesInfo {
        private Profile activeProfile;
        private ProfileListResponse profileListResponse;

        private ProfilesInfo() {}
    }

    /** active profile and list of all profiles are initialized together to avoid synchronization issues */
    public final AtomicReference<ProfilesInfo> mProfilesInfo = new AtomicReference<>(new ProfilesInfo());

    /** publisher to inform listeners about the changes in active profile */
    private final PublishSubject<Profile> changedProfilePublisher = PublishSubject
            .create();

    /** value that keeps track of in home/out of home status */
    private ObservableValue<Boolean> inHomeChangeObservableValue = new ObservableValue<>(true);

    /** Single thread scheduler for serial profile operations */
    private final Scheduler serialOpScheduler =
            Schedulers.from(Executors.newSingleThreadExecutor(
                    new NamedThreadFactory("Profile Manager Scheduler")));

    private boolean isInitialized = false;

    private LoginController loginController;

    private CoreAPI coreAPI;

    private ProfileSettingsServiceV51Api profileSettingsApi;

    /**
     * Creates a new ProfileManager.
     */
    public ProfileManager(final ConfigManager clientConfig) {
        mClientConfig = clientConfig;
    }

    /**
     * Get instance of the class
     * @return - instance of the class
     */
    @Deprecated
    public static ProfileManager getInstance() {
        return AppManager.getAppComponent().profileManager();
    }

    public void init(final CoreAPI coreAPI,
                     final ProfileSettingsServiceV51Api profileSettingsApi,
                     final LoginController loginController) {
        // init must run exactly once; the startup task checks isInitialized before calling it.
        if (isInitialized) {
            throw new AssertionError("trying to initialize profile manager twice");
        }

        this.coreAPI = coreAPI;
        this.profileSettingsApi = profileSettingsApi;
        this.loginController = loginController;

        loginController.registerListener(new LoginListener() {
            @Override
            public void onLoggedOut() {
                Logger.getInstance()
                        .log(TAG, EventConstants.LogLevel.INFO, "clearing loaded profiles");

                // Swapping in a fresh ProfilesInfo clears the active profile and the profile list
                // in one atomic step, so no reader sees one without the other. The old active
                // profile is kept only for the logging call below.
                final Profile oldProfile = mProfilesInfo.getAndSet(new ProfilesInfo()).activeProfile;
                // A null emission tells subscribers there is no longer an active profile.
                changedProfilePublisher.onNext(null);

                logActiveProfile(oldProfile, null);
            }
        });

        isInitialized = true;
    }

    /**
     * Called when a profile has actually been switched
     */
    public Profile onProfileSwitched(Profile previousProfile, LoginStatus loginStatus) {
        // Any status other than LoggedIn means the switch did not take effect, so the caller's
        // Single fails instead of emitting a profile.
        if (loginStatus != LoginStatus.LoggedIn) {
            throw new IllegalStateException("Could not switch profiles");
        }

        // This reads the profile the login controller has just made active, as a copy. Null here
        // means the switch left no active profile, which is treated as a failure.
        final Profile profile = getActiveProfile();

        if (profile == null) {
            throw new IllegalStateException("Could not switch profiles");
        }

        // Log before publishing, so analytics and crash keys already show the new profile when
        // subscribers react.
        logActiveProfile(previousProfile, profile);
        changedProfilePublisher.onNext(profile);

        return profile;
    }

    public void clearLoadedProfiles() {
        Logger.getInstance()
                .log(TAG, EventConstants.LogLevel.INFO, "clearLoadedProfiles");

        final Profile oldProfile = mProfilesInfo.getAndSet(new ProfilesInfo()).activeProfile;
        changedProfilePublisher.onNext(null);

        logActiveProfile(oldProfile, null);
    }

    /**
     * Load profiles from the API
     */
    public Completable loadProfilesCompletable() {
        return loadProfilesCompletable(null);
    }

    public void fetchAndSetProfiles(String switchToProfileId, CompletableEmitter emitter) {
        try {
            // This logs the profile that was active before the reload, if there was one.
            logCurrentProfileId(mProfilesInfo.get().activeProfile);

            // The id is matched case-insensitively against the currently loaded list only. A null
            // id or an id that is not in the list gives null, and then the server's current
            // profile is used.
            Profile profile = getProfile(switchToProfileId);
            profile = getProfileIfNull(profile);
            // Only an admin profile can set the stored EULA flag, and it is only ever set to true
            // here, never cleared.
            setEULAState(profile);
            ProfileListResponse profileListResponse =
                    CallAdapterUtilsKt.blockingGet(coreAPI
                                    .getListOfProfiles(
                                            loginController.getAuthController().getAuthToken(), profile.profile_id));

            final ProfilesInfo profilesInfo = new ProfilesInfo();
            profilesInfo.activeProfile = profile;
            profilesInfo.profileListResponse = profileListResponse;

            // The active profile and the list are published together as one new object rather than
            // by editing the current one, so concurrent readers always see a matching pair.
            mProfilesInfo.set(profilesInfo);
            logActiveProfile(null, profile);

            // This has to run after the set above, because getExternalUserId reads the newly
            // stored active profile.
            loginController.getAuthController().setExternalUserId(getExternalUserId());

            // setLastLoggedInProfile reads the active profile id through the manager, so it must
            // also come after the set.
            setLastLoggedInProfile();

            // The in-home value is refreshed before the profile change is published, so
            // subscribers to the profile change can already read the new in-home state.
            notifyIsUserInHome();

            changedProfilePublisher.onNext(profile);

            // The alert is shown after listeners are told of the new profile. It only appears when
            // out-of-home access is not allowed and the user is not in home.
            showUserOutOfHomeRightAlert();
            emitter.onCompleted();
        } catch (InterruptedException | ExecutionException e) {
            // The blocking helpers wrap the real failure, so the emitter receives the underlying
            // cause. Other runtime exceptions are not caught here and propagate out of the emitter
            // lambda.
            emitter.onError(e.getCause());
        }
    }

    /**
     * Load profiles from the API
     *
     * @param switchToProfileId Switch to the profile with the given id, if specified
     */
    public Completable loadProfilesCompletable(
            final String switchToProfileId) {
        // Work starts only on subscription and runs on the single-thread scheduler. This queues it
        // behind any other profile operation instead of running alongside it.
        return Completable.fromEmitter(
                emitter -> fetchAndSetProfiles(switchToProfileId, emitter))
                .subscribeOn(serialOpScheduler);
    }

    /**
     * @return An Observable that emits the changed active profile
     */
    public Observable<Profile> getProfileChangedObservable() {
        // A slow subscriber receives only the most recent profile change; intermediate ones may be
        // dropped.
        return changedProfilePublisher.onBackpressureLatest();
    }

    /**
     * Returns Observable representing changes of the value "in home/out of home" status
     */
    public Observable<Boolean> getInHomeStatusChangedPublisher() {
        return inHomeChangeObservableValue.observable;
    }

    /**
     * @return true if the in home check is enabled
     */
    public boolean isInHomeCheckEnabled() {
        final Boolean inOutOfHomeOverride =
                ConfigOverrides.getBoolean(R.string.pref_config_ih_ooh_feature_override);

        if (Boolean.TRUE.equals(inOutOfHomeOverride)) {
            ConfigOverrides.getBoolean(R.string.pref_config_enabled_inhome_check);
        }
        // The value returned always comes from the feature flag.
        return FeatureFlags.isInAndOutOfHomeEnabled();
    }

    /**
     * Returns whether the user is in home
     */
    public boolean isUserInHome() {
        final boolean isInHomeCheckEnabled = isInHomeCheckEnabled();

        // When the check is disabled, the user is always treated as in home.
        if (!isInHomeCheckEnabled) {
            return true;
        }

        final Boolean onOutHomeCheckOverrideEnabled = ConfigOverrides.inHome.isInHome();

        // With the override on, the stored override state wins over the profile data. That state
        // is written only by publishInHomeStateChange with the overridden flag set.
        if (Boolean.TRUE.equals(onOutHomeCheckOverrideEnabled)) {
            return sOverriddenInHomeState;
        }

        Objects.requireNonNull(AppManager.getAppComponent().getLocationProvider());
        ConfigOverrides.dynamicLocation.isEnabled();

        final ProfilesInfo profilesInfo = mProfilesInfo.get();
        // No active profile counts as in home. Otherwise only a home indicator equal to "yes",
        // ignoring case, counts as in home; a missing property counts as out of home.
        return !(profilesInfo.activeProfile != null
                && !"yes".equalsIgnoreCase(getExtendedProperty(EXT_HOME_INDICATOR)));
    }

    private void setEULAState(final Profile eulaProfile) {
        if (Boolean.parseBoolean(eulaProfile.is_admin_profile)) {
            Boolean eulaAccepted = Boolean.parseBoolean(eulaProfile.eula_accepted);
            if (Boolean.TRUE.equals(eulaAccepted)) {
                SharedPrefsManager.getInstance().setEulaAccepted(true);
            }
        }
    }

    /**
     * This method extracts admin profile from the profile list response
     *
     * @param profileListResponse profile list response
     * @return admin profile or null
     */
    private Profile findAdminProfile(ProfileListResponse profileListResponse) {
        Profile adminProfile = null;
        if (profileListResponse != null) {
            // find administrator profile
            List<Profile> profiles = profileListResponse.profiles;
            // If several profiles are marked admin, the first one in list order wins.
            for (Profile prof : profiles) {
                if (Boolean.parseBoolean(prof.is_admin_profile)) {
                    adminProfile = prof;
                    break;
                }
            }
        }
        return adminProfile;
    }

    /**
     * Get the number of profiles for the current active profile
     *
     * @return the count
     */
    public int getNumberOfRegisteredProfiles() {
        int profileCount = 0;
        final ProfilesInfo profilesInfo = mProfilesInfo.get();
        if (profilesInfo.profileListResponse != null) {
            // The count comes from the last loaded list response. Before any load, or after
            // logout, it is 0.
            profileCount = profilesInfo.profileListResponse.profile_stat.registered;
        }
        return profileCount;
    }

    /**
     * True if profile selection is needed
     *
     * @return true if there are no registered profiles or no profile has been selected yet
     */
    public boolean isProfileSelectionNeeded() {
        int numberOfRegisteredProfiles = getNumberOfRegisteredProfiles();
        // Selection is needed when nothing is registered, or when profiles exist but none has been
        // marked as selected yet.
        return numberOfRegisteredProfiles == 0 ||
                (numberOfRegisteredProfiles >= 1 && !mProfileSelectionStatusObservableValue.value);
    }

    public void setProfileSelected(boolean isSelected) {
        mProfileSelectionStatusObservableValue.setValue(isSelected);
    }

    public Observable<Boolean> getProfileSelectionStatusObservable() {
        return mProfileSelectionStatusObservableValue.observable;
    }

    /**
     * Get the maximum number of allowed profiles for the current active profile
     *
     * @return the count
     */
    public int getMaxNumberOfProfiles() {
        int remainingProfileCount = 0;
        final ProfilesInfo profilesInfo = mProfilesInfo.get();
        if (profilesInfo.profileListResponse != null) {
            remainingProfileCount = profilesInfo.profileListResponse.profile_stat.max;
        }
        return remainingProfileCount;
    }

    /**
     * Get the number of remaining profiles
     *
     * @return number of profiles that can be added to active profile (based on server
     * configuration)
     */
    public int getNumberOfRemainingProfileSlots() {
        int remainingProfileCount = 0;
        final ProfilesInfo profilesInfo = mProfilesInfo.get();
        if (profilesInfo.profileListResponse != null) {
            remainingProfileCount = profilesInfo.profileListResponse.profile_stat.remaining;
        }
        return remainingProfileCount;
    }

    /**
     * Gets the email of the current profile.
     *
     * @return The email address.
     */
    public String getActiveProfileEmail() {
        String email = "";
        final ProfilesInfo profilesInfo = mProfilesInfo.get();
        if (profilesInfo.activeProfile != null) {
            email = profilesInfo.activeProfile.email;
        }
        return email;
    }

    /**
     * Gets whether the current profile has accepted the EULA.
     *
     * @return true if accepted, otherwise false
     */
    public boolean getActiveProfileEulaStatus() {
        final Profile profile = mProfilesInfo.get().activeProfile;
        return profile != null && Boolean.parseBoolean(profile.eula_accepted);
    }

    /**
     * Gets the account id of the current profile.
     *
     * @return The account id address.
     */
    public String getActiveProfileAccountId() {
        String accountId = "";
        final ProfilesInfo profilesInfo = mProfilesInfo.get();
        if (profilesInfo.activeProfile != null) {
            accountId = profilesInfo.activeProfile.account_id;
        }
        return accountId;
    }

    /**
     * Gets the ID of the current profile.
     *
     * @return The string ID.
     */
    public String getActiveProfileId() {
        String profileId = "";
        final ProfilesInfo profilesInfo = mProfilesInfo.get();
        if (profilesInfo.activeProfile != null) {
            profileId = profilesInfo.activeProfile.profile_id;
        }
        return profileId;
    }

    /**
     * Gets the accountID of the active profile.
     *
     * @return The string AccountID.
     */
    public String getAccountId() {
        // check if active profile has a reference to an admin account id
        if (StringUtils.isNotBlank(getActiveProfileAccountId())) {
            // The account id of the active profile is preferred; the admin profile is only a
            // fallback when that is blank.
            return getActiveProfileAccountId();
        } else if (getAdminProfile() != null) {
            return getAdminProfile().account_id;
        }

        return "";
    }

    /**
     * Gets the administrator profile. or null if not logged in
     *
     * @return administrator profile
     */
    public Profile getAdminProfile() {
        final ProfilesInfo profilesInfo = mProfilesInfo.get();
        // This returns a copy, so changes by the caller do not reach the stored list. It is null
        // when nothing is loaded or no profile is marked admin.
        return copyProfile(findAdminProfile(profilesInfo.profileListResponse));
    }

    /**
     * Returns whether the active profile's account is marked as parental controls enabled.
     *
     * @return true if parental control is enabled, otherwise false
     */
    public boolean isParentalControlsEnabled() {
        boolean parentalControlEnabled = false;
        final ProfilesInfo profilesInfo = mProfilesInfo.get();
        // In lite UX mode, parental controls are always reported as off. Otherwise both the
        // parental-control flag and the PIN flag must be set.
        if (profilesInfo.activeProfile != null && !isLiteUXMode()) {
            parentalControlEnabled = profilesInfo.activeProfile.account.parental_control_enabled &&
                    profilesInfo.activeProfile.account.pin_enabled;
        }
        return parentalControlEnabled;
    }

    /**
     * Gets the ZipCode of the current profile.
     *
     * @return The String ZipCode.
     */
    public String getUserZipCode() {
        return getExtendedProperty(ZIP_CODE);
    }

    /**
     * Gets the Region of the current profile.
     *
     * @return The String Region.
     */
    public String getActiveProfileRegion() {
        String region = getExtendedProperty(EXT_REGION);

        final String overrideRegion = ConfigOverrides.getString(R.string.pref_config_region_value);
        if (StringUtils.isNotBlank(overrideRegion)) {
            // A non-blank region override only applies while a profile is active. With no active
            // profile the result is empty, not the override.
            region = (mProfilesInfo.get().activeProfile == null) ? "" : overrideRegion;
        }

        return region;
    }

    /**
     * Gets postal code of the current profile.
     *
     * @return The postal code of the current profile.
     */
    public String getAddressPostalCode() {
        String postalCode = "";
        final String postalCodeOverride = ConfigOverrides.getString(R.string.pref_blackout_postal_code);

        if (StringUtils.isNotBlank(postalCodeOverride)) {
            // The postal-code override follows the same rule: it applies only while a profile is
            // active.
            postalCode = (mProfilesInfo.get().activeProfile == null) ? "" : postalCodeOverride;

            Logger.getInstance().log(TAG, EventConstants.LogLevel.VERBOSE,
                    "postal code from EasterEgg: {}", postalCode);
        } else {
            final Profile profile = mProfilesInfo.get().activeProfile;
            if (profile != null) {
                postalCode = profile.address_postal_code;
            }
        }
        return postalCode;
    }

    /**
     * Get the UX mode of the active profile, or the hospitality override if enabled
     *
     * @return the UX mode
     */
    private String getUXMode() {
        String uxMode = getExtendedProperty(UX_MODE);

        final Boolean hospitalityOverridesEnabled =
                ConfigOverrides.getBoolean(R.string.pref_config_enable_hospitality_overrides);

        if (Boolean.TRUE.equals(hospitalityOverridesEnabled)) {
            // With hospitality overrides on, the profile's ux-mode is ignored completely, even if
            // the override value is blank.
            uxMode = ConfigOverrides.hospitalityConfig.getHospitalityOverrides();
        }
        return uxMode;
    }

    /**
     * Returns whether the current active profile is lite only
     *
     * @return true if lite only, otherwise false
     */
    public boolean isLiteUXMode() {
        return UX_MODE_LITE.equalsIgnoreCase(getUXMode());
    }

    /**
     * Gets the zone-id of the current profile.
     *
     * @return The String zone-id.
     */
    public String getZoneId() {
        if (ConfigOverrides.daiAds.isDaiOverrideEnabled()) {
            String adZone;
            adZone = ConfigOverrides.daiAds.getDaiAdZone();

            // The DAI zone override is used only when override is enabled and the zone is not
            // blank; otherwise the profile's ad_zone is used.
            if (StringUtils.isNotBlank(adZone)) {
                return ConfigOverrides.daiAds.getDaiAdZone();
            }
        }
        return getExtendedProperty(EXT_AD_ZONE);
    }

    /**
     * Returns if the user is blocked from OOH
     *
     * @return true if user is blocked OOH, false otherwise
     */
    public Boolean isOOHUserBlocked() {
        final String oohState = ConfigOverrides.getString(R.string.pref_ooh_mode_account);
        boolean isOOHBlocked;
        // "No Override" is the value meaning no override is set. The override is compared
        // case-sensitively, while the profile value is compared ignoring case.
        if (StringUtils.isNotBlank(oohState) && !Objects.equals(oohState, "No Override")) {
            isOOHBlocked = OOH_MODE_BLOCKED.equals(oohState);
        } else {
            isOOHBlocked = OOH_MODE_BLOCKED.equalsIgnoreCase(getExtendedProperty(EXT_OOH_MODE));
        }
        return isOOHBlocked;
    }

    /**
     * Returns whether the active profile's account is marked as suspended or not
     *
     * @return true if user is suspended, false otherwise
     */
    public boolean isAccountSuspended() {
        final ProfilesInfo profilesInfo = mProfilesInfo.get();
        return profilesInfo.activeProfile != null &&
                (SUSPENDED.equalsIgnoreCase(profilesInfo.activeProfile.account.status));
    }

    /**
     * Gets the IP of the current profile.
     *
     * @return The string IP.
     */
    public String getExtIp() {
        return getExtendedProperty(EXT_IP);
    }

    /**
     * Get extended property value by name
     *
     * @param name of extended property
     * @return Extended Property Value
     */
    public String getExtendedProperty(final String name) {
        String extPropValue = "";

        final Profile profile = mProfilesInfo.get().activeProfile;
        if (profile != null) {
            // The first property with a matching name wins, even if its value is null; in that
            // case the result is "". Names are matched case-sensitively.
            for (ExtendedProperty prop: profile.extended_property) {
                if (name.equals(prop.name)) {
                    if (prop.value != null) {
                        extPropValue = prop.value;
                    }
                    break;
                }
            }
        }
        return extPropValue;
    }

    public Boolean shouldUseStreamManager() {
        final String streamManagerStatus = ConfigOverrides.getString(R.string.pref_stream_manager_account);
        boolean shouldUseStreamManager;
        // As with the OOH setting, "No Override" or a blank value falls through to the profile
        // property.
        if (StringUtils.isNotBlank(streamManagerStatus) &&
                !Objects.equals(streamManagerStatus, "No Override")) {
            return STREAM_LIMIT_ON.equals(streamManagerStatus);
        }
        else if (getExtendedProperty(STREAM_LIMIT_CHECK).isEmpty()) {
            shouldUseStreamManager = true;
        }
        else {
            shouldUseStreamManager = STREAM_LIMIT_ON
                    .equalsIgnoreCase(getExtendedProperty(STREAM_LIMIT_CHECK));
        }
        return shouldUseStreamManager;
    }

    /**
     * Gets the external user id of the active profile, falling back to the IDM credentials.
     *
     * @return the external user id
     */
    private String getExternalUserId() {
        String externalUserId = "";
        Profile profile;
        final ProfilesInfo profilesInfo = mProfilesInfo.get();
        if (profilesInfo != null && profilesInfo.activeProfile != null) {
            profile = profilesInfo.activeProfile;
            // The property name is the carrier followed by "_user_id". For example, carrier "abc"
            // reads the property "abc_user_id".
            externalUserId = getExtendedProperty(profile.carrier + BILLINGID_POSTFIX);
            if (StringUtils.isNotBlank(externalUserId)) {
                return externalUserId;
            }
            final AuthController authController = loginController.getAuthController();
            IdmCredentialInfo credentialInfo;
            // The credential info is read while holding the auth controller's lock, so the
            // authentication info and its credentials are taken from the same state.
            synchronized (authController) {
                AuthenticationInfo authInfo = authController.authStore.authenticationInfo.getValue();
                credentialInfo = authInfo != null ? authInfo.idmCredentialInfo : null;
            }
            externalUserId = credentialInfo != null ? credentialInfo.externalUserId : "";
        }
        return externalUserId;
    }

    /**
     * Get a copy of the active profile.
     *
     * @return the active profile
     */
    public Profile getActiveProfile() {
        Profile profile = null;
        final ProfilesInfo profilesInfo = mProfilesInfo.get();
        if (profilesInfo.activeProfile != null) {
            // Callers receive a copy, so changing it never changes the shared active profile.
            profile = copyProfile(profilesInfo.activeProfile);
        }
        return profile;
    }

    /**
     * Return profile with given id.
     */
    public Profile getProfile(String profileId) {
        Profile profile = null;

        final ProfilesInfo profilesInfo = mProfilesInfo.get();
        if (profilesInfo.profileListResponse != null) {
            for (Profile prof : profilesInfo.profileListResponse.profiles) {
                // Matching ignores case. A null id never matches and gives null.
                if (prof.profile_id.equalsIgnoreCase(profileId)) {
                    profile = copyProfile(prof);
                    break;
                }
            }
        }
        return profile;
    }

    /**
     * @return the number of profiles associated with this account
     */
    public int getProfileCount() {
        int count = 0;
        final ProfilesInfo profilesInfo = mProfilesInfo.get();
        if (profilesInfo.profileListResponse != null) {
            count = profilesInfo.profileListResponse.profiles.size();
        }
        return count;
    }

    /**
     * Get the id of the profile stored locally as active, if it is among the loaded profiles.
     *
     * @return the profile id or an empty string
     */
    public String getLastActiveProfileId() {
        LinkedList<LocalProfileData> storedProfiles =
                new LocalProfileStore(SharedPrefsManager.getInstance()).localProfiles.local_profiles;
        LocalProfileData lastActiveProfile = null;
        for (LocalProfileData localProfile : storedProfiles) {
            if (localProfile.is_active_profile) {
                lastActiveProfile = localProfile;
                break;
            }
        }
        String lastActiveProfileId = lastActiveProfile != null ? lastActiveProfile.profile_id : null;

        List<Profile> loadedProfiles = getLoadedProfiles();
        // When no stored profile is marked active, the result is "".
        if (lastActiveProfileId == null) {
            return "";
        }
        // When profiles are loaded, the stored id is returned only if it is still among them. When
        // nothing is loaded, the stored id is returned unchecked.
        if (StringUtils.isNotEmpty(loadedProfiles)) {
            for (Profile profile : loadedProfiles) {
                if (profile.profile_id.equalsIgnoreCase(lastActiveProfileId)) {
                    return lastActiveProfileId;
                }
            }
            return "";
        }
        return lastActiveProfileId;
    }

    /**
     * Get deep copies of the profiles associated with this account.
     */
    public List<Profile> getLoadedProfiles() {
        // The result is an unmodifiable empty list when nothing is loaded, and otherwise a new
        // list of copies.
        List<Profile> ret = Collections.emptyList();
        final List<Profile> localProfiles;
        final ProfileListResponse profileListResponse = mProfilesInfo.get().profileListResponse;
        if (profileListResponse != null) {
            localProfiles = profileListResponse.profiles;
        } else {
            localProfiles = null;
        }
        if (!StringUtils.isNullOrEmpty(localProfiles)) {
            ret = new ArrayList<>(localProfiles.size());
            for (Profile prof : localProfiles) {
                ret.add(copyProfile(prof));
            }
        }
        return ret;
    }

    public Single<Profile> switchActiveProfileSingle(final String profileId) {
        return switchActiveProfileSingle(profileId, false /* don't reauth*/);
    }

    public Single<Profile> switchActiveProfileSingle(final String profileId,
                                                     final boolean isAuthRequired) {
        // switchProfile runs on subscription and on the serial scheduler, so it reads the state
        // left by earlier queued operations.
        return Single.defer(
                () -> switchProfile(profileId, isAuthRequired)).subscribeOn(serialOpScheduler);
    }

    /**
     * Sets the admin profile as the active profile.
     *
     * @return Single emitting the new active profile
     */
    public Single<Profile> setAdminProfileActiveSingle() {
        return setAdminProfileActiveSingle(false);
    }

    /**
     * Sets the admin profile as the active profile.
     *
     * @return Single emitting the new active profile
     */
    public Single<Profile> setAdminProfileActiveSingle(final boolean isAuthRequired) {
        Logger.getInstance()
                .log(TAG, EventConstants.LogLevel.INFO, "setting admin profile active");
        // The checks here run at call time, on the caller's thread, and throw directly instead of
        // failing the returned Single.
        final ProfilesInfo profilesInfo = mProfilesInfo.get();
        if (profilesInfo.profileListResponse == null || profilesInfo.profileListResponse.profiles.isEmpty()) {
            throw new IllegalStateException("No profiles loaded");
        }

        Profile adminProfile = findAdminProfile(
                mProfilesInfo.get().profileListResponse);

        if (adminProfile == null) {
            // No admin profile? Just pick the first one...
            adminProfile = profilesInfo.profileListResponse.profiles.get(0);
        }

        return switchActiveProfileSingle(adminProfile.profile_id, isAuthRequired).subscribeOn(serialOpScheduler);
    }

    /**
     * Update the given {@link Profile}
     *
     * @param updatedProfile - current {@link Profile}
     */
    public Single<Profile> updateProfile(final Profile updatedProfile) {
        return Single.defer(
                () -> updateProfileRequest(updatedProfile))
                .doOnSuccess(new ProfileUpdatedAction(this))
                .compose(MobiErrorException.translateHttpExceptionSingle(Profile.class))
                .subscribeOn(serialOpScheduler);
    }

    /**
     * Builds add profile API request for adding new profile with given data
     *
     * @param addProfilePostData data for the new profile
     * @return new {@link rx.Single} with a new created profile as its result
     */
    public Single<Profile> buildAddProfileRequest(final AddProfilePostData addProfilePostData) {
        Logger.getInstance()
                .log(TAG, EventConstants.LogLevel.INFO, "adding new profile");
        final Profile activeProfile = mProfilesInfo.get().activeProfile;
        if (activeProfile == null) {
            throw new IllegalStateException(NO_ACTIVE_PROFILE);
        }
        final String loginToken = loginController.getAuthController().getAuthToken();
        // The request is made on behalf of the active profile; the new profile's data comes only
        // from the post data.
        return coreAPI.addNewProfile(loginToken, activeProfile.profile_id,
                addProfilePostData);
    }

    public Single<Profile> addProfile(
            final AddProfilePostData addProfilePostData) {
        return Single.defer(
                () -> buildAddProfileRequest(addProfilePostData))
                .doOnSuccess(new ProfileAddedAction(this))
                .compose(MobiErrorException.translateHttpExceptionSingle(Profile.class))
                .subscribeOn(serialOpScheduler);
    }

    /**
     * Builds an API request for the update profile
     *
     * @param updatedProfile the updated profile
     * @return new {@link rx.Single} with the updated profile as the result
     */
    public Single<Profile> updateProfileRequest(
            final Profile updatedProfile) {
        Logger.getInstance()
                .log(TAG, EventConstants.LogLevel.INFO, "Updating profile with id {}", updatedProfile.profile_id);
        final Profile activeProfile = mProfilesInfo.get().activeProfile;
        if (activeProfile == null) {
            throw new IllegalArgumentException(NO_ACTIVE_PROFILE);
        }
        // The active profile id is sent as the acting profile, and the updated profile's own id as
        // the target.
        return coreAPI.updateProfile(loginController.getAuthController().getAuthToken(),
                activeProfile.profile_id, updatedProfile.profile_id, updatedProfile);
    }

    /**
     * Removes the profile with the given ID.
     *
     * @param profileId The profile ID.
     * @return new {@link rx.Completable}
     */
    public Completable removeProfile(final String profileId) {
        Func0<Completable> deleteProfile = () -> deleteProfileById(profileId);
        return Completable.defer(deleteProfile)
                .compose(MobiErrorException.translateHttpExceptionCompleteable())
                .subscribeOn(serialOpScheduler);
    }

    /**
     * Used for removing a profile by id
     *
     * @param profileId id of the profile to be deleted
     */
    public Completable deleteProfileById(final String profileId) {
        Logger.getInstance()
                .log(TAG, EventConstants.LogLevel.INFO, "removing profile with id {}",
                        profileId);
        final ProfilesInfo profilesInfo = mProfilesInfo.get();
        // Removing requires both an active profile and a loaded list.
        if (profilesInfo.activeProfile == null ||
                profilesInfo.profileListResponse == null) {
            throw new IllegalStateException(NO_ACTIVE_PROFILE);
        }

        // Only a known admin profile is refused. An id that is not in the list passes this check,
        // and the server decides.
        for (Profile profile : profilesInfo.profileListResponse.profiles) {
            if (profileId.equalsIgnoreCase(profile.profile_id)) {
                if (Boolean.parseBoolean(profile.is_admin_profile)) {
                    throw new IllegalArgumentException("You cannot remove the admin profile");
                }

                break;
            }
        }

        // If the removed profile is active and not the admin, switch to the admin profile first
        final boolean isActiveAndNotAdmin = profileId.equals(getActiveProfileId())
                && !Boolean.parseBoolean(getActiveProfile().is_admin_profile);

        Completable switchProfileCompletable = isActiveAndNotAdmin
                ? setAdminProfileActiveSingle().toCompletable()
                : Completable.complete();

        // Deferred, so the acting profile id is read after any switch to the admin profile has
        // finished.
        Func0<Completable> deleteProfile = () -> coreAPI.
                deleteProfile(loginController.getAuthController().getAuthToken(), getActiveProfile().profile_id, profileId);

        // The order matters: switch away from the profile, then delete it, then reload the list,
        // so the stored list no longer contains the removed profile.
        return switchProfileCompletable
                .andThen(Completable.defer(deleteProfile))
                .andThen(loadProfilesCompletable());
    }

    /**
     * Sets a single setting for the currently logged-in profile.
     *
     * @param key   The setting name.
     * @param value The setting value, it will be converted into a String
     * @return A Completable representing the request's result.
     */
    public Completable setProfileSetting(final String key, final JSONObject value) {
        return setProfileSetting(key, value.toString());
    }

    /**
     * Update a single profile setting
     *
     * @param key   setting key
     * @param value setting value
     * @return Completeable result
     */
    public Completable setProfileSetting(final String key, final String value) {
        return setProfileSettings(Collections.singletonMap(key, value));
    }

    /**
     * Sets multiple settings for the currently logged-in profile. If map's size is 0, Completable is
     * immediately returned
     *
     * @param settings The settings as a map of key[String]-value[String or JSONObject] pairs.
     * @return A Completable representing the request's result.
     */
    public Completable setProfileSettings(final Map<String, Object> settings) {
        // An empty map completes immediately, without a request and without needing an active
        // profile.
        if (settings.size() == 0) {
            return Completable.complete();
        }
        // Create a copy of settings for use in Func0
        Map<String, Object> settingsCopy = new HashMap<>(settings);

        Func0<Completable> postProfileSettings =
                () -> postProfileSettings(settings, settingsCopy);
        return Completable.defer(postProfileSettings)
                .compose(MobiErrorException.translateHttpExceptionCompleteable())
                .subscribeOn(serialOpScheduler);
    }

    /**
     * A Single with the String value of the profile setting represented by key.
     * @param key The setting name.
     * @return a Single with the String value of the profile setting represented by key.
     */
    public Single<String> getStringProfileSetting(final String key) {
        return Single.defer(
                () -> fetchProfileSetting(key)
        ).compose(MobiErrorException.translateHttpExceptionSingle(String.class))
        .subscribeOn(serialOpScheduler);
    }

    /**
     * A Single with the String value of the profile setting represented by key.
     * @param key The setting name.
     * @return a Single with the String value of the profile setting represented by key.
     */
    public Single<String> fetchProfileSetting(final String key) {
        Logger.getInstance()
                .log(TAG, EventConstants.LogLevel.INFO, "getting profile setting for key {}", key);
        // The active profile is read when the Single is built, so the setting is fetched for the
        // profile active at that moment.
        final Profile profile = mProfilesInfo.get().activeProfile;
        if (profile == null) {
            throw new IllegalStateException(NO_ACTIVE_PROFILE);
        }
        final String profileId = profile.profile_id;
        return profileSettingsApi.getProfileSettings(profileId,
                loginController.getAuthController().getAuthToken(), key).
                toSingle().map(new ProfileSettingMapper(key));
    }

    /**
     * Posts the given profile settings, Base64 encoding each value
     *
     * @param settings        settings to update, used for logging
     * @param currentScanMap  copy of the settings that is posted
     * @return Completable for the request
     */
    public Completable postProfileSettings(final Map<String, Object> settings,
                                           final Map<String, Object> currentScanMap) {
        Logger.getInstance()
                .log(TAG, EventConstants.LogLevel.INFO, "updating profile settings: {}", settings);
        final Profile profile = mProfilesInfo.get().activeProfile;
        if (profile == null) {
            throw new IllegalStateException(NO_ACTIVE_PROFILE);
        }
        final String profileId = profile.profile_id;
        Settings settingsObject = new Settings();
        Map.Entry<String, Object> currentSetting;
        for (Iterator<Map.Entry<String, Object>> it = currentScanMap.entrySet().iterator();
             it.hasNext();) {
            currentSetting = it.next();
            // Only String and JSONObject values are accepted, and each is sent as its text form.
            if (currentSetting.getValue() instanceof String ||
                    currentSetting.getValue() instanceof JSONObject) {
                // Base64.DEFAULT wraps long output with line breaks. The text is turned into bytes
                // with the platform's default charset.
                byte[] value = Base64.encode(currentSetting.getValue().toString().getBytes(), Base64.DEFAULT);
                Setting setting = new Setting();
                setting.key = currentSetting.getKey();
                setting.value = value;
                settingsObject.settings.add(setting);
            } else {
                // One bad value throws before any request is made, so nothing from the map is
                // posted.
                throw new IllegalArgumentException("Value " +
                        currentSetting.getValue() + " must be either String or JSONObject");
            }
        }
        return profileSettingsApi
                .postProfileSettings(profileId, loginController.getAuthController().getAuthToken(), settingsObject)
                .toCompletable();
    }


    /**
     * Called when logging out, loading or switching profiles
     */
    @SuppressLint("MissingPermission")
    private void logActiveProfile(
            Profile oldSelectedProfile,
            Profile newSelectedProfile
    ) {
        // check is old profile is the same as a new profile
        if (oldSelectedProfile != null &&
                newSelectedProfile != null &&
                oldSelectedProfile.profile_id.equalsIgnoreCase(newSelectedProfile.profile_id)) {
            return;
        }

        // The region falls back to the client config's default_regions when the profile gives
        // none.
        final String region = getUserDMA();

        Logger.getInstance().log(TAG, EventConstants.LogLevel.DEBUG, "Region on active profile: {}", region);
        Logger.getInstance().analytics.userInfo.UserDMA = region;

        String externalUserId = getExternalUserId();
        if (StringUtils.isNotBlank(externalUserId)) {
            Logger.getInstance().setExternalUserId(externalUserId);
        }
        Objects.requireNonNull(AppManager.getAppComponent().getLocationProvider());
        ConfigOverrides.dynamicLocation.isEnabled();

        final String zipCode = getUserZipCode();
        // "NA" is logged when there is no zip code or when the profile is being cleared.
        String logNewSelectedZipCode =
                StringUtils.isNotBlank(zipCode) && newSelectedProfile != null ? zipCode : "NA";
        Logger.getInstance().analytics.updateZipCode(logNewSelectedZipCode);
        if (newSelectedProfile != null) {
            Crashlytics.setCustomKey("account_id", newSelectedProfile.account_id);
            Crashlytics.setUserIdentifier(newSelectedProfile.profile_id);
            Crashlytics.setCustomKey("profile_id", newSelectedProfile.profile_id);
            MobiRestConnector
                    .setLoggingHeader("x-symerex-profile-id", newSelectedProfile.profile_id);
            Logger.getInstance().analytics.setProfileInfo(newSelectedProfile.profile_id,
                    newSelectedProfile.user_nick_name, newSelectedProfile.account_id);
            // Without an active profile, the in-home field is set to empty instead of "yes" or
            // "no".
            Logger.getInstance().analytics.userInfo.UserInHome = isUserInHome() ? "yes" : "no";
        } else {
            Crashlytics.setCustomKey("account_id", "anonymous");
            Crashlytics.setUserIdentifier("anonymous");
            Crashlytics.setCustomKey("profile_id", "anonymous");
            // The profile header is cleared on logout so that later requests do not carry the old
            // profile id.
            MobiRestConnector.setLoggingHeader("x-symerex-profile-id", null);
            Logger.getInstance().analytics.setProfileInfo("anonymous",
                    "anonymous", "anonymous");
            Logger.getInstance().analytics.userInfo.UserInHome = "";
        }
    }

    private void logCurrentProfileId(Profile profile) {
        if (profile != null) {
            // This reads the stored active profile again instead of using the argument.
            Logger.getInstance().log(TAG, EventConstants.LogLevel.DEBUG,
                    "current profile id " + mProfilesInfo.get().activeProfile.profile_id);
        }
    }

    public void clearLastLoggedInProfile() {

        LocalProfileStore profileUpdater = new LocalProfileStore(SharedPrefsManager.getInstance());
        profileUpdater.load();
        for (LocalProfileData localProfile : profileUpdater.localProfiles.local_profiles) {
            localProfile.is_active_profile = false;
        }
        profileUpdater.save();
    }

    public static void setLastLoggedInProfile() {
        final ProfileManager profileManager = AppManager.getAppComponent().profileManager();
        String profileId = profileManager.getActiveProfileId();
        LocalProfileStore profileUpdater = new LocalProfileStore(SharedPrefsManager.getInstance());
        LocalProfileData localProfile = profileUpdater.getLocalProfile(profileId);
        // A profile without a stored entry gets a new local entry, which is filled in below.
        if(localProfile == null) {
            localProfile = new LocalProfileData();
            localProfile.profile_id = profileId;
        }
        localProfile.account_id = profileManager.getActiveProfileAccountId();
        localProfile.profile_id = profileId;
        localProfile.user_regions = profileManager.getUserRegions();
        localProfile.is_active_profile = true;
        // An empty profile id (no active profile) is never stored as active, but the store is
        // still saved.
        if (!StringUtils.isEmpty(localProfile.profile_id)) {
            profileUpdater.load();
            // remove the stored entries matched by the predicate, then store the active profile first
            LinkedList<LocalProfileData> storedProfiles = profileUpdater.localProfiles.local_profiles;
            LocalProfileDataManager.SetActiveProfilePredicate predicate =
                    new LocalProfileDataManager.SetActiveProfilePredicate(localProfile);
            Iterator<LocalProfileData> iterator = storedProfiles.iterator();
            while (iterator.hasNext()) {
                if ((Boolean) predicate.invoke(iterator.next())) {
                    iterator.remove();
                }
            }
            localProfile.is_active_profile = true;
            // The active profile is put at the head of the list as a copy, so the most recent
            // profile comes first.
            profileUpdater.localProfiles.local_profiles.addFirst(localProfile.copy());
        }
        profileUpdater.save();
    }

    /**
     * Switch the active profile from its current profile to the given new profileId.
     *
     * @param newProfileId - the ID of the profile that should become the active profile.
     */
    public Single<Profile> switchProfile(final String newProfileId,
                                         final boolean isAuthRequired) {
        final Profile oldSelectedProfile = mProfilesInfo.get().activeProfile;
        if (oldSelectedProfile == null) {
            throw new IllegalStateException(NO_ACTIVE_PROFILE);
        }

        final ProfilesInfo profilesInfo = mProfilesInfo.get();

        Logger.getInstance()
                .log(TAG, EventConstants.LogLevel.INFO, "Switch active profile from {} to {}",
                        oldSelectedProfile.profile_id, newProfileId);

        // Switching to the same id (ignoring case), or switching with no list loaded, makes no
        // login call and returns a copy of the current profile.
        if (oldSelectedProfile.profile_id.equalsIgnoreCase(newProfileId) || profilesInfo.profileListResponse == null) {
            return Single.just(copyProfile(oldSelectedProfile));
        }

        Profile newSelectedProfile = null;
        for (Profile profile : profilesInfo.profileListResponse.profiles) {
            // The lookup here is case-sensitive, unlike the check above.
            if (profile.profile_id.equals(newProfileId)) {
                newSelectedProfile = profile;
                break;
            }
        }

        // An unknown id is not an error. The Single emits the current profile unchanged.
        if (newSelectedProfile == null) {
            final Profile previousActiveProfile = copyProfile(oldSelectedProfile);
            return Single.just(previousActiveProfile);
        } else {
            return loginController.switchActiveProfile(
                    newProfileId, isAuthRequired)
                    .observeOn(serialOpScheduler)
                    .map(status -> onProfileSwitched(oldSelectedProfile, status));
        }
    }

    /**
     * Publishes the in home state if the in home check is enabled
     */
    private void notifyIsUserInHome() {
        // While the in-home check is disabled, nothing is published and the value stays as it was.
        if (isInHomeCheckEnabled()) {
            inHomeChangeObservableValue.setValue(isUserInHome());
        }
    }

    /**
     * checks if user active profile in dma
     * @return active profile region or default regions
     */
    private String getUserDMA() {
        String region = getActiveProfileRegion();
        if (!StringUtils.isNotBlank(region)) {
            region = mClientConfig.getString("default_regions");
        }
        return region;
    }

    /**
     * Regions returned from the default regions of the client config
     * and the region of the active profile
     * @return sorted user regions or default dmas
     */
    public String getSortedUserRegion() {
        List<String> regions = getListOfUserRegions();
        return StringUtils.sortAndJoin(regions);
    }

    /**
     * @return dynamic sorted user regions or default dmas
     */
    public String getDynamicSortedUserRegion() {
        Objects.requireNonNull(AppManager.getAppComponent().getLocationProvider());
        ConfigOverrides.dynamicLocation.isEnabled();
        return getSortedUserRegion();
    }

    /**
     * Used to broadcast changes of the value "in home/out of home" status.
     *
     * @param isInHome    value of the in-home state
     * @param isOverriden indicates that in-home state has been overridden by out of home check e.g. easter egg
     */
    private void publishInHomeStateChange(final boolean isInHome, final boolean isOverriden) {
        if (isOverriden) {
            // Only an overridden change is remembered for isUserInHome. A plain change is
            // published but not stored.
            sOverriddenInHomeState = isInHome;
        }
        inHomeChangeObservableValue.setValue(isInHome);
    }

    /**
     * Used to broadcast changes of the value "in home/out of home" status.
     *
     * @param isInHome value of the in-home state
     */
    public void publishInHomeStateChange(final boolean isInHome) {
        publishInHomeStateChange(isInHome, false);
    }

    /***
     * Broadcasts the in-home state and, if overridden, stores it as the overridden in-home state.
     *
     * @param isInHome value of the in-home state
     */
    public void publishInHomeStateChangeWithOverride(final boolean isInHome,
                                                     final boolean isOverriden) {
        publishInHomeStateChange(isInHome, isOverriden);
    }

    /**
     * Regions returned from the default regions of the client config
     * and the region of the active profile
     * @return user regions or default dmas
     */
    public String getUserRegions() {
        List<String> regions = getListOfUserRegions();
        return StringUtils.join(regions);
    }

    /**
     * Regions returned from the default regions of the client config
     * and the region of the active profile
     * @return list of user regions or default dmas
     */
    private List<String> getListOfUserRegions() {
        List<String> regions = new ArrayList<>();
        // The default regions come first and the profile region is appended last, with no check
        // for duplicates. For example, two default regions plus a profile region give three
        // entries, even if the profile region repeats one of them.
        String defaultRegion = mClientConfig.getString("default_regions");
        if (StringUtils.isNotBlank(defaultRegion)) {
            regions.addAll(StringUtils.split(defaultRegion));
        }
        String activeProfileRegion = getActiveProfileRegion();
        if (StringUtils.isNotBlank(activeProfileRegion)) {
            regions.add(activeProfileRegion);
        }
        return regions;
    }

    /**
     * Create a copy of the passed profile.
     *
     * @param profileIn operate on.
     * @return A copy of the passed profile.
     */
    private Profile copyProfile(final Profile profileIn) {
        Profile copy = null;
        if (profileIn != null) {
            // The copy constructor keeps callers from sharing the stored instances; a null input
            // gives null.
            copy = new Profile(profileIn);
        }
        return copy;
    }

    /**
     * Handles showing the alert dialog where user is out of home and have no rights
     */
    private void showUserOutOfHomeRightAlert() {
        if (!FeatureFlags.isOutOfHomeAccessAllowed()) {
            // This is the same instance obtained through the app component.
            if (!AppManager.getAppComponent().profileManager().isUserInHome()) {
                showNoOutOfHomeRightAlert();
            }
        }
    }

    private boolean isOutOfHomeAlertVisible = false;

    /**
     * Shows an alert dialog for "no out of home right" state
     */
    public void showNoOutOfHomeRightAlert() {
        // This prevents stacking the alert. The flag is only set once the dialog is shown, so two
        // calls made before it appears can both pass this check.
        if (isOutOfHomeAlertVisible) {
            return;
        }

        // Other alerts are dismissed first, so this one is not hidden behind them.
        Alert.dismissAll();

        DialogBuilder alert = new AlertDialogFragment.AlertDialogBuilder();
        alert.titleResId = R.string.no_out_of_home_login_rights_title;
        alert.messageResId = R.string.no_out_of_home_login_rights;
        alert.cancelable = true;
        alert.listener = dialog -> isOutOfHomeAlertVisible = true;
        alert.retained = true;
        alert.dismissListener = dialogInterface -> {
            // The flag is reset and the blackout alert state cleared on dismiss, so the alert can
            // be shown again later.
            isOutOfHomeAlertVisible = false;
            ChannelBlackoutUtils.clearOutOfHomeAlert();
        };
        alert.showDefault();
    }

    /**
     * Returns the given profile, or fetches the current profile from the API if it is null
     * @param profile profile to return if not null
     * @return the profile
     */
    private Profile getProfileIfNull(final Profile profile)
            throws InterruptedException, ExecutionException {
        return profile != null ? profile : CallAdapterUtilsKt.blockingGet(
                coreAPI.getCurrentProfile(
                        loginController.getAuthController().getAuthToken()));
    }

    public static class InitAndFetchProfilesTask extends BaseStartupTask {
        private final ProfileManager mProfileManager;
        private final String mSwitchedToProfileId;

        public InitAndFetchProfilesTask(ProfileManager profileManager, Context context, String switchedToProfileId) {
            super(context);
            mProfileManager = profileManager;
            mSwitchedToProfileId = switchedToProfileId;
        }

        @Override
        public void execute() {
            MobiRestConnector restConnector = AppManager.getModels().getRestConnector();
            ProfileSettingsServiceV51Api profileSettingsApi =
                    restConnector.getNewService(ProfileSettingsServiceV51Api.class);
            // Init is skipped if the manager is already initialized, because a second init would
            // throw.
            if (!mProfileManager.isInitialized) {
                mProfileManager.init(restConnector.getCoreServices(), profileSettingsApi,
                        AppManager.getAppComponent().loginController());
            }
            try {
                Logger.getInstance().log(TAG, EventConstants.LogLevel.DEBUG,
                        "InitAndFetchProfilesTask: loading profiles");
                // This blocks the task thread until the load finishes on the serial scheduler.
                CallAdapterUtilsKt.blockingAwait(mProfileManager.loadProfilesCompletable(mSwitchedToProfileId));
                taskComplete();
            } catch (InterruptedException | ExecutionException e) {
                // The blocking helper wraps the failure, so its cause is logged and reported.
                CoreUtils.logException(e.getCause(), TAG, "loadProfiles");
                taskError(e.getCause());
            }
        }

        @Override
        public boolean isCompleted() {
            // This always reports not completed, so the task is never treated as already done.
            return false;
        }
    }
}
